/*
 * Shared constant values for the API layer: production and staging base URLs, request header and
 * parameter names with their fixed values, JSON response keys, the two HTTP status codes the
 * client compares against, an error code string and a sender id.
 */
package com.norrinex.apicommunication.utils;

public class Constants {

    public static final String URL_BASE = "https://backend.example/v1/";
    public static final String URL_BASE_STAGGING = "https://backend-staging.example/v1/";

    public static final String HEADER_DEVICE_TOKEN = "DeviceToken";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Keeps its trailing space so a token can be appended directly to form the Authorization
     * header value.
     */
    public static final String HEADER_VALUE_BEARER = "Bearer ";
    public static final String HEADER_PLATAFORM_NAME = "PlatformName";
    public static final String HEADER_PLATAFORM_NAME_VALUE = "Android";
    public static final String HEADER_GRANT_TYPE = "grant_type";
    public static final String HEADER_CLIENT_ID = "client_id";
    public static final String HEADER_CLIENT_SECRET = "client_secret";
    public static final String HEADER_VALUE_CLIENT_CREDENTIALS = "client_credentials";

    public static final String RESPONSE_ACCESS_TOKEN = "access_token";
    public static final String RESPONSE_DATA = "Data";

    public static final int HTTP_SUCCESS = 200;
    public static final int HTTP_BAD_REQUEST = 400;

    public static final String  CONVERTION_ERROR = "CONVERTION_ERROR";

    public static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

}
