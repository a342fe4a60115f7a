// Stand-in for the embedded web-app runtime SDK's page (io.dcloud IWebview): an Android WebView in
// a frame. Its state listeners hear -1 when it is made, 0 when a page starts and 1 when it has
// loaded (the registered features' script is put into the page then); the page reaches the
// native features through window.__dcloud.exec(feature, action, argumentsJson).
package io.dcloud.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IFrameView;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.ReceiveJSValue;
import io.dcloud.adapter.util.Logger;
import io.dcloud.feature.FeatureMgr;

public class AdaWebview extends AdaFrameItem implements IWebview, IFrameView {
	private final IApp app;
	private final WebView webView;
	private final List<IWebviewStateListener> listeners = new ArrayList<IWebviewStateListener>();
	private String frameId;
	private Object flag;

	public AdaWebview(Context context, IApp app) {
		super(context);
		this.app = app;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Bridge(), "__dcloud");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				fire(IWebviewStateListener.ON_PAGE_STARTED, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				evalJS(FeatureMgr.scripts());
				fire(IWebviewStateListener.ON_PAGE_FINISHED, AdaWebview.this);
			}
		});
		FrameLayout frame = new FrameLayout(context);
		frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setMainView(frame);
	}

	void fire(int type, Object args) {
		for (IWebviewStateListener l : new ArrayList<IWebviewStateListener>(listeners)) {
			l.onCallBack(type, args);
		}
	}

	public WebView obtainWebview() {
		return webView;
	}

	public IFrameView obtainFrameView() {
		return this;
	}

	public IApp obtainApp() {
		return app;
	}

	public String obtainFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public Object getFlag() {
		return flag;
	}

	public void setFlag(Object flag) {
		this.flag = flag;
	}

	public void show(Object animation) {
		obtainMainView().setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void addStateListener(IWebviewStateListener listener) {
		listeners.add(listener);
	}

	public void removeStateListener(IWebviewStateListener listener) {
		listeners.remove(listener);
	}

	public void evalJS(String script) {
		webView.evaluateJavascript(script, null);
	}

	public void evalJS(String script, final ReceiveJSValue.ReceiveJSValueCallback callback) {
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			public void onReceiveValue(String value) {
				callback.callback(new JSONArray().put("string").put(value));
			}
		});
	}

	/** What the page's script calls. */
	public class Bridge {
		@JavascriptInterface
		public String exec(String feature, String action, String argumentsJson) {
			try {
				return FeatureMgr.getInstance() == null ? null
						: FeatureMgr.getInstance().exec(AdaWebview.this, feature, action, argumentsJson);
			} catch (Exception e) {
				Logger.w(e);
				return null;
			}
		}
	}
}
