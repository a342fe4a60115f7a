/*
 * Builds the script-visible global objects: each entry takes an adapter's singleton, registers
 * named natives on it with an integer id and a count, and stores it in global under a fixed name.
 * The id given to each name is what that adapter's evalNative switches on. The count matches how
 * many arguments that case reads; for example, APS createMessage is given 4 and its case reads
 * tIndex + 2 through tIndex + 5. Entries given -1, such as ArcGisMap onCompleted, map to cases
 * that read no arguments and only return a value.
 */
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
				.addNative("state", DHS_WIFI.ID_STATE, -1)
				.addNative("getScanResults", DHS_WIFI.ID_GET_SCAN_RESULTS, 0)
				.addNative("startListenWifiState", DHS_WIFI.ID_START_LISTEN_WIFI_STATE, 0)
				.addNative("stopListenWifiState", DHS_WIFI.ID_STOP_LISTEN_WIFI_STATE, 0)
				.addNative("getRememberedNetworks", DHS_WIFI.ID_GET_REMEMBERED_NETWORKS, 0)
				.addNative("connect", DHS_WIFI.ID_CONNECT, 1)
				.addNative("getCurrentNetowrkid", DHS_WIFI.ID_GET_CURRENT_NETWORKID, 0)
				.addNative("getCurrentSsid", DHS_WIFI.ID_GET_CURRENT_SSID, 0)
				.addNative("isEnable", DHS_WIFI.ID_ISENABLED, 0)
				.addNative("onScanComplete", DHS_WIFI.ID_ON_SCANCOMPLELE, -1));
		
		//增加STT
		global.addVar("STT",DHS_STT.getInstance()
				.addNative("start", DHS_STT.ID_START, 2)
				.addNative("cancel", DHS_STT.ID_CANCEL, 0)
				.addNative("onCompleted", DHS_STT.ID_ONCOMPLETED, -1));
		
		//增加ArcGisMap
		global.addVar("ArcGisMap",DHS_ArcGis.getInstance()
				.addNative("start", DHS_ArcGis.ID_START, 9)
				.addNative("onCompleted", DHS_ArcGis.ID_ONCOMPLETED, -1));
		// Every adapter here comes from getInstance, so the object stored in global is the same
		// one that native callbacks reach through the class's static instance, as
		// DHS_ArcGis.callbackArcGis does with mArcGis.
		global.addVar("Statistic",DHS_Statistic.getInstance()
				.addNative("isValid", DHS_Statistic.ID_ISVALID, 0)
				.addNative("eventTrigger", DHS_Statistic.ID_EVENTTRIGGER, 2)
				.addNative("eventBegin", DHS_Statistic.ID_EVENTBEGIN, 2)
				.addNative("eventEnd", DHS_Statistic.ID_EVENTEND, 2)
				.addNative("eventDuration", DHS_Statistic.ID_EVENTDURATION, 3));
		global.addVar("Barcode",DHS_Barcode.getInstance()
				.addNative("QR", DHS_Barcode.ID_QR, -1)
				.addNative("EAN13", DHS_Barcode.ID_EAN13, -1)
				.addNative("EAN8", DHS_Barcode.ID_EAN8, -1)
				
				.addNative("start", DHS_Barcode.ID_START, 2)
				.addNative("cancel", DHS_Barcode.ID_CANCEL, 0)
				.addNative("onBarcodeMarked", DHS_Barcode.ID_ON_BARCODE_MARKED, -1)
				.addNative("setManualInput", DHS_Barcode.ID_SET_MANUAL_INPUT, 1)
				.addNative("onBarcodeCanceled", DHS_Barcode.ID_ON_BARCODE_CANCELED, -1)
				.addNative("createWithString", DHS_Barcode.ID_CREATE_WITH_STRING, 2)
				);

		// The ids used here must match the case labels in each class's evalNative, or the call
		// falls through to JsObject.evalNative.
		global.addVar("Gallery",DHS_Gallery.getInstance()
				.addNative("pickImage", DHS_Gallery.ID_PICKIMAGE, 0)
				.addNative("saveImage", DHS_Gallery.ID_SAVEIMAGE, 1)
				.addNative("onPickImageFinished", DHS_Gallery.ID_ONPICKIMAGEFINISHED, -1)
				);
		// Share is stored with no addNative calls at this point, unlike the other entries.
		global.addVar("Share", DHS_Share.getInstance());
		// Payment registers only -1 entries here; its completion arrives through
		// AdapterDHS_Tools.executeFunction case 26, which calls DHS_Payment.onCompleted.
		global.addVar("Payment", DHS_Payment.getInstance()
				.addNative("onStart", DHS_Payment.ID_ONSTART, -1)
				.addNative("onCompleted", DHS_Payment.ID_COMPLETE, -1));
	}
}
