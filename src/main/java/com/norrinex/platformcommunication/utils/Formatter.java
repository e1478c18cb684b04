/*
 * Prepares server response text. It can log the text at verbose level, then strips HTML markup
 * from non-XML responses and passes XML through unchanged.
 */
package com.norrinex.platformcommunication.utils;

import android.os.Build;
import android.text.Html;
import android.util.Log;

public class Formatter {
    public static String returnStringFromEntity(String response, boolean isXmlResponse, boolean logResponse) throws Exception {
        if(logResponse)Log.v(ConnectionConstants.LOG_TAG, " Response "+response);
        return !isXmlResponse ? removeHtmlTags(response) : response;
    }

    public static String removeHtmlTags(String text){
        // Every &quot; entity is deleted before parsing rather than turned into a quote mark; API
        // level 24 and above uses the overload that takes a flags argument.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text.replace("&quot;", ""), Html.FROM_HTML_MODE_LEGACY).toString();
         } else{
            return Html.fromHtml(text.replace("&quot;", "")).toString();
        }
    }
}
