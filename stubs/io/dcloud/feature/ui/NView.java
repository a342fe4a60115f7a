// Stand-in for the embedded web-app runtime SDK (io.dcloud) class NView: a native view a page puts
// on its screen through the UI feature (FontScope), docked to an edge (styles {"dock": "top",
// "bottom", "left" or "right"}, the default top) or placed absolutely (styles {"position":
// "absolute"}); values it gives back reach the page as window.__nview_value(id, action, value).
package io.dcloud.feature.ui;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.util.JSUtil;

public abstract class NView {
	public static final byte POSITION_DOCK = 0;
	public static final byte POSITION_ABSOLUTE = 1;
	public static final byte DOCK_TOP = 0;
	public static final byte DOCK_BOTTOM = 1;
	public static final byte DOCK_LEFT = 2;
	public static final byte DOCK_RIGHT = 3;

	protected final String mViewType;
	protected IWebview mParentWebview;
	protected String mViewId;
	protected JSONObject mStyles;
	protected FontScope mFeature;
	private Context context;

	public NView(String viewType) {
		this.mViewType = viewType;
	}

	protected abstract String getMetrics();

	protected void init(Context context, FontScope feature, IWebview webview, String id, JSONObject styles) {
		this.context = context;
		this.mFeature = feature;
		this.mParentWebview = webview;
		this.mViewId = id;
		this.mStyles = styles != null ? styles : new JSONObject();
	}

	public abstract AdaFrameItem obtainFrameItem();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void onAttach(int left, int top, int width, int height, int parentWidth, int parentHeight);

	public abstract String execute(IWebview webview, String action, JSONArray args);

	protected abstract void onClose();

	public Context getContext() {
		return context;
	}

	public byte getPosition() {
		return "absolute".equals(mStyles.optString("position")) ? POSITION_ABSOLUTE : POSITION_DOCK;
	}

	public byte getDock() {
		String dock = mStyles.optString("dock", "top");
		return "bottom".equals(dock) ? DOCK_BOTTOM : "left".equals(dock) ? DOCK_LEFT : "right".equals(dock) ? DOCK_RIGHT : DOCK_TOP;
	}

	protected void commitValue(String action, String value, boolean isString) {
		if (mParentWebview != null) {
			mParentWebview.evalJS("window.__nview_value && window.__nview_value(" + JSUtil.wrapJsVar(mViewId, true) + ","
					+ JSUtil.wrapJsVar(action, true) + "," + JSUtil.wrapJsVar(value, isString) + ");");
		}
	}
}
