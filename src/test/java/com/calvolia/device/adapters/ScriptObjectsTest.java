/*
 * Runs page scripts in Device's global scope and checks what each script object hands to Android.
 * Mail becomes intents that the application starts. Share becomes a chooser, and its result is fed
 * back through PlatformUtil2. The card, certificate and security objects report codes, and GPS
 * receives locations from the shadowed location service. Each test calls Device.activity() and
 * then Device.engine() before any Device.run, because run evaluates in the scope the last engine()
 * built. The GPS test instead opens a whole page through Pages and always stops it in finally.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.support.Pages;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.widget.BaseWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The page's Mail goes to the mail app with its recipients, subject, body and attachment; its Share,
 * card, certificate and security objects and its GPS hand their outcome to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {
	@Test
	public void mailIsHandedToTheMailApp() throws Exception {
		// Puts a shown activity where the adapters look for it; the scope built next has no
		// activity of its own.
		Device.activity();
		Device.engine();
		// The Mail starts with one recipient, and addRecipients adds a second. The assertion below
		// shows that addContent joins its text to the body with CRLF, giving "Body\r\nMore".
		Device.run("var m = new Mail('a@example.com', 'Report', 'Body'); m.addRecipients('b@example.com');"
				+ "m.addContent('More'); m.addAttachment('/sdcard/report.pdf'); msc.sendMail(m, '');");
		// getNextStartedActivity takes started intents one at a time in start order, so this call
		// consumes the first mail's intent, and the call further down reads the second.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertArrayEquals(new String[] { "a@example.com", "b@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Report", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body\r\nMore", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The attachment path arrives as a Uri in EXTRA_STREAM; only its file name ending is
		// checked.
		assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("report.pdf"));

		// The four-string form of sendMail produces an intent whose data is a bare "mailto:", with
		// the address and text carried in extras instead.
		Device.run("msc.sendMail('c@example.com', 'Hi', 'Text', '');");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto:", view.getDataString());
		assertArrayEquals(new String[] { "c@example.com" }, view.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Text", view.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareIsHandedOnAndItsOutcomeReported() throws Exception {
		// The activity is kept because the share chooser is started for a result on it, not on the
		// application.
		Activity activity = Device.activity();
		Device.engine();
		Device.run("var done = null; Share.onCompleted = function(s) { done = s; };"
				+ "Share.start('Trip', 'Photos of the trip', '', '', '');");
		// The chooser wraps the real send intent, which is read back out of its EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Photos of the trip", send.getStringExtra(Intent.EXTRA_TEXT));
		// Feeding the chooser's own request code back with RESULT_OK is what calls
		// Share.onCompleted. The script receives 1, which comes back as a JavaScript number, hence
		// the Number cast.
		PlatformUtil2.onActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
		assertEquals(1.0, ((Number) Device.run("done")).doubleValue(), 0);
	}

	/** Without the outside SDKs (stand-ins here), each object reports that nothing was read. */
	@Test
	public void cardAndCertificateObjectsReportTheirOutcome() throws Exception {
		Device.activity();
		Device.engine();
		// The OnResult handlers push as they are called, so the array holds "card:-1", "id:-1",
		// "ca:-1", then the empty string from getParam('SN') and false. join() turns that empty
		// element into the double comma in ",,false".
		assertEquals("card:-1,id:-1,ca:-1,,false", Device.run(
				"var r = [], card = new CardParser(), id = new IDCard(), ca = new GDCAcert();"
				+ "card.OnResult = function(code, text) { r.push('card:' + code); }; card.SetImage('/sdcard/c.jpg'); card.Start();"
				+ "id.OnResult = function(code, text) { r.push('id:' + code); }; id.Start(1);"
				+ "ca.OnResult = function(res, desc) { r.push('ca:' + res); }; ca.ShowCertList('/sdcard/c.pfx', '1', 'h');"
				+ "r.push(new JNSec().getParam('SN'), Statistic.isValid()); r.join()"));
	}

	/** A page's GPS listens to the location service and calls the script back with each fix. */
	@Test
	public void gpsHandsEachFixToThePage() throws Exception {
		// Pages.stop() sits in finally so the started page runtime is stopped even when an
		// assertion fails.
		try {
			Pages.start();
			// The script runs as the page loads: it counts each onStateChange call and keeps what
			// gps.start() returned.
			BaseWindow page = Pages.open("<form title='G' showStyle='none'><head><script>"
					+ "var fixes = 0, gps = new GPS(); gps.onStateChange = function() { fixes++; }; var started = gps.start();"
					+ "</script></head><body><span id='s'>g</span></body></form>");
			// gps.start() returned 0, which the script holds as a number and so comes back as the
			// double 0.0.
			assertEquals(0.0, Pages.run(page, "started"));
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.25);
			fix.setLongitude(121.5);
			fix.setTime(System.currentTimeMillis());
			// The location is given to the shadow of the activity's LocationManager, which
			// delivers it to the listener GPS.start() registered there.
			shadowOf((LocationManager) Pages.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			// Delivery to the script is not immediate, so await polls the page until its callback
			// has counted at least one location.
			Pages.await(page, "fixes > 0");
			// After a location, longitude, latitude and online read 121.5, 31.25 and true, joined
			// in that order.
			assertEquals("121.5,31.25,true", Pages.run(page, "[gps.longitude, gps.latitude, gps.online].join()"));
		} finally {
			Pages.stop();
		}
	}
}
