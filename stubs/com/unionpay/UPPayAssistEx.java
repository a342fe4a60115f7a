// Stands in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx), a billing host that
// can't be had. startPay answers every order unpaid: it broadcasts com.unionpay.uppay.payResult
// with pay_result "cancel", as the plugin does when the user cancels. Only a test's own call to
// setAnswer may change that answer.
package com.unionpay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	private static String answer = "cancel";

	public static void setAnswer(String payResult) {
		answer = payResult;
	}

	/** The answer comes later, as the plugin's does once its screen closes. */
	public static int startPay(final Context context, String spId, String sysProvider, String tn, String mode) {
		final Intent result = new Intent("com.unionpay.uppay.payResult");
		result.putExtra("pay_result", answer);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				context.sendBroadcast(result);
			}
		});
		// Always valid here, unlike the UnionPay plugin, which returns PLUGIN_NOT_FOUND when its
		// payment app is missing.
		return PLUGIN_VALID;
	}
}
