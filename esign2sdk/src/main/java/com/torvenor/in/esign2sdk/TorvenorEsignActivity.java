/*
 * Shows the signing page in a full-screen WebView built from the launch extras, and returns
 * DOCUMENT_ID and MESSAGE to the caller through setResult. onCreate builds the URL from
 * getSignUrl, then adds token_id and ADDITIONAL_PARAMS; in FP mode it also registers a second
 * JavaScript bridge. In the FP path the page's event reaches onEsignEvent, which starts an
 * external capture app. That app's signed XML comes back in onActivityResult, is checked by
 * evaluateEsignResponse and is passed to the page by completeEsign. onEsignEvent must therefore
 * run first, since it fills txnId, aadhaarId, type and sdi. The page ends the flow through
 * sendEvent, or the user ends it through the back dialog.
 */
package com.torvenor.in.esign2sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import java.util.HashMap;
import java.util.Map;

public final class TorvenorEsignActivity extends Activity implements TorvenorEsign2Interface.Esign2Listener {

    /**
     * Tags the external capture app's result so onActivityResult can tell it apart from other
     * results.
     */
    private final int NSDL_REQUEST_CODE = 100;
    ViewGroup viewGroup;
    WebView webView;
    RelativeLayout relativeLayout;
    String baseUrl;
    String email;
    String documentId;
    String logo;
    TorvenorEsign2Interface torvenorEsign2Interface;
    /**
     * Intent action of the external capture app that onEsignEvent starts.
     */
    String ACTION_ESIGNRESPONSE = "com.nsdl.egov.esign.rdservice.fp.CAPTURE";
    /**
     * These are filled by onEsignEvent from the page's event and read by completeEsign after the
     * capture app answers; sdi is kept only when type is "seed".
     */
    String txnId;
    String aadhaarId;
    String type;
    String sdi;
    String mode;
    String env;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setGravity(Gravity.CENTER);
        setContentView(mainLayout);
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        baseUrl = extras.getString("BASE_URL");
        email = extras.getString("EMAIL_ID");
        documentId = extras.getString("DOCUMENT_ID");
        logo = extras.getString("LOGO");
        mode = extras.getString("MODE");
        env = extras.getString("ENV");
        String url = getSignUrl(baseUrl, documentId, email, logo, mode);
        String tokenId = extras.getString("TOKEN_ID");
        if (tokenId != null) {
            // The separator depends on whether a query already exists: the FP URL above becomes
            // ...?method=biometric&token_id=T, while an OTP URL without a logo gets ?token_id=T.
            url = url + (url.contains("?") ? "&" : "?") + "token_id=" + Uri.encode(tokenId);
        }
        // Each key and value is percent-encoded and appended in HashMap iteration order, which is
        // unspecified; a null map adds nothing.
        HashMap<String, String> additionalParams = (HashMap<String, String>) extras.getSerializable("ADDITIONAL_PARAMS");
        if (additionalParams != null) {
            for (Map.Entry<String, String> param : additionalParams.entrySet()) {
                url = url + (url.contains("?") ? "&" : "?") + Uri.encode(param.getKey()) + "=" + Uri.encode(param.getValue());
            }
        }
        viewGroup = mainLayout;
        webView = new WebView(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Keeps the WebView from storing what the signer types into page forms.
        webSettings.setSaveFormData(false);
        webView.clearFormData();
        // Page script reaches this activity's @JavascriptInterface sendEvent under the name
        // androidListener.
        webView.addJavascriptInterface(this, "androidListener");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                evaluateEsignURL(url);
                return false;
            }
        });
        
        // Only FP mode registers androidEsignListener, whose sendEvent calls reach onEsignEvent on
        // the UI thread.
        if(mode.equals(TorvenorServiceMode.FP.toString())){
            torvenorEsign2Interface = new TorvenorEsign2Interface(this);
            torvenorEsign2Interface.setEsign2Listener(this);
            webView.addJavascriptInterface(torvenorEsign2Interface, "androidEsignListener");
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every link load inside this WebView instead of an external
                // browser.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // setMixedContentMode exists only from API 21; here it stops the page from loading http
        // content.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.WHITE);
        viewGroup.addView(relativeLayout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        relativeLayout.addView(webView);
        webView.loadUrl(url);

    }

    @JavascriptInterface
    public void sendEvent(final String txnId, final String torvenorDocId, final String status) throws ClassNotFoundException, NoSuchMethodException {
        // Page script calls this to finish with RESULT_FIRST_USER, which the calling fragment
        // treats as success. txnId and torvenorDocId are not used, so the DOCUMENT_ID returned is
        // the one from the launch intent.
        close(Activity.RESULT_FIRST_USER, status);
    }

    /**
     * Back does not leave the screen directly: only the dialog's Cancel button ends signing, as
     * RESULT_CANCELED, while Do not Cancel just closes the dialog.
     */
    public final void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to cancel Signing?")
                .setPositiveButton("Do not Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        close(Activity.RESULT_CANCELED, "Signing Cancelled");
                    }
                })
                .show();
    }

    private void close(int result, String message) {
        // DOCUMENT_ID and MESSAGE are the keys the calling fragment reads from the result intent.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("DOCUMENT_ID", documentId);
        returnIntent.putExtra("MESSAGE", message);
        setResult(result, returnIntent);
        finish();
    }

    public String getSignUrl(String baseUrl, String documentId, String emailId, String logo, String mode) {
        // Each call makes a fresh random txnId, such as "0.42", which becomes a path segment of
        // the URL.
        String txnId = Double.toString(Math.random());
        String url = baseUrl + "/#/gateway/login";
        url = url + "/" + documentId + "/" + txnId + "/" + Uri.encode(emailId, "@");
        // OTP adds only ?logo= when a logo is set; FP always adds method=biometric; any other mode
        // adds no query.
        if (mode.equals(TorvenorServiceMode.OTP.toString())) {
            if (logo != null) {
                url = url + "?logo=" + Uri.encode(logo);
            }
        }else if(mode.equals(TorvenorServiceMode.FP.toString())){
            if (logo != null) {
                url = url + "?logo=" + Uri.encode(logo) + "&method=biometric";
            }else{
                url = url + "?method=biometric";
            }
        }
        return url;
    }

    @Override
    public void onEsignEvent(String txnId, String docId, String msg, String aadhaarId, String type, String sdi) {
        this.txnId = txnId;
        this.aadhaarId = aadhaarId;
        this.type = type;
        if(type.equals("seed")){
            this.sdi=sdi;
        }
        // PRODUCTION maps to PROD for the capture app; STAGE and SANDBOX both map to PREPROD.
        String environment = env.equals(TorvenorEnvironment.PRODUCTION.toString())? "PROD":"PREPROD";
        Intent intent = new Intent();
        intent.setAction(ACTION_ESIGNRESPONSE);
        intent.putExtra("msg", msg);
        intent.putExtra("env", environment);
        intent.putExtra("returnUrl", "com.torvenor.in.esign2sdk");

        try {
            // If no installed app answers the action, signing ends as cancelled instead of
            // throwing.
            startActivityForResult(intent, NSDL_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            close(Activity.RESULT_CANCELED, "Signing Cancelled");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for NSDL_REQUEST_CODE are handled, and a result code other than OK or
        // CANCELED leaves the page open.
        switch (requestCode) {
            case NSDL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String signedResponse = data.getStringExtra("signedResponse");
                    evaluateEsignResponse(signedResponse);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    close(Activity.RESULT_CANCELED, "Signing Cancelled");
                }
                break;
        }
    }

    public void evaluateEsignResponse(String signedResponse) {
        JSONObject json = null;
        try {
            // XML.toJSONObject turns the signed XML into JSON. getJSONObject and getInt throw
            // JSONException when EsignResp or a numeric status is missing; that exception is
            // logged and completeEsign is skipped.
            json = XML.toJSONObject(signedResponse);
            JSONObject resp = json.getJSONObject("EsignResp");
            resp.getInt("status");
            completeEsign(signedResponse);
        }catch (JSONException ex) {
            Log.e("JSON exception", ex.getMessage());
            ex.printStackTrace();
        }
    }
    public void completeEsign(String response){
        JSONObject jsonObject = new JSONObject();
        try {
            // For a "seed" event the saved sdi goes out as documentId and seeding is true;
            // otherwise the launch documentId is sent and seeding is false.
            if(type.equals("seed")){
                jsonObject.put("documentId",sdi);
            }else{
                jsonObject.put("documentId",documentId);
            }

            jsonObject.put("msg",response);
            jsonObject.put("identifier",email);
            jsonObject.put("obj",aadhaarId);
            jsonObject.put("txnId",txnId);
            if(type.equals("seed")){
                jsonObject.put("seeding",true);
            }else{
                jsonObject.put("seeding",false);
            }
            jsonObject.put("method","FP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSONObject's text is a JavaScript object literal, so the page function
        // androidEsignComplete receives it as an object.
        webView.evaluateJavascript("javascript: androidEsignComplete(" + jsonObject + ")",null);
    }

    public void evaluateEsignURL(String url){
     if(url.contains("resp="+txnId+"-"+"success")){

     }
    }
}
