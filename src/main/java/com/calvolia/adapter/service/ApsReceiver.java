/*
 * Collects and handles the answers to push-channel requests sent through the given connection.
 * processReceiveCmd binds the request and opens a fresh byte buffer, processReceiveData appends
 * each chunk, and processReceiveOver decodes the whole body as XML. servermsg and servermsgGroup
 * answers then go through processServerMsg, which either hands each message to the running app's
 * script side or passes it to MessageManager to store and notify. For ALT and POL requests a
 * pushresp receipt naming the handled ids goes back over the same connection, and netState resends
 * a failed ALT request.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.app2.MSCCore;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.net.Tekecommunications;
import com.calvolia.widget.ErrorHandler;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;

public class ApsReceiver implements ReceiveListener,NetStateListener{

	/**
	 * Null until processReceiveCmd runs and again after processReceiveOver, so data arriving
	 * outside that window makes buffer.write throw a NullPointerException.
	 */
	private ByteArrayOutputStream buffer	=  null;
	private Tekecommunications sNetConnection = null;
	private HttpRequest sRequestData = null;
	
	public ApsReceiver(Tekecommunications netConnection)
	{
		sNetConnection = netConnection;
	}

	/**
	 * Only the request is kept; a new buffer replaces any bytes left from an earlier answer.
	 */
	public void processReceiveCmd(String[] arg0, String[] arg1, int arg2 , int arg3, HttpRequest request) {
		
		sRequestData = request;
		buffer = new ByteArrayOutputStream();
	}

	public void processReceiveData(byte[] data, int len) {
		
		buffer.write(data, 0, len);
	}

	public void processReceiveOver(Object obj) {
		Object xml = null;
		byte []data = null;
		try{
			Logger2.logMsc("processReceiveOver");
			// The handler marks a request complete (state 3) before it hands over the answer, so
			// the state is no reason to drop it; a second call finds the buffer gone.
			if(sRequestData == null)
				return;
			// An answer reported as the ERROR marker is dropped before its task is removed; the
			// finally block still releases the buffer.
			if("ERROR".equals(obj))
				return;
			TaskEngine.getInstance().removeTask(sRequestData);
			
			if(buffer == null)
				return;
			if(buffer.size() == 0)
				return;
			data = buffer.toByteArray();
			Logger2.log("ApsReceiver_processReceiveOver", buffer + "");
			try{
				xml = StringUtil.decodeBytes(data);
				StringUtil.clearBuffer();
			}catch(Exception ex){
				ErrorHandler.showError(LanguageManager.xmlErrorText);
				return;
			}
			
			if(xml == null){
				ErrorHandler.showError(LanguageManager.xmlErrorText);
				return;
			}
			// Checked only after decoding, so a message that arrives once MessageService has lost
			// its connection is decoded but not acted on.
			if(MessageService.getNetConnection() == null)
				return;
			String type = null;
			if(xml != null){
				type = XmlHelper.getAttr(xml, "type");
			}
			// servermsgGroup is matched in any letter case, servermsg only exactly; answers of any
			// other type are dropped without notice.
			if(type != null && (type.toLowerCase().equals("servermsgGroup".toLowerCase()) || type.equals("servermsg"))){
				processData(type, xml);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			// Runs on every path, early returns included, so the buffer never outlives one answer.
			try {
				if(buffer != null){
					buffer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			buffer = null;
		}
	}

	/**
	 * A single servermsg under ALT or POL gets its receipt here with its own id; a group sends one
	 * receipt for all its children inside processServerMsg, so the group is not acknowledged
	 * twice.
	 */
	private void processData(String type , Object xml) {
		processServerMsg(xml, sRequestData.getRequestType()) ;
		if(type.equals("servermsg") && ("ALT".equals(sRequestData.getRequestType())||"POL".equals(sRequestData.getRequestType()))){
			String openMsgCommand = XmlHelper.getAttrOr(xml, "id", "");
			sendResponseRequest(openMsgCommand);
		}
	}
	
	/**
	 * Called for the root and again for each child of a group; children are servermsg or catalog,
	 * so receipts come only from the group branch. Any type but catalog is handled as servermsg,
	 * and the last msg or script child wins.
	 */
	protected void processServerMsg(Object _msg, String _type) {
		String id = null, catalog = null, msgText = "", msgScript = "";
		boolean msgShow = true;
		String msgStyle = null, msgButtonstyle = null;
		String type = XmlHelper.getAttrOr(_msg, "type", "");
		String priority = "high";

		
		if (type.toLowerCase().equals("servermsgGroup".toLowerCase())) {
			StringBuffer buffer = new StringBuffer();
			int count = XmlHelper.getChildCount(_msg);
			for(int i = 0; i < count; ++ i){
				Object _child = XmlHelper.getChildAt(_msg, i);
				String _t = XmlHelper.getAttr(_child, "type");
				if(_t != null && (_t.equals("servermsg") || _t.equals("catalog"))){
					buffer.append(XmlHelper.getAttr(_child, "id")).append(",");
					processServerMsg(_child, _type);
				}
			}
			// Drops the trailing comma, so children with ids a and b give the receipt list a,b.
			if(count != 0)
				buffer.deleteCharAt(buffer.length() - 1);
			if(!StringUtil.isEmpty(_type)){
				if("ALT".equals(_type)||"POL".equals(_type)){
					sendResponseRequest(buffer.toString());
				}
			}
			return;
		}else if (!"catalog".equals(type))
			type = "servermsg";

		id = XmlHelper.getAttrOr(_msg, "id", null);
		catalog = XmlHelper.getAttrOr(_msg, "catalog", LanguageManager.uncatalogLabel);
		int nCount = XmlHelper.getChildCount(_msg);
		priority = XmlHelper.getAttrOr(_msg, "priority", priority);
		for (int i = 0; i < nCount; i++) {
			Object _item = XmlHelper.getChildAt(_msg, i);
			if (_item == null || !XmlHelper.isElement(_item))
				continue;
			String name = XmlHelper.getName(_item);
			if(name == null)
				continue;
			if (name.equals("msg")) {
				try {
					msgShow = XmlHelper.getAttrOr(_item, "show", "true").equals("true");
				} catch (Exception e) {
					msgShow = true;
				}
				msgStyle = XmlHelper.getAttrOr(_item, "style", "information");
				msgButtonstyle = XmlHelper.getAttrOr(_item, "buttonstyle", "ok");
				msgText = "";
				try{
					msgText = XmlHelper.getText(_item);
				}catch(Exception e){
					
				}
			} else if (name.equals("script")) {
				msgScript = XmlHelper.getText(_item);
			}
		}
		boolean _online = true;
		if(AppManager.currentApp != null)
			_online = AppManager.currentApp.isReady();
		else
			_online = false;
		Logger2.logMsc("APS ApsReceiver processServerMsg _type = " + type + ";doInForeground = " + MscAppController.inForeground + ";_online = " + _online + ";notifyinlist = " + MessageService.notifyinlist);
		Logger2.logMsc("APS ApsReceiver processServerMsg _msgScript ="+msgScript);
		// Catalog entries always take the stored path; a servermsg is shown live only when the app
		// is in the foreground, ready, and MessageService.notifyinlist is false.
		if(!"catalog".equals(type) && MscAppController.inForeground && _online && !MessageService.notifyinlist){
			//处理前台消息
			new PushMessage(type,catalog,id,msgScript);
			try {
				if (MSCCore.hasInstance()) {
					// its text, the script's network.onReceiveServermsg and its script, as on the main connection
					MSCCore.getInstance().handleServerMessage(_msg, _type);
					if (UiManager.getCurrentFrame() != null) {
					ScriptBridge.dispatchAsync(UiManager.getCurrentFrame().frameRoot, DHS_APS.getInstance(), 21, PushMessage.getMessage(), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			MessageManager.msgManager(PlatformUtil2.activityContext, MessageService.appId, type, id, catalog, msgText, msgScript);
		}
	}

	/**
	 * Any request type other than POL is answered as ALT; the receipt does not retry, keeps the
	 * connection alive, shows no waiting indicator, and gets the appid and token parameters from
	 * processHref.
	 */
	public void sendResponseRequest(String idList){
		
		HttpRequest request = CommandFactory.createRequest(((MessageNetworkHttp) sNetConnection).getAppId());
		request.setRequestType(sRequestData.getRequestType().equals("POL") ? "POL" : "ALT");
		request.autoRetry = false;
		request.setType(3);
		request.addParameter("action", "pushresp");
		request.addParameter("id", idList);
		request.setKeepAlive(true);
		request.setShowWaiting(false);
		((CmdProcessor)sNetConnection).processHref(request);
		Logger2.log("ApsReceive_sendResponseRequest", "发送PUSH回执");
	}
	
	public void netState(byte type, HttpRequest request) {
		// States 1 and 10 cancel and resend only an ALT request, keeping the long link up; POL
		// requests are not resent, states 2, 11 and 4 are only logged, and all others are ignored.
		switch (type) {
		case 1:
		case 10:
			if("ALT".equals(request.getRequestType())){
				sNetConnection.cancelRequest(request, false);
				sNetConnection.reSend(request);
			}
			break;
		case 2:
		case 11:
			Logger2.logMsc("NetState Error:cmd type " + request.getRequestType() + ";cmd action " + request.getAction());
			break;
		case 4:
			Logger2.logMsc("NetState Error:cmd type " + request.getRequestType() + ";cmd action " + request.getAction());
			break;
		default:
			break;
		}
	}
	

}
