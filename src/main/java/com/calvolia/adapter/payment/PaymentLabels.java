/*
 * Exposes LanguageManager prompt strings as payment label constants. The values are copied once,
 * when this class is initialized.
 */
package com.calvolia.adapter.payment;

import com.calvolia.device.LanguageManager;

public class PaymentLabels {

	public static final String installPrompt = LanguageManager.installPromptText;
	public static final String makeSure = LanguageManager.makeSureText;
	public static final String okPay = LanguageManager.okPay;
	public static final String cancelPay = LanguageManager.cancelPay;
	public static final String promptDistort = LanguageManager.promptDistortText;
}
