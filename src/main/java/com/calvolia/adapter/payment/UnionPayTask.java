/*
 * Starts the UnionPay plugin with the order number each time execute runs. A dialog appears only
 * when the plugin is absent, and its retry button starts the same payment again.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.content.DialogInterface;

import com.calvolia.device.LanguageManager;
import com.unionpay.UPPayAssistEx;

/**
 * Hands the order number (tn) to the UnionPay payment plugin. The plugin answers with the
 * broadcast com.unionpay.uppay.payResult (see PayResultReceiver). When the plugin is missing the
 * user is asked whether to try again.
 */
public class UnionPayTask {
	private final Context context;
	private final String tn;

	public UnionPayTask(Context context, String tn) {
		this.context = context;
		this.tn = tn;
	}

	public void execute() {
		// Only PLUGIN_NOT_FOUND is handled here; every other outcome of the payment arrives later
		// as the broadcast.
		int ret = UPPayAssistEx.startPay(context, null, null, tn, "00");
		if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			DialogHelper.showAlertDialog(context, LanguageManager.payPrompt, LanguageManager.retryPay,
					LanguageManager.okPay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A retry builds a new task with the same context and tn, so the
							// dialog returns for as long as the plugin is still missing.
							new UnionPayTask(context, tn).execute();
						}
					}, LanguageManager.cancelPay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
}
