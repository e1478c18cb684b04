/*
 * Wraps three calls to a REST API, each made through the platform Connection class: getting an
 * access token with client credentials, reading an app's store configuration, and registering a
 * push device token. Each method picks its base URL when called, builds headers and parameters,
 * and starts a Connection with an anonymous ConnectionListener. The listener converts the response
 * with ConvertObject and reports the outcome to the caller's listener through
 * SendMessageToListener. The methods return nothing, so results arrive only through those
 * listeners. The token from the authentication call is the one the other two methods put in their
 * Bearer header.
 */
package com.norrinex.apicommunication.network;

import android.content.Context;

import com.norrinex.apicommunication.interfaces.AuthenticationResponseListener;
import com.norrinex.apicommunication.interfaces.StoreConfigResponseListener;
import com.norrinex.apicommunication.interfaces.SuccesListener;
import com.norrinex.apicommunication.mapper.ConvertObject;
import com.norrinex.apicommunication.utils.SendMessageToListener;
import com.norrinex.platformcommunication.Connection;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionHeader;
import com.norrinex.platformcommunication.models.ConnectionReturns;
import com.norrinex.platformmodels.Store;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no token or session state; callers keep the token and pass it to each request method.
 */
public class APIConnection {
    /**
     * Passed unchanged to every Connection this instance creates.
     */
    private Context context;
    /**
     * When true, the fixed staging base URL is used and the "api.url" system property is ignored.
     */
    private boolean isStaging = false;

    /**
     * Private, so instances come only from the getInstance factories.
     */
    private APIConnection(boolean isStaging, Context context){
        this.isStaging = isStaging;
        this.context = context;
    }
    /**
     * Builds a new instance on every call rather than reusing a shared one.
     */
    public static APIConnection getInstance(boolean isStaging, Context context){
        return new APIConnection(isStaging, context);
    }
    /**
     * Same as getInstance(false, context), which targets production.
     */
    public static APIConnection getInstance(Context context){
        return new APIConnection(false, context);
    }


    /**
     * Posts the key pair to the token endpoint with no extra headers. A non-null token from the
     * response goes to onAuthenticationSuccess; every other outcome goes to onAuthenticationError.
     */
    public void getConnectionAuthentication(String keyID, String keySecret,
        final AuthenticationResponseListener listener){

        String url = null;
        ArrayList<ConnectionHeader> headers = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        // Form of an OAuth 2.0 client-credentials token request.
        params.put("grant_type","client_credentials");
        params.put("client_id",keyID);
        params.put("client_secret",keySecret);
        try{
            String urlbase;
            if(isStaging){
                urlbase = "https://api-staging.example/v1/";
            } else{
                // The system property overrides only the production base; without it the default
                // shown is used.
                urlbase = System.getProperty("api.url", "https://api.example/v1/");
            }
            url = urlbase+"oauth/token";
            new Connection(context, url, ConnectionType.CONNECTION_TYPE_POST,
                    new ConnectionListener() {
                        @Override
                        public void onConnectionFinnish(ConnectionReturns returns) {
                            try {
                                String token = ConvertObject.convertReponseAPIToToken(returns);
                                // A response that converts to a null token is reported as the
                                // fixed message "CONVERTION_ERROR" rather than as success.
                                if(token!=null){
                                    SendMessageToListener.sendSuccessMessageToAuthenticationResponseListener(token, listener);
                                } else{
                                    SendMessageToListener.sendErrorMessageToAuthenticationResponseListener("CONVERTION_ERROR",listener);
                                }
                            } catch (Exception e) {
                                // Exception.getMessage() can be null, so the error listener may
                                // receive a null message.
                                SendMessageToListener.sendErrorMessageToAuthenticationResponseListener(e.getMessage(),listener);
                            }
                        }

                        @Override
                        public void onConnectionError(String message) {
                            SendMessageToListener.sendErrorMessageToAuthenticationResponseListener(message,listener);
                        }
                    }, headers, params).connect();
        } catch(Exception ex){
            // Catches failures thrown while building or starting the Connection, before any
            // response callback.
            SendMessageToListener.sendErrorMessageToAuthenticationResponseListener(ex.getMessage(),listener);
        }
    }
    /**
     * Reads the app record for appID with a bearer token, typically one from
     * getConnectionAuthentication, and returns it both as raw JSON and as a Store.
     */
    public void getStoreInformation(String token, String appID,
        final StoreConfigResponseListener listener){
        ArrayList<ConnectionHeader> headers = new ArrayList<>();
        headers.add(new ConnectionHeader("Authorization","Bearer "+token));

        String urlbase;
        if(isStaging){
            urlbase = "https://api-staging.example/v1/";
        } else{
            urlbase = System.getProperty("api.url", "https://api.example/v1/");
        }
        String url = urlbase+"apps/"+appID;
        try {
            new Connection(context, url, ConnectionType.CONNECTION_TYPE_GET,
                    new ConnectionListener() {
                        @Override
                        public void onConnectionFinnish(ConnectionReturns returns) {
                            try {
                                // Both conversions read the same response independently; the Store
                                // is not built from objectData.
                                JSONObject objectData = ConvertObject.convertReponseAPIToJSONObject(returns);
                                Store store = ConvertObject.convertToLocalStore(returns);
                                // Success needs both conversions to be non-null; if either one
                                // fails, the result is the single "CONVERTION_ERROR" error.
                                if(objectData!=null && store!=null){
                                    SendMessageToListener.sendSuccessMessageToStoreConfigResponseListener(objectData, store,listener);
                                } else{
                                    SendMessageToListener.sendErrorMessageToStoreConfigResponseListener("CONVERTION_ERROR",listener);
                                }
                            } catch (Exception e) {
                                SendMessageToListener.sendErrorMessageToStoreConfigResponseListener(e.getMessage(),listener);
                            }
                        }

                        @Override
                        public void onConnectionError(String message) {
                            SendMessageToListener.sendErrorMessageToStoreConfigResponseListener(message,listener);
                        }
                    }, headers).connect();
        } catch (Exception e) {
            SendMessageToListener.sendErrorMessageToStoreConfigResponseListener(e.getMessage(),listener);
        }
    }

