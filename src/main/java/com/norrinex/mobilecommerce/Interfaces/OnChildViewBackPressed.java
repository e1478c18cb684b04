package com.norrinex.mobilecommerce.Interfaces;

/**
 * Warns the menu that a child view was closed by its back row
 */
public interface OnChildViewBackPressed {
    void onBackPressed();
}
