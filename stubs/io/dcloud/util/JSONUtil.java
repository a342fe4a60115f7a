// Stand-in for the embedded web-app runtime SDK (io.dcloud) class JSONUtil: null-safe reads from a
// JSON array of call arguments.
package io.dcloud.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	public static String getString(JSONArray array, int index) {
		return array == null || array.isNull(index) ? null : array.optString(index);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(JSONArray array, int index) {
		return array == null ? null : array.optJSONArray(index);
	}
}
