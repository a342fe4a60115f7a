package com.calvolia.widget;

import com.calvolia.adapter.Logger2;

public class ErrorHandler {

	/**
	 * Shows an error dialog with the given message.
	 */
	public static void showError(String msg) {
		Logger2.log("Error:", "Error:"+msg);
		try {
			UiManager.getInstance().loadingDialog.hide();
			DialogManager.clearStack();
			UiManager.getInstance().messageBox.setFirstButtonListener();
			UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, msg, null, 0,
					(byte) 4, false, false, null);
		} catch (Exception e) {
			// failures while showing the error are ignored
		}
	}

}
