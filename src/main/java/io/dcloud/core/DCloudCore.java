/*
 * Singleton core that builds the feature, app, window and net managers and routes events to them
 * by manager type. init runs on the caller's thread: it creates the feature manager first, uses
 * that manager's start event to get a map of boot objects, then creates the app and window
 * managers and sends start to every boot. The net manager is created in a background task, and
 * only after that task ends is startApp posted through MessageHandler, which sets started. Until
 * then, onPause and onResume reach the boots but not the net or app managers.
 */
package io.dcloud.core;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IBoot;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IMgr.MgrType;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.adapter.util.AsyncTaskHandler;
import io.dcloud.adapter.util.AsyncTaskHandler.IAsyncTaskListener;
import io.dcloud.adapter.util.DeviceInfo;
import io.dcloud.adapter.util.MessageHandler;
import io.dcloud.adapter.util.MessageHandler.IMessages;
import io.dcloud.app.AppMgr;
import io.dcloud.feature.FeatureMgr;
import io.dcloud.slider.WindowMgr;
import io.dcloud.net.NetMgr;
import io.dcloud.sdk.SDK.IntegratedMode;
import io.dcloud.util.BaseInfo;
import io.dcloud.util.TestUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class DCloudCore implements ICore {
	private static DCloudCore instance = null;
	boolean started = false;
	Context context = null;
	AbsMgr windowMgr = null;
	AbsMgr appMgr = null;
	AbsMgr netMgr = null;
	AbsMgr featureMgr = null;
	IOnCreateSplashView splashView = null;
	ICoreStatusListener coreStatusListener = null;
	HashMap<String, IBoot> bootMap = null;
	
	/**
	 * These codes drive dispatchBootEvent, and EVENT_START is also the event sent to the feature
	 * manager in init.
	 */
	final int EVENT_START = 0;
	final int EVENT_PAUSE = 1;
	final int EVENT_RESUME = 2;
	final int EVENT_STOP = 3;
	
	private DCloudCore() {}
	public static DCloudCore getInstance() {
		// dispose sets instance back to null, so the next call builds a fresh core with every
		// field at its default.
		if (instance == null) {
			instance = new DCloudCore();
		}
		return instance;
	}
	@Override
	public boolean onExecute(SysEventType eventType, Object obj1) {
		// A null result, such as when appMgr is null, becomes the string "null", which parses to
		// false.
		String ret = String.valueOf(dispatchEvent(MgrType.AppMgr, 1, new Object[] { eventType, obj1 }));
		return Boolean.parseBoolean(ret);
	}
	public void init(Context context, FrameLayout containerLayout, IntegratedMode integratedMode, String[] arg) {
		TestUtil.record("core", Thread.currentThread());
		this.context = context;
		featureMgr = new FeatureMgr(this);
		// featureMgr must be assigned before this call because dispatchEvent dereferences it
		// without a null check; the returned object is cast to the boot map.
		bootMap = (HashMap<String, IBoot>)dispatchEvent(MgrType.FeatureMgr, EVENT_START, this.context);
		BaseInfo.parseControl(this, coreStatusListener);
		DeviceInfo.init(context);
		// The first entry is the default boot app, and the second is the caller's first argument,
		// or null when arg is null.
		String[] args = new String[]{BaseInfo.sDefaultBootApp, arg != null ? arg[0] : null};
		appMgr = new AppMgr(this);
		BaseInfo.sRuntimeMode = integratedMode;
		// In WEBVIEW mode the window manager gets neither the splash view nor the container
		// layout.
		if (integratedMode == IntegratedMode.WEBVIEW) {
			windowMgr = new WindowMgr(this);
		} else {
			windowMgr = new WindowMgr(this, splashView, containerLayout);
		}
		dispatchBootEvent(args, EVENT_START);
		initInBackground(args);
	}
	private void initNetMgr() {
		netMgr = new NetMgr(this);
	}
	private void startApp(String[] args) {
		TestUtil.record("startApp");
		// In any non-null mode other than RUNTIME, only the listener is told; the app manager's
		// start event 0 is sent only when the mode is RUNTIME or null.
		if (BaseInfo.sRuntimeMode != null && BaseInfo.sRuntimeMode != IntegratedMode.RUNTIME) {
			if (coreStatusListener != null) {
				coreStatusListener.onCoreInitEnd(this);
			}
		} else {
			if (coreStatusListener != null) {
				coreStatusListener.onCoreInitEnd(this);
			}
			dispatchEvent(MgrType.AppMgr, 0, args);
		}
		TestUtil.print("startApp");
		started = true;
	}
	private void initInBackground(final String[] args) {
		AsyncTaskHandler.executeAsyncTask(new IAsyncTaskListener() {
			@Override
			public Object onExecuting() {
				initNetMgr();
				return null;
			}
			@Override
			public void onExecuteBegin() {}
			@Override
			public void onExecuteEnd(Object result) {
				MessageHandler.sendMessage(new IMessages() {
					@Override
					public void execute(Object pArgs) {
						// Runs once the background task has finished, so netMgr is already
						// assigned when started becomes true.
						DCloudCore.this.startApp(args);
					}
				}, null);
			}
			@Override
			public void onCancel() {
			}
		}, args);
	}
	private void dispatchBootEvent(String[] args, int event) {
		if (bootMap != null) {
			Collection<IBoot> boots = bootMap.values();
			if (boots != null) {
				Iterator<IBoot> iterator = boots.iterator();
				IBoot boot;
				while (iterator.hasNext()) {
					// Each boot's exception is caught and printed so that the remaining boots
					// still receive the event; an event code other than the four constants does
					// nothing.
					try {
						boot = iterator.next();
						if (event == EVENT_START) {
							boot.onStart(this.context, args);
						} else if (event == EVENT_STOP) {
							boot.onStop();
						} else if (event == EVENT_PAUSE) {
							boot.onPause();
						} else if (event == EVENT_RESUME) {
							boot.onResume();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void dispose() {
		// Boots are stopped, and the app manager gets onStop, before any manager is disposed and
		// set to null.
		dispatchBootEvent(null, EVENT_STOP);
		onExecute(SysEventType.onStop, null);
		appMgr.dispose();
		appMgr = null;
		netMgr.dispose();
		netMgr = null;
		windowMgr.dispose();
		windowMgr = null;
		featureMgr.dispose();
		featureMgr = null;
		
		instance = null;	
	}
	public void onPause() {
		dispatchBootEvent(null, EVENT_PAUSE);
		if (started) {
			netMgr.onExecute(SysEventType.onPause, null);
			onExecute(SysEventType.onPause, null);
		}
		System.gc();
	}
	public void onResume() {
		dispatchBootEvent(null, EVENT_RESUME);
		if (started) {
			netMgr.onExecute(SysEventType.onResume, null);
			onExecute(SysEventType.onResume, null);
		}
	}
	@Override
	public Object dispatchEvent(MgrType mgrType, int event, Object pArgs) {
		Object ret = null;
		if (mgrType == MgrType.AppMgr) {
			// Only the app manager is null-checked here; any type outside the four manager types
			// falls through to handleCoreEvent.
			if (appMgr != null) {
				ret = appMgr.processEvent(mgrType, event, pArgs);
			}
		} else if (mgrType == MgrType.NetMgr) {
			ret = netMgr.processEvent(mgrType, event, pArgs);
		} else if (mgrType == MgrType.FeatureMgr) {
			ret = featureMgr.processEvent(mgrType, event, pArgs);
		} else if (mgrType == MgrType.WindowMgr) {
			ret = windowMgr.processEvent(mgrType, event, pArgs);
		} else {
			ret = handleCoreEvent(event, pArgs);
		}
		return ret;
	}
	// -1 queries the runtime mode, 0 reports that the core has stopped
	private Object handleCoreEvent(int event, Object pArgs) {
		Object ret = null;
		if (event == -1) {
			ret = BaseInfo.sRuntimeMode;
		} else if (event == 0) {
			if (coreStatusListener != null) {
				coreStatusListener.onCoreStop();
			}
		}
		return ret;
	}
	@Override
	public Context obtainContext() {
		return context;
	}
}
