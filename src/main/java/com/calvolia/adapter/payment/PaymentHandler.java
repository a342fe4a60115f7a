/*
 * Routes a payment request read from a window object to the Alipay or UnionPay launcher. dispatch
 * reads the "channel" attribute, hides the loading dialog and picks the path, ignoring case. Each
 * start method first asks DHS_Payment.onStart. Only when that returns true does it post an empty
 * message to a main-looper Handler, so the launcher always runs on the UI thread.
 */
package com.calvolia.adapter.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.DHS_Payment;
import com.calvolia.engine.XmlHelper;
import com.calvolia.widget.UiManager;

public class PaymentHandler {
	
	private static PaymentHandler instance = null;
	
	private PaymentHandler(){
		
	}
	
	private static PaymentHandler getInstance(){
		return instance == null ? new PaymentHandler() : instance;
	}
	
	public static void dispatch(Object window){
		String payChannel = XmlHelper.getAttr(window, "channel");
		UiManager.getInstance().loadingDialog.hide();
		// A missing or unrecognised channel launches nothing, though the loading dialog has
		// already been hidden.
		if(payChannel != null){
			if(payChannel.equalsIgnoreCase("alipay")){
				PaymentHandler.getInstance().payWithAlipay(window);
			}else if(payChannel.equalsIgnoreCase("unionpay")){
				PaymentHandler.getInstance().payWithUnionPay(window);
			}
		}
	}
	
	public void payWithAlipay(Object window){
		String payInfo=XmlHelper.getText(window);
		startAlipay(PlatformUtil2.activityContext, "alipay", payInfo);
	}
	
	public void payWithUnionPay(Object window){
		String payInfo=XmlHelper.getText(window);
		// The argument order differs from startAlipay: the text goes in as payInfo, and the
		// literal "unionpay" is what onStart receives.
		startUnionPay(PlatformUtil2.activityContext, payInfo, "unionpay");
	}
	
	public void startUnionPay(final Context context,final String payInfo,final String  payData){
		final DHS_Payment paymentObj = DHS_Payment.getInstance();
		boolean result=paymentObj.onStart(payData);
		if(result){
			// The anonymous Handler exists only to move this one launch onto the main thread; the
			// message content is ignored.
			new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) {
					UnionPayLauncher payLauncher = new UnionPayLauncher();
					payLauncher.startPayment(context, payInfo, paymentObj, paymentObj.window);
				};
			}.sendMessage(new Message());
		}
	}
	
	public void startAlipay(final Context context,final String payChannel, final String payData){
		final DHS_Payment paymentObj = DHS_Payment.getInstance();
		boolean result=paymentObj.onStart(payChannel);
		if(result){
			new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) {
					AlipayLauncher payLauncher = new AlipayLauncher();
					payLauncher.startPayment(context, payChannel,payData, paymentObj, paymentObj.window);
				};
			}.sendMessage(new Message());
		}
		
	}

}
