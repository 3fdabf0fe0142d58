package com.torvenor.in.esign2sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 *
 * Torvenor is the main class to be used for signing API. Its entry points are init(activity,TorvenorConfig) and
 * esign(documentId, emailId). Below is the flow that should be followed to use signing api.
 *
 * 1)Declare the object of Torvenor.
 *
 * 2)Call the init(activity,TorvenorConfig) functions.
 *
 * 3)Call the esign(documentId, emailId) function.
 *
 * 4)Implement to callback function onSigningFailure() and onSigningSuccess() in your activity which will have your business logic on
 * success and error case.
 *
 */

public final class Torvenor extends Fragment {
    private String emailId;
    private String documentId;
    private String logo;
    private Activity activity;
    private String callerClassName;
    private TorvenorEnvironment torvenorEnvironment;
    private String baseUrl;
    private Boolean initiated;
    private static WebView webView; 
    private  TorvenorServiceMode torvenorServiceMode;
    private String tokenId;
    private HashMap<String, String> additionalParams;

    /**
     *
     * init(Activity , TorvenorConfig) is must to initialize Torvenor object.
     *
     * @param activity
     *            -It should always be passed as this .
     *
     * @param torvenorConfig
     *            - Use TorvenorConfig object to set TorvenorEnvironment and TorvenorMode.(TorvenorEnvironment - Production or Stage TorvenorServiceMode - FP/OTP)
     *
     * @throws Exception
     *            - Throws TorvenorException in case of environment is improperly set.
     *
     */
    public final void init(Activity activity, TorvenorConfig torvenorConfig) throws Exception {
        this.reset();
        if (torvenorConfig.getEnvironment() != null && (torvenorConfig.getEnvironment().equals(TorvenorEnvironment.STAGE) || torvenorConfig.getEnvironment().equals(TorvenorEnvironment.SANDBOX))) {
            baseUrl = "https://ext.torvenor.in";
        } else if (torvenorConfig.getEnvironment() != null && torvenorConfig.getEnvironment().equals(TorvenorEnvironment.PRODUCTION)) {
            baseUrl = "https://app.torvenor.in";
        }else{
            throw new TorvenorException(TorvenorException.TorvenorSdkErrorCode.INVALID_INPUT,"Invalid value for Torvenor environmet");
        }
        torvenorServiceMode = torvenorConfig.getServiceMode();
        torvenorEnvironment = torvenorConfig.getEnvironment();
        logo = torvenorConfig.getLogo();
        initiated = true;
        this.activity = activity;
    }

    /**
     *
     * Reset current docId, email, logo, activity and initiated state.
     *
     */
    public void reset() {
        initiated = false;
        documentId = emailId = logo = null;
        initiated = null;
        activity = null;
        tokenId = null;
        additionalParams = null;

    }

    /**
     *
     * esign(String documentId,String emailId) is used to start eSign process.
     *
     * @param documentId
     *            -documentId to be signed should be provided.
     *
     * @param emailId
     *            -It will be used by Torvenor to identify easily.
     *
     * @throws Exception
     *            - Throws TorvenorException if init has not been called.
     *
     */
    public final void esign(String documentId, String emailId) throws Exception {
        if(initiated == null || !initiated){
            throw new TorvenorException(TorvenorException.TorvenorSdkErrorCode.INIT_NOT_CALLED);
        }
        this.documentId = documentId;
        this.emailId = emailId;
        activity.getFragmentManager().beginTransaction().add(this, null).commit();
    }

    /**
     *
     * esign(documentId, identifier, activity, tokenId, additionalParams) starts eSign from the given activity and adds
     * token_id and each entry of additionalParams (when not null) to the sign URL as query parameters.
     *
     * @throws Exception
     *            - Throws TorvenorException if init has not been called.
     *
     */
    public final void esign(String documentId, String identifier, Activity activity, String tokenId, HashMap<String, String> additionalParams) throws Exception {
        this.activity = activity;
        this.tokenId = tokenId;
        this.additionalParams = additionalParams;
        esign(documentId, identifier);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Intent intent = new Intent(getActivity(), TorvenorEsignActivity.class);
        intent.putExtra("EMAIL_ID", emailId);
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("BASE_URL", baseUrl);
        intent.putExtra("MODE", torvenorServiceMode.toString());
        intent.putExtra("ENV",torvenorEnvironment.toString());
        if (logo != null) {
            intent.putExtra("LOGO", logo);
        }
        intent.putExtra("TOKEN_ID", tokenId);
        intent.putExtra("ADDITIONAL_PARAMS", additionalParams);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activity = getActivity();
        callerClassName = activity.getClass().getName();
        String message = null;
        String docId = null;
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                message = bundle.getString("MESSAGE");
                docId = bundle.getString("DOCUMENT_ID");
            }
        }
        if (resultCode == Activity.RESULT_FIRST_USER) {
            onSignSuccess(docId, message);
        } else {
            if (resultCode == Activity.RESULT_CANCELED) {
                message = " Signing Cancelled";
            }
            onSignFailure(docId, resultCode, message);

        }

        try {
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            Toast.makeText(activity, "Press back to go to original screen.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onSignSuccess(String docId, String message) {
        Method method = null;
        try {
            method = Class.forName(callerClassName).getMethod("onSigningSuccess", String.class, String.class);
            try {
                method.invoke(activity, docId, message);
            } catch (Exception e) {
                Toast.makeText(activity, "function onSigningSuccess is throwing error.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "function onSigningSuccess not found", Toast.LENGTH_SHORT).show();
        }

    }

    public void onSignFailure(String docId, int resultCode, String message) {
        Method method = null;
        Class inputClass[] = new Class[3];
        inputClass[0] = String.class;
        inputClass[1] = int.class;
        inputClass[2] = String.class;
        Object input[] = new Object[3];
        input[0] = docId;
        input[1] = resultCode;
        input[2] = message;
        try {
            method = Class.forName(callerClassName).getMethod("onSigningFailure", inputClass);
            try {
                method.invoke(activity, input);
            } catch (Exception e) {
                Toast.makeText(activity, "function onSigningFailure is throwing error.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "function onSigningFailure not found", Toast.LENGTH_SHORT).show();
        }
    }
}
