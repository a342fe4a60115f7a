/*
 * Keeps at most one registered receiver, and the number it filters on, in static fields guarded by
 * the synchronized listen and reset. While registered, onReceive runs for every incoming SMS
 * broadcast and passes the matching bodies to SmsHandler.
 */
package com.calvolia.adapter.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;

import com.calvolia.adapter.versionlevel.SmsPduReader;
import com.calvolia.bridge.SmsHandler;
import com.calvolia.mscapp.MscAppController;

/**
 * Passes the text messages received from the number a script listens to on to the script's
 * received callback, until reset.
 */
public class SmsDispatcher extends BroadcastReceiver {
	/**
	 * Registered on the activity; null while not listening.
	 */
	static SmsDispatcher receiver = null;
	static String number = null;

	/** Listens to the messages of number; null stops listening. */
	public static synchronized void listen(String fromNumber) {
		// The number changes even when a receiver is already registered, so listening to a new
		// number reuses that receiver.
		number = fromNumber;
		Activity activity = MscAppController.getActivity();
		// With no activity the number is kept but no receiver is registered, so no messages
		// arrive.
		if (fromNumber != null && receiver == null && activity != null) {
			receiver = new SmsDispatcher();
			activity.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		} else if (fromNumber == null) {
			reset();
		}
	}

	public static synchronized void reset() {
		Activity activity = MscAppController.getActivity();
		if (receiver != null && activity != null) {
			activity.unregisterReceiver(receiver);
		}
		// Cleared even when there was no activity to unregister from.
		receiver = null;
		number = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return;
		}
		for (Object pdu : pdus) {
			// Each PDU is checked on its own, so a message that arrives in parts reaches the
			// script part by part.
			SmsPduReader message = SmsPduReader.fromPdu((byte[]) pdu);
			String from = message.getAddress();
			// Suffix matching lets a sender address that carries a country prefix still match the
			// bare number.
			if (number != null && from != null && from.endsWith(number) && SmsHandler.instance != null
					&& SmsHandler.receivedCallback != null) {
				SmsHandler.instance.invokeWithObject(message.getBody());
			}
		}
	}
}
