/*
 * Delivers results and errors to the three conversion listener types on the Android main thread,
 * so code on a background thread can report back to UI code. Each error helper first sends an
 * error log through ServiceLogSender, fetched from the given Activity, but only when its boolean
 * flag is true. That log call runs on the calling thread, before the listener callback is posted.
 * Every helper skips the callback when the listener is null, and the success helpers never log.
 */
package com.norrinex.platformmodels.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrinex.platformmodels.log.ServiceLogSender;

import java.util.ArrayList;

public class SendMessagesInterface {

    /**
     * Reports a connection failure to an object listener; when conectionError is false the tokens,
     * method_end and header are not used, and only the listener is told.
     */
    public static void sendErrorOnObjectListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertObjectListener listener, boolean conectionError) {
        if (conectionError){
            // The log carries the same message that the listener will receive.
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            // A Handler bound to the main Looper runs handleMessage on the UI thread whatever
            // thread calls this method; message and listener are final so the anonymous class can
            // capture them.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConnectionError(message);
                }
            };
            // An empty message with what 0 is enough because handleMessage ignores its contents;
            // this returns at once and the callback runs later, so the listener has not yet been
            // called when this method returns.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same flow as sendErrorOnObjectListener, but the listener receives onConversionError, and
     * logging depends on conversionError.
     */
    public static void sendErrorConversionOnObjectListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertObjectListener listener, boolean conversionError) {
        if (conversionError){
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionError(message);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts the object to onConversionSuccess on the main thread; nothing is logged.
     */
    public static void sendSuccessOnObjectListener(final Object obj, final ConvertObjectListener listener) {
        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionSuccess(obj);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * List-listener version of the connection error path: logs when conectionError is true, then
     * posts onConnectionError.
     */
    public static void sendErrorOnListListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertListObjectListener listener, boolean conectionError) {
        if (conectionError){
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConnectionError(message);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * List-listener version of the conversion error path: logs when conversionError is true, then
     * posts onConversionError.
     */
    public static void sendErrorConversionOnListListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertListObjectListener listener, boolean conversionError) {
        if (conversionError){
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionError(message);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts the list to onConversionSuccess on the main thread; the listener receives the same
     * list reference.
     */
    public static void sendSuccessOnListListener(final ArrayList<?> list, final ConvertListObjectListener listener) {
        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionSuccess(list);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Response-listener version of the connection error path: logs when conectionError is true,
     * then posts onConnectionError.
     */
    public static void sendErrorOnResponseListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertResponseListener listener, boolean conectionError) {
        if (conectionError){
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConnectionError(message);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Response-listener version of the conversion error path: logs when conversionError is true,
     * then posts onConversionError.
     */
    public static void sendConversionErrorOnResponseListener(Activity activity, String accessToken, String applicationToken, String method_end, String header, final String message, final ConvertResponseListener listener, boolean conversionError) {
        if (conversionError){
            ServiceLogSender sendLog = ServiceLogSender.getInstance(activity);
            sendLog.sendErrorLog(accessToken, applicationToken, method_end, header, message);
        }

        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionError(message);
                }
            };
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * The success argument is not read; onConversionSuccess is posted whenever the listener is
     * non-null.
     */
    public static void sendSuccessOnResponseListener(Boolean success, final ConvertResponseListener listener) {
        if (listener != null){
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    listener.onConversionSuccess();
                }
            };
            handler.sendEmptyMessage(0);
        }
    }
}
