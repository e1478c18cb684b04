/*
 * Callback contract for a connection: one method receives the returned data, the other an error
 * message.
 */
package com.norrinex.platformcommunication.interfaces;

import com.norrinex.platformcommunication.models.ConnectionReturns;

public interface ConnectionListener {
    void onConnectionFinnish(ConnectionReturns returns);
    void onConnectionError(String error);
}
