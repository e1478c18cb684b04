package com.norrinex.mobilecommerce.Enums;

/**
 * Tags of the menu rows and of the views they open
 */
public enum MenusTag {
    MENU_EXPLORE,
    MENU_SOCIAL,
    MENU_VIDEOS,
    MENU_STORES,
    MENU_CONTACT,
    MENU_ACCOUNT,
    INSTAGRAM_VIEW,
    TWITTER_VIEW,
    FACEBOOK_VIEW,
    BACK_VIEW,
    STORES_VIEW,
    EMAIL_VIEW,
    PHONE_VIEW
}
