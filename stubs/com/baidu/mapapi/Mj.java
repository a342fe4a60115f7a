// Stand-in for the Baidu Maps SDK v1 engine internals com.baidu.mapapi.Mj that BMapManager calls
// (obfuscated names kept): a(key, listener) starts the engine; the key check goes to the map
// vendor's licence server, which can't be had, so the stand-in refuses every key (the listener
// hears permission error 300) and the engine runs on without tiles, as the SDK does.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;

class Mj {
	static final int PERMISSION_REFUSED = 300;
	static Closeable f = null;
	static MKLocationManager b = null;
	private final BMapManager manager;
	private boolean running;

	Mj(BMapManager manager, Context context) {
		this.manager = manager;
		if (b == null) {
			b = new MKLocationManager(context);
		}
	}

	boolean a(String key, final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onGetPermissionState(PERMISSION_REFUSED);
				}
			});
		}
		return true;
	}

	boolean a() {
		running = true;
		return true;
	}

	boolean b() {
		running = false;
		return true;
	}

	void UnInitMapApiEngine() {
		running = false;
		b = null;
	}
}
