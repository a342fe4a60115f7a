/*
 * Gives scripts control of push messages. The singleton's evalNative reads arguments from tIndex +
 * 2 onward, calls MessageManager, MessageService or NetManager, and writes the outcome to tIndex,
 * usually as a boolean that is false on any exception. Script listeners are kept as
 * callback-and-window pairs in a static vector. A push is dispatched with id 21, which
 * AdapterDHS_Tools.executeFunction hands to onPush; onPush calls each listener and then removes
 * the stored message. removeOnpush drops the pairs of a window that is going away.
 */
package com.calvolia.adapter.dhs;

import android.content.Context;

import com.b.a.b.JsFunction;
import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PushMessage;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.net.NetManager;

import java.util.Vector;

/**
 * <p>
 * DHS_APS类用于在js层提供推送服务的相关接口。<br>
 * 其中的DHS_APS.APS提供了一些静态的功能函数。
 * <ul>
 * <li>createMessage-添加推送的消息</li>
 * <li>deleteMessage-删除推送的消息</li>
 * <li>getNotification-获取notification</li>
 * <li>getNumber-获取通知数目</li>
 * <li>hasAPS-判断是否含有推送机制</li>
 * <li>resetService-重启推送service</li>
 * <li>setAPS-设置是否启动推送</li>
 * <li>setBoot-启动或隐藏自启动推送服务</li>
 * <li>setNumber-设置专属数目</li>
 * <li>startService-自启动服务</li>
 * <li>stopService-终止服务</li>
 * <li>addPushListener-添加推送监听</li>
 * </ul>
 * </p>
 * 
 */
public class DHS_APS extends JsObject {
	
	public static final int ID_INIT = 420000;
	public static final int ID_DELETE_MESSAGE = 420001;
	public static final int ID_CREATE_MESSAGE = 420002;
	public static final int ID_SET_NUMBER = 420003;
	public static final int ID_GET_NUMBER = 420004;
	public static final int ID_GET_NOTIFICATION = 420005;
	public static final int ID_RESET_SERVICE = 420006;
	public static final int ID_START_SERVICE = 420007;
	public static final int ID_STOP_SERVICE = 420008;
	public static final int ID_SET_APS = 420009;
	public static final int ID_HAS_APS = 420010;
	public static final int ID_SET_BOOT = 420011;
	public static final int ID_GET_BOOT = 420012;
	public static final int ID_ADD_PUSHLISTENER = 420013;
	
	private static final JsObject _PROTOTYPE = new JsObject(
			OBJECT_PROTOTYPE);
	private static DHS_APS instance = null;
	/**
	 * Read once in the constructor; create and count use it, while delete and setNumber read
	 * AppManager's current app id instead.
	 */
	String mAppId;
	/**
	 * 消息队列，用于存放静态监听队列
	 */
	private static Vector<Object[]> onPushInWindows;

	private DHS_APS() {
		super(_PROTOTYPE);
		// The listener vector is static but created here, so it exists only after getInstance has
		// run; removeOnpush and onPush check for null before that.
		onPushInWindows = new Vector<Object[]>();
		//应用id
		mAppId = String.valueOf(ScriptBridge.dispatchNative(1, 0, null, null));
	}
	
