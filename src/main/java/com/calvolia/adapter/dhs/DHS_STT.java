/*
 * Singleton speech recognizer bridge: start picks a recognizer by name, starts it and reports
 * success, and cancel stops whichever recognizer was last chosen. The recognizers and the chosen
 * engine name are static, so they outlive a disposed instance and are reused across starts.
 * Results reach script either through onResult, which calls the stored callback, or through
 * callbackStt, which dispatches through ScriptBridge while the singleton exists.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.speech.IflyRecognizer;
import com.calvolia.adapter.speech.MsrRecognizer;
import com.calvolia.bridge.ScriptBridge;

import java.io.UnsupportedEncodingException;

/**
 * 语音识别的脚本代理类
 */
public class DHS_STT extends JsObject {

	private static DHS_STT dhStt = null;
	protected Object window;
	protected JsFunction onCompleted;
	public static MsrRecognizer msrStt;
	public static IflyRecognizer iflyStt;
	/**
	 * Set on every start and read by closeStt and dispose to decide which recognizer to act on.
	 */
	public static String engineName = "ifly";
	public final static int STATE_OK = 0;
	public final static int STATE_ERROR = 1;

	public static DHS_STT getInstance() {
		if (dhStt == null) {
			dhStt = new DHS_STT();
		}
		return dhStt;
	}

	public static boolean isSttInstanced() {
		return dhStt == null ? false : true;
	}

	// ids:
	public static final int ID_INIT_STT = 440000;
	public static final int ID_START = 440001;
	public static final int ID_CANCEL = 440002;
	public static final int ID_ONCOMPLETED = 440003;
	public static final int ID_SET_ONCOMPLETED = 440004;

	private DHS_STT() {
		super(JsObject.OBJECT_PROTOTYPE);
		this.onCompleted = null;
	}

	public void evalNative(final int id, final JsArray groups,
			final int idx, final int length) {
		switch (id) {
		case ID_START:
			// Both arguments are trimmed, so each must be a non-null string for start to proceed.
			String _engine = groups.getString(idx + 2).trim();
			String contacts = groups.getString(idx + 3).trim();
			this.window = ScriptBridge.engine.processSrc((byte) 42, null,
					null, this, null);
			Logger2.debug("DHS_STT ID_START _engine = " + _engine);
			// Any value other than exactly "msr", including "MSR", selects the ifly engine.
			if ("msr".equals(_engine)) {
				engineName = "msr";
			} else {
				engineName = "ifly";
			}
			Logger2.debug("DHS_STT ID_START pEngine = " + engineName);
			// The contacts argument is passed as the grammar path, and only the msr engine uses
			// it.
			boolean res = startStt(engineName, contacts);
			groups.set(idx, res);
			break;
		case ID_CANCEL:
			// stop()
			closeStt();
			break;
		case ID_ONCOMPLETED:
			groups.set(idx, this.onCompleted);
			break;
		case ID_SET_ONCOMPLETED:
			this.onCompleted = (JsFunction) groups.getObject(idx);
			break;
		default:
			super.evalNative(id, groups, idx, length);
		}
	}

	/**
	 * Ignored without a callback. The state and data go in slots 3 and 4, matching the count 2.
	 */
	public void onResult(int pState, String pData) {
		if (this.onCompleted != null) {
			Logger2.debug("DHS_STT onResult pState :" + pState);
			JsArray mg = new JsArray();
			mg.set(0, this.window);
			mg.set(1, this.window);
			mg.set(2, this.onCompleted);
			mg.set(3, pState);
			mg.set(4, pData);
			this.onCompleted.call(mg, 1, 2);
		}
	}

	@Override
	public String toString() {
		return "[object Stt]";
	}

	/*
	 * 开启语音识别引擎：engineType 为 "msr" 时使用 MSR 引擎，否则使用讯飞引擎
	 */
	public boolean startStt(String engineType, String grammarFilePath) {
		// Stays false only if starting throws UnsupportedEncodingException. Each recognizer is
		// built once, on first use, with the activity context.
		boolean flag = false;
		try {
			Logger2.debug("DHS_STT startStt pEngine = " + engineType);
			if (engineType.equals("msr")) {
				if (msrStt == null)
					msrStt = new MsrRecognizer(PlatformUtil2.activityContext);
				msrStt.start(grammarFilePath);
				flag = true;
			} else {
				if (iflyStt == null)
					iflyStt = new IflyRecognizer(PlatformUtil2.activityContext);
				iflyStt.start();
				flag = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/*
	 * 释放语音识别资源
	 */
	public void closeStt() {
		try {
			// Stops the engine that was last started.
			if (engineName.equals("msr")) {
				if (msrStt != null)
					msrStt.stop();
			} else {
				if (iflyStt != null)
					iflyStt.stop();
			}
			Logger2.debug("DHS_STT closeStt stt:" + iflyStt);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 内部回调方法，将识别结果派发给脚本引擎
	public static void callbackStt(String type, int state) {
		// Does nothing once dispose has cleared the singleton.
		if (DHS_STT.isSttInstanced()) {
			ScriptBridge.dispatchCall(dhStt.window, dhStt, 23, new Object[]{state,type});
		}
	}

	@Override
	public void dispose() {
		window = null;
		dhStt = null;
		onCompleted = null;
		if (engineName.equals("msr")) {
			iflyStt = null;
		} else {
			msrStt = null;
		}
		super.dispose();
	}
}
