/*
 * Callback for the outcome of a token request: the token, or an error message.
 */
package com.norrinex.apicommunication.interfaces;

public interface AuthenticationResponseListener {
    public void onAuthenticationSuccess(String token);
    public void onAuthenticationError(String message);
}
