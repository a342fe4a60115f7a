/*
 * Routes incoming broadcasts by action name. The app-specific notification action goes to
 * receive(), which checks that the push belongs to the active or auto-run application. It then
 * prunes that application's message and catalog tables, brings the app to the front and hands the
 * push to the script layer. The clear action removes notifications for the auto-run and current
 * application ids. Any other action reads the bundled control.xml to find the auto-run application
 * and start the message services. All coordination goes through static fields of MessageManager,
 * MscAppController and MSCCore rather than instance state.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app2.MSCCore;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;

public class MessageReceiver extends BroadcastReceiver {
	public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
	public static final String CLEAR_NOTIFICATION_ACTION = "CLEAR_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger2.logMsc("MessageReceiver onReceive action=" + action);
		// The auto-run id is cached statically, so preferences are read only while it is still
		// empty in this process.
		if (StringUtil.isEmpty((Object) MessageManager.mscAutoRunId)) {
			MessageManager.mscAutoRunId = PlatformUtil2.getPreferenceString(
					context, "AutoRunApplication");
		}
		Logger2.logMsc("11 MessageReceiver onReceive mscAutoRunId= "
				+ MessageManager.mscAutoRunId);
		// The expected action is built from the tail name; if getTailName() returned "abc", only
		// "NOTIFICATION_ACTION_abc" would match here.
		if (action.equals(NOTIFICATION_ACTION + "_"
				+ MessageManager.getTailName())) {
			// Pushes arriving while MessageManager.isStarting is set are dropped rather than
			// queued.
			if (!MessageManager.isStarting) {
				receive(context, intent);
			}
		} else if (action.equals(CLEAR_NOTIFICATION_ACTION)) {
			MessageManager.removeNotification(context, 0.0,
					MessageManager.mscAutoRunId);
			String _appId = "";
			// With no foreground UI and no MSCCore instance, MessageManager.appID may not be
			// populated yet, so the id is taken from the stored preference instead.
			if (!MscAppController.inForeground && !MSCCore.hasInstance()) {
				_appId = PlatformUtil2
						.getPreferenceString(context, "APPLICATIONID");
				Logger2.logMsc("APS MessageReceiver onReceive _appId=" + _appId);
			} else {
				_appId = MessageManager.appID;
				Logger2.logMsc("APS MessageReceiver onReceive MessageManager.appID="
						+ MessageManager.appID);
			}
			MessageManager.removeNotification(context, 0.0,
					MessageManager.mscAutoRunId);
			// The extra removal runs only when the current id differs from the auto-run id already
			// cleared above.
			if (!StringUtil.isEqual(_appId, MessageManager.mscAutoRunId)) {
				MessageManager.removeNotification(context, 0.0, _appId);
			}
		} else {
			// Every other action falls through to here and rereads the auto-run id from the
			// packaged config.
			InputStream is = null;
			try {
				is = context.getAssets().open("data/config/control.xml",
						AssetManager.ACCESS_STREAMING);
				if (is != null) {
					Object doc = StringUtil.parseXml(is);
					if (doc != null) {
						int len = XmlHelper.getChildCount(doc);
						Object child;
						for (int i = 0; i < len; i++) {
							child = XmlHelper.getChildAt(doc, i);
							// Only "string" elements whose name attribute is AutoRunApplication
							// count. If several match, each one starts the services again and the
							// last one's text stays in bootAppId.
							if ("string".equals(XmlHelper.getName(child))
									&& "AutoRunApplication"
											.equals(XmlHelper.getAttr(child,
													"name"))) {
								MscAppController.bootAppId = XmlHelper.getText(
										child).trim();
								Logger2.logMsc("MessageReceiver onReceive _RunAPPID = "
										+ MscAppController.bootAppId);
								stratSevice(context);
							}
						}
					}
				}
			} catch (Exception e) {
				// Parse or read failures are logged and swallowed, so the broadcast completes
				// without starting any service.
				e.printStackTrace();
				Logger2.log("E", "open data/config/control.xml error");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException iex) {
						Logger2.log("E",
								"fail to close InputStream when open data/config/control.xml");
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the intent carries no extras.
	 */
	public static void receive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean match = false;
			String appIdName = bundle.getString("APPLICATIONID");
			String appNameName = bundle.getString("APPLICATIONNAME");
			Logger2.logMsc("APS MessageReceiver receive _appId=" + appIdName);
			Logger2.logMsc("APS MessageReceiver receive _appName="
					+ appNameName);

			String id = bundle.getString("id");
			String type = bundle.getString("type");
			String script = bundle.getString("script");
			String catalog = bundle.getString("catalog");
			String mscId = bundle.getString("mscId");
			// When the app is not running, the push is accepted only if it matches the auto-run
			// id, and that id and name then become the current MessageManager app. When it is
			// running, the push must equal the current appID exactly.
			if (!MscAppController.inForeground && !MSCCore.hasInstance()) {
				if (StringUtil.isMatch(appIdName, MessageManager.mscAutoRunId)) {
					MessageManager.appID = appIdName;
					MessageManager.appName = appNameName;
					match = true;
				}
			} else {
				if (StringUtil.isEqual(appIdName, MessageManager.appID)) {
					match = true;
				}
			}

			if (match) {
				if (!RecordStore.isOpen()) {
					RecordStore.open(context);
				}
				// Tables are per application; for appId "A1" these are MESSAGEINFO_A1 and
				// MESSAGECATALOG_A1.
				MessageManager.msgTableName = "MESSAGEINFO_" + appIdName;
				MessageManager.catalogTableName = "MESSAGECATALOG_" + appIdName;
				Logger2.logMsc("APS MessageReceiver receive msgTableName="
						+ MessageManager.msgTableName);
				Logger2.logMsc("APS MessageReceiver receive msgType=" + type);

				// A "catalog" push deletes both the catalog entry and its messages by name. Other
				// types delete by mscId, and only when an mscId is present.
				if (type.equals("catalog")) {
					MessageManager.delRecordByField(
							MessageManager.catalogTableName, "name", catalog);
					MessageManager.delRecordByField(
							MessageManager.msgTableName, "name", catalog);
				} else {
					Logger2.logMsc("APS MessageReceiver receive mscId=" + mscId);
					if (mscId != null && !mscId.equals("")) {
						MessageManager.delRecordByField(
								MessageManager.msgTableName, "mscId", mscId);
						MessageManager.delRecordByField(
								MessageManager.catalogTableName, "name", catalog);
					}
				}
				MessageManager.sendMsgByLastRecord(context,
						MessageManager.msgTableName);
			}

			// This step runs whether or not the push matched, so a background app is always
			// brought forward.
			if (!MscAppController.inForeground) {
				if (MSCCore.hasInstance()) {
					context.startActivity(MscAppController.getActivity()
							.getIntent());
				} else {
					String packageName = context.getPackageName();
					PackageManager packageManager = context.getPackageManager();
					Intent leanchIntent = packageManager
							.getLaunchIntentForPackage(packageName);
					Logger2.logMsc("APS MessageReceiver receive packagename = "
							+ packageName);
					// NEW_TASK is required because a BroadcastReceiver context has no activity
					// task to launch into.
					leanchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(leanchIntent);
				}
			}
			if (match) {
				new PushMessage(type, catalog, id, script);
				try {
					// Script dispatch needs both a core instance and a current frame. Failures are
					// printed and ignored.
					if (MSCCore.hasInstance()
							&& UiManager.getCurrentFrame() != null) {
						ScriptBridge.dispatchAsync(UiManager
								.getCurrentFrame().scriptContext,
								DHS_APS.getInstance(), 21, PushMessage
										.getMessage(), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The MessageService starts only when both its service and boot flags are true, while the PBS
	 * service start always runs.
	 */
	private void stratSevice(Context context) {
		PlatformUtil2.initApsSettings(context);
		if (MessageService.service && MessageService.boot) {
			Intent intent = new Intent(context, MessageService.class);
			context.startService(intent);
		}
		PlatformUtil2.startPbsService(context, true);
	}
}
