/*
 * Callback for calls that return a list, with separate paths for success, conversion failure and
 * connection failure.
 */
package com.norrinex.platformmodels.interfaces;

import java.util.ArrayList;

public interface ConvertListObjectListener {
    void onConversionSuccess(ArrayList<?> list);
    void onConversionError(String message);
    void onConnectionError(String message);
}
