/*
 * Sends a long text and listens for a message through a script's SMSHandler, acting as MSCCore by
 * passing each recorded engine command to the SMS plugin by hand. A proxy ISms service is
 * registered first so that SmsManager has something to call. Robolectric's SmsManager shadow then
 * records what was sent. A received-SMS broadcast, once the main looper is idled, reaches the
 * script's callback.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.calvolia.callback2.RegexService;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.plugin.ClassFactory;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The script's SMS object: its send and listen commands go to the SMS plugin as MSCCore hands them
 * on; a long text goes out in parts, and a message received from the number listened to reaches
 * the script.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	/**
	 * Turns pairs of hex digits into bytes, two characters per byte. For example, "E8" parses to
	 * 232 and the cast gives (byte) -24. An odd trailing character is dropped by length / 2.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** The phone's SMS service, which Robolectric lacks: every request gets a default answer. */
	@SuppressWarnings("unchecked")
	private static void smsService() throws Exception {
		Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
		Binder binder = new Binder();
		// asBinder always returns the one Binder made above. Every other method is answered by its
		// return type: 1 for int, false for boolean, null for anything else.
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms },
				(proxy, m, args) -> "asBinder".equals(m.getName()) ? binder
						: m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null);
		// Registered under "isms", the name under which the platform looks up the SMS service.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) service);
	}

	@Test
	public void sendsInPartsAndPassesOnWhatTheNumberSends() throws Exception {
		// The service has to be in place before anything in the test reaches SmsManager.
		smsService();
		Device.activity();
		Device engine = Device.engine();
		StringBuilder text = new StringBuilder();
		// 100 consecutive characters starting at U+4E00.
		for (int i = 0; i < 100; i++) {
			text.append((char) ('一' + i));
		}
		Device.run("var got = null, s = new SMSHandler(); s.ontextsmsreceived = function(t) { got = t; };"
				+ "s.listenTextSMS('5554', true); s.send('10086', '" + text + "');");
		RegexService plugin = (RegexService) ClassFactory.createInstance("com.calvolia.adapter.sms.DHSMSHandle");
		// The listen call is recorded first, as command 32, and the send second, as 31. Each
		// attribute is passed to plugin.handle in that order, with "2" and "5" respectively.
		assertEquals((byte) 32, engine.commands.get(0)[0]);
		plugin.handle("2", engine.commands.get(0)[1]);
		assertEquals((byte) 31, engine.commands.get(1)[0]);
		plugin.handle("5", engine.commands.get(1)[1]);

		// 100 characters outside the GSM alphabet make two parts of at most 67.
		String last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		// The shadow keeps only the last part sent, so it holds characters 67 to 99, the 33 that
		// make up the second part.
		assertEquals(text.substring(67), last);
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		// SMS-DELIVER from 5554, 7-bit text "hi"
		Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { hex("000404815545000021010100000000" + "02E834") })
				.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		// Runs the receiver, and through it the script's callback, before "got" is read.
		ShadowLooper.idleMainLooper();
		assertEquals("hi", Device.run("got"));
	}
}
