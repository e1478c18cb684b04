package com.norrinex.mobilecommerce.Interfaces;

/**
 * Receives the scroll position of a list, to show or hide the action bar
 */
public interface onScrolledList {
    void onScrolled(int position, boolean isToShowsearchBar);
}
