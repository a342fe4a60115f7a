/*
 * Collects payment order fields from script setters into instance strings, then startPay hands
 * them, together with four key arguments, to PlatformUtil2.startWxPay. It passes this object so
 * that the platform side can report back through onResult. Setters must run before startPay,
 * because the fields are read at that moment and any never set are passed as null. A result
 * callback is registered through ID_SET_ONRESULT, and onResult invokes it with the captured window
 * as receiver and the code and message as arguments.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.StringUtil;

/**
 * 
 * 文件描述：微信支付的逻辑
 *
 */
public class DHS_WXPay extends JsObject {

	public final static int ID_INIT_WXPAY = 630000;//初始化WXPay
	public final static int ID_STARTPAY = 630001;
	/**
	 * 参数 一个字符串参数:String
	 * 参数: 1.productName:商品的标题
	 */
	public final static int ID_SET_PRODUCTNAME = 630002;
	/**
	 * 参数 一个字符串参数:String
	 * 参数: 1.partner:合作者ID
	 */
	public final static int ID_SET_PARTNER = 630003;
	public final static int ID_SET_TRADENO = 630004;
	public final static int ID_SET_FEETYPE = 630005;
	public final static int ID_SET_TOTALFEE = 63006;
	public final static int ID_SET_NOTIFYURL = 63007;
	public final static int ID_SET_ACCESSTOKEN = 630008;
	public final static int ID_ONRESULT = 630009;
	public final static int ID_SET_ONRESULT = 630010;
	
	
	/**
	 * Maps script method names to IDs with their argument counts: the setters take one argument
	 * and startPay takes four, while OnResult is registered with -1.
	 */
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
	.addNative("setProductName", ID_SET_PRODUCTNAME, 1)//productName:商品的标题
	.addNative("setPartner", ID_SET_PARTNER, 1)//partner:合作者ID
	.addNative("setTradeNo", ID_SET_TRADENO, 1)//tradeNo:订单号
	.addNative("setFeeType", ID_SET_FEETYPE, 1)//feeType:费用类型
	.addNative("setTotalFee", ID_SET_TOTALFEE, 1)//totalFee:交易金额
	.addNative("setNotifyUrl", ID_SET_NOTIFYURL, 1)//notifyUrl:通知接收url
	.addNative("setAccessToken", ID_SET_ACCESSTOKEN, 1)//accessToken:商家的token
	.addNative("startPay", ID_STARTPAY, 4)
	.addNative("OnResult", ID_ONRESULT, -1);//支付结果返回后
	
	private String mProductName;
	private String mPartner;
	private String mTradeNo;
	private String mFeeType;
	private String mTotalFee;
	private String mNotifyUrl;
	private String mAccessToken;
	
	private Object window = null;
	private JsFunction mOnResult = null;
	
	public DHS_WXPay() {
		super(_PROTOTYPE);
	}
	
	@Override
	public void evalNative(int paramInt1, JsArray paramRuntime, int paramInt2, int paramInt3) {
		
		switch (paramInt1) {
		case ID_SET_PRODUCTNAME:
			// Each setter reads its single argument from slot paramInt2+2 and overwrites any
			// earlier value; none writes a result.
			mProductName = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_PARTNER:
			mPartner = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_TRADENO:
			mTradeNo = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_FEETYPE:
			mFeeType = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_TOTALFEE:
			mTotalFee = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_NOTIFYURL:
			mNotifyUrl = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_ACCESSTOKEN:
			mAccessToken = paramRuntime.getString(paramInt2+2);
			break;
		case ID_SET_ONRESULT:{
			window = ScriptBridge.engine.processSrc((byte)42,	null, null, this, null);
			// The callback comes from the base slot paramInt2, as in DHS_WIFI, and a non-function
			// value fails the cast.
			mOnResult = (JsFunction) paramRuntime.getObject(paramInt2);
			}
			break;
			
		case ID_ONRESULT:
			paramRuntime.set(paramInt2, mOnResult);
			break;

		case ID_STARTPAY:{
			// The four startPay arguments sit at paramInt2+2 through +5; each one that
			// StringUtil.isEmpty rejects is replaced by a fixed default string, and the one
			// variable is reused for every read.
			String sandBoxValue = paramRuntime.getString(paramInt2+2);
			String appId = StringUtil.isEmpty((Object) sandBoxValue) ? "YOUR_WX_APP_ID" : sandBoxValue;
			sandBoxValue = paramRuntime.getString(paramInt2+3);
			String partnerKey = StringUtil.isEmpty((Object) sandBoxValue) ? "YOUR_PARTNER_KEY" : sandBoxValue;
			sandBoxValue = paramRuntime.getString(paramInt2+4);
			String appKey = StringUtil.isEmpty((Object) sandBoxValue) ? "YOUR_APP_KEY" : sandBoxValue;
			sandBoxValue = paramRuntime.getString(paramInt2+5);
			String signType = StringUtil.isEmpty((Object) sandBoxValue) ? "YOUR_APP_SECRET" : sandBoxValue;
			
			// The order of extra is fixed: product name, fee type, notify URL, trade number,
			// partner, total fee; the array is passed by position, so reordering it changes which
			// value goes where.
			String[] extra = new String[]{mProductName, mFeeType, mNotifyUrl, mTradeNo, mPartner, mTotalFee};
			// The access token is passed on its own as the fourth argument, not inside extra.
			PlatformUtil2.startWxPay(this, appId, partnerKey, mAccessToken, appKey, signType, extra);
			}
			break;
		default:
			super.evalNative(paramInt1, paramRuntime, paramInt2, paramInt3);
			break;
		}
	}
	//微信支付结果的回调
	public void onResult(int code, String message) {
		// If no callback is registered, the result is dropped without notice.
		if(mOnResult!=null){
			JsArray r=new JsArray();
			r.set(0, window);
			r.set(1, window);
			r.set(2, mOnResult);
			// code and message take slots 3 and 4, after the function in slot 2; call(r, 1, 2)
			// passes these two as arguments.
			r.set(3, code);
			r.set(4, message);
			mOnResult.call(r, 1, 2);
		}
	}
	
}