    /**
     * Registers deviceToken for appID so the device can receive push messages; the listener learns
     * only whether it worked, with no data on success.
     */
    public void registerDeviceToPush(String token, String appID, String deviceToken, final SuccesListener listener){
        ArrayList<ConnectionHeader> headers = new ArrayList<>();
        headers.add(new ConnectionHeader("Authorization","Bearer "+token));

        String urlbase;
        if(isStaging){
            urlbase = "https://api-staging.example/v1/";
        } else{
            urlbase = System.getProperty("api.url", "https://api.example/v1/");
        }
        String url = urlbase+"apps/"+appID+"/device_tokens";
        HashMap<String, String> params = new HashMap<>();
        // The platform name is fixed, since this client registers only Android devices.
        params.put("PlatformName","Android");
        params.put("DeviceToken",deviceToken);
        try {

            new Connection(context, url, ConnectionType.CONNECTION_TYPE_POST,
                    new ConnectionListener() {
                        @Override
                        public void onConnectionFinnish(ConnectionReturns returns) {
                            try {
                                // Whether the call succeeded is decided by ConvertObject from the
                                // response, not by the connection finishing.
                                boolean isSuccess = ConvertObject.isSuccessToRegister(returns);
                                if(isSuccess){
                                    SendMessageToListener.sendSuccessToDeviceRegistration(listener);
                                } else{
                                    // On a rejected registration, the message carried in the
                                    // response is passed through to the listener.
                                    SendMessageToListener.sendErrorMessageToDeviceRegistration(returns.getMessage(),listener);
                                }
                            } catch (Exception e) {
                                SendMessageToListener.sendErrorMessageToDeviceRegistration(e.getMessage(),listener);
                            }
                        }

                        @Override
                        public void onConnectionError(String message) {
                            SendMessageToListener.sendErrorMessageToDeviceRegistration(message,listener);
                        }
                    }, headers, params).connect();
        } catch (Exception e) {
            SendMessageToListener.sendErrorMessageToDeviceRegistration(e.getMessage(),listener);
        }

    }
}
