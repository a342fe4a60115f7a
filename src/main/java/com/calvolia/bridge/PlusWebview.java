/*
 * A script-facing singleton that creates, opens, shows and looks up web view windows and holds a
 * finish callback. Create, open and getWebviewByID turn a PdrComponent into an OverlayWrapper
 * through wrapView and return it in slot _this. show looks up a component by frame id and opens
 * its window. Code 590006 stores the finish callback together with a scope object, and fireFinish
 * later calls the callback with that scope.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.PdrComponent;
import com.calvolia.widget.UiManager;

public class PlusWebview extends JsObject {
	static PlusWebview instance = null;
	public static final JsObject PROTOTYPE = new JsObject(
			JsObject.OBJECT_PROTOTYPE).addNative("Create", 590001,
			2).addNative("show", 590002, 3).addNative("open", 590003,
			4).addNative("getWebviewByID", 590004, 1).addNative("onFinish",
			590005, -1);

	private JsFunction callback = null;
	private Object scope = null;

	/**
	 * Lazy singleton; the constructor is private, so every instance comes from here.
	 */
	public static PlusWebview getInstance() {
		if (instance == null) {
			instance = new PlusWebview();
		}
		return instance;
	}

	private PlusWebview() {
		super(PROTOTYPE);
	}

	@Override
	public void evalNative(int code, JsArray mg, int _this, int level) {
		switch (code) {
		case 590000:
			break;
		case 590001: {
			String _url = mg.getString(_this + 2);
			String _webViewId = mg.getString(_this + 3);
			System.out.println("abc ID_CREATE _url       " + _url);
			System.out.println("abc ID_CREATE _webViewId " + _webViewId);
			PdrComponent pdrData = PdrViewLayout.createData(_url, _webViewId);
			mg.set(_this, wrapView(pdrData));
			break;
		}
		case 590002: {
			String _id = mg.getString(_this + 2);
			String _animationIn = null;
			String _URL = null;
			// If reading the second value throws, the animation read so far is kept; a failure on
			// the first read leaves both values null.
			try {
				_animationIn = mg.getString(_this + 3);
				_URL = mg.getString(_this + 4);
			} catch (Exception e) {
				// trailing arguments are optional
			}

			System.out.println("abc ID_SHOW " + _id);
			System.out.println("abc ID_SHOW " + _animationIn);
			System.out.println("abc ID_SHOW " + _URL);
			PdrComponent pdrData = PdrViewLayout.findDataByFrameId(_id);
			// An unknown id gives a null pdrData here; the call then does nothing.
			if (pdrData == null) {
				break;
			}
			BaseWindow window = pdrData.getWindow();
			if(_URL !=null || "".equals(_URL)){
				window.setWidth(_URL);
			}
			// The string "null" counts as no animation, so the window keeps its current
			// transitions.
			if (_animationIn != null && !"null".equals(_animationIn)) {
				window.animationIn = _animationIn;
				// The exit transition is derived from the entry transition instead of being passed
				// in.
				window.animationOut = BaseWindow
						.getOppositeTransition(_animationIn);
			}
			UiManager.openFrame(pdrData.getWindow(), "_blank");
			break;
		}
		case 590003: {
			String _url = mg.getString(_this + 2);
			String _webviewid = mg.getString(_this + 3);
			String _niShow = mg.getString(_this + 4);
			String _nDuration = mg.getString(_this + 5);
			// "_blank" is appended as the fifth element, the target passed to showWindow.
			String[] parm = { _url, _webviewid, _niShow, _nDuration,
					"_blank" };
			Logger2.logMsc(this.toString() + " ID_OPEN _url" + _url);
			Logger2.logMsc(this.toString() + " ID_OPEN _webviewid" + _webviewid);
			Logger2.logMsc(this.toString() + " ID_OPEN _niShow" + _niShow);
			Logger2.logMsc(this.toString() + " ID_OPEN _nDuration" + _nDuration);
			Logger2.logMsc(this.toString() + " ID_OPEN _target_blank");
			PdrComponent pdrComponent = UiManager.getInstance().showWindow(parm, true);
			mg.set(_this, this.wrapView(pdrComponent));
			break;
		}
		case 590004: {
			String _id = mg.getString(_this + 2);
			// An unknown id gives null, and wrapView turns that into a null result.
			PdrComponent dataForId = PdrViewLayout.findDataByFrameId(_id);
			System.out.println("abc ID_GETWEBWIEWBYID _id " + _id);
			mg.set(_this, wrapView(dataForId));
			break;
		}
		case 590005: {
			mg.set(_this, callback);
			break;
		}
		case 590006: {
			// The scope is captured when the callback is assigned, not when it fires.
			scope = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
			callback = (JsFunction) mg.getObject(_this);
			break;
		}
		default:
			super.evalNative(code, mg, _this, level);
		}
	}

	private OverlayWrapper wrapView(PdrComponent _id) {
		// instanceof is false for null, so a missing component yields null instead of throwing.
		if (_id instanceof PdrComponent) {
			return _id.getWrapper(((NativeWebWindow) _id.getWindow().nativeView).document);
		}
		return null;
	}

	public void fireFinish() {
		if (callback != null) {
			JsArray data = new JsArray();
			data.set(0, scope);
			data.set(1, scope);
			data.set(2, callback);
			// Only the scope and the function are passed; nothing follows slot 2.
			callback.call(data, 1, 1);
		}
	}

	@Override
	public String toString() {
		return "[object PlusWebview]";
	}

}
