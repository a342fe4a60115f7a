package com.calvolia.device.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.device.adapters.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's Mail goes to the mail app with its recipients, subject, body and attachment. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	@Test
	public void mailIsHandedToTheMailApp() throws Exception {
		Device.activity();
		Device.engine();
		Device.run("var m = new Mail('a@example.com', 'Report', 'Body'); m.addRecipients('b@example.com');"
				+ "m.addContent('More'); m.addAttachment('/sdcard/report.pdf'); msc.sendMail(m, '');");
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertArrayEquals(new String[] { "a@example.com", "b@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Report", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body\r\nMore", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("report.pdf"));

		Device.run("msc.sendMail('c@example.com', 'Hi', 'Text', '');");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto:", view.getDataString());
		assertArrayEquals(new String[] { "c@example.com" }, view.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Text", view.getStringExtra(Intent.EXTRA_TEXT));
	}
}
