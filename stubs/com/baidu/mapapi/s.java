// Stand-in for a Baidu Maps SDK v1 engine internal (obfuscated name com.baidu.mapapi.s) that
// BMapManager.init calls: the singleton that keeps the engine's context.
package com.baidu.mapapi;

import android.content.Context;

class s {
	private static s instance;
	Context context;

	static s a() {
		if (instance == null) {
			instance = new s();
		}
		return instance;
	}

	void a(Context context) {
		this.context = context;
	}
}
