// Stand-in for the embedded web-app runtime SDK (io.dcloud) class JSUtil: script text for values
// and the call back into a page (window.__dcloud_callback(id, status, value, keep)).
package io.dcloud.util;

import org.json.JSONObject;

import io.dcloud.DHInterface.IWebview;

public class JSUtil {
	public static String wrapJsVar(String value, boolean isString) {
		if (!isString) {
			return value;
		}
		return value == null ? "null" : JSONObject.quote(value);
	}

	public static void execCallback(IWebview webview, String callbackId, String message, int status,
			boolean isJson, boolean keepCallback) {
		if (webview == null || callbackId == null) {
			return;
		}
		webview.evalJS("window.__dcloud_callback && window.__dcloud_callback(" + wrapJsVar(callbackId, true) + ","
				+ status + "," + (isJson ? message : wrapJsVar(message, true)) + "," + keepCallback + ");");
	}
}
