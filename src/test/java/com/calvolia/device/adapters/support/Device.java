/*
 * Test support that writes a Robolectric activity into the static fields the adapters read, and
 * acts as the CoreCallback bridge for a fresh global script scope. engine() installs a new Device
 * as ScriptBridge and builds the scope, and run() evaluates scripts in it. The bridge records
 * every processCmd in commands and answers processSrc. Tests set sources and carry to make the
 * bridge answer and act as MSCCore would. The scope is static, so the last engine() decides both
 * where run() evaluates and what a type-42 source request returns.
 */
package com.calvolia.device.adapters.support;

import android.app.Activity;

import com.b.a.a.ScriptEvalScope;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.bridge.GlobalObjectFactory;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.SystemModule;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.mscapp.MscAppController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's activity where the adapters look for it (MscAppController, PlatformInfo,
 * PlatformUtil2), without starting the runtime; and page scripts run in the global scope, with
 * an engine that records the commands the objects send it.
 */
public final class Device implements CoreCallback {
	/**
	 * Each entry is {cmd byte, attr} in the order the objects sent them; tests read element 0 for
	 * the code and element 1 for the attribute.
	 */
	public final List<Object[]> commands = new ArrayList<Object[]>();
	/** Answers the engine's source requests other than 42, as MSCCore does (null: none). */
	public BiFunction<Byte, Object, Object> sources;
	/** Carries out the engine's commands, as MSCCore does (null: only kept in commands). */
	public BiFunction<Byte, Object, Integer> carry;
	private static JsObject scope;

	private Device() {
	}

	public static Activity activity() throws Exception {
		// setup() takes the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The controller's activity field is private and static, so it is written by reflection
		// with a null target.
		Field f = MscAppController.class.getDeclaredField("activity");
		f.setAccessible(true);
		f.set(null, activity);
		PlatformInfo.applicationInstance = activity;
		PlatformUtil2.setContext(activity);
		return activity;
	}

	/** A script engine and a fresh global scope: the objects' commands are kept in commands. */
	public static Device engine() {
		Device d = new Device();
		ScriptBridge.setBridge(d);
		scope = GlobalObjectFactory.buildGlobalScope();
		// the page window's "msc" object
		scope.addVar("msc", SystemModule.getInstance());
		return d;
	}

	/** Runs a script in the global scope of the last engine() and gives its value. */
	public static Object run(String script) throws Exception {
		Object v = ScriptEvalScope.roundTrip(script, scope);
		// Idling runs whatever the script posted, such as callbacks or started intents, before the
		// value is returned.
		ShadowLooper.idleMainLooper();
		return v;
	}

	/** (1, 0): the current app's id, as AppManager answers it. */
	public Object invoke(int type, int param, Object arg1, Object arg2) {
		// Any other type or param, or no current app, gives null.
		return type == 1 && param == 0 && AppManager.currentApp != null ? AppManager.currentApp.appId : null;
	}

	/** The boot app MSCDEMO as the current app, its databases allowed. */
	public static AppInstance app() {
		AppInstance app = new AppInstance("MSCDEMO", "MSCDEMO", (byte) 0);
		app.dbAccessLevel = 1;
		AppManager.currentApp = app;
		MscAppController.bootAppId = "MSCDEMO";
		PlatformUtil2.putPreferenceString("AutoRunApplication", "MSCDEMO");
		return app;
	}

	/** Forgets a singleton of the app's, so that it is made again as at start. */
	public static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// Works only on static fields, since the target is null.
		f.set(null, null);
	}

	/** 42: the window an object's callbacks run in (here the global scope). */
	public Object processSrc(byte srcType, Object src, String cmd, Object v, ReceiveListener listener) {
		// srcType 42 always gets the scope; any other type gets sources' answer, or null when
		// sources is unset.
		return srcType == 42 ? scope : sources != null ? sources.apply(srcType, src) : null;
	}

	public void processHref(Object href) {
	}

	public int processCmd(ReceiveListener listener, byte cmd, Object attr) {
		commands.add(new Object[] { cmd, attr });
		// With no carry set, every command answers 0.
		return carry != null ? carry.apply(cmd, attr) : 0;
	}
}
