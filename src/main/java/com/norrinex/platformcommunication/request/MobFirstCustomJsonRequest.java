/*
 * Volley request that sends a JSON object and, when given a header list, sends only those headers.
 * The constructor hands everything to JsonObjectRequest and also keeps the body and the header
 * list, which Volley reads back through the getBody and getHeaders overrides when it sends the
 * request.
 */
package com.norrinex.platformcommunication.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrinex.platformcommunication.models.ConnectionHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobFirstCustomJsonRequest extends JsonObjectRequest{

    private JSONObject requestObject;
    private ArrayList<ConnectionHeader> headers;

    public MobFirstCustomJsonRequest(int method, String url, ArrayList<ConnectionHeader> headers, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        requestObject = jsonRequest;
        this.headers = headers;
    }

    /**
     * Encodes the stored JSON with the platform default charset, so the object given to the
     * constructor must be non-null.
     */
    @Override
    public byte[] getBody(){return requestObject.toString().getBytes();}

    /**
     * A non-null list replaces the default headers entirely, even when it is empty; for a repeated
     * name the last entry wins.
     */
    @Override
    public Map<String, String> getHeaders()throws AuthFailureError {
        Map<String, String> result;
        if (headers != null){

            HashMap<String, String> params = new HashMap<>();
            for (ConnectionHeader h:headers){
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
