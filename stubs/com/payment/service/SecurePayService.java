// Stands in for the secure-pay app's payment service (IPayService over the AIDL in
// com/payment/service/aidl, which AlipayMspPayer binds in the package com.alipay.android.app), a
// billing host that can't be had; under Robolectric a test binds it to that intent. It answers
// every order unpaid: the user cancelled (status 6001), reported to the registered callback and
// returned as the result string. Only a test's own call to setAnswer may change that answer.
package com.payment.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.payment.service.aidl.IPayService;
import com.payment.service.aidl.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class SecurePayService extends Service {
	private static String status = "6001";
	private static String memo = "用户中途取消支付操作";

	public static void setAnswer(String resultStatus, String resultMemo) {
		status = resultStatus;
		memo = resultMemo;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IPayService.PayServiceStub() {
			private final List<IRemoteServiceCallback> callbacks = new ArrayList<IRemoteServiceCallback>();

			{
				attachInterface(this, "com.alipay.android.app.IAlixPay");
			}

			public String pay(String orderInfo) throws RemoteException {
				for (IRemoteServiceCallback callback : callbacks) {
					callback.onStateChanged(false, status);
				}
				return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
			}

			public IBinder asBinder() {
				return this;
			}

			public String getStatus() {
				return status;
			}

			public String query(String orderInfo) {
				return status;
			}

			public void registerCallback(IRemoteServiceCallback callback) {
				callbacks.add(callback);
			}

			public void unregisterCallback(IRemoteServiceCallback callback) {
				callbacks.remove(callback);
			}
		};
	}
}
