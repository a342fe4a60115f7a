// Stand-in for the embedded web-app runtime SDK (io.dcloud) class SDK: what a host asks of the
// runtime: register a native feature with its page script, make a web app, open its first page
// (placed by the host in webview mode), start it (its first page shown by the runtime, the launch
// listener hearing -1 with the page and 1 when loaded), list, close and stop its pages.
package io.dcloud.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.app.AppMgr;
import io.dcloud.feature.FeatureMgr;
import io.dcloud.slider.AdaWebview;
import io.dcloud.slider.WindowMgr;

public class SDK {
	public enum IntegratedMode {
		WEBVIEW, WEBAPP, RUNTIME
	}

	private static ICore core;
	private static String downloadsPath;

	public static void initSDK(ICore c) {
		core = c;
	}

	public static void setGlobalDownloadsPath(String path) {
		downloadsPath = path;
	}

	/** Every feature is allowed to every app: the stand-in keeps no per-app permission list. */
	public static void requestAllFeature() {
	}

	public static void registerJsApi(String featureName, String className, String script) {
		FeatureMgr.register(featureName, className, script);
	}

	public static IApp createUnstrictWebApp(String appId, String enginePath, String startPage, byte appType) {
		return AppMgr.create(appId, enginePath, startPage, appType);
	}

	private static AdaWebview open(IApp app) {
		AdaWebview page = new AdaWebview(WindowMgr.current().context(), app);
		((AppMgr.WebApp) app).webviews.add(page);
		return page;
	}

	public static IWebview obatinFirstPage(IApp app) {
		AdaWebview page = open(app);
		page.loadUrl(app.obtainStartPage());
		return page;
	}

	public static void startWebApp(IApp app, String args) {
		AppMgr.WebApp webApp = (AppMgr.WebApp) app;
		AdaWebview page = open(app);
		if (webApp.launchListener != null) {
			page.addStateListener(webApp.launchListener);
			webApp.launchListener.onCallBack(IWebviewStateListener.ON_WEBVIEW_READY, page);
		}
		WindowMgr.current().show(page.obtainMainView());
		page.loadUrl(app.obtainStartPage());
		if (webApp.statusListener != null) {
			webApp.statusListener.onStart();
		}
	}

	public static List<IWebview> obtainAllIWebview(String appId) {
		return AppMgr.webviewsOf(appId);
	}

	public static void popWebView(IWebview webview) {
		View frame = ((AdaWebview) webview).obtainMainView();
		if (frame.getParent() != null) {
			((ViewGroup) frame.getParent()).removeView(frame);
		}
		((AppMgr.WebApp) webview.obtainFrameView().obtainApp()).webviews.remove(webview);
	}

	public static void stopWebApp(IApp app) {
		AppMgr.WebApp webApp = (AppMgr.WebApp) app;
		if (webApp.statusListener != null) {
			webApp.statusListener.onStop();
		}
		for (IWebview page : webApp.webviews.toArray(new IWebview[0])) {
			popWebView(page);
		}
		AppMgr.stop(app);
	}
}
