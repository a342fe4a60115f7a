/*
 * Gives tests a script scope without the full runtime. activity(...) builds a Robolectric activity
 * and installs it in the static places the adapters read. engine() makes a Script that registers
 * itself as the ScriptBridge callback and builds the global scope. Of the CoreCallback methods,
 * only the two requests that ask for a scope get one; the others are ignored or answer 0.
 */
package com.calvolia.sdk.support;

import android.app.Activity;

import com.b.a.a.ScriptEvalScope;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app2.CoreCallback;
import com.calvolia.bridge.GlobalObjectFactory;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.mscapp.MscAppController;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * A page's script without the whole runtime: the app's activity where the adapters look for it,
 * and a global scope with the script objects; the objects' callbacks run in that scope.
 */
public final class Script implements CoreCallback {
	private final JsObject scope;

	private Script() {
		// The bridge points at this instance before the global scope and its objects are built.
		ScriptBridge.setBridge(this);
		scope = GlobalObjectFactory.buildGlobalScope();
	}

	public static Activity activity() throws Exception {
		return activity(Activity.class);
	}

	public static Activity activity(Class<? extends Activity> type) throws Exception {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// MscAppController's activity field is private, so it is set by reflection; passing null
		// as the target works because the field is static.
		Field f = MscAppController.class.getDeclaredField("activity");
		f.setAccessible(true);
		f.set(null, activity);
		PlatformInfo.applicationInstance = activity;
		PlatformUtil2.setContext(activity);
		// iniRootPath runs last, after the application instance and the context are in place.
		PlatformInfo.iniRootPath();
		return activity;
	}

	public static Script engine() {
		return new Script();
	}

	public Object run(String script) throws Exception {
		return ScriptEvalScope.roundTrip(script, scope);
	}

	/** Runs a script in a page's window (its native view). */
	public Object run(String script, Object window) throws Exception {
		// The window must be a JsObject; anything else fails with a ClassCastException.
		return ScriptEvalScope.roundTrip(script, (JsObject) window);
	}

	/** (1, 8): the scope a new page's window lives in, the global one. */
	public Object invoke(int type, int param, Object arg1, Object arg2) {
		// Any other pair of values returns null.
		return type == 1 && param == 8 ? scope : null;
	}

	/** 42: the window the objects' callbacks run in. */
	public Object processSrc(byte srcType, Object src, String cmd, Object v, ReceiveListener listener) {
		return srcType == 42 ? scope : null;
	}

	public void processHref(Object href) {
	}

	public int processCmd(ReceiveListener listener, byte cmd, Object attr) {
		return 0;
	}
}
