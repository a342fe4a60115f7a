/*
 * Bridges a platform GPS adapter to scripts: start and stop go to the adapter, and each reading
 * property asks the adapter for a string, which is parsed into a number or returned as null. A
 * script callback and its context are stored together; when the adapter calls convert, the
 * callback is dispatched through ScriptBridge with that context, moved off the main thread if
 * needed. The context must be set, by storing a callback, before events can reach the right
 * script.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;

class Gps extends JsObject implements Converter {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("start", 220001, 0)
			.addNative("stop", 220002, 0)
			.addNative("onStateChange", 220003, -1)
			//设备当前所在经度
			.addNative("longitude", 220005, -1)
			//设备当前所在纬度
			.addNative("latitude", 220006, -1)
			//设备当前海拔
			.addNative("altitudes", 220008, -1)
			//是否在线
			.addNative("online", 220011, -1)
			//设备当前的速度
			.addNative("speed", 220010, -1) 
			//水平精度
			.addNative("horinontalAccuracy", 220007, -1)
			//垂直精度
			.addNative("verticalAccuracy", 220009, -1)
			//GPS 引擎是否打开
			.addNative("opened", 220012, -1);

	private JsFunction callback = null;
	private Object context = null;

	public Gps() {
		super(prototype);
		// Every new instance asks the adapter to initialise GPS, before any start call.
		PlatformUtil2.callAdapter(null, "initGPS");
	}
	
	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
			case 220000:
				break;
			case 220003: {
				group.set(base, callback);
				break;
			}
			case 220001: {
				// String.valueOf turns a null adapter result into "null", so only an exact "0"
				// reports success (0) and anything else gives -1.
				String _t = String.valueOf(PlatformUtil2.callAdapter(this, "start"));             //需要返回值
				if ("0".equals(_t)) {     
					group.set(base, 0d);
					Logger2.log("MSC LOG", "gps start successful");
				} else {
					group.set(base, -1d);
					Logger2.log("MSC LOG", "gps start faild");
				}
				break;
			}
			case 220002: {
				PlatformUtil2.callAdapter(this, "stop");                                          //不需要返回值
				break;
			}
			case 220004: {
				// Captures the script context at the moment the callback is stored; fireEvent and
				// convert both use it as the receiver.
				context = ScriptBridge.engine.processSrc(
		                (byte) 42, null, null, this, null);
				callback = (JsFunction) group.getObject(base);
				break;
			}
			case 220005: {                                  //"longitude" 设备当前所在经度
				Object ret = PlatformUtil2.callAdapter(null, "longitude");
				// A null adapter result is passed to the script as null; otherwise the adapter's
				// string is parsed as a double, and the same pattern repeats for each reading
				// below.
				if (ret == null) {
					group.set(base, null);
					break;
				}
				group.set(base, Double.parseDouble((String) ret));
				break;
			}
			case 220006: {                                 //"latitude" 设备当前所在纬度
				Object ret = PlatformUtil2.callAdapter(null, "latitude");
				if (ret == null) {
					group.set(base, null);
					break;
				}
				group.set(base, Double.parseDouble((String) ret));
				break;
			}
			case 220007: {//"horinontalAccuracy" 水平精度
				Object ret = PlatformUtil2.callAdapter(null, "horinontalAccuracy");
				if (ret == null) {
					group.set(base, null);
					break;
				}
				group.set(base, Double.parseDouble((String) ret));
				break;
			}
			case 220008: {                            //"altitudes" 设备当前海拔
				Object ret = PlatformUtil2.callAdapter(null, "altitudes");
				if (ret == null) {
					group.set(base, null);
					break;
				}
				group.set(base, Double.parseDouble((String) ret));
				break;
			}
			case 220009: {                          //"verticalAccuracy" 垂直精度
				Object ret = PlatformUtil2.callAdapter(null, "verticalAccuracy");
				if (ret == null) {
					group.set(base, null);
					break;
				}
				group.set(base, Double.parseDouble((String) ret));
				break;
			}
			case 220011: {                                       //"online"设备是否处于在线状态
				String host = (String)PlatformUtil2.callAdapter(null, "online");
				if (host != null) {
					// Only the exact string "true" gives true; null or any other text gives false.
					group.set(base, "true".equals(host));
				} else {
					group.set(base, false);
				}
				break;
			}
			case 220010: {                                       //“speed”设备当前速度
				Object speed =PlatformUtil2.callAdapter(null, "speed");
				if (speed == null) {
					group.set(base, null);
					break;
				}                                                                   
				group.set(base, Double.parseDouble((String)speed));
				break;
			}
			case 220012:
				Object gpsopened = PlatformUtil2.callAdapter(null, "isopened");
				// Calling equals on the literal tolerates a null adapter result and yields false.
				group.set(base, "true".equals(gpsopened));
				break;

			default: {
				super.evalNative(index, group, base, count);
			}
		}
	}
	
	/**
	 * Calls the stored callback with no arguments, using context as this; does nothing without a
	 * callback.
	 */
	void fireEvent() {
		if (callback != null) {
			JsArray group = new JsArray();
			group.set(0, context);
			group.set(1, context);
			group.set(2, callback);
			callback.call(group, 1, 0);
		}
	}
	
	public String toString() {
		return "[object GPS]";
	}

	@Override
	public Object convert(Object _arg) {
		// The condition holds only when _arg is null: "0" fails the second test and every other
		// value fails the first.
		if ((_arg == null || "0".equals(_arg)) && !"0".equals(_arg)) {
			Logger2.logMsc("gps callback");
			Runnable runnable = new Runnable() {
				public void run() {
					ScriptBridge.dispatchCall(context, Gps.this,
							6, null);
				}
			};
			
			// On the main thread the dispatch is handed to StringUtil.runAsync; on any other
			// thread it runs inline on the caller.
			if (PlatformUtil2.isMainThread()) {
				StringUtil.runAsync(runnable);
			} else {
				runnable.run();
			}
		}
		return null;
	}

}
