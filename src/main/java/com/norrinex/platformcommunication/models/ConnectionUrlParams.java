package com.norrinex.platformcommunication.models;

/**
 * A parameter of the query string of a request url
 */
public class ConnectionUrlParams {

    private String key;
    private String value;

    /**
     * The value is kept as given. getProductBySearch encodes its term before building one.
     */
    public ConnectionUrlParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
