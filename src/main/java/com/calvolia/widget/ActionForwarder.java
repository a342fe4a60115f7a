/*
 * Passes a conversion result on to the main receiver and closes dialogs on click. convert stores
 * the source in result and then calls handler.updateTask with itself and the download path, so the
 * receiver can read result. release drops both references.
 */
package com.calvolia.widget;

import com.calvolia.app2.MainReceiver;
import com.calvolia.callback.Converter;
import com.calvolia.settings.AppSettings;

public class ActionForwarder implements Converter, ClickListener {

	public Object result = null;

	MainReceiver handler;

	public ActionForwarder(MainReceiver handler) {
		this.handler = handler;
	}

	@Override
	public void componentClick(BaseWidget component, int commandId,
			int index, int keyCode) {
		DialogManager.closeCurrentDialog();
		if (component == DialogManager.currentDialog) {
			UiManager.refreshFrame(false, false);
		}
	}

	@Override
	public Object convert(Object source) {
		result = source;
		handler.updateTask(this, AppSettings.downloadPath, false);
		return null;
	}

	public void release() {
		result = null;
		handler = null;
	}
}
