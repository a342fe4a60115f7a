// Stand-in for the embedded web-app runtime SDK (io.dcloud) class AppMgr: the running web apps.
// Event 0 starts an app ({appid, argument}) from the assets (apps/ID/www/, the start page being
// manifest.json's "launch_path", default index.html); event 1 passes a system event
// ({type, args}) to the app in front: Back goes back in its page history.
package io.dcloud.app;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.adapter.util.DeviceInfo;
import io.dcloud.adapter.util.Logger;
import io.dcloud.sdk.SDK;
import io.dcloud.util.BaseInfo;
import io.dcloud.util.IOUtil;

public class AppMgr extends AbsMgr {
	private static final List<WebApp> apps = new ArrayList<WebApp>();

	public AppMgr(ICore core) {
		super(core);
	}

	@Override
	public Object processEvent(MgrType mgrType, int event, Object args) {
		if (event == 0) {
			String[] a = (String[]) args;
			if (a != null && a[0] != null) {
				IApp app = SDK.createUnstrictWebApp(a[0], BaseInfo.sBaseFsAppsPath, null, (byte) 1);
				SDK.startWebApp(app, a.length > 1 ? a[1] : null);
			}
			return null;
		} else if (event == 1) {
			Object[] a = (Object[]) args;
			if (a[0] == SysEventType.OnKeyDown && a[1] instanceof Object[]
					&& Integer.valueOf(KeyEvent.KEYCODE_BACK).equals(((Object[]) a[1])[0])) {
				WebApp front = apps.isEmpty() ? null : apps.get(apps.size() - 1);
				WebView page = front == null || front.webviews.isEmpty() ? null
						: front.webviews.get(front.webviews.size() - 1).obtainWebview();
				if (page != null && page.canGoBack()) {
					page.goBack();
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}
		return null;
	}

	public static WebApp create(String appId, String enginePath, String startPage, byte appType) {
		if (startPage == null || startPage.trim().isEmpty()) {
			startPage = launchPath(appId);
		}
		if (!startPage.contains(":/")) {
			startPage = enginePath + appId + "/www/" + startPage;
		}
		WebApp app = new WebApp(appId, startPage);
		apps.add(app);
		return app;
	}

	private static String launchPath(String appId) {
		try {
			InputStream in = DeviceInfo.sApplicationContext.getAssets().open("apps/" + appId + "/www/manifest.json");
			return new JSONObject(new String(IOUtil.getBytes(in), "UTF-8")).optString("launch_path", "index.html");
		} catch (Exception e) {
			return "index.html";
		}
	}

	public static List<IWebview> webviewsOf(String appId) {
		List<IWebview> all = new ArrayList<IWebview>();
		for (WebApp app : apps) {
			if (app.appId.equals(appId)) {
				all.addAll(app.webviews);
			}
		}
		return all;
	}

	public static void stop(IApp app) {
		apps.remove(app);
	}

	@Override
	public void dispose() {
		apps.clear();
	}

	/** One web app: its start page, paths, allowed features, listeners and open pages. */
	public static class WebApp implements IApp {
		final String appId;
		final String startPage;
		String dataPath;
		String docPath;
		final List<String> features = new ArrayList<String>();
		public IWebviewStateListener launchListener;
		public IAppStatusListener statusListener;
		public final List<IWebview> webviews = new ArrayList<IWebview>();

		WebApp(String appId, String startPage) {
			this.appId = appId;
			this.startPage = startPage;
		}

		public String obtainAppId() {
			return appId;
		}

		public String obtainStartPage() {
			return startPage;
		}

		public void setAppDataPath(String path) {
			dataPath = path;
		}

		public void setAppDocPath(String path) {
			docPath = path;
		}

		public void addFeaturePermission(String feature) {
			features.add(feature);
		}

		public void setLaunchPageStateListener(IWebviewStateListener listener) {
			launchListener = listener;
		}

		public void setIAppStatusListener(IAppStatusListener listener) {
			statusListener = listener;
		}

		public InputStream obtainResInStream(String path) {
			String url = path.contains(":/") || path.startsWith("/") ? path
					: startPage.substring(0, startPage.lastIndexOf('/') + 1) + path;
			try {
				Context context = DeviceInfo.sApplicationContext;
				if (url.startsWith("file:///android_asset/")) {
					return context.getAssets().open(url.substring("file:///android_asset/".length()));
				}
				return new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
			} catch (IOException e) {
				Logger.w(e);
				return null;
			}
		}
	}
}
