package com.norrinex.mobilecommerce.Interfaces;

import android.os.Bundle;

import com.norrinex.mobilecommerce.Enums.MenusTag;

/**
 * Receives the menu chosen by the user
 */
public interface onMenuSelected {
    void onMenuChoiced(MenusTag tag, Bundle arguments);
}
