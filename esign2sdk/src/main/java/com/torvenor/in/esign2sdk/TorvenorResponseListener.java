package com.torvenor.in.esign2sdk;

/**
 * Callbacks that Torvenor calls on the activity that started signing.
 */
public interface TorvenorResponseListener {
    void onSigningSuccess(String documentID, String response);

    void onSigningFailure(String documentID, int errorCode, String response);
}
