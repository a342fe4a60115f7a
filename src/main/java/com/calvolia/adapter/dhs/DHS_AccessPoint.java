/*
 * Wraps one access point held in a generic DataBean as a script object with native properties.
 * Each property id maps to one DataBean getter: bssid to label, ssid to value, priority to size,
 * security to path, networkid to count and hasPassword to enabled.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.database.DataBean;

class DHS_AccessPoint extends JsObject {
	public static final int ID_INIT = 451000;
	public static final int ID_BSSID = 451001;
	public static final int ID_SSID = 451002;
	public static final int ID_PRIORITY = 451003;
	public static final int ID_SECURITY = 451004;
	public static final int ID_NETWORKID = 451005;
	public static final int ID_HASPASSWORD = 451006;
	
	/**
	 * The property table is a static prototype shared by all instances, while each instance reads
	 * its own DataBean.
	 */
	private static final JsObject _PROTOTYPE = new JsObject(
			OBJECT_PROTOTYPE).addNative("bssid", ID_BSSID, -1).addNative(
			"ssid", ID_SSID, -1).addNative("priority", ID_PRIORITY, -1)
			.addNative("security", ID_SECURITY, -1).addNative("networkid",
					ID_NETWORKID, -1)
			.addNative("hasPassword", ID_HASPASSWORD, -1);
	
	private DataBean accessPoint;
	
	public DHS_AccessPoint(DataBean accessPoint)
	{
		super(_PROTOTYPE);
		this.accessPoint = accessPoint;
	}
	
	@Override
	public void evalNative(int index, JsArray ret, int tIndex, int pCnt)
	{
		switch(index)
		{
			case ID_BSSID:
				ret.set(tIndex, accessPoint.getLabel());
				break;
			case ID_SSID:
				ret.set(tIndex, accessPoint.getValue());
				break;
			case ID_PRIORITY:
				ret.set(tIndex, accessPoint.getSize());
				break;
			case ID_SECURITY:
				ret.set(tIndex, accessPoint.getPath());
				break;
			case ID_NETWORKID:
				ret.set(tIndex, accessPoint.getCount());
				break;
			case ID_HASPASSWORD:
				ret.set(tIndex, accessPoint.getEnabled());
				break;
			default:
				super.evalNative(index, ret, tIndex, pCnt);
				break;
		}
	}
}
