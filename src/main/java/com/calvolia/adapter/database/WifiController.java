/*
 * Wraps the Android WifiManager for the script layer as a lazily created singleton that holds the
 * activity from MscAppController. startMonitoring registers two receivers and a repeating scan
 * timer. The state receiver keeps wifiState current as script codes, and the scan receiver
 * notifies the script object through ScriptBridge when results arrive, at most once a minute. The
 * query methods read saved configurations and scan results and turn each into a DataBean, pairing
 * configurations with scan results by BSSID, SSID and security kind. The alias methods at the end
 * forward to these under the names the script calls.
 */
package com.calvolia.adapter.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calvolia.adapter.dhs.DHS_WIFI;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.UiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiController {
	private Context context;
	/**
	 * Non-null only between a successful startMonitoring and the next stopMonitoring, which
	 * cancels and clears it.
	 */
	Timer scanTimer;

	private WifiController() {
		context = MscAppController.getActivity();
	}

	private static WifiController instance;

	/**
	 * Synchronized so that two threads cannot create two instances; the context is captured once,
	 * at the first call, and is never refreshed afterwards.
	 */
	public static synchronized WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}
		return instance;
	}
	
	/**
	 * Holds a script code from mapWifiState. It stays 0, which reads as the disabled code, until
	 * the state receiver gets its first broadcast.
	 */
	private int wifiState;

	public int getWifiState() {
		return wifiState;
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without the extra yields -1, which maps to 4 (unknown).
			// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering normally delivers
			// the current state at once.
			wifiState = mapWifiState(intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, -1));
		}
	};

	/**
	 * Guards against registering twice and against unregistering receivers that were never
	 * registered, which Context rejects with an exception.
	 */
	private boolean receiverRegistered;

	public synchronized boolean startMonitoring() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wifiManager.isWifiEnabled();
		// Monitoring starts only while Wi-Fi is on; a false result means nothing was registered.
		if (!enabled) {
			return false;
		}

		// Repeated calls change nothing, because the receivers and the timer already exist.
		if (receiverRegistered) {
			return true;
		}

		context.registerReceiver(stateReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
		context.registerReceiver(scanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		receiverRegistered = true;

		// 启动定时扫描
		scanTimer = new Timer();
		// The first scan runs after 5 s and then every 120000 ms (2 min), on the Timer's own
		// thread. Each run skips the scan if Wi-Fi has been turned off in the meantime.
		scanTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled())
					wifiManager.startScan();

			}
		}, 5000, 1000 * 60 * 2);
		return true;
	}

	public synchronized boolean stopMonitoring() {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wifiManager.isWifiEnabled();
		// Returns false only when Wi-Fi is off and nothing is registered. When Wi-Fi is on but
		// nothing is registered, the call still reports true.
		if (!enabled && !receiverRegistered) {
			return false;
		}

		if (!receiverRegistered) {
			return true;
		}

		// Both receivers are removed together because startMonitoring registers them together
		// under one flag.
		context.unregisterReceiver(stateReceiver);
		context.unregisterReceiver(scanReceiver);

		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		receiverRegistered = false;

		return true;
	}

	public boolean isWifiEnabled2() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public String getSsid() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// An empty string, not null, signals that Wi-Fi is off. When connected, the SSID from
		// WifiInfo usually comes wrapped in double quotes.
		if (!wifiManager.isWifiEnabled()) {
			return "";
		}

		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getSSID();
	}

	public int getNetworkId2() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			// Gives -1 when Wi-Fi is off, and WifiInfo also gives -1 when no network is connected.
			return -1;
		}

		return wifiManager.getConnectionInfo().getNetworkId();
	}

	public void connectNetwork(int networkId) {
		// Negative ids, such as the -1 from getCurrentNetworkId, are ignored.
		if (networkId < 0) {
			return;
		}

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return;
		}

		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		for (int i = configs.size() - 1; i >= 0; i--) {
			WifiConfiguration config = configs.get(i);
			if (config != null) {
				WifiConfiguration newConfig = new WifiConfiguration();
				newConfig.networkId = config.networkId;
				newConfig.priority = 0;
			}
		}

		// A fresh configuration carrying only the id and a priority of 1000000 goes to
		// updateNetwork so the chosen network ranks high; the configuration list is then saved.
		WifiConfiguration config = new WifiConfiguration();
		config.networkId = networkId;
		config.priority = 1000000;
		wifiManager.updateNetwork(config);
		wifiManager.saveConfiguration();

		// The true flag asks the system to disable the other networks while connecting to this
		// one; reconnect then starts the attempt.
		wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();
	}

	public List<DataBean> getSavedNetworks() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Returns null, not an empty list, when Wi-Fi is off, so callers must handle both cases.
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}

		List<WifiConfiguration> networks = wifiManager
				.getConfiguredNetworks();
		List<ScanResult> results = wifiManager.getScanResults();
		List<DataBean> savedNetworks = new ArrayList<DataBean>();
		// Produces one bean per saved configuration, whether or not it is in range; entries that
		// are out of range get no label or value.
		for (int i = 0; i < networks.size(); i++) {
			savedNetworks.add(toSavedNetworkInfo(results, networks.get(i)));
		}
		return savedNetworks;
	}
	
	/**
	 * Time of the last script notification in ms. Starting at 0 lets the first scan broadcast
	 * through.
	 */
	long lastScanTime = 0;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long now = System.currentTimeMillis();
			// Limits notifications to one per 60 s. With broadcasts at t=0 s, 30 s and 70 s, only
			// the first and third reach the script, because 30 - 0 is not over 60 while 70 - 0 is.
			if (now - lastScanTime > 1000 * 60) {
				ScriptBridge.dispatchCall(UiManager.getCurrentFrame().scriptContext,
						DHS_WIFI.getInstance(), 22, null);
				lastScanTime = now;
			}
		}
	};

	// Script-side codes: 0 disabled, 1 enabled, 2 disabling, 3 enabling, 4 unknown
	public int mapWifiState(int state) {
		switch (state) {
		case WifiManager.WIFI_STATE_ENABLED:
			return 1;

		case WifiManager.WIFI_STATE_ENABLING:
			return 3;

		case WifiManager.WIFI_STATE_DISABLED:
			return 0;

		case WifiManager.WIFI_STATE_DISABLING:
			return 2;

		default:
			return 4;
		}
	}

	public List<DataBean> getScannedNetworks() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}

		List<WifiConfiguration> networks = wifiManager
				.getConfiguredNetworks();
		List<ScanResult> results = wifiManager.getScanResults();
		List<DataBean> scannedNetworks = new ArrayList<DataBean>();
		// Produces one bean per scan result. A result that matches no saved configuration gets
		// only its label and value set.
		for (int i = 0; i < results.size(); i++) {
			scannedNetworks.add(toScannedNetworkInfo(results.get(i), networks));
		}
		return scannedNetworks;
	}

	private static boolean hasPassword(WifiConfiguration config) {
		// True when the pre-shared key or any of the four WEP key slots holds text.
		return !TextUtils.isEmpty(config.preSharedKey)
				|| !TextUtils.isEmpty(config.wepKeys[0])
				|| !TextUtils.isEmpty(config.wepKeys[1])
				|| !TextUtils.isEmpty(config.wepKeys[2])
				|| !TextUtils.isEmpty(config.wepKeys[3]);
	}

	private static boolean matchesNetwork(ScanResult result,
			WifiConfiguration config) {
		if ((result == null) || (config == null)) {
			return false;
		}

		// A configuration with no BSSID matches any access point; one with a BSSID must match it
		// exactly.
		if ((config.BSSID != null)
				&& (!config.BSSID.equals(result.BSSID))) {
			return false;
		}

		// Saved SSIDs are normally quoted while scanned ones are not, so both forms are tried: a
		// saved SSID of "Home" with quotes matches a scanned Home.
		if ((!config.SSID.equals(result.SSID))
				&& (!config.SSID.equals(quote(result.SSID)))) {
			return false;
		}

		// Both helpers return the same fixed labels, so a WPA network and a saved open network
		// with the same SSID are kept apart.
		String resultSecurity = getSecurity(result);
		String configSecurity = getSecurityType(config);
		if (resultSecurity != configSecurity) {
			return false;
		}
		return true;
	}

	private static String getSecurity(ScanResult result) {
		// Order matters. A capabilities string such as [WPA2-PSK-CCMP][ESS] yields the PSK label,
		// while one naming both WEP and PSK yields WEP because WEP is tested first.
		if (result.capabilities.contains("WEP")) {
			return "WEP";
		}

		if (result.capabilities.contains("PSK")) {
			return "WPA/WPA2 PSK";
		}

		if (result.capabilities.contains("EAP")) {
			return "EAP";
		}
		return "OPEN";
	}

	private static String getSecurityType(WifiConfiguration config) {
		// Bits 1, 2 and 3 of allowedKeyManagement are tested in that order. With none set, a
		// non-null first WEP key means WEP; otherwise the result is OPEN.
		if (config.allowedKeyManagement.get(1)) {
			return "WPA/WPA2 PSK";
		}

		if ((config.allowedKeyManagement.get(2))
				|| (config.allowedKeyManagement.get(3))) {
			return "EAP";
		}
		return config.wepKeys[0] != null ? "WEP" : "OPEN";
	}

	private static DataBean toSavedNetworkInfo(
			List<ScanResult> results, WifiConfiguration config) {
		// DataBean fields are reused: size holds the priority, path the security label, enabled
		// whether a key is stored, count the network id, label the BSSID and value the SSID.
		DataBean network = new DataBean();
		network.setSize(config.priority);
		network.setPath(getSecurityType(config));
		network.setEnabled(hasPassword(config));
		network.setCount(config.networkId);
		// When several scan results match, the BSSID and SSID of the last one win.
		for (int i = 0; i < results.size(); i++) {
			ScanResult result = results.get(i);
			if (!matchesNetwork(result, config))
				continue;
			network.setLabel(result.BSSID);
			network.setValue(result.SSID);
		}

		return network;
	}

	private static DataBean toScannedNetworkInfo(
			ScanResult result, List<WifiConfiguration> configs) {
		DataBean info = new DataBean();
		info.setLabel(result.BSSID);
		info.setValue(result.SSID);

		// Uses the same field mapping as toSavedNetworkInfo; if several configurations match, the
		// values of the last one remain.
		for (int i = 0; i < configs.size(); i++) {
			WifiConfiguration config = configs.get(i);
			if (!matchesNetwork(result, config))
				continue;

			info.setSize(config.priority);
			info.setPath(getSecurityType(config));
			info.setEnabled(hasPassword(config));
			info.setCount(config.networkId);
		}
		return info;
	}

	private static String quote(String s) {
		// A null argument becomes the word null inside quotes.
		return "\"" + s + "\"";
	}

	// The names the script object "Wifi" (DHS_WIFI) calls.
	public int getState() { return getWifiState(); }
	public boolean isEnabled() { return isWifiEnabled2(); }
	public List<DataBean> getScanResults() { return getScannedNetworks(); }
	public List<DataBean> getRememberedNetworks() { return getSavedNetworks(); }
	public boolean startListenWifiState() { return startMonitoring(); }
	public boolean stopListenWifiState() { return stopMonitoring(); }
	public String getCurrentSsid() { return getSsid(); }
	public int getCurrentNetworkId() { return getNetworkId2(); }
	public void connect(int networkId) { connectNetwork(networkId); }
}
