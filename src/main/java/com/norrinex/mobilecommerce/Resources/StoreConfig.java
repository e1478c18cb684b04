package com.norrinex.mobilecommerce.Resources;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.norrinex.platformmodels.Store;
import com.prilalix.Storage.ServiceStoreStorage;

/**
 * Configuration of the store, read from the store saved at the start
 */
public class StoreConfig {

    private static final String FACEBOOK_URL = "https://m.facebook.com/";

    /**
     * Every getter here goes through this call. Nothing is kept in this class.
     */
    public static Store getStore(Activity activity) {
        return ServiceStoreStorage.getInstance().getStore(activity);
    }

    /**
     * @param activity
     * @return the store colour ("#RRGGBB") as a color int
     */
    public static int getStoreColor(Activity activity) {
        // The colour must be parseable by Color.parseColor, otherwise it throws
        // IllegalArgumentException.
        return Color.parseColor(getStore(activity).getColor());
    }

    /**
     * @param activity
     * @return the address of the store's Facebook page, null when the store has none
     */
    public static String getFacebookPage(Activity activity) {
        // A null or empty name gives null. A name like "loja" gives FACEBOOK_URL + "loja".
        String page = valueOrNull(getStore(activity).getFacebook());
        return page == null ? null : FACEBOOK_URL + page;
    }

    public static String getTwitterUser(Activity activity) {
        return valueOrNull(getStore(activity).getTwitter());
    }

    public static String getInstagramUser(Activity activity) {
        return valueOrNull(getStore(activity).getInstagram());
    }

    public static String getInstagramTag(Activity activity) {
        return valueOrNull(getStore(activity).getInstagramTag());
    }

    public static String getYouTubePlayListID(Activity activity) {
        return valueOrNull(getStore(activity).getYoutube());
    }

    /**
     * Null and empty both become null, so callers only have to test for null.
     */
    private static String valueOrNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
