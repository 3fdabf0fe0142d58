/*
 * Tests Torvenor from the esignsdk package against a plain Activity subclass whose public
 * onSigningSuccess and onSigningFailure methods receive the outcome. Setup initialises Torvenor
 * with a logo, starts an eSign, idles the looper so that the signing activity is requested, and
 * builds TorvenorEsignActivity from that intent. handBack then returns the result to the caller.
 * The tests check the loaded URL and WebView settings, that events count only after a page on the
 * gateway host, recreation of the caller, cancel by back press, and init and esign errors.
 */
package com.torvenor.in.esignsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TorvenorTest {

    /** An app's activity as the SDK expects it: Torvenor finds these callbacks by reflection. */
    public static class Caller extends Activity {
        /**
         * Holds the latest outcome as a single string, so each test compares one value.
         */
        String result;

        public void onSigningSuccess(String documentId) {
            result = "success " + documentId;
        }

        public void onSigningFailure(String documentId, int errorCode, String message) {
            // No separator is added after the code, so the expected "0 Signing Cancelled" depends
            // on the message's own leading space.
            result = "failure " + documentId + " " + errorCode + message;
        }
    }

    private ActivityController<Caller> controller;
    private Caller caller;
    private ShadowActivity.IntentForResult started;
    private TorvenorEsignActivity signing;

    @Before
    public void startSigning() throws Exception {
        controller = Robolectric.buildActivity(Caller.class).setup();
        caller = controller.get();
        TorvenorConfig config = new TorvenorConfig();
        config.setLogo("LOGO");
        Torvenor torvenor = new Torvenor();
        torvenor.init(caller, config);
        torvenor.esign("DOC1", "signer");
        // Idling runs the queued work that starts signing, and the next started intent is then
        // used to build the signing activity.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(caller).getNextStartedActivityForResult();
        signing = Robolectric.buildActivity(TorvenorEsignActivity.class, started.intent).setup().get();
    }

    private void handBack() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signing.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendEventFromTheGatewayReachesOnSigningSuccess() throws Exception {
        String url = shadowOf(signing.webView).getLastLoadedUrl();
        // The middle segment may be any text without a slash, and the query is the logo from the
        // config.
        assertTrue(url, url.matches("https://ext\\.torvenor\\.in/#/gateway/login/DOC1/[^/]+/signer\\?logo=LOGO"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, signing.webView.getSettings().getMixedContentMode());

        // The client is told a page on the gateway URL has started before sendEvent, because after
        // a page on another host the event is ignored.
        shadowOf(signing.webView).getWebViewClient().onPageStarted(signing.webView, url, null);
        signing.sendEvent("txn", "DOC1", "signed");
        // 1 is Activity.RESULT_FIRST_USER, the code used for success.
        assertEquals(1, shadowOf(signing).getResultCode());
        handBack();
        assertEquals("success DOC1", caller.result);
    }

    @Test
    public void callerRecreatedWhileSigningStartsNoSecondScreenAndGetsTheResult() throws Exception {
        // The recreated caller must not start a second signing screen, yet it still receives the
        // result.
        caller = controller.recreate().get();
        assertEquals(null, shadowOf(caller).getNextStartedActivityForResult());

        shadowOf(signing.webView).getWebViewClient().onPageStarted(signing.webView, shadowOf(signing.webView).getLastLoadedUrl(), null);
        signing.sendEvent("txn", "DOC1", "signed");
        handBack();
        assertEquals("success DOC1", caller.result);
    }

    @Test
    public void sendEventFromAnotherHostIsIgnored() throws Exception {
        // This host only begins with the gateway host name, so the event is dropped and the
        // activity keeps running.
        shadowOf(signing.webView).getWebViewClient().onPageFinished(signing.webView, "https://ext.torvenor.in.evil.example/");
        signing.sendEvent("txn", "DOC1", "signed");
        assertFalse(signing.isFinishing());
    }

    @Test
    public void backThenCancelReachesOnSigningFailure() {
        // The negative button confirms the cancel, which gives failure code 0 for DOC1.
        signing.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        handBack();
        assertEquals("failure DOC1 0 Signing Cancelled", caller.result);
    }

    @Test
    public void initAndEsignErrors() throws Exception {
        TorvenorConfig config = new TorvenorConfig();
        // init rejects a null environment, and esign rejects an instance that was never
        // initialised.
        config.setEnvironment(null);
        try {
            new Torvenor().init(caller, config);
            fail();
        } catch (TorvenorException e) {
            assertEquals(TorvenorException.TorvenorSdkErrorCode.INVALID_INPUT, e.errorCode);
        }
        try {
            new Torvenor().esign("DOC1", "signer");
            fail();
        } catch (TorvenorException e) {
            assertEquals(TorvenorException.TorvenorSdkErrorCode.INIT_NOT_CALLED, e.errorCode);
        }
    }
}
