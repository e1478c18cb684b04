package com.norrinex.mobilecommerce.Enums;

/**
 * Views of the category menu that return to it on back
 */
public enum ViewsTag {
    VIEW_CATEGORY,
    VIEW_PRODUCTS_GRID
}
