package com.norrinex.platformmodels.storage;

import android.app.Activity;

import com.norrinex.platformmodels.Store;

public abstract class ServiceStoregeStoreModel {

    /**
     * Static, so every subclass shares this one field.
     */
    protected static ServiceStoregeStoreModel model = null;

    /**
     * Getting the saved store
     */
    public abstract Store getStore(Activity context);

    /**
     * Saving the store
     * @return true if is saved in other cases return false
     */
    public abstract boolean saveStore(Activity context, Store store);
}
