package com.norrinex.mobilecommerce.Storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local storage of the app screens
 */
public class Storage {

    private static final String STORAGE_NAME = "MOBILE_COMMERCE_STORAGE";
    private static final String STORAGE_INDEX_ANIMATION = "STORAGE_INDEX_ANIMATION";

    /**
     * Saves the index of the animation used to open the category screen, so it closes the same way
     * @param activity
     * @param index
     */
    public static void saveIndexAnimation(Activity activity, int index) {
        SharedPreferences preference = activity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPreference = preference.edit();
        editPreference.putInt(STORAGE_INDEX_ANIMATION, index);
        // commit() writes before returning, so the index is stored even if the screen closes right
        // away.
        editPreference.commit();
    }

    /**
     * @param activity
     * @return the saved animation index, 0 when none was saved
     */
    public static int getIndexAnimation(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // Falls back to index 0 when nothing was saved.
        return preference.getInt(STORAGE_INDEX_ANIMATION, 0);
    }
}
