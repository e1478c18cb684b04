package com.norrinex.mobilecommerce.Interfaces;

/**
 * Receives the back key of the activity
 */
public interface onBackPressedListener {
    void doBack();
}
