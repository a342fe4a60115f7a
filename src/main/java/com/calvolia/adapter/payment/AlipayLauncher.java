/*
 * Builds a main-thread handler for each payment and gives it, with the payment data, owner and
 * window, to AlipayMspPayer. A message whose what is PAY_RESULT is passed on as a string to
 * AlipayMspPayer.reportPayResult.
 */
package com.calvolia.adapter.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Starts an Alipay payment through the secure-pay service (AlipayMspPayer) and hands the service's
 * answer back to the script as the payment's result.
 */
public class AlipayLauncher {
	static final int PAY_RESULT = 1;

	public void startPayment(Context context, String payChannel, String payData, Object owner, Object window) {
		// Bound to the main looper, so the result is reported on the main thread whichever thread
		// sends the message.
		Handler resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PAY_RESULT) {
					AlipayMspPayer.reportPayResult((String) msg.obj);
				}
			}
		};
		// context must be an Activity, or the cast throws.
		new AlipayMspPayer().pay(payData, resultHandler, PAY_RESULT, (Activity) context, owner, window);
	}
}
