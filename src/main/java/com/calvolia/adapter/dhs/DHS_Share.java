/*
 * Script share call: start collects a title, content, an image path and two package values. It
 * resolves the image path to a local file when one is given and passes all five values, together
 * with this object, to PlatformUtil2.shareContent. The result comes back through onResult, which
 * calls the stored onCompleted callback with the state alone.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.FileHelper;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;

public class DHS_Share extends JsObject {

	// construction:
	public DHS_Share() {
		super(_PROTOTYPE);
	}

	private static DHS_Share instance = null;

	public static DHS_Share getInstance() {
		if (instance == null) {
			instance = new DHS_Share();
		}
		return instance;
	}

	// IDs
	public static final int ID_START = 610000;
	public static final int ID_ONCOMPLETED = 610001;
	public static final int ID_SET_ONCOMPLETED = 610002;
	protected Object window;
	protected JsFunction onCompleted;
	
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("start", ID_START, 5)
			.addNative("onCompleted", ID_ONCOMPLETED, -1)
			;

	public void evalNative(final int id, final JsArray groups, final int idx, final int length) {
		switch (id) {
		case ID_START:
			String title = groups.getString(idx + 2);
			String content = groups.getString(idx + 3);
			String imgPath = groups.getString(idx + 4);
			String msgpkg = groups.getString(idx + 5);
			String urlpkg = groups.getString(idx + 6);
			// The array order is fixed: title, content, resolved image path, then the two package
			// values from the fourth and fifth arguments.
			String[] argv = new String[5];
			argv[0] = title;
			argv[1] = content;

			// map the script path to a local file path
			if (!StringUtil.isEmpty((Object) imgPath)) {
				imgPath = FileHelper.resolvePath(imgPath);
			}
			argv[2] = imgPath;
			
			argv[3] = msgpkg;
			argv[4] = urlpkg;
		    PlatformUtil2.shareContent(this, argv);
			break;
		case ID_ONCOMPLETED:
			groups.set(idx, this.onCompleted);
			break;
		case ID_SET_ONCOMPLETED:
			this.onCompleted = (JsFunction) groups.getObject(idx);
			break;
		default:
			super.evalNative(id, groups, idx, length);
			break;
		}
	}
	
	public void onResult(int pState) {
		if (this.onCompleted != null) {
			Logger2.debug("DHS_Share onResult pState :" + pState);
			// The window is captured here, at callback time just before the call, rather than when
			// the callback is assigned.
			this.window = ScriptBridge.engine.processSrc((byte) 42,null, null, this, null);
			JsArray mg = new JsArray();
			mg.set(0, this.window);
			mg.set(1, this.window);
			mg.set(2, this.onCompleted);
			mg.set(3, pState);
			// Passes one argument, the state from slot 3, so the count is 1.
			this.onCompleted.call(mg, 1, 1);
		}
	}
}
