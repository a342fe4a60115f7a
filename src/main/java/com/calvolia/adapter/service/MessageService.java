/*
 * Android service that owns one process-wide network connection, held statically and created by
 * reflection, and starts its long-lived link for the current app id. Both onCreate and onStart
 * call serviceInit, and the init flag makes the first create/start pair initialise only once.
 * Trace: init false → onCreate runs it and sets true → onStart skips it and resets false → every
 * later onStart runs it again. onDestroy clears the id and disposes the connection so the next
 * start builds a fresh one.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Tekecommunications;
import com.calvolia.net.TelecomConfig;
import com.calvolia.settings.AppSettings;

public class MessageService extends Service {
	public static boolean service = true;
	public static String appId;
	public static boolean boot = false;
	public static boolean notifyinlist = false;
	/**
	 * Defaults to true; it is only read and written through the static accessors below.
	 */
	private static boolean mGatherInfo = true;
	public static boolean startService = false;
	/**
	 * Shared by all service instances and static helpers; null until the first createNetWorkHttp
	 * and again after onDestroy.
	 */
	private static Tekecommunications sNetConnection = null;
	boolean init;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.log("cookie", " serviceInit onCreate init "
				+ String.valueOf(init));
		serviceInit();
		if (!init) {
			init = true;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger2.logMsc("MessageService onStart");

		Logger2.log("cookie",
				" serviceInit onStart init " + String.valueOf(init));
		serviceInit();
		if (init) {
			init = false;
		}
	}

	public void serviceInit() {
		if (!init) {
			// Model detection happens once per process; models other than the three listed leave
			// osType unchanged.
			if (PlatformInfo.androidModel == null) {
				PlatformInfo.androidModel = Build.MODEL;
				if ("OMAP_SS".equals(PlatformInfo.androidModel)) {
					PlatformInfo.osType = 1;
				} else if ("OMS1_5".equals(PlatformInfo.androidModel)) {
					PlatformInfo.osType = 2;
				} else if ("generic".equals(PlatformInfo.androidModel)) {
					PlatformInfo.osType = 3;
				}
			}
			if (PlatformUtil2.activityContext == null) {
				PlatformUtil2.activityContext = getApplicationContext();
			}

			// The APN manager is created on first use only, and networkState and the APN refresh
			// are applied at that moment.
			if (APNManager.getInstance() == null) {
				APNManager.getInstance(getApplicationContext());
				HttpHelper.networkState = 1;
				PlatformUtil2.getApnState(AppSettings.themeName);
			}
			// With no server URL configured, the boot app id is restored from preferences and APS
			// settings are reinitialised before the connection is built.
			if (StringUtil.isEmpty((Object) AppSettings.serverUrl)) {
				MscAppController.bootAppId = PlatformUtil2
						.getPreferenceString(PlatformUtil2.activityContext,
								"AutoRunApplication");
				appId = MscAppController.bootAppId;
				PlatformUtil2.initApsSettings(PlatformUtil2.activityContext);
			}
			createNetWorkHttp(AppSettings.serverUrl);

			if (sNetConnection != null) {
				// The cast requires the reflectively created class to be MessageNetworkHttp.
				startService = true;
				((MessageNetworkHttp) sNetConnection).startServiceLongLink(appId);
			}
		}
	}

	/**
	 * An existing connection is reused, but init and startThreadPool run on every call. An empty
	 * or null appId is passed as "".
	 */
	private static void createNetWorkHttp(String serverUrl) {
		if (sNetConnection == null) {
			sNetConnection = (Tekecommunications) ClassFactory.createInstance("com.calvolia.adapter.service.MessageNetworkHttp");
		}
		String appId = MessageService.appId;
		if (StringUtil.isEmpty((Object) appId))
			appId = "";

		sNetConnection.init(appId);
		sNetConnection.startThreadPool();

	}

	/**
	 * Null is ignored, so an existing id cannot be cleared here.
	 */
	public static void setAppId(String appId) {
		if (appId != null) {
			MessageService.appId = appId;
		}
	}

	/**
	 * Writes the flag into field index 8 of the boot app's SYSSETTING table, but only when that
	 * table has rows. The static boot flag changes only after a successful write, and any
	 * exception yields false.
	 */
	public static boolean setBoot2Data(Boolean newBoot, Context context) {
		boolean isSuccess = false;
		try {
			if (!RecordStore.isOpen()) {
				RecordStore.open(context);
			}
			Object tableHandle = RecordStore.openTable("SYSSETTING_"
					+ MscAppController.bootAppId, true);
			if (tableHandle != null && RecordStore.count(tableHandle) > 0) {
				RecordStore.updateValue(tableHandle, 8, String.valueOf(newBoot));
				RecordStore.noop(tableHandle);
				isSuccess = true;
				MessageService.boot = newBoot;
			} else {
				isSuccess = false;
			}
		} catch (Exception ex) {
			isSuccess = false;
		}
		return isSuccess;
	}

	public String getAppid() {
		return appId;
	}

	public static Tekecommunications getNetConnection() {
		return sNetConnection;
	}

	/**
	 * Returns the live connection's config only for the service's current app id; any other id, or
	 * no connection, gives null.
	 */
	public static TelecomConfig getNetConfig(String appId) {
		if (StringUtil.isEqual((Object) appId, (Object) MessageService.appId) && sNetConnection != null)
			return ((NetworkHttpHandler)sNetConnection).mConfig;
		return null;
	}

	public static boolean isGatherInfo() {
		return mGatherInfo;
	}

	public static void setGatherInfo(boolean gatherInfo) {
		MessageService.mGatherInfo = gatherInfo;
	}

	@Override
	public void onDestroy() {
		Logger2.logMsc("MessageService onDestroy");
		super.onDestroy();
		appId = null;
		startService = false;
		if (sNetConnection != null) {
			sNetConnection.dispose();
			sNetConnection = null;
		}
	}

}
