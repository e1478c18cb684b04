/*
 * Callback for a store configuration request: the raw settings JSON with its Store, or an error.
 */
package com.norrinex.apicommunication.interfaces;

import com.norrinex.platformmodels.Store;

import org.json.JSONObject;

public interface StoreConfigResponseListener {
    public void onResponseSuccess(JSONObject customSettings, Store store);
    public void onResponseError(String message);
}
