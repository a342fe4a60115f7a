/*
 * Exposes an accelerometer to script: watch and cancel start and stop the sensor and return its
 * boolean result, and xAxis, yAxis and zAxis read its latest values as integers. When a change is
 * reported, onChanged calls the stored script callback with this object as its argument, so the
 * script can read the axes from it. callback offers the same dispatch through
 * ScriptBridge.dispatchCall.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.sensor.AccelerometerSensor;
import com.calvolia.bridge.ScriptBridge;

public class DHS_Senser extends JsObject {

	
	// Construction
	public DHS_Senser()
	{
		super(_PROTOTYPE);
	}
	
	public static final int ID_INIT		= 540000;	
	public static final int ID_WATCH		= 540001;	//开始监听
	public static final int ID_REMOVE		= 540002;	//停止监听
	public static final int ID_ONCHANGED   = 540003;	//数据改变
	public static final int ID_SET_ONCHANGED = 540004;
	public static final int ID_XA 			= 540005;	//X轴重力加速度
	public static final int ID_YA 			= 540007;	//Y轴重力加速度
	public static final int ID_ZA 			= 540008;	//Z轴重力加速度
	//prototype:
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
		.addNative("watch", ID_WATCH, 0)
		.addNative("cancel", ID_REMOVE, 0)
		.addNative("onChanged", ID_ONCHANGED, -1)
		.addNative("xAxis", ID_XA, -1)
		.addNative("yAxis", ID_YA, -1)
		.addNative("zAxis", ID_ZA, -1)
		;
		
	Object window;
	JsFunction onChanged = null;
	/**
	 * A new sensor is created with each wrapper and given this object, so each script object owns
	 * its own sensor.
	 */
	AccelerometerSensor mDhsenser = new AccelerometerSensor(this);
	
	public void evalNative(final int id, final JsArray groups,
			final int idx, final int length)
	{
		switch (id)
		{
			case ID_WATCH:
			{
				boolean result = mDhsenser.start();
				groups.set(idx, result);
			}break;
			case ID_REMOVE:
			{
				boolean result = mDhsenser.stop();
				groups.set(idx, result);
			}
			break;
			case ID_ONCHANGED:
			{
				groups.set(idx, this.onChanged);
			}break;
			case ID_SET_ONCHANGED:
			{
				// The window is captured only when the callback is assigned, so onChanged uses the
				// window that was current at that time.
				this.window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
				this.onChanged = (JsFunction)groups.getObject(idx);
			}break;
			case ID_XA:
			{
				groups.set(idx, Integer.valueOf(mDhsenser.getAxisX()));
			}break;
		    case ID_YA:
			{
				groups.set(idx, Integer.valueOf(mDhsenser.getAxisY()));
			}break;
			case ID_ZA:
			{
				groups.set(idx, Integer.valueOf(mDhsenser.getAxisZ()));
			}break;
			default:
			{
				super.evalNative(id, groups, idx, length);
			}break;	
		}
	}
	
	public void onChanged(){
		if (this.onChanged != null) {
			JsArray mg = new JsArray();
			mg.set(0, this.window);
			mg.set(1, this.window);
			mg.set(2, this.onChanged);
			mg.set(3, this);
			this.onChanged.call(mg, 1, 1);
		} 		
	}

	/**
	 * Dispatches only when a callback is assigned; without one, a change is dropped.
	 */
	public static void callback(DHS_Senser pDhsensor) {
		if (pDhsensor.onChanged != null) {
			ScriptBridge.dispatchCall(pDhsensor.window, pDhsensor,
					27, pDhsensor);
		}
	}
	
}
