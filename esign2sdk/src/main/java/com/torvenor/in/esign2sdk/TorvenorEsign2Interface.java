package com.torvenor.in.esign2sdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge "androidEsignListener" of the biometric (FP) flow: the gateway page calls
 * sendEvent, and the values reach the listener on the UI thread.
 */
public class TorvenorEsign2Interface {
    private final Activity activity;
    private Esign2Listener esign2Listener;

    public TorvenorEsign2Interface(Activity activity) {
        this.activity = activity;
    }

    public void setEsign2Listener(Esign2Listener esign2Listener) {
        this.esign2Listener = esign2Listener;
    }

    @JavascriptInterface
    public void sendEvent(final String txnId, final String docId, final String msg, final String aadhaarId, final String type, final String sdi) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                esign2Listener.onEsignEvent(txnId, docId, msg, aadhaarId, type, sdi);
            }
        });
    }

    public interface Esign2Listener {
        void onEsignEvent(String txnId, String docId, String msg, String aadhaarId, String type, String sdi);
    }
}
