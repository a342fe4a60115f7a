/*
 * The engine sets the core and then calls handle with an action code and a String array of
 * arguments. handle always returns null and passes the work on to sendSms, openSmsComposer or
 * SmsDispatcher.listen. The static helpers need no instance, so other code can call them directly.
 */
package com.calvolia.adapter.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.versionlevel.SmsSender;
import com.calvolia.app2.CoreCallback;
import com.calvolia.callback2.RegexService;
import com.calvolia.mscapp.MscAppController;

/**
 * SMS plugin the engine loads by name. Action "5" sends a message given as {number, body,
 * openComposer, replace}: with openComposer the system's SMS app is opened with the message,
 * otherwise it is sent at once. Action "2" starts ({"true", number}) or stops ({"false", number})
 * passing the messages received from that number to the page's script.
 */
public class DHSMSHandle implements RegexService {
	CoreCallback core;

	@Override
	public void setCore(CoreCallback core) {
		this.core = core;
	}

	@Override
	public void init(Object context) {
	}

	@Override
	public Object handle(String action, Object params) {
		// params must be a String array: action "5" reads three entries and action "2" reads two,
		// and fewer throw an index error.
		String[] args = (String[]) params;
		if ("5".equals(action)) {
			if ("true".equals(args[2])) {
				openSmsComposer(args[0], args[1]);
			} else {
				sendSms(args[0], args[1]);
			}
		} else if ("2".equals(action)) {
			// Any first entry other than "true" passes null, which stops listening.
			SmsDispatcher.listen("true".equals(args[0]) ? args[1] : null);
		}
		return null;
	}

	@Override
	public void onComplete(Object o) {
	}

	public static void sendSms(String number, String body) {
		Logger2.logMsc("DHSMSHandle send sms to " + number);
		// A null body is sent as an empty text.
		SmsSender.getInstance().sendMessage(number, null, body == null ? "" : body, null, null);
	}

	public static void openSmsComposer(String number, String body) {
		Activity activity = MscAppController.getActivity();
		// Without an activity the composer is not opened and nothing is reported.
		if (activity != null) {
			// With no number the composer opens with an empty recipient.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
			intent.putExtra("sms_body", body);
			activity.startActivity(intent);
		}
	}
}
