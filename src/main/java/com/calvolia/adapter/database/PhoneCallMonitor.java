/*
 * Hands numbers off for dialling as tel: URIs and reports call progress to a single Converter
 * callback as "1" (ringing or outgoing call), "2" (off hook) and "0" (idle). handleCommand() is
 * the entry point. "initCall" and "disconnect" are posted to the main looper, where init() creates
 * the shared instance, attaches the shared state listener and registers the outgoing-call
 * receiver, and endCall() reports idle and drops the callback. "call" runs on the caller's thread
 * and needs init() to have created the instance first. release() unregisters the receiver and
 * clears the instance.
 */
package com.calvolia.adapter.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;

/**
 * Dials numbers and reports call state changes to a callback.
 */
public class PhoneCallMonitor {

	public static PhoneCallMonitor instance = null;

	private static PhoneStateListener phoneListener = null;

	private static Context receiverContext = null;

	private TelephonyManager telephonyManager = null;
	Converter callback = null;

	public PhoneCallMonitor(Context ctx) {
		telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Sends the same "1" as a ringing call, so the callback cannot tell an outgoing call start
	 * from an incoming ring.
	 */
	static BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
				if (instance.callback != null) {
					instance.callback.convert("1");
				}
			}
		}
	};

	/**
	 * The receiver is registered once on the given context; release() unregisters it through
	 * that same context.
	 */
	static void init(Context ctx) {
		if (instance == null) {
			instance = new PhoneCallMonitor(ctx);
		}

		ensureListener();
		instance.telephonyManager
				.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		// receiverContext marks the registration, so repeated init() calls register the receiver
		// once while still re-attaching the state listener each time.
		if (receiverContext == null) {
			ctx.registerReceiver(outgoingCallReceiver, intentFilter);
			receiverContext = ctx;
		}
	}

	void dialNumber(String number) {
		if (number != null) {
			// Adds the prefix only when missing, so "12345" becomes "tel:12345" and "tel:12345" is
			// left as is.
			if (number.startsWith("tel:") == false) {
				number = "tel:" + number;
			}
			PlatformUtil2.callWapBrowser(number);
		}
	}

	void endCall() {
		// Feeding IDLE through the listener sends "0" to the callback before it is cleared;
		// swapping these two lines would lose that final report.
		phoneListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		instance.callback = null;
	}

	public static void release() {
		if (instance != null) {
			if (receiverContext != null) {
				receiverContext.unregisterReceiver(outgoingCallReceiver);
				receiverContext = null;
			}
			instance.telephonyManager = null;
			instance = null;
		}

	}

	public static Object handleCommand(Converter callback, String command,
			Object param) {

		if ("initCall".equals(command)) {
			final Looper looper = Looper.getMainLooper();
			// The handler runs on the main looper, so init() registers the receiver and listener
			// from the main thread whichever thread sent the command.
			CallHandler handler = new CallHandler(looper);
			handler.removeMessages(0);
			Message m = handler
					.obtainMessage(3, 1, 1, "initCall");
			handler.sendMessage(m);
		} else if ("call".equals(command)) {
			instance.callback = callback;
			instance.dialNumber((String) param);
		} else if ("disconnect".equals(command)) {
			final Looper looper = Looper.getMainLooper();
			CallHandler handler = new CallHandler(looper);
			handler.removeMessages(0);
			Message m = handler
					.obtainMessage(4, 1, 1, "disconnect");
			handler.sendMessage(m);
		}

		// Every command, known or not, returns null.
		return null;
	}

	private static void ensureListener() {
		if (phoneListener == null) {
			phoneListener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					if (instance != null) {
						if (state == TelephonyManager.CALL_STATE_RINGING) { // 有来电或去电

							if (instance.callback != null) {
								instance.callback.convert("1");
							}
						} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { // 接听

							if (instance.callback != null) {
								instance.callback.convert("2");
							}
						} else if (state == TelephonyManager.CALL_STATE_IDLE) { // 终了

							if (instance.callback != null) {
								instance.callback.convert("0");
							}

						}
					}

					super.onCallStateChanged(state, incomingNumber);
				}

			};

		}
	}

	static class CallHandler extends Handler {
		CallHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				init(PlatformInfo.applicationInstance);
			} else if (msg.what == 4) {
				instance.endCall();

			}

		}
	}

}
