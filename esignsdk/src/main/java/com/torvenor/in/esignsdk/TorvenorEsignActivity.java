/*
 * Shows the signing page in a full-screen WebView built from the launch extras, and returns
 * DOCUMENT_ID and MESSAGE to the caller through setResult. The WebViewClient records each page URL
 * in currentPageUrl. The page's sendEvent call is honored only while that URL shares scheme, host
 * and port with baseUrl. Signing ends with RESULT_FIRST_USER from sendEvent or RESULT_CANCELED
 * from the back dialog.
 */
package com.torvenor.in.esignsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Hosts the WebView that runs the Torvenor signing flow and returns the result
 * to the caller.
 */
public final class TorvenorEsignActivity extends Activity {
	
	String baseUrl;
	String email;
	String documentId;
	String logo;
	WebView webView;
	ViewGroup viewGroup;
	RelativeLayout relativeLayout;
	/**
	 * Written by the WebViewClient on the UI thread and read by sendEvent on the JavaScript bridge
	 * thread, hence volatile.
	 */
	volatile String currentPageUrl;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(TorvenorEsignActivity.this);
		layout.setGravity(Gravity.CENTER);
		this.setContentView(layout);
		
		Bundle extras = getIntent().getExtras();
		baseUrl= extras.getString("BASE_URL");
		email=extras.getString("EMAIL_ID");
		documentId=extras.getString("DOCUMENT_ID");
		logo=extras.getString("LOGO");		
		
		String url=getSignUrl(baseUrl, documentId, email,logo);
		
		
		viewGroup = layout;		
		webView = new WebView(this);
		WebSettings webSettings=webView.getSettings();
		webSettings .setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webView.clearFormData();
		// Page script reaches the @JavascriptInterface sendEvent below under the name
		// androidListener.
		webView.addJavascriptInterface(this, "androidListener");
		webView.setWebViewClient(new WebViewClient()
		{	@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Both page start and page finish update currentPageUrl, so a redirect or a new
				// page changes which origin sendEvent accepts.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// setMixedContentMode exists only from API 21; here it blocks http content.
		if(Build.VERSION.SDK_INT >= 21)
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		
		relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(params);
		relativeLayout.setBackgroundColor(Color.WHITE);
		viewGroup.addView(relativeLayout);	
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		relativeLayout.addView(webView);
		webView.loadUrl(url);

		
	}
	
	@JavascriptInterface
	public void sendEvent(String txnId, String torvenorDocId,String messageData)
			throws ClassNotFoundException, NoSuchMethodException {
		// A call made while a page from another origin is loaded, or before any page has started,
		// is dropped without a result.
		if (!isFromBaseUrl(currentPageUrl)) {
			return;
		}
		close(Activity.RESULT_FIRST_USER, messageData);

	}

	private boolean isFromBaseUrl(String pageUrl) {
		if (pageUrl == null || baseUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(baseUrl);
		// getPort returns -1 when no port is written, so a base without a port and a page URL
		// naming :443 do not match, even over https.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getPort() == page.getPort();
	}
	
	@Override
	public final void onBackPressed() {
		// Back does not leave the screen directly; only the dialog's Cancel button ends signing,
		// as RESULT_CANCELED.
		new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to cancel Signing?")
				.setPositiveButton("Do not Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,
									int id) {
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								close(Activity.RESULT_CANCELED, "Signing Cancelled");
							}
						}).show();
	}

	
	private void close(int returnCode, String message) {
		Intent intent = new Intent();
		// DOCUMENT_ID and MESSAGE are the keys the calling fragment reads back.
		intent.putExtra("DOCUMENT_ID", documentId);
		intent.putExtra("MESSAGE", message);
		setResult(returnCode, intent);
		finish();
	}
	
	public String getSignUrl(String baseUrl,String documentId,String emailId,String logo){
		// Each call makes a fresh random value such as "0.42" for the txnId path segment.
		String txnId = Double.toString(Math.random());
		String urlAddress = baseUrl + "/#/gateway/login";
		urlAddress += "/" + documentId + "/" + txnId + "/" + Uri.encode(emailId, "@");
		if (logo != null) {
			urlAddress += "?logo=" + Uri.encode(logo);
		}
		System.out.println(urlAddress);
		return urlAddress;
	}
}
