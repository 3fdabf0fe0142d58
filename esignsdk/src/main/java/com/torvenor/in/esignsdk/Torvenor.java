package com.torvenor.in.esignsdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * This is the entry point of the Torvenor SDK.You will call all functions on
 * object of this class.
 * 
 *
 */
public final class Torvenor extends Fragment{

	private static WebView webView;
	private String documentId, logo,baseUrl, emailId;
	private Boolean initiated;
	private Activity activity;
	private String callerClassName;
	/**
	 * Initialize Torvenor with the given configuration. Must be called before
	 * esign.
	 * 
	 * @param callerActivity
	 *            Pass an object of Activity context in which you want to get
	 *            notifications about completion of signings e.g. for single
	 *            signing you will pass the activity from where you are calling
	 *            Torvenor Sign
	 * @param config
	 *            Environment and optional logo to use for signing
	 * @throws TorvenorException
	 *             if the environment is not set to a valid value
	 */
	public final void init(Activity callerActivity, TorvenorConfig config)
			throws Exception {
		reset();
		
		if (config.getEnvironment() != null
				&& config.getEnvironment().equals(TorvenorEnvironment.STAGE)) {
			baseUrl = "https://ext.torvenor.in";
		} else if (config.getEnvironment() != null
				&& config.getEnvironment().equals(TorvenorEnvironment.PRODUCTION)) {
			baseUrl = "https://app.torvenor.in";
		} else {
			throw new TorvenorException(
					TorvenorException.TorvenorSdkErrorCode.INVALID_INPUT,
					"Invalid value for Torvenor environmet");
		}
		logo=config.getLogo();
		initiated = true;
		activity = callerActivity;
	}

	public void reset() {
		initiated = false;
		documentId = null;
		logo = null;
		emailId = null;
		initiated = null;
		activity = null;
	}

	/**
	 * <p>
	 * Initiate esign for the document with given documentId and signer.
	 * Once success or failure happens, you will get notifications in
	 * onSigningSuccess and onSigningFailure methods of the calling activity.
	 * </p>
	 * 
	 * @param docId
	 *            Torvenor Document ID
	 * @param signerId
	 *            Identifier of the signer
	 * @throws TorvenorException
	 *             if init has not been called
	 */
	public final void esign(String docId,
			String signerId) throws Exception {
		
		if (!Boolean.TRUE.equals(initiated))
			throw new TorvenorException(TorvenorException.TorvenorSdkErrorCode.INIT_NOT_CALLED);
		this.documentId=docId;
		this.emailId=signerId;
		activity.getFragmentManager().beginTransaction().add(this, null).commit();		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Intent intent = new Intent(getActivity(), TorvenorEsignActivity.class);
		intent.putExtra("EMAIL_ID", emailId);
		intent.putExtra("DOCUMENT_ID", documentId);
		intent.putExtra("BASE_URL", baseUrl);
		if(logo!=null){
		intent.putExtra("LOGO", logo);}
		startActivityForResult(intent, 1);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activity = getActivity();
		callerClassName = activity.getClass().getName();

		String documentId = null;
		String message = null;
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				message = extras.getString("MESSAGE");
				documentId = extras.getString("DOCUMENT_ID");
			}
		}
		if (resultCode == Activity.RESULT_FIRST_USER) {
			onSignSuccess(documentId);
		} else  {
			if(resultCode==Activity.RESULT_CANCELED)message=" Signing Cancelled";
			onSignFailure(documentId, resultCode, message);
		} 
		try{
			getActivity().getFragmentManager().beginTransaction().remove(this).commit();
		}catch(Exception e){
			Toast.makeText(activity, "Press back to go to original screen.",Toast.LENGTH_SHORT).show();			
		}

	}
	
	// Calls onSigningSuccess(String) on the caller activity via reflection.
	public void onSignSuccess(String documentId) {
		Method m = null;
		try {
			Class<?> clazz = Class.forName(callerClassName);
			m = clazz.getMethod("onSigningSuccess", new Class[] { String.class });
			try {
				m.invoke(activity, new Object[] { documentId });
			} catch (Exception e) {
				Toast.makeText(activity,"function onSigningSuccess is throwing error.",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity,"function onSigningSuccess not found",Toast.LENGTH_SHORT).show();
		}

	}

	// Calls onSigningFailure(String, int, String) on the caller activity via reflection.
	public void onSignFailure(String documentId, int errorCode, String message) {
		Method m = null;
		Class<?>[] inputClass = new Class[3];
		inputClass[0] = String.class;
		inputClass[1] = int.class;
		inputClass[2] = String.class;
		Object[] inputObject = new Object[3];
		inputObject[0] = documentId;
		inputObject[1] = errorCode;
		inputObject[2] = message;
		try {
			Class<?> clazz = Class.forName(callerClassName);
			m = clazz.getMethod("onSigningFailure", inputClass);
			try {
				m.invoke(activity, inputObject);
			} catch (Exception e) {
				Toast.makeText(activity,
						"function onSigningFailure is throwing error.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity, "function onSigningFailure not found",
					Toast.LENGTH_SHORT).show();
		}

	}
}
