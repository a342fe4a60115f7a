/*
 * Checks caller ID from end to end. A phone book database is seeded in the app's jsdata folder and
 * preferences point the lookup at it. A ringing broadcast must then add one overlay window naming
 * the caller and record the call in a recent table, and going idle must remove the overlay again.
 * The second test runs script through the engine, dials through CallManager and replays the
 * telephony shadow's call states, checking the order in which the script's onStateChange saw them.
 * Both tests reset the static state they lean on before using it.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.PhoneCallMonitor;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.mscapp.MscAppController;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Caller ID from the phone-state broadcast, and the script's CallManager following a call it dials. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The shadow's call state and number are set before the broadcast is sent, so any receiver
	 * that reads the TelephonyManager on receipt sees the new call. Draining the main looper
	 * afterwards makes sure every receiver has run before the caller asserts.
	 */
	private static void phoneState(Context ctx, int state, String number) {
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void incomingNumberIsLookedUpShownAndCounted() throws Exception {
		Device.activity();
		AppManager.currentApp = null;
		// rootDisk keeps its trailing slash because paths are built by plain concatenation.
		// iniRootPath runs after it is set, and the test expects Config.dataRoot, used below, to
		// fall under the temporary folder.
		PlatformInfo.rootDisk = tmp.getRoot().getPath() + "/";
		PlatformInfo.iniRootPath();
		MscAppController.bootAppId = "MSCDEMO";
		File jsdata = new File(Config.dataRoot + "MSCDEMO/jsdata/");
		jsdata.mkdirs();
		SQLiteDatabase book = SQLiteDatabase.openOrCreateDatabase(new File(jsdata, "pb.db"), null);
		// The one contact's tel is 020123, which is the number that rings below. The lookup must
		// therefore search the tel column named in pbs_columnwhereSets, not only mobile.
		book.execSQL("create table book(name text, org text, mobile text, tel text)");
		book.execSQL("insert into book values('Wang Li', 'ACME', '13800000000', '020123')");
		book.close();
		// pbs_column lists name then org, which is the order of the overlay's two text views
		// asserted below: child 0 is "Wang Li" and child 1 is "ACME".
		String[][] settings = { { "pbs_dbfile", "jsdata:pb.db" }, { "pbs_dtable", "book" }, { "pbs_mode", "1" },
				{ "pbs_column", "name,org" }, { "pbs_columnwhereSets", "mobile,tel" }, { "pbs_encode", "false" } };
		// The auto-run app is MSCDEMO, the same id as bootAppId and the folder the phone book sits
		// in.
		PlatformUtil2.putPreferenceString("AutoRunApplication", "MSCDEMO");
		for (String[] s : settings) {
			PlatformUtil2.putPreferenceString(s[0], s[1]);
		}
		Context app = RuntimeEnvironment.getApplication();
		PhoneStateService service = Robolectric.buildService(PhoneStateService.class).create().get();
		// The ActivityManager shadow reports PhoneStateService as running, so code that checks
		// whether the service is up finds it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PhoneStateService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		// The count is taken before the call, so the assertions stay relative to windows already
		// open. The overlay is the view added at index windows.
		int windows = wm.getViews().size();
		phoneState(app, TelephonyManager.CALL_STATE_RINGING, "020123");
		assertEquals(windows + 1, wm.getViews().size());
		ViewGroup overlay = (ViewGroup) wm.getViews().get(windows);
		assertEquals("Wang Li", ((TextView) overlay.getChildAt(0)).getText().toString());
		assertEquals("ACME", ((TextView) overlay.getChildAt(1)).getText().toString());
		// The database is reopened read-only after the ring to read the recent table the lookup
		// wrote. For example, "020123:1" means the number was stored with dialtimes 1 after one
		// incoming call.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(jsdata, "pb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor recent = db.rawQuery("select mobile, dialtimes from recent", null);
		recent.moveToFirst();
		assertEquals("020123:1", recent.getString(0) + ":" + recent.getString(1));
		recent.close();
		db.close();

		// Going idle with a null number must remove exactly the overlay, bringing the window count
		// back to its starting value.
		phoneState(app, TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(windows, wm.getViews().size());
	}

	@Test
	public void callManagerFollowsTheCallItDials() throws Exception {
		Activity activity = Device.activity();
		PhoneCallMonitor.instance = null; // a new start: nothing watched yet
		Device.engine();
		// Each state change appends c.state, so the joined array records the order of the states
		// the script saw.
		Device.run("var c = new CallManager(), states = []; c.onStateChange = function() { states.push(c.state); };");
		Device.run("c.call('10086');");
		// call() is expected to start a dial activity whose data is the tel: URI of the number
		// passed in.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:10086", dial.getDataString());
		// The outgoing-call broadcast comes first, then OFFHOOK and IDLE are set on the shadow.
		// One looper drain delivers all of them before the states are read.
		activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		ShadowLooper.idleMainLooper();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		// Dialing reports 1 (once per CallManager made: the page's and msc.Telephony), then 2 and 0.
		assertTrue(((String) Device.run("states.join()")).matches("1(,1)*,2,0"));
	}
}
