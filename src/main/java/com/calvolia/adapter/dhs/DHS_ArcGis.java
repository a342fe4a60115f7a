/*
 * Exposes an ArcGIS map screen to scripts. start records the calling window, logs its nine string
 * arguments and launches a map activity, loaded by class name, with them as intent extras. Results
 * come back through the static callbackArcGis, which dispatches id 35 to the singleton;
 * AdapterDHS_Tools.executeFunction turns that into onResult, which calls the script's onCompleted
 * function with two coordinates and two names. start must run before a result arrives, because it
 * sets the window the result is dispatched to, and dispose clears both window and callback.
 */
package com.calvolia.adapter.dhs;

import android.content.Intent;
import android.util.Log;

import com.b.a.b.JsFunction;
import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;
import com.calvolia.plugin.ClassFactory;

public class DHS_ArcGis extends JsObject {
	
	/**
	 * The single shared instance; callbackArcGis reaches the object only through this field.
	 */
	private static  DHS_ArcGis mArcGis=null;
	public static final String SERVER_ADDRESS_KEY = "serveraddress";
	public static final String SERVER_ADDRESS_PORT_KEY = "serveraddressport";
	public static final String SERVER_ADDRESS_NAME_KEY = "serveraddressname";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String MLATITUDE_KEY = "latitude";
	public static final String CASE_TYPE_KEY = "caseType";
	public static final String SMALL_CLASSLAYER_DESCRIPTION_KEY = "smallClassLayerDescription";
	public static final String IS_NEED_OPEN_GPS_KEY = "is_need_open_gps";
	public static final String IS_SHOW_EVENT_ADDRESS_KEY = "IS_SHOW_EVENT_ADDRESS_KEY";
	public static final int ID_INIT_ARCGIS = 600000;	
	public static final int ID_START = 600001;
	public static final int ID_ONCOMPLETED = 600002;
	public static final int ID_SET_ONCOMPLETED = 600003;
	/**
	 * Set on each start and used as the target window for results, so a later start sends results
	 * to the newer window.
	 */
	protected Object window;
	
	/**
	 * Stays null until set, and onResult does nothing while it is null.
	 */
	protected JsFunction onCompleted=null;
	
	private DHS_ArcGis(){
		super(OBJECT_PROTOTYPE);
	}
	/**
	 * 获取ArcGis的一个实例
	 * 
	 * @return
	 */
	public static DHS_ArcGis getInstance() {
		if (mArcGis == null) {
			mArcGis = new DHS_ArcGis();
		}
		return mArcGis;
	}
	
	/**
	 * 判断是否有ArcGis的实例
	 * 
	 * @return 是否有ArcGis的实例
	 */
	public static boolean isSttInstanced() {
		if (mArcGis == null) {
			return false;
		}
		return true;
	}
	
	@Override
	public void evalNative(int index, JsArray ret, int tIndex,
			int pCnt) {
		switch (index) {
		case ID_START:
			window=ScriptBridge.engine.processSrc((byte) 42,null,null,this,null);
			// The first three arguments are trimmed; the other six are passed on as read.
			String server_address = ret.getString(tIndex+2).trim();
			String server_address_port=ret.getString(tIndex+3).trim();
			String server_address_name=ret.getString(tIndex+4).trim();
			String pX = ret.getString(tIndex + 5);
			String pY = ret.getString(tIndex + 6);
			String eventType=ret.getString(tIndex + 7);
			String slectedLayer=ret.getString(tIndex + 8);
			String openGps=ret.getString(tIndex + 9);
			String showEventAddress=ret.getString(tIndex + 10);
			Logger2.logMsc("DHS_ArcGis server_address = " + server_address);
			Logger2.logMsc("DHS_ArcGis server_address_port = " + server_address_port);
			Logger2.logMsc("DHS_ArcGis server_address_name = " + server_address_name);
			Logger2.logMsc("DHS_ArcGis ID_START _X = " + pX);
			Logger2.logMsc("DHS_ArcGis ID_START _Y = " + pY);
			Logger2.logMsc("DHS_ArcGis 事件类型" + eventType);
			Logger2.logMsc("DHS_ArcGis slectedLayer = " + slectedLayer);
			Logger2.logMsc("DHS_ArcGis openGps = " + openGps);
			Logger2.logMsc("DHS_ArcGis showEventAddress = " + showEventAddress);
			
			Log.d("arcgis", "DHS_ArcGis server_address = " + server_address);
			Log.d("arcgis", "DHS_ArcGis server_address_port = " + server_address_port);
			Log.d("arcgis", "DHS_ArcGis server_address_name = " + server_address_name);
			Log.d("arcgis", "DHS_ArcGis ID_START _X = " + pX);
			Log.d("arcgis", "DHS_ArcGis ID_START _Y = " + pY);
			Log.d("arcgis", "DHS_ArcGis 事件类型" + eventType);
			Log.d("arcgis", "DHS_ArcGis slectedLayer = " + slectedLayer);
			Log.d("arcgis", "DHS_ArcGis openGps = " + openGps);
			Log.d("arcgis", "DHS_ArcGis showEventAddress = " + showEventAddress);
			
			startArcGis(server_address,server_address_port,server_address_name,pX,pY,eventType,slectedLayer,openGps,showEventAddress);
			break;
		case ID_ONCOMPLETED:
			ret.set(tIndex, onCompleted);
			break;
		case ID_SET_ONCOMPLETED:
			onCompleted=(JsFunction)ret.getObject(tIndex);
			break;
		default:
			super.evalNative(index, ret, tIndex, pCnt);
			break;
		}

	}
	
