// Stand-in for the embedded web-app runtime SDK (io.dcloud) class BaseInfo: the runtime's settings.
// parseControl reads the boot app from the asset data/dcloud_control.xml (<app appid="..."/>) and
// tells the host the core is ready.
package io.dcloud.util;

import android.content.Context;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.dcloud.DHInterface.ICore;
import io.dcloud.adapter.util.Logger;
import io.dcloud.sdk.SDK;

public class BaseInfo {
	public static final String CONTROL_FILE = "data/dcloud_control.xml";
	/** Where the web apps are: the apps/ folder of the assets. */
	public static String sBaseFsAppsPath = "file:///android_asset/apps/";
	public static String sDefaultBootApp = null;
	public static SDK.IntegratedMode sRuntimeMode = null;

	public static void parseControl(ICore core, ICore.ICoreStatusListener listener) {
		Context context = core.obtainContext();
		try {
			InputStream in = context.getAssets().open(CONTROL_FILE);
			Matcher m = Pattern.compile("<app\\s[^>]*appid\\s*=\\s*\"([^\"]+)\"").matcher(new String(IOUtil.getBytes(in), "UTF-8"));
			if (m.find()) {
				sDefaultBootApp = m.group(1);
			}
		} catch (Exception e) {
			Logger.w(e);
		}
		if (listener != null) {
			listener.onCoreReady(core);
		}
	}
}
