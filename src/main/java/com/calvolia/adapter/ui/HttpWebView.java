/*
 * Shows one web page full screen without a title bar, taking its address from the launching
 * intent's "url" extra. It tells the platform layer through PlatformUtil2 callbacks when it first
 * pauses and when it is destroyed.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.WebViewWidget;

public class HttpWebView extends Activity{
	private WebViewWidget webView;
	/**
	 * Makes the "selfHttpWebView" callback fire on the first pause only; later pauses of the same
	 * instance skip it.
	 */
	private boolean pauseReported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url=getIntent().getExtras().getString("url");
		webView = new WebViewWidget(this,null);
		webView.loadUrl(url);
		setContentView(webView);
	}
	
	@Override
	protected void onPause() {
		if(!pauseReported){
			PlatformUtil2.invokeCallback("selfHttpWebView", null);
			pauseReported = true;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		PlatformUtil2.invokeCallback("showWindow", null);
		super.onDestroy();
		webView.destroy();
	}
}
