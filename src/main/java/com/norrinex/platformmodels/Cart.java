/*
 * A serializable holder for the cart's product lines. Callers fill the live list returned by
 * getProducts, as getCart does with addAll.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;
import java.util.ArrayList;

public class Cart implements Serializable {
    private ArrayList<ProductCart> products = new ArrayList<ProductCart>();

    public ArrayList<ProductCart> getProducts() {
        return products;
    }
}
