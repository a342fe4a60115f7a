// Stand-in for the embedded web-app runtime SDK's UI feature (io.dcloud.feature.ui; NView.init is
// handed it): the native views pages create by type name ("Navigator": the title bar NavView) and
// call, then show over their page. Actions: createView [type, id, styles], execView [id, action,
// args], appendView [id], closeView [id].
package io.dcloud.feature.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.adapter.util.DeviceInfo;

public class FontScope {
	private final Map<String, NView> views = new HashMap<String, NView>();

	private static NView create(String type) {
		return "Navigator".equals(type) ? new NavView() : null;
	}

	public NView findView(String id) {
		return views.get(id);
	}

	public String exec(IWebview webview, String action, JSONArray args) {
		String id = args.optString(action.equals("createView") ? 1 : 0);
		NView view = views.get(id);
		if ("createView".equals(action)) {
			view = create(args.optString(0));
			if (view != null) {
				view.init(webview.obtainWebview().getContext(), this, webview, id, args.optJSONObject(2));
				views.put(id, view);
			}
			return null;
		}
		if (view == null) {
			return null;
		}
		if ("execView".equals(action)) {
			return view.execute(webview, args.optString(1), args.optJSONArray(2) != null ? args.optJSONArray(2) : new JSONArray());
		} else if ("appendView".equals(action)) {
			attach(webview, view);
		} else if ("closeView".equals(action)) {
			View shown = view.obtainFrameItem() == null ? null : view.obtainFrameItem().obtainMainView();
			if (shown != null && shown.getParent() != null) {
				((ViewGroup) shown.getParent()).removeView(shown);
			}
			view.onClose();
			views.remove(id);
		}
		return null;
	}

	/** Lays the view out at its dock (or at the top) of the page's frame and shows it there. */
	private void attach(IWebview webview, NView view) {
		ViewGroup frame = (ViewGroup) webview.obtainWebview().getParent();
		int pw = frame.getWidth() > 0 ? frame.getWidth() : DeviceInfo.sScreenWidth;
		int ph = frame.getHeight() > 0 ? frame.getHeight() : DeviceInfo.sScreenHeight;
		byte dock = view.getPosition() == NView.POSITION_DOCK ? view.getDock() : NView.DOCK_TOP;
		boolean vertical = dock == NView.DOCK_LEFT || dock == NView.DOCK_RIGHT;
		view.onAttach(0, 0, vertical ? view.getWidth() : pw, vertical ? ph : view.getHeight(), pw, ph);
		int gravity = dock == NView.DOCK_BOTTOM ? Gravity.BOTTOM : dock == NView.DOCK_LEFT ? Gravity.LEFT
				: dock == NView.DOCK_RIGHT ? Gravity.RIGHT : Gravity.TOP;
		frame.addView(view.obtainFrameItem().obtainMainView(),
				new FrameLayout.LayoutParams(view.getWidth(), view.getHeight(), gravity));
	}
}
