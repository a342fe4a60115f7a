// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MKLocationManager: the location part
// of the engine; a(manager) binds it to a BMapManager, b() starts it. Locations come from the
// device's own providers (see MyLocationOverlay).
package com.baidu.mapapi;

import android.content.Context;

public class MKLocationManager {
	private BMapManager manager;
	private boolean started;

	MKLocationManager(Context context) {
	}

	boolean a(BMapManager manager) {
		boolean first = this.manager == null;
		this.manager = manager;
		return first;
	}

	void b() {
		started = true;
	}
}
