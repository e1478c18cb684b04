package com.norrinex.platformcommunication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionHeader;
import com.norrinex.platformcommunication.models.ConnectionReturns;
import com.norrinex.platformcommunication.request.MobFirstCustomJsonRequest;
import com.norrinex.platformcommunication.request.MobFirstCustomMapParamsRequest;
import com.norrinex.platformcommunication.request.MobFirstCustomStringRequest;
import com.norrinex.platformcommunication.utils.Formatter;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Wraps a single Volley request. Successes reach onConnectionFinnish and failures reach
 * onConnectionError. This object is the error listener of every request it builds.
 */
public class Connection implements Response.ErrorListener {

    //Request Connection Stuff
    /**
     * Type of the request: GET, POST
     */
    private ConnectionType connectionType;

    /**
     * URL to call the webservice
     */
    private String URL;

    /**
     * Params and headers to encapsulate the request
     */
    private ArrayList<ConnectionHeader> headers;

    /**
     * Attribute to send the request parameter to sent as Form POST
     */
    private HashMap<String, String> paramsMap;

    /**
     * Content of the request
     */
    private JSONObject params;


    /**
     * Context used to create the request queue
     */
    private Context context;

    /**
     * Request queue shared by every connection, started once
     */
    private static RequestQueue requestQueue;

    /**
     * Listener to broadcast the connection result
     */
    private ConnectionListener listener;

    /**
     * Flag to acknowledge if the response is a XML Connection. (Parser to XML will be executed)
     */
    public boolean isXmlResponse;


    /**
     * Initialize the Connection connection with content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     * @param connectionParams of the request
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders, JSONObject connectionParams) throws Exception {

        // Fields that a constructor does not set stay null or false. connect picks the request
        // shape from whichever of params and paramsMap is non-null.
        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
        this.params = connectionParams;

    }

    /**
     * Initialize the Connection connection with content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     * @param connectionParams of the request
     * @param isXmlResponse   execute the parser to XML or not
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders, JSONObject connectionParams, boolean isXmlResponse) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
        this.isXmlResponse = isXmlResponse;
        this.params = connectionParams;

    }


    /**
     * Initialize the Connection connection with content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     * @param paramsMap      form parameter parameter to send to the webservice
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders, HashMap<String, String> paramsMap) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
        this.paramsMap = paramsMap;

    }

    /**
     * Initialize the Connection connection with content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     * @param paramsMap      form parameter parameter to send to the webservice
     * @param isXmlResponse   execute the parser to XML or not
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders, HashMap<String, String> paramsMap, boolean isXmlResponse) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
        this.isXmlResponse = isXmlResponse;
        this.paramsMap = paramsMap;

    }

    /**
     * Initialize the Connection connection without content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
    }


    /**
     * Initialize the Connection connection without content to send to server
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param connectionHeaders of the request
     * @param isXmlResponse   execute the parser to xml or not
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, ArrayList<ConnectionHeader> connectionHeaders, boolean isXmlResponse) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.headers = connectionHeaders;
        this.isXmlResponse = isXmlResponse;
    }

    /**
     * Initialize the Connection connection without content nor headers
     *
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
    }

    /**
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param isXmlResponse   execute the parser to xml or not
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, boolean isXmlResponse) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.isXmlResponse = isXmlResponse;
    }

    /**
     * @param context         of request source
     * @param url             of the request
     * @param connectionType  type of the request
     * @param connectionListener result listener to broadcast the response
     * @param isXmlResponse   execute the parser to xml or not
     * @param connectionHeaders of the request
     * @throws Exception of error on request creation
     */
    public Connection(Context context, String url, ConnectionType connectionType, ConnectionListener connectionListener, boolean isXmlResponse, ArrayList<ConnectionHeader> connectionHeaders) throws Exception {

        this.context = context;
        this.URL = url;
        this.connectionType = connectionType;
        this.listener = connectionListener;
        this.isXmlResponse = isXmlResponse;
        this.headers = connectionHeaders;

    }


    /**
     * Make the request to the webservice
     */

