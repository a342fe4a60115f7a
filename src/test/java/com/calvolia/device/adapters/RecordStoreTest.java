/*
 * Checks the MSC3.db record store through its MSCDEMO tables. The test writes the system settings,
 * then drives the message centre through the page's APS object. It then checks that
 * initApsSettings reads back the boot flag that APS.setBoot stored, and derives the server URL
 * from the saved active URL.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.settings.AppSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The record store (MSC3.db) as the app uses it: the settings rows written, one changed by the
 * page's APS.setBoot and read back at push start; the message centre's rows added, counted and
 * deleted by the page's APS object; the tables listed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Test
	public void settingsAndMessagesAreKeptInTheRecordStore() throws Exception {
		Activity activity = Device.activity();
		Device.app();
		PlatformUtil2.putPreferenceString("iconId", "1");
		RecordStore.open(activity);
		// All three tables are cleared so the counts below start from zero.
		for (String table : new String[] { "SYSSETTING_MSCDEMO", "MESSAGEINFO_MSCDEMO", "MESSAGECATALOG_MSCDEMO" }) {
			RecordStore.clearTable(table);
		}
		// The DHS_APS singleton is reset so the engine made next builds APS afresh.
		Device.reset(DHS_APS.class, "instance");
		Device.engine();
		AppSettings.activeUrl = "http://127.0.0.1/app";
		MessageService.boot = false;
		// Saving with the active URL and boot flag set above is expected to write 12 settings
		// rows.
		AppSettings.saveSystemSettings(true);
		assertEquals(12, RecordStore.count("SYSSETTING_MSCDEMO"));

		// Worked trace: both createMessage calls give true, getNumber gives 2, deleteMessage('m1')
		// gives true, getNumber then gives 1, and setBoot(true) gives true.
		assertEquals("true,true,2,true,1,true", Device.run(
				"var r = [APS.createMessage('m1', 'Hello', 'r1', 'News'), APS.createMessage('m2', 'Again', 'r2', 'News')];"
				+ "r.push(APS.getNumber(), APS.deleteMessage('m1'), APS.getNumber(), APS.setBoot(true)); r.join()"));
		// The flag is cleared first, so boot being true afterwards can only have come from the row
		// that setBoot wrote.
		MessageService.boot = false;
		PlatformUtil2.initApsSettings(activity);
		assertTrue(MessageService.boot);
		// The server URL is built from the saved active URL with "/http.do" appended.
		assertEquals("http://127.0.0.1/app/http.do", AppSettings.serverUrl);
		assertTrue(Arrays.asList(RecordStore.listTables(null)).containsAll(
				Arrays.asList("SYSSETTING_MSCDEMO", "MESSAGEINFO_MSCDEMO", "MESSAGECATALOG_MSCDEMO")));
	}
}
