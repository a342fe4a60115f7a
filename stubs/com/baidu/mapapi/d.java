// Stand-in for a Baidu Maps SDK v1 engine internal (obfuscated name com.baidu.mapapi.d) that
// BMapManager.init calls with its context: the SDK's statistics reporter, which records nothing
// here.
package com.baidu.mapapi;

import android.content.Context;

class d {
	static void a(Context context) {
	}
}
