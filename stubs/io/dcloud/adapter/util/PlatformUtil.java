// Stand-in for the embedded web-app runtime SDK (io.dcloud) class adapter.util.PlatformUtil: reads
// the runtime's resource files from the app's assets.
package io.dcloud.adapter.util;

import java.io.IOException;
import java.io.InputStream;

public class PlatformUtil {
	public static InputStream getResInputStream(String name) {
		try {
			return DeviceInfo.sApplicationContext.getAssets().open(name);
		} catch (IOException e) {
			Logger.w(e);
			return null;
		}
	}
}
