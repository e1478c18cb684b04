/*
 * Lists the two product view types that ServiceApiModel.getProductViewType returns.
 */
package com.norrinex.platformmodels.enums;

public enum ProductViewType {
    PRODUCT_VIEW_CAROUSSEL,
    PRODUCT_VIEW_DEFAULT
}
