/*
 * A Volley string request that can replace the default request headers with a caller-supplied list
 * of ConnectionHeader objects. The method, url and both listeners pass straight to StringRequest.
 */
package com.norrinex.platformcommunication.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norrinex.platformcommunication.models.ConnectionHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobFirstCustomStringRequest extends StringRequest{

    /**
     * Null means Volley's own headers are used. The list is held by reference, so later changes by
     * the caller affect this request.
     */
    private ArrayList<ConnectionHeader> headersCustom;

    public MobFirstCustomStringRequest(int method, String url, ArrayList<ConnectionHeader> headers,
                                       Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        headersCustom = headers;
    }

    @Override
    public Map<String, String> getHeaders()throws AuthFailureError {
        Map<String, String> result;
        // When a list is given, only its headers are sent and the defaults from super are not
        // merged in. For duplicate names the last one wins: two "Authentication" entries send the
        // second value.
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
