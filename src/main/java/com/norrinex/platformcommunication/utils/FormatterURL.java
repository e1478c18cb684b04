/*
 * Joins a base and a path into an endpoint and appends each key and value as an unencoded query
 * pair.
 */
package com.norrinex.platformcommunication.utils;

import com.norrinex.platformcommunication.models.ConnectionUrlParams;

import java.util.ArrayList;

public class FormatterURL {
    public static String urlFormatterWithParams(String urlStart, String urlDinamic, ArrayList<ConnectionUrlParams> urlParams)throws Exception{
        String endpoint = urlStart+urlDinamic;
        if (urlParams != null){
            endpoint = endpoint+"?";
            for(ConnectionUrlParams p:urlParams){
                endpoint = endpoint+p.getKey()+"="+p.getValue()+"&";
            }
            // Drops the last character: with pairs (a,1) and (b,2) the trailing & goes, giving
            // path?a=1&b=2, and with an empty list the lone ? goes.
            endpoint = endpoint.substring(0, endpoint.length()-1);
        }

        return endpoint;
    }
}
