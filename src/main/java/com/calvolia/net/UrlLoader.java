/*
 * Holds the address pair scripts read and set; load hands targetUrl to the engine's processHref,
 * does nothing when it is null, and with keep first stores it as currentUrl.
 */
package com.calvolia.net;

import com.calvolia.bridge.ScriptBridge;

/**
 * The address scripts read and set as application.url: setting it opens that address in the
 * running app.
 */
public class UrlLoader {
	public static String currentUrl = null;
	public static String targetUrl = null;

	/**
	 * Opens targetUrl as the app opens any href; keep makes it the current address.
	 */
	public static void load(boolean keep) {
		if (targetUrl == null) {
			return;
		}
		if (keep) {
			currentUrl = targetUrl;
		}
		ScriptBridge.engine.processHref(targetUrl);
	}
}
