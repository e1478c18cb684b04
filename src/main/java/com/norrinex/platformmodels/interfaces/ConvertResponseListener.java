/*
 * Callback for calls that report only success or one of two errors.
 */
package com.norrinex.platformmodels.interfaces;

public interface ConvertResponseListener {
    void onConversionSuccess();
    void onConversionError(String response);
    void onConnectionError(String response);
}
