// Stand-in for the Baidu Maps SDK v1 interface com.baidu.mapapi.MKGeneralListener: network and
// key-check reports of the map engine.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
