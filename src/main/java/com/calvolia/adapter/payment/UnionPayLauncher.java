/*
 * Starts a UnionPayTask for the given string, then registers a PayResultReceiver for the
 * "com.unionpay.uppay.payResult" broadcast, carrying the callback and target objects. The
 * receiverUnregistered flag limits each launcher object to one registration. PaymentHandler
 * creates a new launcher for each payment.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.content.IntentFilter;

public class UnionPayLauncher {

	private Context context;
	private PayResultReceiver resultReceiver;
	private boolean receiverUnregistered = true;

	public Object payCallback;
	public Object payTarget;

	public void startPayment(Context context, String upPayInfo,
			Object payCallback, Object payTarget) {
		this.payTarget = payTarget;
		this.payCallback = payCallback;
		this.context = context;

		startPaymentTask(context, upPayInfo);

		// 动态注册接收信息
		if (receiverUnregistered) {
			IntentFilter intentFilter = new IntentFilter(
					"com.unionpay.uppay.payResult");
			resultReceiver = new PayResultReceiver(payCallback, payTarget);
			context.registerReceiver(resultReceiver, intentFilter);
			receiverUnregistered = false;
		}

	}

	public void startPaymentTask(Context context, String tn) {
		UnionPayTask payTask = new UnionPayTask(context, tn);
		payTask.execute();
	}

}