	/**
	 * 供Native层调用
	 * 
	 * @param pX
	 * @param pY
	 * @param areaName
	 * @param adName
	 */
	public static void callbackArcGis(double pX, double pY,String areaName, String adName) {
		// Nothing is dispatched until getInstance has created the singleton.
		if (isSttInstanced()) {
			// The coordinates are boxed as Double here and turned into strings by String.valueOf
			// in executeFunction case 35, so 116.4 reaches onResult as "116.4".
			ScriptBridge.dispatchCall(mArcGis.window, mArcGis,
					35, new Object[] { Double.valueOf(pX),
							Double.valueOf(pY),areaName,adName });
		}
	}
	
	public void onResult(String pX,String pY,String areaName, String adName)
	{
		if (onCompleted != null) {
			Logger2.logMsc("ArcGis onResult pX :" + pX+","+"pY:"+pY);
			JsArray m = new JsArray();
			m.set(0, window); // 确保不被回收
			m.set(1, window); // 确保不被回收
			m.set(2, onCompleted);
			m.set(3, pX);
			m.set(4, pY);
			m.set(5, areaName);
			m.set(6, adName);
			// The 4 matches the four values placed after the callback, in slots 3 to 6.
			onCompleted.call(m,1, 4);
		}
		
	}
	
	public String toString()
	{
		return "[object ArcGis]";
	}

	/**
	 * 启动ArcGis
	 * 
	 * @param txtAddr
	 *            服务地址
	 * @param txtPort
	 *            端口
	 * @param txtLng
	 *            服务目录
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public void startArcGis(String txtAddr, String txtPort,
			String txtLng, String longitude, String latitude,String caseType,String closeLayerDescription ,String isNeed_open_gps,String isShow_event_address) {
		Object instance = ClassFactory
				.loadClass("com.calvolia.arcgis.MapArcGis");
		// If ClassFactory does not return a Class, no activity is launched.
		if(instance instanceof Class)
		{
			//动态加载的地图界面类
			Intent intent = new Intent();
			intent.setClass(PlatformUtil2.activityContext, (Class)instance);
			// Nothing is launched unless address, port and name are all non-empty; the coordinates
			// are optional.
			if (!StringUtil.isEmpty((Object) txtAddr) && !StringUtil.isEmpty((Object) txtPort) && !StringUtil.isEmpty((Object) txtLng)) {
				intent.putExtra(SERVER_ADDRESS_KEY, txtAddr);
				intent.putExtra(SERVER_ADDRESS_PORT_KEY, txtPort);
				intent.putExtra(SERVER_ADDRESS_NAME_KEY, txtLng);
				// 只有传入了经纬度时才交给地图界面
				if (!StringUtil.isEmpty((Object) latitude)
						&& !StringUtil.isEmpty((Object) longitude)) {
					intent.putExtra(LONGITUDE_KEY, longitude);
					intent.putExtra(MLATITUDE_KEY, latitude);
				}
				// Any case type other than CASE_TYPE_PART, compared without case, becomes
				// CASE_TYPE_EVENT; a matching value is passed as given, so "case_type_part" keeps
				// its lower case.
				String casetype="CASE_TYPE_EVENT";
				if("CASE_TYPE_PART".equalsIgnoreCase(caseType))
				{
					casetype=caseType;
				}
				intent.putExtra(CASE_TYPE_KEY, casetype);
				intent.putExtra(SMALL_CLASSLAYER_DESCRIPTION_KEY, closeLayerDescription);
				// The GPS and address flags are put only as true; when the strings do not match,
				// the extras are absent rather than false.
				if("openGPS".equalsIgnoreCase(isNeed_open_gps))
				{
					intent.putExtra(IS_NEED_OPEN_GPS_KEY, true);
				}
				if("showEventAddress".equalsIgnoreCase(isShow_event_address))
				{
					intent.putExtra(IS_SHOW_EVENT_ADDRESS_KEY, true);
				}
				PlatformUtil2.activityContext.startActivity(intent);
			}
		}
	    
	}
	
	@Override
	public void dispose()
	{
		window=null;
		onCompleted=null;
		super.dispose();
	}
	
}