    public void connect() {

        try {
            // A null connectionType throws here and is reported as an error. Any type not listed
            // sends nothing, and the listener is never called.
            switch (this.connectionType) {
                case CONNECTION_TYPE_GET:
                    this.sendRequestGet(false);
                    break;
                case CONNECTION_TYPE_GET_WITH_DEBUG:
                    this.sendRequestGet(true);
                    break;
                case CONNECTION_TYPE_POST:
                    this.sendRequestPost(false);
                    break;
                case CONNECTION_TYPE_POST_WITH_DEBUG:
                    this.sendRequestPost(true);
                    break;
            }
        } catch (Exception e) {

            // Failures while building a request are reported through onConnectionError rather than
            // thrown to the caller.
            createErrorListenerException(e);

        }
    }


    /**
     * Return an error with the exception description
     *
     * @param e is the Exception to retrive the description
     */
    private void createErrorListenerException(Exception e) {
        // getLocalizedMessage may return null, in which case the listener receives null.
        createErrorListenerException(e.getLocalizedMessage());
    }

    /**
     * Deliver the error to {@link ConnectionListener#onConnectionError(String)} on the main thread
     *
     * @param exception description
     */
    private void createErrorListenerException(final String exception) {

        if (this.listener != null) {
            // The main looper is used so the listener runs on the UI thread even when this is
            // called from another thread.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    listener.onConnectionError(exception);

                }
            }.sendEmptyMessage(0);
        }
    }


    /**
     * Debugging Connection Stuff
     *
     * @param headers to parse before create the request
     */
    private void logHeaders(ArrayList<ConnectionHeader> headers) {

        //Log all {@link ConnectionHeader}
        if (headers != null) {
            for (ConnectionHeader header : headers) {
                Log.v("APP", "" + header);
            }
        }

        if (this.params != null)
            Log.v("APP", "Content " + this.params.toString());

    }


    /**
     * Return the response to de {@link ConnectionListener#onConnectionFinnish(ConnectionReturns)} method
     *
     * @param result is parsed data to return to the caller Activity
     */
    private void returnListener(final String result) {
        // Successful responses always report 200, because Volley's response listener receives only
        // the body and not the actual status.
        returnListener(result, HttpURLConnection.HTTP_OK);
    }

    /**
     * Return the response and its HTTP status code to the {@link ConnectionListener#onConnectionFinnish(ConnectionReturns)} method
     */
    private void returnListener(final String result, final int code) {

        if (this.listener != null) {
            // This Handler binds to the calling thread's looper, and calling it on a thread
            // without one throws. Volley delivers onResponse and onErrorResponse on the main
            // thread, so the callback runs there after the current delivery returns.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    ConnectionReturns returnConnection = new ConnectionReturns();
                    returnConnection.setMessage(result);
                    returnConnection.setCode(code);
                    listener.onConnectionFinnish(returnConnection);
                }
            }.sendEmptyMessage(0);
        }
    }

    private boolean isXmlResponse() {
        return isXmlResponse;
    }


    /**
     * Return the shared request queue, creating it on the first request
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        // The queue is created once and shared by every Connection. It uses the application
        // context so that no Activity is retained. The method is synchronized so two first
        // requests cannot create two queues.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, createSslSocketFactory()));
        return requestQueue;
    }

    /**
     * Execute a GET Connection request
     *
     * @param logResponse log response at the console or not
     * @throws Exception if the request could not be created
     */
    private void sendRequestGet(final boolean logResponse) throws Exception {

        RequestQueue requestQueue = getRequestQueue(this.context);

        // The debug types log the headers and the JSON body before the request is sent.
        if (logResponse)
            logHeaders(this.headers);

        MobFirstCustomStringRequest mStringRequest = new MobFirstCustomStringRequest(Request.Method.GET, this.URL, this.headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Any exception thrown by Formatter is turned into onConnectionError.
                    returnListener(Formatter.returnStringFromEntity(response, isXmlResponse(), logResponse));
                } catch (Exception e) {
                    createErrorListenerException(e);
                }
            }
        }, this);

        // 25000 ms timeout with 0 retries and a 0 backoff multiplier, so a failed or timed-out
        // request is reported once and never resent.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                0,
                0.0F));

        requestQueue.add(mStringRequest);

    }


    /***
     * Send a POST request (parameter or not)
     * @param logResponse is the flag e enable console response and parma log
     * @throws Exception when connection fail
     */
    private void sendRequestPost(final boolean logResponse) throws Exception {

        RequestQueue requestQueue = getRequestQueue(this.context);

        if (logResponse)
            logHeaders(this.headers);

        // JSON params take precedence over paramsMap. If both are null, the POST is sent with no
        // body.
        if (this.params != null) {
            // An XML response cannot go through a JSON request, so the JSON body is sent through a
            // plain StringRequest with getBody overridden.
            if (this.isXmlResponse) {

                StringRequest mStringRequest = new StringRequest(Request.Method.POST, this.URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            returnListener(Formatter.returnStringFromEntity(response, isXmlResponse(), logResponse));
                        } catch (Exception e) {
                            createErrorListenerException(e);
                        }
                    }
                }, Connection.this) {

                    @Override
                    public byte[] getBody() {

                        // The JSON text is encoded with the platform default charset, because
                        // getBytes is given none.
                        return Connection.this.params.toString().getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The given headers replace Volley's defaults entirely. For duplicate
                        // names the last one wins, and null headers fall back to super.
                        if (headers != null) {
                            Map<String,String> params = new HashMap<>();
                            for (ConnectionHeader header : headers)
                                params.put(header.getName(),header.getValue());
                            return params;
                        } else
                            return super.getHeaders();


                    }

                };

                mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        25000,
                        0,
                        0.0F));

                requestQueue.add(mStringRequest);




            } else {
                MobFirstCustomJsonRequest stringRequest = new MobFirstCustomJsonRequest(Request.Method.POST, this.URL, this.headers, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The JSON response is turned back into a string, so every path hands
                            // Formatter a string.
                            returnListener(Formatter.returnStringFromEntity(response.toString(), isXmlResponse(), logResponse));
                        } catch (Exception e) {
                            createErrorListenerException(e);
                        }
                    }
                }, this);

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        25000,
                        0,
                        0.0F));

                requestQueue.add(stringRequest);

            }
        } else if (paramsMap != null) {

            MobFirstCustomMapParamsRequest mobFirstCustomMapParamsRequest = new MobFirstCustomMapParamsRequest(Request.Method.POST, this.URL, this.headers, paramsMap, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        returnListener(Formatter.returnStringFromEntity(response, isXmlResponse(), logResponse));
                    } catch (Exception e) {
                        createErrorListenerException(e);
                    }
                }
            }, this);

            mobFirstCustomMapParamsRequest.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    0,
                    0.0F));

            requestQueue.add(mobFirstCustomMapParamsRequest);

        } else {

            MobFirstCustomStringRequest stringRequest = new MobFirstCustomStringRequest(Request.Method.POST, this.URL, this.headers, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        returnListener(Formatter.returnStringFromEntity(response, isXmlResponse(), logResponse));
                    } catch (Exception e) {
                        createErrorListenerException(e);
                    }
                }
            }, this);

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    0,
                    0.0F));

            requestQueue.add(stringRequest);

        }

    }


    /**
     * Create the {@link SSLSocketFactory} used by the requests
     *
     * @return {@link SSLSocketFactory} using the platform's default certificate validation
     */
    private static SSLSocketFactory createSslSocketFactory() {

        SSLSocketFactory sf = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make TLS use the platform's default key and trust
            // stores.
            sslContext.init(null, null, new SecureRandom());
            sf = sslContext.getSocketFactory();
        } catch (Exception e) {
            // On failure, null is returned and the error is only printed.
            e.printStackTrace();
        }
        return sf;
    }


    /**
     * Return an error to the listener indicating that the connection did not succeed
     *
     * @param error of Connection response
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        String response;
        // A response with an HTTP status arrives through onConnectionFinnish with its code, not
        // through onConnectionError, so listeners must check the code. Timeouts and unreachable
        // hosts have no networkResponse and become "Connection Error".
        if (error.networkResponse != null)
            try {
                // UTF-8 is always supported, so the catch below does not fire in practice.
                returnListener(new String(error.networkResponse.data, "UTF-8"), error.networkResponse.statusCode);
                return;
            } catch (UnsupportedEncodingException e) {
                response = "Connection Error";
            }
        else {
            response = "Connection Error";
        }

        createErrorListenerException(response);
    }

}
