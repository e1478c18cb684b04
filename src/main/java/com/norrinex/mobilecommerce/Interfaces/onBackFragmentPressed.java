package com.norrinex.mobilecommerce.Interfaces;

import com.norrinex.mobilecommerce.Enums.ViewsTag;

/**
 * Warns the fragment that the view with the given tag was closed by back
 */
public interface onBackFragmentPressed {
    void onBackPressed(ViewsTag tag);
}
