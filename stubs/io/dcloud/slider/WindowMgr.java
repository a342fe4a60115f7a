// Stand-in for the embedded web-app runtime SDK (io.dcloud) class WindowMgr: shows the web apps'
// pages. Given a container (runtime and web-app modes) it shows each started app's first page in
// it, making the container the activity's screen when it has no place yet; in webview mode the
// host places the pages itself.
package io.dcloud.slider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IOnCreateSplashView;

public class WindowMgr extends AbsMgr {
	private static WindowMgr current;
	private final FrameLayout container;

	public WindowMgr(ICore core) {
		this(core, null, null);
	}

	public WindowMgr(ICore core, IOnCreateSplashView splash, FrameLayout container) {
		super(core);
		this.container = container;
		current = this;
	}

	public static WindowMgr current() {
		return current;
	}

	public Context context() {
		return core.obtainContext();
	}

	/** Puts a page's view in the container (and the container on screen); false in webview mode. */
	public boolean show(View page) {
		if (container == null) {
			return false;
		}
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		if (container.getParent() == null && context() instanceof Activity) {
			((Activity) context()).setContentView(container);
		}
		return true;
	}

	@Override
	public Object processEvent(MgrType mgrType, int event, Object args) {
		return null;
	}

	@Override
	public void dispose() {
		if (container != null) {
			container.removeAllViews();
		}
		if (current == this) {
			current = null;
		}
	}
}
