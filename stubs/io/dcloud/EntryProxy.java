// Stand-in for the embedded web-app runtime SDK (io.dcloud) entry point EntryProxy: a host
// activity starts the runtime through it (onCreate: the runtime core, DCloudCore, in the given
// mode: the runtime's own screen, a web app in the host's container, or pages the host places)
// and passes on its lifecycle and system events, which the core hands to the front app.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.core.CoreFactory;
import io.dcloud.sdk.SDK;

public class EntryProxy implements ISysEventListener {
	private static EntryProxy instance;
	private final Activity activity;
	private final ICore.ICoreStatusListener listener;
	private ICore core;

	private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		instance = new EntryProxy(activity, listener);
		return instance;
	}

	/** The runtime owning the activity (the splash screen's start); the flag is not used. */
	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener, boolean flag) {
		return init(activity, listener);
	}

	public static EntryProxy getInstnace() {
		return instance;
	}

	/** Starts the runtime with its own screen and its boot app; the bundle's "url" is its argument. */
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, new FrameLayout(activity), SDK.IntegratedMode.RUNTIME, null);
	}

	public void onCreate(Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		onCreate(savedInstanceState, null, mode, splash);
	}

	public void onCreate(Bundle savedInstanceState, FrameLayout container, SDK.IntegratedMode mode,
			IOnCreateSplashView splash) {
		String url = savedInstanceState != null ? savedInstanceState.getString("url") : null;
		core = CoreFactory.start(activity, container, mode, new String[] { url }, listener, splash);
	}

	@Override
	public boolean onExecute(SysEventType type, Object args) {
		return core != null && core.onExecute(type, args);
	}

	public void onPause() {
		if (core != null) {
			core.onPause();
		}
	}

	public void onResume() {
		if (core != null) {
			core.onResume();
		}
	}

	public void onStop() {
		onExecute(SysEventType.onStop, null);
	}

	public void onNewIntent(Intent intent) {
	}

	public void onConfigurationChanged(int orientation) {
	}

	public void destroy() {
		if (core != null) {
			core.dispose();
			core = null;
		}
		instance = null;
	}
}
