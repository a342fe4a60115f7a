/*
 * Singleton that holds two script callbacks for a payment flow. onStart lets script veto a start
 * for a given URL, and onCompleted reports data, a result code, a description and the URL. Script
 * reads and assigns the callbacks through evalNative ids, and the window used for both calls is
 * captured only when the completion callback is assigned.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.bridge.ScriptBridge;

public class DHS_Payment extends JsObject {
	private static DHS_Payment instance;
	public Object window;
	protected JsFunction onStart;
	protected JsFunction onCompleted;

	public static final int ID_INIT_Payment  = 500000;
	public static final int ID_ONSTART       = 500001;
	public static final int ID_SET_ONSTART   = 500002;
	public static final int ID_COMPLETE      = 500003;
	public static final int ID_SET_COMPLETED = 500004;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private DHS_Payment()
	{
		super(JsObject.OBJECT_PROTOTYPE);
		this.window = null;
		this.onStart = null;
		this.onCompleted = null;
	}
	
	public static DHS_Payment getInstance()
	{
		if (instance == null)
		{	 
			instance = new DHS_Payment();
	    }
		return instance;
	}
	@Override
	public void evalNative(int id, JsArray groups, int idx, int length)
	{
		switch (id)
		{
			case ID_INIT_Payment:
			{
				//init
			}
			break;
			case ID_ONSTART:
			{
				groups.set(idx, this.onStart);
			}
			break;
			case ID_SET_ONSTART:
			{
				this.onStart = (JsFunction)groups.getObject(idx);
			}
			break;
			case ID_COMPLETE:
			{
				groups.set(idx, this.onCompleted);
			}
			break;
			case ID_SET_COMPLETED:
			{
				this.window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
				this.onCompleted = (JsFunction)groups.getObject(idx);
			}
			break;
			default:
			{
				super.evalNative(id, groups, idx, length);
			}
			break;
		}
	}
	
	/**
	 * Returns true when no start callback is set. Otherwise the URL is passed as the single
	 * argument from slot 3, and after the call the callback's value is read back from mg slot 1 as
	 * a boolean.
	 */
	public boolean onStart(String url)
	{
		JsArray mg = new JsArray();
		boolean canStart = true;
		if (this.onStart != null)
		{
			// The window is still null here unless the completion callback has been assigned.
			mg.set(0, this.window);
	        mg.set(1, this.window);
	        mg.set(2, this.onStart);
	        mg.set(3, url);
	        this.onStart.call(mg, 1, 1);
	        
	        canStart = mg.getBoolean(1);
		}
		return canStart;
	}
	
	/**
	 * The four arguments go in slots 3 to 6, matching the count 4 given to call; nothing happens
	 * without a callback.
	 */
	public void onCompleted(String data, int result, String description, String url)
	{
		if (this.onCompleted != null)
		{
			JsArray mg = new JsArray();
			mg.set(0, this.window);
	        mg.set(1, this.window);
	        mg.set(2, this.onCompleted);
	        mg.set(3, data);
	        mg.set(4, Integer.valueOf(result));
	        mg.set(5, description);
	        mg.set(6, url);
	        this.onCompleted.call(mg, 1, 4);
		}
	}
	
	public String toString()
	{
		return "[object Payment]";
	}
}
