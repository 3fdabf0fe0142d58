/*
 * Runs the SDK's signing flow under Robolectric. TestActivity's buttons or a Torvenor instance
 * start TorvenorEsignActivity for a result. The test builds that activity from the captured
 * intent, drives it through its WebView and JavaScript interface, and then feeds the activity's
 * result back to the caller. The outcome is read from the latest toast and from the first message
 * logged under the "Response" tag. The helpers depend on call order: openSigning stores the
 * started intent, and handBack replays the result against that same intent.
 */
package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TorvenorTest {
    /**
     * The controller is kept so a test can recreate the caller while signing is still in progress.
     */
    private ActivityController<TestActivity> controller;
    private TestActivity caller;
    /**
     * openSigning sets this and handBack reads it, so each handBack pairs with the most recent
     * openSigning.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void startCaller() {
        // setup() runs create, start and resume, so the layout exists before the fields are
        // filled.
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        caller = controller.get();
        ((EditText) caller.findViewById(R.id.ed_identifier)).setText("signer@example.in");
        ((EditText) caller.findViewById(R.id.ed_documentid)).setText("DOC1");
        ((EditText) caller.findViewById(R.id.ed_token)).setText("TOK1");
    }

    /** Runs the pending fragment transaction and opens the TorvenorEsignActivity that it started. */
    private TorvenorEsignActivity openSigning() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the started intent, so the signing activity is built by hand
        // from that intent and its extras.
        started = shadowOf(caller).getNextStartedActivityForResult();
        return Robolectric.buildActivity(TorvenorEsignActivity.class, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller, as Android does. */
    private void handBack(Activity signing) {
        shadowOf(Looper.getMainLooper()).idle();
        // The signing activity must have called finish(), otherwise no result would be returned to
        // the caller.
        assertTrue(signing.isFinishing());
        // The result code and data that the signing activity set are delivered to the caller's
        // onActivityResult for the request matched by started.intent.
        shadowOf(caller).receiveResult(started.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eSignReachesOnSigningSuccess() throws Exception {
        caller.findViewById(R.id.btn_1).performClick();
        TorvenorEsignActivity signing = openSigning();
        // The middle path segment is not checked; the checks cover the document id before it and
        // the identifier and empty logo parameter after it.
        String url = shadowOf(signing.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.torvenor.in/#/gateway/login/DOC1/"));
        assertTrue(url, url.endsWith("/signer@example.in?logo="));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, signing.webView.getSettings().getMixedContentMode());

        // A sendEvent with the document id and status sets RESULT_FIRST_USER as the result code
        // before the activity finishes.
        signing.sendEvent("txn", "DOC1", "signed");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signing).getResultCode());
        handBack(signing);
        assertEquals("DOC1 signed successfully", ShadowToast.getTextOfLatestToast());
        // get(0) takes the first line logged under "Response", so any earlier log with that tag
        // would change what this check sees.
        assertEquals("success: DOC1, signed", ShadowLog.getLogsForTag("Response").get(0).msg);
    }

    @Test
    public void callerRecreatedWhileSigningKeepsTheSigningAndGetsTheResult() throws Exception {
        caller.findViewById(R.id.btn_1).performClick();
        TorvenorEsignActivity signing = openSigning();
        // The caller is recreated while signing is open, and the result must still reach the new
        // instance and show the success toast.
        caller = controller.recreate().get();

        signing.sendEvent("txn", "DOC1", "signed");
        handBack(signing);
        assertEquals("DOC1 signed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backThenCancelReachesOnSigningFailure() {
        caller.findViewById(R.id.btn_1).performClick();
        TorvenorEsignActivity signing = openSigning();

        // The first back press only asks for confirmation; the positive button keeps signing open,
        // so isFinishing stays false.
        signing.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel Signing?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signing.isFinishing());

        // The negative button confirms the cancel, and the caller then reports failure code 0 with
        // the message " Signing Cancelled", leading space included.
        signing.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        handBack(signing);
        assertEquals(" Signing Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("failure: 0,  Signing Cancelled", ShadowLog.getLogsForTag("Response").get(0).msg);
    }

    @Test
    public void eNachLoadsTheSandboxUrlWithTheTokenAndParameters() throws Exception {
        caller.findViewById(R.id.btn_2).performClick();
        String url = shadowOf(openSigning().webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://ext.torvenor.in/#/gateway/login/DOC1/"));
        // btn_2 uses the ext host and appends token_id after the empty logo with "&".
        assertTrue(url, url.endsWith("/signer@example.in?logo=&token_id=TOK1"));

        Torvenor torvenor = new Torvenor();
        TorvenorConfig config = new TorvenorConfig();
        // With OTP mode and no logo, the query starts with token_id and is followed by each extra
        // parameter; using one entry keeps the order fixed, because HashMap iteration order is not
        // defined.
        config.setServiceMode(TorvenorServiceMode.OTP);
        torvenor.init(caller, config);
        HashMap<String, String> params = new HashMap<>();
        params.put("dg_preferred_auth_type", "debit");
        torvenor.esign("DOC2", "signer", caller, "TOK2", params);
        url = shadowOf(openSigning().webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/signer?token_id=TOK2&dg_preferred_auth_type=debit"));
    }

    /** Starts signing with TorvenorConfig's defaults (STAGE, FP) and plays the page's biometric event. */
    private TorvenorEsignActivity signWithFingerprint(String type) throws Exception {
        // The default config gives a URL that ends in ?method=biometric and has no logo parameter.
        Torvenor torvenor = new Torvenor();
        torvenor.init(caller, new TorvenorConfig());
        torvenor.esign("DOC1", "signer");
        TorvenorEsignActivity signing = openSigning();
        assertTrue(shadowOf(signing.webView).getLastLoadedUrl().endsWith("/signer?method=biometric"));
        // Calling the interface registered as androidEsignListener sends the event the way the
        // page would.
        TorvenorEsign2Interface page = (TorvenorEsign2Interface) shadowOf(signing.webView).getJavascriptInterface("androidEsignListener");
        // The arguments are the transaction id, the document id, the message passed to capture,
        // the value returned as obj, the event type ("sign" or "seed") and the seeding document
        // id.
        page.sendEvent("TXN1", "DOC1", "<Esign/>", "AADHAAR1", type, "SDI1");
        return signing;
    }

    private JSONObject completeWith(String type, String signedResponse) throws Exception {
        TorvenorEsignActivity signing = signWithFingerprint(type);
        // The biometric event starts the capture activity for a result, and a RESULT_OK reply with
        // a signedResponse extra leads the signing activity to evaluate androidEsignComplete in
        // the WebView.
        ShadowActivity.IntentForResult capture = shadowOf(signing).getNextStartedActivityForResult();
        shadowOf(signing).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("signedResponse", signedResponse));
        String script = shadowOf(signing.webView).getLastEvaluatedJavascript();
        // No script means the response was not handed to the page.
        if (script == null) {
            return null;
        }
        assertTrue(script, script.startsWith("javascript: androidEsignComplete({"));
        // Keeps the text from the first "{" up to the trailing ")" and parses it, so
        // "...Complete({"a":1})" becomes {"a":1}.
        return new JSONObject(script.substring(script.indexOf('{'), script.length() - 1));
    }

    @Test
    public void fingerprintEventStartsTheCaptureService() throws Exception {
        TorvenorEsignActivity signing = signWithFingerprint("sign");
        ShadowActivity.IntentForResult capture = shadowOf(signing).getNextStartedActivityForResult();
        assertEquals("com.nsdl.egov.esign.rdservice.fp.CAPTURE", capture.intent.getAction());
        assertEquals("<Esign/>", capture.intent.getStringExtra("msg"));
        // The default config sends env PREPROD, and returnUrl carries the SDK's package name.
        assertEquals("PREPROD", capture.intent.getStringExtra("env"));
        assertEquals("com.torvenor.in.esign2sdk", capture.intent.getStringExtra("returnUrl"));
    }

    @Test
    public void signedResponseIsHandedToThePage() throws Exception {
        String response = "<EsignResp status=\"1\" txn=\"TXN1\"/>";
        JSONObject signed = completeWith("sign", response);
        assertEquals("DOC1", signed.getString("documentId"));
        assertEquals(response, signed.getString("msg"));
        assertEquals("signer", signed.getString("identifier"));
        assertEquals("AADHAAR1", signed.getString("obj"));
        assertEquals("TXN1", signed.getString("txnId"));
        assertFalse(signed.getBoolean("seeding"));
        assertEquals("FP", signed.getString("method"));

        // A "seed" event sends the seeding document id SDI1 as documentId and sets seeding to
        // true.
        JSONObject seeded = completeWith("seed", response);
        assertEquals("SDI1", seeded.getString("documentId"));
        assertTrue(seeded.getBoolean("seeding"));
    }

    @Test
    public void cancelledCaptureFailsAndAResponseWithoutStatusIsNotHandedOn() throws Exception {
        // A reply without a status attribute produces no script, while a cancelled capture ends
        // signing with the same failure as a confirmed back-press cancel.
        assertEquals(null, completeWith("sign", "<EsignResp errCode=\"NA\"/>"));

        TorvenorEsignActivity signing = signWithFingerprint("sign");
        ShadowActivity.IntentForResult capture = shadowOf(signing).getNextStartedActivityForResult();
        shadowOf(signing).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        handBack(signing);
        assertEquals("failure: 0,  Signing Cancelled", ShadowLog.getLogsForTag("Response").get(0).msg);
    }

    @Test
    public void fingerprintEventWithoutTheCaptureAppEndsSigningAsFailure() throws Exception {
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // missing capture app must end signing as a failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TorvenorEsignActivity signing = signWithFingerprint("sign");
        handBack(signing);
        assertEquals("failure: 0,  Signing Cancelled", ShadowLog.getLogsForTag("Response").get(0).msg);
    }

    @Test
    public void initAndEsignErrors() throws Exception {
        TorvenorConfig config = new TorvenorConfig();
        // init rejects a null environment with INVALID_INPUT, and esign on an instance that was
        // never initialised fails with INIT_NOT_CALLED.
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
