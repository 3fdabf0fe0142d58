package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TorvenorTest {
    private TestActivity caller;
    private ShadowActivity.IntentForResult started;

    @Before
    public void startCaller() {
        caller = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) caller.findViewById(R.id.ed_identifier)).setText("signer@example.in");
        ((EditText) caller.findViewById(R.id.ed_documentid)).setText("DOC1");
        ((EditText) caller.findViewById(R.id.ed_token)).setText("TOK1");
    }

    /** Runs the pending fragment transaction and opens the TorvenorEsignActivity that it started. */
    private TorvenorEsignActivity openSigning() {
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(caller).getNextStartedActivityForResult();
        return Robolectric.buildActivity(TorvenorEsignActivity.class, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller, as Android does. */
    private void handBack(Activity signing) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signing.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eSignReachesOnSigningSuccess() throws Exception {
        caller.findViewById(R.id.btn_1).performClick();
        TorvenorEsignActivity signing = openSigning();
        String url = shadowOf(signing.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.torvenor.in/#/gateway/login/DOC1/"));
        assertTrue(url, url.endsWith("/signer@example.in?logo="));

        signing.sendEvent("txn", "DOC1", "signed");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signing).getResultCode());
        handBack(signing);
        assertEquals("DOC1 signed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("success: DOC1, signed", ShadowLog.getLogsForTag("Response").get(0).msg);
    }

    @Test
    public void backThenCancelReachesOnSigningFailure() {
        caller.findViewById(R.id.btn_1).performClick();
        TorvenorEsignActivity signing = openSigning();

        signing.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel Signing?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signing.isFinishing());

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
        assertTrue(url, url.endsWith("/signer@example.in?logo=&token_id=TOK1"));

        Torvenor torvenor = new Torvenor();
        TorvenorConfig config = new TorvenorConfig();
        config.setServiceMode(TorvenorServiceMode.OTP);
        torvenor.init(caller, config);
        HashMap<String, String> params = new HashMap<>();
        params.put("dg_preferred_auth_type", "debit");
        torvenor.esign("DOC2", "signer", caller, "TOK2", params);
        url = shadowOf(openSigning().webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/signer?token_id=TOK2&dg_preferred_auth_type=debit"));
    }

    @Test
    public void initAndEsignErrors() throws Exception {
        TorvenorConfig config = new TorvenorConfig();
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
