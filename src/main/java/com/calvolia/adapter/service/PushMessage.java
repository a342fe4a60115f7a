/*
 * Holds one pushed message whose script can be run in the current app's script context. Each
 * constructor call registers the new object as the static instance returned by getMessage until
 * removeMessage clears it. Only msgScript is read by the code shown.
 */
package com.calvolia.adapter.service;

import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;

public class PushMessage  {

	private String msgType;
	private String msgCatalog;
	private String msgId;
	private String msgScript;
	/**
	 * Last constructed message; each new constructor call overwrites it.
	 */
	private static PushMessage instance;

	public PushMessage(String msgType, String msgCatalog, String msgId, String msgScript) {
		instance = this;	

		setPara(msgType, msgCatalog, msgId, msgScript);
	}
	
	public static PushMessage getMessage() {

		return instance;
	}

	public static void removeMessage() {
	   instance = null;
	}
	public void setPara(String msgType, String msgCatalog, String msgId, String msgScript) {
		this.msgId = msgId;
		this.msgType = msgType;	
		this.msgScript  = msgScript;	
		this.msgCatalog = msgCatalog;
	}

	/**
	 * A null or empty msgScript returns null without calling ScriptBridge; otherwise it returns
	 * executeJs's result.
	 */
	public Object execute(){
	
		Object obj = null;
		if(msgScript != null && !msgScript.equals("")){
			obj = ScriptBridge.executeJs(msgScript,  AppManager.currentApp.scriptContext);
		}
		return obj;
	}

}
