/*
 * Sends text SMS through the platform's default SmsManager from one shared instance, splitting
 * long texts into several messages.
 */
package com.calvolia.adapter.versionlevel;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SmsSender {
	private static SmsSender instance = null;
	private SmsManager smsManager;

	private SmsSender() {
		// nothing to do
	};

	public static SmsSender getInstance() {
		if (instance == null) {
			instance = new SmsSender();
		}

		// The manager is fetched again on every getInstance call, not only when the instance is
		// first created.
		instance.smsManager = SmsManager.getDefault();
		return instance;
	}

	public void sendMessage(String destinationAddress, String serviceAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (smsManager != null) {
			// text must not be null. A 150-character text is divided by SmsManager.divideMessage,
			// and each part goes out as its own sendTextMessage with the same sent and delivery
			// intents.
			if (text.length() > 70) { // 超过70个字符时拆分成多条短信发送
				ArrayList<String> messages = smsManager.divideMessage(text);
				Iterator<String> msgIter = messages.iterator();
				while (msgIter.hasNext()) {
					String msg = msgIter.next();
					smsManager.sendTextMessage(destinationAddress, serviceAddress, msg, sentIntent, deliveryIntent);
				}
			} else {
				smsManager.sendTextMessage(destinationAddress, serviceAddress, text, sentIntent, deliveryIntent);
			}
		}
	}
}
