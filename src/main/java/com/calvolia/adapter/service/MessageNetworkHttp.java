/*
 * Runs the push channel's HTTP requests for one app: startServiceLongLink tears down any poll and
 * opens a keep-alive ALT long link, processCmd with command 38 swaps that link for a keep-alive
 * POL request while a poll thread exists, and dispose cancels both. Every request goes through
 * processHref, which attaches an ApsReceiver, adds the app id and a hashed user token, and queues
 * it.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.engine.StreamHasher;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.TelecomConfig;

import java.io.ByteArrayOutputStream;

public class MessageNetworkHttp extends NetworkHttpHandler implements CmdProcessor{
	
	public static final String APPID = "appid";
	public static final String HAS_USER_NAME = "hasUserName";
	/**
	 * The imei, app id and push user name joined; only its hash is sent, and dispose sets it to
	 * null.
	 */
	public String userToken = "";
	
	 /**
	  * sLink holds the current ALT long link and sLop the current POL request; each is cancelled
	  * and removed from TaskEngine before being replaced.
	  */
	 HttpRequest sLink = null;
	 HttpRequest sLop = null;
	
	/**
	 * Only command 38 is handled and -1 is always returned; without a poll thread it does nothing.
	 */
	public int processCmd(ReceiveListener nslist, byte cmd, Object mode) {
		int ssl = -1;
		switch(cmd){
		case 38:{
			try{
				if(sLink!=null&&lopSendThread!=null){
					cancelRequest(sLink, true);
					TaskEngine.getInstance().removeTask(sLink);
					sLink = null;
				}
				if(lopSendThread != null){
					if(sLop != null){
						cancelRequest(sLop, true); 
						TaskEngine.getInstance().removeTask(sLop);
					}
					sLop = CommandFactory.createRequest(getAppId());
					sLop.setKeepAlive(true);
					sLop.setRequestType("POL");
					sLop.setType(2);
					processHref(sLop);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}break;
		}
		
		return ssl;
	}
	
	@Override
	public void init(Object config) {
		String appid = "";
		if(config != null){
			appid = (String)config;
		}
		AppInstance app = AppManager.findApp(appid);
		if(app != null && app.telecomConfig != null)
			mConfig = app.telecomConfig;
		else
			mConfig = new TelecomConfig(appid);
		
		if(callback == null){
			callback = this;
		}
		if(baos == null){
			baos = new ByteArrayOutputStream(bufferSize);
		}
	}
	
	public void startServiceLongLink(String appId){
		TaskEngine.getInstance().start5();
		NetManager.disposeApplicationIPPush(appId);
		
		// Stopping the poll thread and clearing needSendLop leaves the new ALT link as the only
		// live request.
		if(sLop != null){
			if(lopSendThread!=null){
				TaskEngine.getInstance().removeTask(lopSendThread);
				lopSendThread = null;
				needSendLop = false;
			}
			TaskEngine.getInstance().removeTask(sLop);
			cancelRequest(sLop, true);
			sLop = null;
		}
		if(sLink != null){
			TaskEngine.getInstance().removeTask(sLink);
			cancelRequest(sLink, true);
		}
		sLink =  CommandFactory.createRequest(getAppId());
		sLink.setKeepAlive(true);
		sLink.setRequestType("ALT");
		sLink.priority = 2;
		Logger2.log("cookie", " startLongLink APS");
		processHref(sLink);
	}
	
	public void processHref(Object hreq) {
	
		if(hreq == null || !((hreq instanceof HttpRequest)))
				return;
		HttpRequest request = (HttpRequest)hreq;
		// A request without a listener gets a new ApsReceiver bound to this handler; the listener
		// must also be a NetStateListener or the cast below fails.
		if(request.listener == null)
			request.listener = new ApsReceiver(this);
		if(request.stateListener == null){
			request.stateListener = ((NetStateListener)request.listener);
		}
		request.setRetrying(false);
		request.setCacheEnabled(false);
		request.autoRetry = false;
		String appid = getAppId();
		// Nothing is added without an app id; hasUserName is true when the push user name is
		// non-empty.
		if(!StringUtil.isEmpty(appid)){
			request.addParameter(APPID, appid);
			String _name = PlatformInfo.getPushUserName();
			
			Boolean hasUserName = !_name.equals("");
			request.addParameter(HAS_USER_NAME,hasUserName);
			userToken = PlatformInfo.imei+appid+_name;
			request.addParameter("UserToken",new StreamHasher().hash(userToken));
			Logger2.logMsc("APS MessageNetworkHttp processHref ALT Param set");
		}
		super.addTask2List(request);
	}
	
	public void dispose() {
		// 把token置空
		userToken = null;
		if(sLink != null){
			cancelRequest(sLink, true);
			TaskEngine.getInstance().removeTask(sLink);
			sLink = null;
		}
		if(sLop != null){
			cancelRequest(sLop, true);
			TaskEngine.getInstance().removeTask(sLop);
			sLop = null;
		}
	}
	
	public String getAppId(){
		return mConfig!=null?mConfig.appid:null;
	}

	@Override
	public Object processSrc(byte cmd, Object mode, String name,Object result, ReceiveListener listener) {
		return null;
	}
	
	public boolean isLop(){
		return (sLop != null && lopSendThread != null);
	}
	
}
