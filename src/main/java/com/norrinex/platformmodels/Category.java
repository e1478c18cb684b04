/*
 * A serializable category node with an id, a name and a list of child categories, so instances
 * form a tree. addChildren appends without checking for duplicates, and getChildren returns the
 * live list.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    private String id;
    private String name;
    private ArrayList<Category> children = new ArrayList<Category>();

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

    public ArrayList<Category> getChildren() {
        return children;
    }

    public void addChildren(Category category) {
        this.children.add(category);
    }
}
