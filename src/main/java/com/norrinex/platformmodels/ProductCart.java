/*
 * Product with a cart quantity. The copying constructor sets the quantity and copies the id, name,
 * description, option, prices and images from a given product; the empty constructor leaves the
 * quantity at zero.
 */
package com.norrinex.platformmodels;

import java.util.ArrayList;

public class ProductCart extends Product {
    private int quantity;

    public ProductCart(Product product, int quantity){
        setQuantity(quantity);
        setId(product.getId());
        setName(product.getName());
        setDescription(product.getDescription());
        setOption(product.getOption());
        setPrice(product.getPrice());
        setSpecialPrice(product.getSpecialPrice());
        setImages(product.getImages());
    }

    public ProductCart(){}

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Adds each image through addImages instead of replacing the current list, and ignores a null
     * list.
     */
    public void setImages(ArrayList<String> list) {
        if (list != null) {
            for (String image:list) {
                addImages(image);
            }
        }
    }
}
