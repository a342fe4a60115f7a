/*
 * Exercises what a page's script reads from the device through the engine's msc, Wifi and
 * Accelerometer objects, with each value planted first on a Robolectric shadow. Singletons that
 * keep the context they were first built with (WifiController, DHS_WIFI, APNManager) are reset so
 * they are rebuilt with this test's activity. PlatformInfo.init must run after the shadows are
 * filled, because the script's results are read from what it collected. The package test calls
 * PackageReceiver directly rather than relying on broadcast delivery.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.WifiController;
import com.calvolia.adapter.dhs.DHS_WIFI;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** What a page's script reads of the device and the network, the package watcher, and the Wifi and Accelerometer objects. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void deviceInfoReachesThePage() throws Exception {
		Activity activity = Device.activity();
		// The permissions are granted before PlatformInfo.init, since the device and subscriber
		// ids are expected to be read only with them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46000");
		PlatformInfo.init(activity);
		PlatformInfo.initGsmCdmaCell();
		Device.engine();
		// The expected string joins IMEI, IMSI and carrier id in the order they were set on the
		// shadow. It then checks that the memory info has 3 entries, where the first minus the
		// second equals the third.
		assertEquals("860000000000001,460001234567890,46000,3,true", Device.run(
				"var m = msc.getMemoryInfo();"
				+ "[msc.getIMEI(), msc.getIMSI(), msc.getCarrierID(), m.length, m[0] - m[1] == m[2]].join()"));
	}

	@Test
	public void removedPackageCallsTheScriptBack() throws Exception {
		Activity activity = Device.activity();
		Device.engine();
		// The callback is tied to com.example.notes only.
		Device.run("var removed = 0; msc.uninstall('com.example.notes', function() { removed++; });");
		// Robolectric reads the receiver's filter without its <data android:scheme="package"/>, so the
		// system's broadcast is handed to the manifest's receiver directly.
		new PackageReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
		// The broadcast for com.example.other comes first and must not fire the callback, so
		// removed ending at 1 shows the match is made on the package name.
		new PackageReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		ShadowLooper.idleMainLooper();
		// Script numbers come back as a Java Number holding a double, hence the comparison through
		// doubleValue.
		assertEquals(1.0, ((Number) Device.run("removed")).doubleValue(), 0);
	}

	@Test
	public void wifiListsScannedAndSavedNetworksAndConnects() throws Exception {
		Device.activity();
		// made again with this activity, as at start
		Device.reset(WifiController.class, "instance");
		Device.reset(DHS_WIFI.class, "wifi");
		Device.engine();
		// The controller keeps the context it was first made with.
		Field f = WifiController.class.getDeclaredField("context");
		f.setAccessible(true);
		// The WifiManager is taken from the controller's own context, so the shadow changes below
		// land on the manager the controller reads.
		WifiManager wm = (WifiManager) ((Context) f.get(WifiController.getInstance())).getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		ScanResult home = new ScanResult();
		home.SSID = "home";
		home.BSSID = "00:11:22:33:44:55";
		// These capabilities are expected to be reported as "WPA/WPA2 PSK".
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wm).setScanResults(Collections.singletonList(home));
		WifiConfiguration config = new WifiConfiguration();
		// The saved SSID is quoted the way Android stores it, yet the remembered network must
		// report it as plain "home".
		config.SSID = "\"home\"";
		config.preSharedKey = "\"secret\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int id = wm.addNetwork(config);
		// Robolectric's updateNetwork would replace the saved network by the id-and-priority one the
		// controller sends (a phone merges the two), so that update is refused here.
		shadowOf(wm).setUpdateNetworkPermission(id, false);
		// The scan result is matched to the saved configuration: its networkid equals id and
		// hasPassword is true. Connecting with k[0].networkid must leave that same id as the
		// shadow's last enabled network.
		assertEquals("true,1,home,00:11:22:33:44:55,WPA/WPA2 PSK," + id + ",true,home", Device.run(
				"var s = Wifi.getScanResults(), k = Wifi.getRememberedNetworks();"
				+ "Wifi.connect(k[0].networkid);"
				+ "[Wifi.isEnable(), s.length, s[0].ssid, s[0].bssid, s[0].security, s[0].networkid, s[0].hasPassword, k[0].ssid].join()"));
		assertEquals(id, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}

	@Test
	public void networkStateReachesTheScriptAndTheApnManager() throws Exception {
		Activity activity = Device.activity();
		Device.reset(APNManager.class, "instance");
		// as MscAppController starts it
		PlatformInfo.init(activity);
		// The order mirrors startup: PlatformInfo.init runs before the APN manager sets up its
		// network view.
		APNManager.getInstance(activity).initNetwork();
		Device.engine();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network of LTE subtype is expected to read as "4G", with the APN
		// connected and Wi-Fi not connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G,true,false", Device.run("msc.getMobileNetworkType()") + "," + PlatformUtil2.isApnConnected()
				+ "," + APNManager.getInstance().isWifiConnected());
		// With no active network the type becomes an empty string and the APN reads as
		// disconnected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(",false", Device.run("msc.getMobileNetworkType()") + "," + PlatformUtil2.isApnConnected());
	}

	@Test
	public void accelerometerReadingReachesTheScriptUntilCancelled() throws Exception {
		Activity activity = Device.activity();
		Device.engine();
		// the page the script runs on, which keeps the sensor
		Field f = FrameManager.class.getDeclaredField("currentFrame");
		f.setAccessible(true);
		// The anonymous subclass stands in for the current page. The empty braces are needed to
		// instantiate BaseWindow here.
		f.set(FrameManager.getInstance(), new BaseWindow("test.xml", (byte) -100) {
		});
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the script calls watch, so watch finds an accelerometer and
		// returns true.
		shadowOf(sm).addSensor(sensor);
		Device.run("var got = '', a = new Accelerometer(); a.onChanged = function(s) { got += [s.xAxis, s.yAxis, s.zAxis] + ';'; };"
				+ "var w = a.watch();");
		// The readings 0.5, -9.81 and 1.2 are expected as 0, -9 and 1, which is truncation toward
		// zero rather than rounding, since rounding would give -10 for the second.
		SensorEvent e = SensorEventBuilder.newBuilder(sensor, new float[] { 0.5f, -9.81f, 1.2f }).build();
		shadowOf(sm).sendSensorEventToListeners(e);
		Device.run("a.cancel()");
		// The second event arrives after cancel and must add nothing, leaving one entry in got.
		shadowOf(sm).sendSensorEventToListeners(e);
		assertEquals("true 0,-9,1;", Device.run("w + ' ' + got"));
	}
}
