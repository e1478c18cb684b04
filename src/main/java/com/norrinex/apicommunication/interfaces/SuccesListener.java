/*
 * Callback for a push device registration: success with no data, or an error message.
 */
package com.norrinex.apicommunication.interfaces;

public interface SuccesListener {
    public void onRegistrationSuccess();
    public void onRegistrationError(String message);
}
