package com.calvolia.device.adapters.support;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS service as far as splitting goes (there is none under Robolectric): a text of
 * more than one message goes in parts of 153 GSM characters, or 67 other characters.
 */
@Implements(SmsManager.class)
public class SmsParts extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		boolean gsm = text.chars().allMatch(c -> c < 128);
		int part = gsm ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= (gsm ? 160 : 70)) {
			parts.add(text);
			return parts;
		}
		for (int i = 0; i < text.length(); i += part) {
			parts.add(text.substring(i, Math.min(text.length(), i + part)));
		}
		return parts;
	}
}
