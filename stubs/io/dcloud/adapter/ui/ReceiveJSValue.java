// Stand-in for the embedded web-app runtime SDK (io.dcloud) class ReceiveJSValue: receives the value
// of a script evaluated in a page, as the array [type, value].
package io.dcloud.adapter.ui;

import org.json.JSONArray;

public class ReceiveJSValue {
	public interface ReceiveJSValueCallback {
		String callback(JSONArray result);
	}
}
