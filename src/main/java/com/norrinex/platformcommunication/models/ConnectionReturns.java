package com.norrinex.platformcommunication.models;

/**
 * Result of a request: the HTTP status code and the body of the response
 */
public class ConnectionReturns {

    private String message;
    /**
     * Stays 0 and message stays null until set, so an unset result reads as code 0.
     */
    private int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
