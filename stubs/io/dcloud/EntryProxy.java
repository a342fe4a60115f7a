// Stand-in for the embedded web-app runtime SDK (io.dcloud) entry point EntryProxy: the host
// activity's lifecycle and system events reach it; with no web-app runtime behind it, none of
// them is consumed.
package io.dcloud;

import android.content.Intent;

import io.dcloud.DHInterface.ISysEventListener;

public class EntryProxy implements ISysEventListener {

	@Override
	public boolean onExecute(SysEventType type, Object args) {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onConfigurationChanged(int orientation) {
	}
}
