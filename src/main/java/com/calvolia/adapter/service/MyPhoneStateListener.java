/*
 * Listens for signal-strength changes once registered in its constructor. Each change stores the
 * GSM strength as text in PlatformInfo.value, then calls PlatformInfo.unLock("listener").
 */
package com.calvolia.adapter.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PlatformInfo;

public class MyPhoneStateListener extends PhoneStateListener {
	public MyPhoneStateListener(TelephonyManager tm) {
        tm.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
        PlatformInfo.value = String.valueOf(signalStrength.getGsmSignalStrength());
        PlatformInfo.unLock("listener");
	}
	
    
}
