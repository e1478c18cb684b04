/*
 * Cart entry that keeps a requested new quantity next to the current one. setInstance builds it
 * from a ProductCart by copying its fields and sets newQuantity equal to quantity, so the two
 * values match until setNewQuantity is called.
 */
package com.norrinex.platformmodels;

public class ProductCartChanged extends ProductCart {
    private int newQuantity;

    public static ProductCartChanged setInstance(ProductCart product){
        ProductCartChanged productCartChanged = new ProductCartChanged();
        productCartChanged.setId(product.getId());
        productCartChanged.setDescription(product.getDescription());
        // The inherited setImages appends, so the new object gets the source's images in their
        // original order.
        productCartChanged.setImages(product.getImages());
        productCartChanged.setName(product.getName());
        productCartChanged.setNewQuantity(product.getQuantity());
        productCartChanged.setOption(product.getOption());
        productCartChanged.setPrice(product.getPrice());
        productCartChanged.setQuantity(product.getQuantity());
        productCartChanged.setSpecialPrice(product.getSpecialPrice());

        return productCartChanged;
    }

    public int getNewQuantity() {
        return newQuantity;
    }

    public void setNewQuantity(int newQuantity) {
        this.newQuantity = newQuantity;
    }
}
