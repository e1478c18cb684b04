/*
 * Delivers API call results to listener callbacks on the Android main thread, so code on
 * background threads can hand off success or error outcomes for authentication, store
 * configuration and device registration. Each method creates a Handler bound to the main Looper
 * and posts a Runnable that invokes one listener method. The call returns at once, and the
 * callback runs later, in posting order, when the main thread processes its queue.
 */
package com.norrinex.apicommunication.utils;

import android.os.Handler;
import android.os.Looper;

import com.norrinex.apicommunication.interfaces.AuthenticationResponseListener;
import com.norrinex.apicommunication.interfaces.StoreConfigResponseListener;
import com.norrinex.apicommunication.interfaces.SuccesListener;
import com.norrinex.platformmodels.Store;

import org.json.JSONObject;

public class SendMessageToListener {

    public static void sendErrorMessageToAuthenticationResponseListener(final String message, final AuthenticationResponseListener listener){
        // Binding to Looper.getMainLooper() rather than the current thread's looper lets this be
        // called from a worker thread that has no Looper of its own.
        Handler handler = new Handler(Looper.getMainLooper());

        // The parameters are final so the anonymous Runnable can capture them; the listener is
        // only dereferenced inside run, so a null listener fails on the main thread, not in this
        // call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthenticationError(message);
            }
        });
    }

    public static void sendSuccessMessageToAuthenticationResponseListener(final String token,
                                                                          final AuthenticationResponseListener listener){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthenticationSuccess(token);
            }
        });
    }

    public static void sendErrorMessageToStoreConfigResponseListener(final String message,
                                                                     final StoreConfigResponseListener listener){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponseError(message);
            }
        });
    }

    public static void sendSuccessMessageToStoreConfigResponseListener(final JSONObject jsonObject,
                                                                       final Store store,
                                                                       final StoreConfigResponseListener listener){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The raw JSON object and the parsed Store are passed through unchanged in a
                // single callback.
                listener.onResponseSuccess(jsonObject, store);
            }
        });
    }

    public static void sendErrorMessageToDeviceRegistration(final String message,
                                                                     final SuccesListener listener){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationError(message);
            }
        });
    }

    public static void sendSuccessToDeviceRegistration(final SuccesListener listener){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationSuccess();
            }
        });
    }
}
