package com.norrinex.platformmodels;

import java.io.Serializable;

public class Variation implements Serializable {
    private String id;
    private String value;
    /**
     * Price and special price are strings as received. Nothing here parses or compares them.
     */
    private String price;
    private String specialPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }
}
