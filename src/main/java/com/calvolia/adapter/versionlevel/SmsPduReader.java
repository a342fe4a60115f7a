/*
 * Wraps one platform SmsMessage built from a raw PDU and exposes its sender, text body and user
 * data bytes.
 */
package com.calvolia.adapter.versionlevel;

import android.telephony.SmsMessage;

public class SmsPduReader {
	private SmsMessage message;

	private SmsPduReader() {
		// nothing to do
	}

	public static SmsPduReader fromPdu(byte[] pdu) {
		SmsPduReader reader = new SmsPduReader();
		reader.message = SmsMessage.createFromPdu(pdu);
		return reader;
	}

	/**
	 * Each getter returns null instead of throwing when no message was created.
	 */
	public String getAddress() {
		return message != null ? message.getOriginatingAddress() : null;
	}

	public String getBody() {
		return message != null ? message.getMessageBody() : null;
	}

	public byte[] getUserData() {
		return (message != null ? message.getUserData() : null);
	}

}
