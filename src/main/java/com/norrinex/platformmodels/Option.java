/*
 * A serializable product option with an id, a name, a required flag and a list of Variation
 * values; a Product holds at most one. The required flag has only a setter. addVariations appends
 * to the live list without checking for duplicates.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;
import java.util.ArrayList;

public class Option implements Serializable {
    private String id;
    private String name;
    private boolean required;
    private ArrayList<Variation> variations = new ArrayList<Variation>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public ArrayList<Variation> getVariations() {
        return variations;
    }

    public void addVariations(Variation variation) {
        this.variations.add(variation);
    }
}
