/*
 * Reports whether the GPS provider is enabled and sends the user to the location settings. It uses
 * the application context when PlatformUtil2 has one and the activity context otherwise; with
 * neither set, isGpsOnline reports false and toggleGpsSetting does nothing.
 */
package com.calvolia.adapter.gps;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.calvolia.adapter.PlatformUtil2;

/**
 * The device's GPS switch as the map and the app controller see it. An app cannot switch GPS by
 * itself, so toggleGpsSetting opens the system's location settings for the user.
 */
public class BaiduGpsManager {
	/** Set while a page has GPS listening started. */
	public static boolean started = false;
	/** Set when GPS was on when the app came up (restored by the controller on return). */
	public static boolean hasGpsFix = false;

	private static Context context() {
		return PlatformUtil2.appContext != null ? PlatformUtil2.appContext : PlatformUtil2.activityContext;
	}

	public static boolean isGpsOnline() {
		Context context = context();
		if (context == null) {
			return false;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS off rather than throwing.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isGpsAllowed() {
		// Allowed and online are the same check here.
		return isGpsOnline();
	}

	public static void toggleGpsSetting() {
		Context context = context();
		if (context != null) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// NEW_TASK lets the settings screen start from the application context, which has no
			// task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
