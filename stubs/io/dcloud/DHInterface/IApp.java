// Stand-in for the embedded web-app runtime SDK (io.dcloud) interface IApp: a web app (its id,
// start page, paths, allowed features and the listeners on its launch page and its state).
package io.dcloud.DHInterface;

import java.io.InputStream;

public interface IApp {
	String obtainAppId();

	String obtainStartPage();

	void setAppDataPath(String path);

	void setAppDocPath(String path);

	void addFeaturePermission(String feature);

	void setLaunchPageStateListener(IWebviewStateListener listener);

	void setIAppStatusListener(IAppStatusListener listener);

	/** A file of the app (relative to its start page, or an absolute path or URL), or null. */
	InputStream obtainResInStream(String path);

	interface IAppStatusListener {
		void onStart();

		void onPause(IApp oldApp, IApp newApp);

		boolean onStop();
	}
}
