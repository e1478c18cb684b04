/*
 * Callback for single-object results, with separate conversion and connection error paths.
 */
package com.norrinex.platformmodels.interfaces;

public interface ConvertObjectListener {
    void onConversionSuccess(Object obj);
    void onConversionError(String message);
    void onConnectionError(String message);
}