	/**
	 * Arguments start at tIndex + 2 and the result goes to tIndex; ids not handled here go to
	 * JsObject.evalNative.
	 */
	@Override
	public void evalNative(int index, JsArray ret, int tIndex, int pCnt) {
		Context ctx = null;
		switch (index) {
		case ID_DELETE_MESSAGE:
		{
			boolean result = false;
			String rid = ret.getString(tIndex + 2);
			try {
				// An app id "a1" gives the table "MESSAGEINFO_a1", the same name ID_GET_NUMBER
				// builds from mAppId.
				String tabName = "MESSAGEINFO_" + AppManager.getInstance().currentApp.appId;
				// Only when at least one row was deleted is the last remaining record sent again;
				// otherwise the result stays false.
				if(MessageManager.delRecordByField(tabName, "id", rid)>0)
				{
					result = true;
					MessageManager.sendMsgByLastRecord(PlatformUtil2.activityContext,tabName);
				}
				ret.set(tIndex, result);
			} catch (Exception e) {
				ret.set(tIndex, false);
			}
		}

		break;
	case ID_CREATE_MESSAGE:
		// With fewer than two arguments it returns false without calling MessageManager; the
		// condition at tIndex + 5 is the fourth argument.
		if(pCnt>=2)
		{
			String message = ret.getString(tIndex + 2);
			String title = ret.getString(tIndex + 3);
			String rid = ret.getString(tIndex + 4);
			String condition=ret.getString(tIndex + 5);
			try{
				ctx = PlatformUtil2.activityContext;
				String appId = mAppId;
				boolean result = MessageManager.msgManager(ctx, appId,"servermsg", message, condition,
						title, rid);
				ret.set(tIndex, result);
			}catch (Exception e) {
				ret.set(tIndex, false);
			}
			
		} else {
			ret.set(tIndex, false);
		}
		break;
	case ID_SET_NUMBER: {		
		Double ne = ret.getNumber(tIndex + 2);
		try {
			ctx = PlatformUtil2.activityContext;
			String appId = AppManager.getInstance().currentApp.appId;
			MessageManager.removeNotification(ctx,ne, appId);
			ret.set(tIndex, true);
		} catch (Exception e) {
			
			ret.set(tIndex, false);
		}
	}
		break;
	case ID_GET_NUMBER:
	{
		String appId = mAppId;
		int count=MessageManager.getMsgNum("MESSAGEINFO"+"_"+appId);
		ret.set(tIndex, (double)count);
		break;
	}
	case ID_GET_NOTIFICATION: {
		String id=MessageManager.msgID;
		ret.set(tIndex, id);
	}
		break;
	case ID_RESET_SERVICE: {
		boolean result=false;
		if(MessageService.service==false)
			result=false;
		else
		{
			try{
				NetManager.startMsgService(null);
				result=true;
			}catch(Exception e)
			{
				result=false;
			}
		}
		ret.set(tIndex, result);
	}
		break;
	case ID_START_SERVICE: {
		boolean result=true;
		//注意，如果在服务中就不去启动服务
		if(NetManager.isStartedService()==false && MessageService.service==true) {
			try{
				NetManager.startMsgService(null);
			}catch(Exception e)
			{
				result=false;
			}
		}
		else
			result=false;
		ret.set(tIndex, result);
	}		
		break;
	case ID_STOP_SERVICE: {		
		boolean result=true;
		//如果本身就没有启动，就直接退出
		if(NetManager.isStartedService() && MessageService.service==true) {
			try{
				NetManager.stopMsgService();
			}catch(Exception e)
			{
				result=false;
			}
		}
		else
			result=false;
		ret.set(tIndex, result);
	}	
		break;
	case ID_SET_APS:
	{
		//调用setAPS，用于更改推送机制而需比对其是否和之前不同，不同再进行操作
		boolean isAPS = ret.getBoolean(tIndex + 2);
		// Only a change from the current MessageService.service flag does work, and the flag is
		// updated only after the start or stop call returns without throwing; when the value
		// already matches, nothing is written to tIndex.
		if (isAPS != MessageService.service) {
			if(isAPS)
			{
				boolean result=true;
				try{
					NetManager.startMsgService(null);
					MessageService.service=isAPS;
				}catch(Exception e)
				{
					result=false;
				}
				ret.set(tIndex, result);
			}
			else {
				boolean result = true;
				try {
					NetManager.stopMsgService();
					MessageService.service = isAPS;
				} catch (Exception e) {
					result = false;
				}
				ret.set(tIndex, result);
			}
			
		}
	}
		break;
	case ID_HAS_APS:
	{
		ret.set(tIndex, MessageService.service);
	}
		break;
	case ID_SET_BOOT:
	{
		boolean isBoot = ret.getBoolean(tIndex + 2);
		boolean result= MessageService.setBoot2Data(isBoot, PlatformUtil2.activityContext);
		
		ret.set(tIndex, result);
	}
		break;
	case ID_GET_BOOT:
	{
		ret.set(tIndex, MessageService.boot);
	}
		break;
	case ID_ADD_PUSHLISTENER:
	{
		try {
			JsFunction callBack = (JsFunction) ret.getObject(tIndex + 2);
			Object window = ScriptBridge.engine.processSrc(
					(byte) 42, null, null, null, null);
			Object[] listener = new Object[] { callBack, window };

			boolean canDo;
			if (onPushInWindows != null) {
				// canDo is true only when the vector was empty before this add, so a message
				// already waiting in PushMessage is delivered at once only to the first listener;
				// later listeners wait for the next push.
				canDo = onPushInWindows.size() > 0 ? false : true;
				onPushInWindows.add(listener);
			} else {
				canDo = true;
			}

			if (canDo) {
				PushMessage msg = PushMessage.getMessage();
				if (msg != null) {
					// Id 21 is the case in AdapterDHS_Tools.executeFunction that calls onPush with
					// msg.
					ScriptBridge.dispatchCall(window, this, 21, msg);
				}
			}
			ret.set(tIndex, true);
		} catch (Exception e) {
			ret.set(tIndex, false);
			e.printStackTrace();
		}
		
	}
		break;
	default:
		super.evalNative(index, ret, tIndex, pCnt);
		break;
	}
		
	}
	
