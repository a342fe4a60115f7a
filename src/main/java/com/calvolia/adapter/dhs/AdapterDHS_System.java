package com.calvolia.adapter.dhs;

import com.b.a.b.JsObject;

public class AdapterDHS_System {
	/**
	 * 初始化本适配器中早期的一些需要初始化的变量，便于对java层方法的调用。
	 * 将之注册入global
	 * 
	 * @param global
	 * 	dhs默认的全局的处理对象为global。
	 */
	public static void initAdapterDhsGlobal( JsObject global)
	{
		//增加APS
		global.addVar("APS",DHS_APS.getInstance()
				.addNative("deleteMessage", DHS_APS.ID_DELETE_MESSAGE, 1)
				.addNative("createMessage", DHS_APS.ID_CREATE_MESSAGE, 4)
				.addNative("setNumber", DHS_APS.ID_SET_NUMBER, 1)
				.addNative("getNumber", DHS_APS.ID_GET_NUMBER, 0)
				.addNative("getNotification", DHS_APS.ID_GET_NOTIFICATION, 0)
				.addNative("resetService", DHS_APS.ID_RESET_SERVICE, 0)
				.addNative("startService", DHS_APS.ID_START_SERVICE, 0)
				.addNative("stopService", DHS_APS.ID_STOP_SERVICE, 0)
				.addNative("setAPS", DHS_APS.ID_SET_APS, 1)
				.addNative("hasAPS", DHS_APS.ID_HAS_APS, 0)
				.addNative("setBoot", DHS_APS.ID_SET_BOOT, 1)
				.addNative("getBoot", DHS_APS.ID_GET_BOOT, 0)
				.addNative("addPushListener", DHS_APS.ID_ADD_PUSHLISTENER, 1));
		//增加Wifi
		global.addVar("Wifi",DHS_WIFI.getInstance()
				.addNative("state", 450001, -1)
				.addNative("getScanResults", 450007, 0)
				.addNative("startListenWifiState", 450008, 0)
				.addNative("stopListenWifiState", 450009, 0)
				.addNative("getRememberedNetworks", 450010, 0)
				.addNative("connect", 450012, 1)
				.addNative("getCurrentNetowrkid", 450014, 0)
				.addNative("getCurrentSsid", 450015, 0)
				.addNative("isEnable", 450003, 0)
				.addNative("onScanComplete", 450016, -1));
		
		//增加STT
		global.addVar("STT",DHS_STT.getInstance()
				.addNative("start", 440001, 2)
				.addNative("cancel", 440002, 0)
				.addNative("onCompleted", 440003, -1));
		
		//增加ArcGisMap
		global.addVar("ArcGisMap",DHS_ArcGis.getInstance()
				.addNative("start", DHS_ArcGis.ID_START, 9)
				.addNative("onCompleted", DHS_ArcGis.ID_ONCOMPLETED, -1));
		// Each object is a singleton, so calling this method twice adds the same names again to
		// the existing instances rather than creating new ones.
		global.addVar("Statistic",DHS_Statistic.getInstance()
				.addNative("isValid", 480001, 0)
				.addNative("eventTrigger", 480002, 2)
				.addNative("eventBegin", 480003, 2)
				.addNative("eventEnd", 480004, 2)
				.addNative("eventDuration", 480005, 3));
		// The third addNative argument is the parameter count; -1 marks a property read rather
		// than a callable method, such as the format names and callback slots.
		global.addVar("Barcode",DHS_Barcode.getInstance()
				.addNative("QR", 490000, -1)
				.addNative("EAN13", 490002, -1)
				.addNative("EAN8", 490004, -1)
				
				.addNative("start", 490006, 2)
				.addNative("cancel", 490007, 0)
				.addNative("onBarcodeMarked", 490008, -1)
				.addNative("setManualInput", 490012, 1)
				.addNative("onBarcodeCanceled", 490010, -1)
				.addNative("createWithString", 490013, 2)
				);

		// The ids used here must match the case labels in each class's evalNative, or the call
		// falls through to NativeObject.evalNative.
		global.addVar("Gallery",DHS_Gallery.getInstance()
				.addNative("pickImage", 500001, 0)
				.addNative("saveImage", 500002, 1)
				.addNative("onPickImageFinished", 500003, -1)
				);
		global.addVar("Share", DHS_Share.getInstance());
		global.addVar("Payment", DHS_Payment.getInstance()
				.addNative("onStart", DHS_Payment.ID_ONSTART, -1)
				.addNative("onCompleted", DHS_Payment.ID_COMPLETE, -1));
	}
}
