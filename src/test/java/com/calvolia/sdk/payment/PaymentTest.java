/*
 * Drives payment results through to a script callback. The script first registers
 * Payment.onCompleted, and the test then parses two payment messages and hands each to
 * PaymentHandler.dispatch. A WXPay object started from the script makes a third payment. Every
 * result is pushed into the script array paid. Each step pumps the main looper until paid has
 * grown before the next step starts, so the final joined string lists the results in the order
 * they were started.
 */
package com.calvolia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.calvolia.adapter.payment.PaymentHandler;
import com.calvolia.engine.StringUtil;
import com.calvolia.sdk.support.Loop;
import com.calvolia.sdk.support.Script;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;
import com.payment.service.SecurePayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A payment as the server's payment message starts it (MainReceiver hands it to PaymentHandler):
 * the pay hosts' stand-ins answer unpaid, and the script's Payment.onCompleted hears a payment the
 * user cancelled, on either channel; so does the WeChat payment a script starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void bothChannelsAnswerACancelledPayment() throws Exception {
		Activity activity = Script.activity();
		final Script script = Script.engine();
		// Each result becomes one string, channel, code and text joined by spaces; the waits below
		// count the length of paid.
		script.run("var paid = []; Payment.onCompleted = function(data, code, text, channel) {"
				+ " paid.push(channel + ' ' + code + ' ' + text); };");
		// the secure-pay app's service, bound by its action, is the stand-in here
		Intent bind = new Intent("com.payment.service.aidl.IPayService").setPackage("com.alipay.android.app");
		// An intent with this action and package now resolves to SecurePayService's binder, so a
		// bindService call made for it inside the app connects during the test.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(activity, SecurePayService.class),
				Robolectric.setupService(SecurePayService.class).onBind(bind));
		new UiManager(script).loadingDialog = new MessageBox(1);

		// the server's payment messages, as MainReceiver hands them on
		PaymentHandler.dispatch(StringUtil.parse(("<msc type=\"payment\" channel=\"alipay\">"
				+ "out_trade_no=&quot;1&quot;&amp;total_fee=&quot;0.01&quot;</msc>").getBytes("UTF-8")));
		// After entity decoding, the first message's body reads out_trade_no="1"&total_fee="0.01".
		// The expression '' + paid.length turns the count into a string so it can be compared with
		// "1". The run helper is used because a BooleanSupplier cannot throw the checked exception
		// that script.run declares.
		Loop.until(() -> "1".equals(run(script, "'' + paid.length")), 10000);
		// The second message's body is a bare number rather than key=value pairs.
		PaymentHandler.dispatch(StringUtil.parse("<msc type=\"payment\" channel=\"unionpay\">201312150001</msc>".getBytes("UTF-8")));
		Loop.until(() -> "2".equals(run(script, "'' + paid.length")), 10000);

		// a payment the script starts itself
		script.run("var wx = new WXPay(); wx.OnResult = function(code, text) { paid.push('wxpay ' + code + ' ' + text); };"
				+ "wx.setTotalFee('1'); wx.startPay('', '', '', '');");
		// This result arrives through WXPay's own OnResult callback, not Payment.onCompleted, and
		// the script writes the 'wxpay' prefix itself.
		Loop.until(() -> "3".equals(run(script, "'' + paid.length")), 10000);

		// Each wait finishes before the next payment starts, so the entries join in start order;
		// the third entry carries code -2, while the first two carry 6001.
		assertEquals("alipay 6001 用户中途取消支付操作|unionpay 6001 用户中途取消支付操作|wxpay -2 用户中途取消支付操作",
				run(script, "paid.join('|')"));
	}

	/**
	 * Wraps any exception in an IllegalStateException, so that script calls can sit inside the
	 * lambdas Loop.until takes.
	 */
	private static Object run(Script script, String js) {
		try {
			return script.run(js);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