	/**
	 * 获取singlton的实例 <br>
	 * Singlton模式
	 * 
	 * @return DHS_APS类的实例
	 */
	public static DHS_APS getInstance() {
		// Created on first call; later calls return the same object, which also keeps the static
		// listener vector from being recreated.
		if (instance == null) {
			instance = new DHS_APS();
		}
		return instance;
	}
	
	/**
	 * 将推送消息分发给已注册的监听<br>
	 */
	public void onPush(Object msg)
	{
		DHS_PushMessage pushMsg = null;
		// A msg that is not a PushMessage leaves pushMsg null, and the callbacks still run with
		// null as their argument.
		if(msg != null && msg instanceof PushMessage)
		{
			pushMsg = new DHS_PushMessage((PushMessage) msg);
		}
		
		// With no listeners registered, the stored message is not removed.
		if (onPushInWindows != null && onPushInWindows.size() > 0) {
			JsArray m = new JsArray();
			// Walks from the newest listener to the oldest; each call gets the window in slots 0
			// and 1, the callback in slot 2 and the message in slot 3, with 1 matching the single
			// value after the callback.
			for (int i = onPushInWindows.size(); i > 0; --i) {
				if(m.getBoolean(4))
				{
					PushMessage.removeMessage();
					return;
				}
				Object[] obj = onPushInWindows.get(i - 1);
				JsFunction callBack = (JsFunction) obj[0];
				Object window = obj[1];
				m.set(0, window);
				m.set(1, window);
				m.set(2, callBack);
				m.set(3, pushMsg);
				callBack.call(m,1, 1);
			}
			// The message is removed once, after every listener has run.
			PushMessage.removeMessage();
		}
	}
	
	/**
	 * 当窗口要进行dispose时，调用本方法，移除相关内容
	 * 
	 * @param owner
	 *            当要移除的时候相关的窗口
	 */
	public static void removeOnpush(Object owner) {
		if (onPushInWindows == null || onPushInWindows.size() <= 0) {
			return;
		}
		// Iterates backwards so removing an entry does not shift the ones not yet visited; every
		// pair whose window equals owner is dropped, and a null owner removes nothing.
		for (int i = onPushInWindows.size() - 1; i >= 0; --i) {
			Object[] obj = onPushInWindows.get(i);
			if (owner != null && owner.equals(obj[1])) {
				onPushInWindows.remove(i);
			}
		}
	}
	
	public String toString()
	{
		return "[Object APS]";
	}
}
