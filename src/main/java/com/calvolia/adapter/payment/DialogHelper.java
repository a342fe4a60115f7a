/*
 * Builds and shows an AlertDialog from the given context. The title and message are skipped when
 * null or empty.
 */
package com.calvolia.adapter.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
	public static void showAlertDialog(Context c, 
			String title, String message, 
			String positiveBtnText, DialogInterface.OnClickListener positiveListener, 
			String negativeBtnText, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		if (message != null && message.length() > 0)
			builder.setMessage(message);
		// A button is added only when both its text and its listener are non-null, so passing a
		// null listener hides that button.
		if (positiveBtnText != null && positiveListener != null)
			builder.setPositiveButton(positiveBtnText, positiveListener);
		if (negativeBtnText != null && negativeListener != null)
			builder.setNegativeButton(negativeBtnText, negativeListener);
		builder.create().show();
	}
}
