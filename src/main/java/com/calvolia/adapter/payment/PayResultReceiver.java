/*
 * Each payment registers its own instance with the script target and callback to report to.
 * onReceive turns the plugin's result word into an error code and a localised text, then
 * dispatches them with the raw word as event 26.
 */
package com.calvolia.adapter.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.LanguageManager;

/**
 * Receives the UnionPay plugin's answer (broadcast com.unionpay.uppay.payResult, extra
 * "pay_result": success, fail or cancel) and reports it to the script the way the Alipay answer
 * is reported (event 26): 0 paid, 6001 cancelled by the user, -1 failed.
 */
public class PayResultReceiver extends BroadcastReceiver {
	private final Object payCallback;
	private final Object payTarget;

	public PayResultReceiver(Object payCallback, Object payTarget) {
		this.payCallback = payCallback;
		this.payTarget = payTarget;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// One answer per payment: the next payment registers a receiver of its own.
		context.unregisterReceiver(this);
		String result = intent.getStringExtra("pay_result");
		int error;
		String errorMsg;
		// Case is ignored. A missing extra is null, matches neither word and is reported as a
		// failure with -1.
		if ("success".equalsIgnoreCase(result)) {
			error = 0;
			errorMsg = LanguageManager.paySuccess;
		} else if ("cancel".equalsIgnoreCase(result)) {
			error = 6001;
			errorMsg = LanguageManager.cancelPaying;
		} else {
			error = -1;
			errorMsg = LanguageManager.payFailText;
		}
		// "unionpay" names the channel. The raw word goes last so the script still gets it when it
		// maps to neither success nor cancel.
		ScriptBridge.dispatchAsync(payTarget, payCallback, 26, new Object[] { "unionpay", error, errorMsg, result }, true);
	}
}
