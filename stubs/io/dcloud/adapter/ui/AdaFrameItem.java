// Stand-in for the embedded web-app runtime SDK (io.dcloud) class AdaFrameItem: a piece of the
// runtime's screen, holding the Android view it shows.
package io.dcloud.adapter.ui;

import android.content.Context;
import android.view.View;

public class AdaFrameItem {
	private final Context context;
	private View mainView;

	protected AdaFrameItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setMainView(View view) {
		this.mainView = view;
	}

	public View obtainMainView() {
		return mainView;
	}
}
