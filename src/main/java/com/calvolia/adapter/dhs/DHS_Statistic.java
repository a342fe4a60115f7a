/*
 * Bridges script calls to MobclickAgent analytics through one lazily created instance. evalNative
 * dispatches on the numeric ID, reads event arguments from the runtime array starting two slots
 * after the base index, and writes true into the base slot when PlatformInfo.hasUMeng is set,
 * false otherwise. getInstance must run before any event call, because it captures the Activity
 * from MscAppController into the static context that every MobclickAgent call receives.
 */
package com.calvolia.adapter.dhs;

import android.content.Context;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.MscAppController;
import com.umeng.analytics.MobclickAgent;

public class DHS_Statistic extends JsObject {

	public final static int ID_INIT = 480000;//初始化
	public final static int ID_ISVALID = 480001;//是否可用
	/**
	 * 触发自定义事件
	 * 参数 一个字符串参数:String
	 * 参数:1.eventID:
	 * 参数:2.tag: 自定义事件的参数，格式必须为字符串
	 */
	public final static int ID_EVENTTRIGGER = 480002;//触发事件
	/**
	 * 分段统计页面调用
	 * 参数 一个字符串参数:String
	 * 参数:1.eventID:
	 */
	public final static int ID_EVENTBEGIN = 480003;
	public final static int ID_EVENTEND = 480004;
	/**
	 * 参数:duration:自定义事件本身的持续时间数值
	 * 自定义事件包括本身参数的统计
	 */
	public final static int ID_EVENTDURATION = 480005;

	private static DHS_Statistic dhsStatistic = null;
	/**
	 * Captured once, on the first getInstance call, and never refreshed by this class afterwards.
	 */
	private static Context context = null;
	
	private DHS_Statistic() {
		super(JsObject.OBJECT_PROTOTYPE);
	}
	
	public static DHS_Statistic getInstance(){
		if(dhsStatistic==null){
			dhsStatistic = new DHS_Statistic();
			context = MscAppController.getActivity();
		}
		return dhsStatistic;
	}

	@Override
	public void evalNative(int paramInt1, JsArray paramRuntime, int paramInt2, int paramInt3) {
		// Every handled case writes a boolean into slot paramInt2; unhandled IDs, ID_INIT among
		// them, go to the JsObject base handler.
		switch (paramInt1) {
		case ID_ISVALID:
			if(PlatformInfo.hasUMeng){
				paramRuntime.set(paramInt2, true);
			}else{
				paramRuntime.set(paramInt2, false);
			}
			break;
		case ID_EVENTTRIGGER:
			if(PlatformInfo.hasUMeng){
				// Slot paramInt2+2 holds the event ID and +3 the optional tag; a null tag selects
				// the overload without a tag, so a call with only "login" becomes onEvent(context,
				// "login").
				String eventId = paramRuntime.getString(paramInt2+2);
				String tag = paramRuntime.getString(paramInt2+3);
				if(tag==null){
					MobclickAgent.onEvent(context, eventId);
				}else{
					MobclickAgent.onEvent(context, eventId,tag);
				}
				
				paramRuntime.set(paramInt2, true);
			}else{
				paramRuntime.set(paramInt2, false);
			}
			break;
		case ID_EVENTBEGIN:
			if(PlatformInfo.hasUMeng){
				String eventId = paramRuntime.getString(paramInt2+2);
				String tag = paramRuntime.getString(paramInt2+3);
				if(tag==null){
					MobclickAgent.onEventBegin(context, eventId);
				}else{
					MobclickAgent.onEventBegin(context, eventId,tag);
				}
				paramRuntime.set(paramInt2, true);
			}else{
				paramRuntime.set(paramInt2, false);
			}
			break;
		case ID_EVENTEND:
			if(PlatformInfo.hasUMeng){
				String eventId = paramRuntime.getString(paramInt2+2);
				String tag = paramRuntime.getString(paramInt2+3);
				if(tag==null){
					MobclickAgent.onEventEnd(context, eventId);
				}else{
					MobclickAgent.onEventEnd(context, eventId,tag);
				}
				
				paramRuntime.set(paramInt2, true);
			}else{
				paramRuntime.set(paramInt2, false);
			}
			break;
		case ID_EVENTDURATION:
			if(PlatformInfo.hasUMeng){
				String eventId = paramRuntime.getString(paramInt2+2);
				// The duration arrives as a script number and is truncated by the long cast, so
				// 1500.9 is sent as 1500; because of it the tag moves one slot later, to +4.
				double duration = paramRuntime.getNumber(paramInt2+3);
				String tag = paramRuntime.getString(paramInt2+4);
				if(tag==null){
					MobclickAgent.onEventDuration(context, eventId, (long)duration);
				}else{
					MobclickAgent.onEventDuration(context, eventId,tag,(long)duration);
				}
				
				paramRuntime.set(paramInt2, true);
			}else{
				paramRuntime.set(paramInt2, false);
			}
			break;
		default:
			super.evalNative(paramInt1, paramRuntime, paramInt2, paramInt3);
			break;
		}
		
	}

}
