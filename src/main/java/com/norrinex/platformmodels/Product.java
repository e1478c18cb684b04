/*
 * A serializable catalogue product holding an id, name, description, prices, image URLs, a stock
 * flag, a share link and an optional Option with its variations. Converters fill it through the
 * setters and addImages. ServiceApiMapper reads the first image of the first product to picture a
 * category.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
    private String id;
    private String name;
    private String description;
    private Option option;
    /**
     * Prices are strings, and nothing here parses or compares them. specialPrice stays null until
     * it is set.
     */
    private String price;
    private String specialPrice;
    private ArrayList<String> images = new ArrayList<String>();
    private boolean stockFlag;
    private String shareLink;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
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

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Appends to the live list in call order, so the first image added is the one
     * getCategoriesImage returns.
     */
    public void addImages(String image) {
        this.images.add(image);
    }

    /**
     * Returns stockFlag, which is false until setStockFlag is called.
     */
    public boolean hasStock() {
        return stockFlag;
    }

    public void setStockFlag(boolean stockFlag) {
        this.stockFlag = stockFlag;
    }

    /**
     * shareLink has a setter but no getter here.
     */
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
