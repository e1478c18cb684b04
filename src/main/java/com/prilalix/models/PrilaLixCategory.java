/*
 * Extends the shared Category model with a growable list of integer subcategory ids, appended one
 * at a time, and a parent kept as text. The getter returns the live list, so changes a caller
 * makes to it change this object.
 */
package com.prilalix.models;

import com.norrinex.platformmodels.Category;

import java.util.ArrayList;

public class PrilaLixCategory extends Category {
    private ArrayList<Integer> listSubCategories = new ArrayList<Integer>();
    private String parent;

    public ArrayList<Integer> getListSubCategories() {
        return listSubCategories;
    }

    public void addListSubCategories(int id) {
        this.listSubCategories.add(id);
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
