// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IWebview: a page of a web
// app in an Android WebView, with its frame, its id and tag, its state listeners and script calls.
package io.dcloud.DHInterface;

import android.webkit.WebView;

import io.dcloud.adapter.ui.ReceiveJSValue;

public interface IWebview {
	WebView obtainWebview();

	IFrameView obtainFrameView();

	String obtainFrameId();

	void setFrameId(String frameId);

	Object getFlag();

	void setFlag(Object flag);

	void show(Object animation);

	void loadUrl(String url);

	void addStateListener(IWebviewStateListener listener);

	void removeStateListener(IWebviewStateListener listener);

	void evalJS(String script);

	void evalJS(String script, ReceiveJSValue.ReceiveJSValueCallback callback);
}
