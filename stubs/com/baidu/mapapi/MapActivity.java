// Stand-in for the Baidu Maps SDK v1 com.baidu.mapapi.MapActivity (the SDK jar is not available):
// a plain Activity whose subclasses report whether a route is displayed; initMapActivity ties it
// to a started BMapManager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	public boolean initMapActivity(BMapManager manager) {
		return manager != null && manager.start();
	}
}
