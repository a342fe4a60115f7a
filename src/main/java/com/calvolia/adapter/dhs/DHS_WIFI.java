/*
 * Exposes WifiController to scripts through one shared instance. evalNative maps numeric IDs to
 * controller calls and turns scan results and remembered networks into script arrays of
 * DHS_AccessPoint wrappers. A scan-complete callback must first be registered through
 * ID_SET_ON_SCANCOMPLELE, which also captures the window object; onScanComplete then invokes it
 * with that window as receiver.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.database.DataBean;
import com.calvolia.adapter.database.WifiController;
import com.calvolia.bridge.ScriptBridge;

import java.util.List;

public class DHS_WIFI extends JsObject{
	private static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE);
	/**
	 * Fetched once per instance, and since the class keeps a single instance this is one shared
	 * controller.
	 */
	private WifiController wifiManager = WifiController.getInstance();
	Object window;
	private static DHS_WIFI wifi;
	/**
	 * Set by ID_SET_ON_SCANCOMPLELE and read back by ID_ON_SCANCOMPLELE; null means no callback is
	 * registered and onScanComplete does nothing.
	 */
	JsFunction onScanComplete = null;
	
	private DHS_WIFI(){
		super(_PROTOTYPE);
	}
	
	public final static int ID_INIT = 450000;
	public final static int ID_STATE = 450001;
	public final static int ID_SET_STATE = 450002;
	public final static int ID_ISENABLED = 450003;
	public final static int ID_ENABLE = 450004;
	public final static int ID_DISABLE = 450005;
	public final static int ID_SCAN = 450006;
	public final static int ID_GET_SCAN_RESULTS = 450007;
	public final static int ID_START_LISTEN_WIFI_STATE = 450008;
	public final static int ID_STOP_LISTEN_WIFI_STATE = 450009;
	public final static int ID_REMEMBER = 450011;
	public final static int ID_GET_REMEMBERED_NETWORKS = 450010;
	public final static int ID_CONNECT = 450012;
	public final static int ID_DIS_CONNECT = 450013;
	public final static int ID_GET_CURRENT_NETWORKID = 450014;
	public final static int ID_GET_CURRENT_SSID = 450015;
	public final static int ID_ON_SCANCOMPLELE = 450016;
	public final static int ID_SET_ON_SCANCOMPLELE = 450017;
	public static DHS_WIFI getInstance(){
		if(wifi == null){
			wifi = new DHS_WIFI();
		}
		return wifi;
	}

	@Override
	public void evalNative(int paramInt1, JsArray paramRuntime, int paramInt2, int paramInt3){
		switch (paramInt1) {
		case ID_STATE:
			// Cast to double so the numeric overload of set stores the state.
			paramRuntime.set(paramInt2, (double) wifiManager.getState());
			break;
		case ID_ISENABLED:
			paramRuntime.set(paramInt2, wifiManager.isEnabled());
			break;
		case ID_GET_SCAN_RESULTS:{
			List<DataBean> scanResults = wifiManager.getScanResults();
			JsArray result=new JsArray();
			//将 scanResults转换成 dhs中的值
			for(int i=0,len=scanResults.size();i<len;i++){
				// Index i of the script array matches index i of the list; an empty list yields an
				// empty array rather than null.
				result.set(i, new DHS_AccessPoint(scanResults.get(i)));
			}
			paramRuntime.set(paramInt2, result);
			}
			break;
		case ID_START_LISTEN_WIFI_STATE:{
			wifiManager.startListenWifiState();
			}
			break;
		case ID_STOP_LISTEN_WIFI_STATE:{
			wifiManager.stopListenWifiState();
			}
			break;
		case ID_GET_REMEMBERED_NETWORKS:{
			List<DataBean> networkConfigs = wifiManager.getRememberedNetworks();
			JsArray result=new JsArray();
			//将 networkConfigs转换成 dhs中的值
			for(int i=0,len=networkConfigs.size();i<len;i++){
				result.set(i, new DHS_AccessPoint(networkConfigs.get(i)));
			}
			paramRuntime.set(paramInt2, result);
			}
			break;
		case ID_GET_CURRENT_SSID:
			paramRuntime.set(paramInt2, wifiManager.getCurrentSsid());
			break;
		case ID_GET_CURRENT_NETWORKID:{
			// Boxed as Integer here, unlike ID_STATE, which stores a double.
			paramRuntime.set(paramInt2, Integer.valueOf(wifiManager.getCurrentNetworkId()));
			}
			break;
		case ID_CONNECT:{
			// The network ID comes as a script number at paramInt2+2 and is truncated to int;
			// nothing is written to the result slot.
			double networkId = paramRuntime.getNumber(paramInt2+2);
			wifiManager.connect((int)networkId);
			}
			break;
			//设置扫描结束后的回调
		case ID_SET_ON_SCANCOMPLELE:{
			// The window is captured at registration time and reused for every later callback.
			window=ScriptBridge.engine.processSrc((byte)42, null, null, this,null);
			// The callback is read from the base slot paramInt2 itself, not from an argument slot;
			// a value that is not a JsFunction fails this cast with ClassCastException.
			onScanComplete=(JsFunction)paramRuntime.getObject(paramInt2);
			}
			break;
		case ID_ON_SCANCOMPLELE:{
			paramRuntime.set(paramInt2, onScanComplete);
		break;
		}
		default:{
			super.evalNative(paramInt1, paramRuntime, paramInt2, paramInt3);
			}
		}
	}
	
	//当扫描完成后触发
	public void onScanComplete() {
		// r[0] and r[1] hold the window and r[2] the function; call(r, 1, 0) passes no arguments.
		if(onScanComplete!=null){
			JsArray r=new JsArray();
			r.set(0, window);
			r.set(1, window);
			r.set(2, onScanComplete);
			onScanComplete.call(r, 1, 0);
		}
	}
	
}
