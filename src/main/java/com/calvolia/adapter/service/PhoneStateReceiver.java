/*
 * Reacts to telephony broadcasts. For outgoing calls it reads the dialled number only; for
 * everything else it checks the current call state. On ringing, it refreshes
 * PhoneStateService.isRunning from the actual service state and passes the incoming number only
 * when that service is alive. On idle, the service's view is removed; other states are ignored.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;

public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电
			String outgoing_number = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {

			case TelephonyManager.CALL_STATE_RINGING:
				// The running flag is requeried on every ring rather than trusted, since the
				// service may have stopped.
				PhoneStateService.isRunning = PlatformUtil2.isServiceRunning(
						context, "com.calvolia.adapter.service.PhoneStateService");
				Logger2.logMsc("PBS PhoneStateReceiver onReceive PhoneStateService.isRunning = "
						+ PhoneStateService.isRunning);
				if (PhoneStateService.isRunning) {
					String incoming_number = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					PhoneStateService.listenPhoneNumber(context,
							incoming_number);
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE: // 空闲
				// Idle is reported after a call ends or is rejected, so any view shown during
				// ringing is torn down here.
				PhoneStateService.removeView(); 
				break;
			}
		}

	}

}
