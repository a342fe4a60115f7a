/*
 * Binds the external secure-pay app's service, runs one payment call on a background thread, and
 * hands the response string back through the caller's Handler. pay starts the bind if no service
 * is held, and the worker thread waits on lock until onServiceConnected stores the stub and
 * notifies. The worker then registers remoteCallback, calls pay, unregisters and unbinds. While
 * the call runs, the service can ask for an activity launch through onResult and reports status
 * strings through onStateChanged. reportPayResult later turns the last status into an error number
 * and message for ScriptBridge.
 */
package com.calvolia.adapter.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.calvolia.adapter.Logger2;
import com.payment.service.aidl.IPayService;
import com.payment.service.aidl.IRemoteServiceCallback;
import com.calvolia.bridge.ScriptBridge;

public class AlipayMspPayer {
	
	
	 
	static String logTag = "MobileSecurePayer";
	/** The secure-pay app whose service is bound: Android binds only services named explicitly. */
	static final String PAY_SERVICE_PACKAGE = "com.alipay.android.app";
	/**
	 * Last status string from onStateChanged; reportPayResult parses it as an int, so it is read
	 * only after the service has reported a state.
	 */
	private static String resultCode = null;
	
	Integer lock = 0;
	IPayService payService = null;
	/**
	 * Allows one payment at a time per payer; it is cleared on both the success path and the
	 * failure path of the worker.
	 */
	boolean paying = false;
	Activity activity = null;
	
	/**
	 * These are static, so each pay call overwrites the values that reportPayResult will later
	 * forward.
	 */
	private static Object callbackOwner = null;
	private static Object callbackArg=null;
	
	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity, Object callbackOwner, Object callbackArg) {
		AlipayMspPayer.callbackOwner= callbackOwner;
		AlipayMspPayer.callbackArg = callbackArg;
		// A refused call returns false and sends no message to the Handler.
		if (paying)
			return false;
		paying = true;
		
		this.activity = activity;
		if (payService == null) {
			// The stub arrives asynchronously in onServiceConnected, which is why the worker
			// thread waits instead of using payService here.
			this.activity.getApplicationContext().bindService(new Intent(IPayService.class.getName()).setPackage(PAY_SERVICE_PACKAGE), connection, Context.BIND_AUTO_CREATE);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The null check and the wait share the monitor that onServiceConnected
					// notifies under, so a connection cannot slip in between the check and the
					// wait.
					synchronized(lock) {
						if (payService == null)
							lock.wait();
					}
					payService.registerCallback(remoteCallback);
					String stringResponse = payService.pay(orderInfo);
					Logger2.log(logTag, "After Pay: " + stringResponse);
					paying = false;
					payService.unregisterCallback(remoteCallback);
					AlipayMspPayer.this.activity.getApplicationContext().unbindService(connection);
					// Cleared after unbinding so that the next pay binds again.
					payService = null;
					
					Message msg = new Message();
					msg.what = what;
					msg.obj = stringResponse;
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						AlipayMspPayer.this.activity.getApplicationContext().unbindService(connection);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					payService = null;
					paying = false;
					Message msg = new Message();
					msg.what = what;
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}
			}
		}).start();
		
		return true;
	}
	
	
	private ServiceConnection connection = new ServiceConnection() {
		//当Service与ESC连接成功时候回调该方法   
        public void onServiceConnected(ComponentName name, IBinder service) {
        	synchronized(lock) {
        		payService = IPayService.PayServiceStub.asInterface(service);
        		lock.notify();
        	}
        }
        //当ESC和Service连接断开的时候回调该方法   
        public void onServiceDisconnected(ComponentName name) {
        	payService = null;
        }
    };
    
	private IRemoteServiceCallback remoteCallback = new IRemoteServiceCallback.RemoteServiceCallbackStub() {
		

		@Override
	    public void onResult(String packageName, String className, int state, Bundle payInfo) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (payInfo == null) {
				payInfo = new Bundle();
			}
			try {
				payInfo.putInt("CallingPid", state);
				intent.putExtras(payInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setClassName(packageName, className);
			activity.startActivity(intent);
		}

		@Override
	    public void onStateChanged(boolean running, String state) throws RemoteException {
			resultCode = state;
		}

		@Override
		public boolean isActive() throws RemoteException {
			// Always reports inactive to the remote service.
			return false;
		}
		
	};
	
	/**
	 * Maps the stored status to an error code. For example, "9000" gives error 0 and the success
	 * message, "6001" keeps 6001 as the error, and any unlisted value such as "1234" gives -1.
	 * text is forwarded unchanged as the result string, alongside the static owner and arg.
	 */
	public static void reportPayResult(String text){
		int payResult = Integer.parseInt(resultCode);
		int error; //0 表示支付成功，-1表示支付失败
		String errorMsg;
		switch(payResult){
		case 4000:
			error = 4000;errorMsg = "系统异常";break;
		case 6002:
			error = 6002;errorMsg = "网络连接异常";break;
		case 6000:
			error = 6000;errorMsg = "支付服务正在进行升级操作";break;
		case 6001:
			error = 6001;errorMsg = "用户中途取消支付操作";break;
		case 4001:
			error = 4001;errorMsg = "数据格式不正确";break;
		case 4003:
			error = 4003;errorMsg = "该用户绑定的支付宝账户被冻结或不允许支付";break;
		case 4004:
			error = 4004;errorMsg = "该用户已解除绑定";break;
		case 4005:
			error = 4005;errorMsg = "绑定失败或没有绑定";break;
		case 4006:
			error = 4006;errorMsg = "订单支付失败";break;
		case 9000:
			error = 0;errorMsg = "支付成功";break;
		default:
			error = -1;errorMsg = "支付失败";break;
		}
		//String paySource, int error, String errorMsg, String payResult
		ScriptBridge.dispatchAsync(callbackArg,callbackOwner, 26,new Object[]{"alipay",error,errorMsg,text,null,null,null,null,null,null}, true);
	}

}
