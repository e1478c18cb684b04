/*
 * Volley string request that sends a caller-supplied parameter map and, when given a header list,
 * sends only those headers. The constructor stores both, and the getParams and getHeaders
 * overrides return them when Volley builds the request.
 */
package com.norrinex.platformcommunication.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norrinex.platformcommunication.models.ConnectionHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobFirstCustomMapParamsRequest extends StringRequest{

    private Map<String, String> paramsMap;
    private ArrayList<ConnectionHeader> headersCustom;

    public MobFirstCustomMapParamsRequest(int method, String url, ArrayList<ConnectionHeader> headers, Map<String, String> params,
                                          Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        headersCustom = headers;
        paramsMap = params;
    }

    /**
     * A null map falls back to Volley's default parameters; otherwise the stored map itself is
     * returned, not a copy, so later changes to it by the caller are still seen.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> result;
        if (paramsMap == null){
            result = super.getParams();
        }else{
            result = paramsMap;
        }

        return result;
    }

    /**
     * Same rule as the JSON request: a non-null list, even an empty one, replaces the defaults,
     * and a repeated name keeps its last value.
     */
    @Override
    public Map<String, String> getHeaders()throws AuthFailureError {
        Map<String, String> result;
        if (headersCustom != null){

            HashMap<String, String> params = new HashMap<>();
            for (ConnectionHeader h:headersCustom){
                params.put(h.getName(), h.getValue());
            }

            result = params;
        }
        else{
            result = super.getHeaders();
        }
        return result;
    }
}
