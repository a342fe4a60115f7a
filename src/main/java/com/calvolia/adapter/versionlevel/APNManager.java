/*
 * Manages the device's mobile data access points (APNs) through the telephony content provider. It
 * reads the carrier table and the preferred-APN row, inserts new APN rows, switches the preferred
 * APN to one the app names, and later writes the recorded system APN back. On some platforms it
 * also starts a named APN group through ConnectivityManager and binds sockets to that group's
 * interface. One shared instance, built by getInstance(Context) and cleared by dispose, holds
 * parallel arrays filled by loadApnList, while static fields carry the app's APN state between
 * calls. initNetwork records the system APN before anything changes it, and ApnHandler signals
 * connectApnGroup through connectSemaphore when a connection comes up.
 */
package com.calvolia.adapter.versionlevel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.payment.PaymentLabels;
import com.calvolia.callback.Converter;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * Singleton that is also an Android Preference and its own change listener, so choosing an entry
 * in a preference UI writes the chosen id as the preferred APN. The constructor is private, so
 * getInstance(Context) is the only way to build it.
 */
public class APNManager extends Preference implements Preference.OnPreferenceChangeListener{

	/**
	 * Numeric operator code used as a row filter by loadApnList and split by the create methods
	 * into mcc (first three characters) and mnc (the rest). Within this class it is assigned only
	 * in initNetwork's emulator branch.
	 */
	public static String networkOperator = null;
	/**
	 * Preferred-APN row, the default target of getSelectedApnKey, setSelectApnKey and
	 * saveSysApnIntoRecord through apnUri.
	 */
	public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Second preferred-APN table, used with the apn2_id column when initNetwork finds an XT800 on
	 * a gsm data network.
	 */
	public static final Uri preferApn2Uri = Uri.parse("content://telephony/carriers/preferapn2");
	/**
	 * Full APN table; queried and inserted into by the load, create and exists methods.
	 */
	public static final Uri carriersUri = Uri.parse("content://telephony/carriers");

	/**
	 * Carriers _id chosen by setDefaultApnByTitle; resetApnState puts it back to -1.
	 */
	public static int selectedApnId = -1;
	/**
	 * Id of the app's own APN, from recordApnIdForApp; -123 is the same value getApnIdByTitle
	 * returns for no match, so both mean "unknown".
	 */
	public static int appApnId = -123;
	public static String apnName = "";
	public static String apnTitle = "";
	public static String exitApnName = "";
	public static String apnCarrier = "";
	public static String apnExtra = "";
	public static String apnDefault = "";
	/**
	 * Set when the app takes over APN selection; it gates apnChanging and both restore methods.
	 */
	public static boolean apnManaged = false;
	/**
	 * Must be true together with apnManaged before recoverSysApnByRecord or checkOtherApn write
	 * anything.
	 */
	public static boolean apnRestoreEnabled = false;
	/**
	 * showApnExitDialog posts its dialog only when both this and apnExitEnabled are true.
	 */
	public static boolean apnExitPending = false;
	public static boolean apnExitEnabled = true;
	/**
	 * Chooses between the detailed dialog in showApnDialog (name, APN, user, password) and the
	 * short one with only the name.
	 */
	public static boolean apnDetailDialog = true;

	/**
	 * Titles ending with this text are skipped when recoverSysApnByRecord looks for a fallback
	 * APN.
	 */
	public static String dedicatedApnSuffix = LanguageManager.dedicatedApnLabel;
	
	public static APNManager instance = null;

	/**
	 * Column written by setSelectApnKey into apnUri; the two are changed together on the XT800 gsm
	 * path, so they must stay paired.
	 */
	public String apnIdColumn = "apn_id";
	public Uri apnUri = preferApnUri;
	/**
	 * Parallel arrays: index i of each describes the same carriers row. loadApnList reallocates
	 * all seven to the cursor count, while loadSystemDefaultApn replaces only ids, titles, proxies
	 * and ports with one-element arrays.
	 */
	public int[] apnIds = null;
	public String[] apnTitles = null;
	public String[] apnNames = null;
	public String[] apnTypes = null;
	public String[] apnProxies = null;
	public int[] apnPorts = null;
	public int[] apnCurrent = null;
	/**
	 * Proxy and port of the APN last chosen; set by setDefaultApnByTitle, and cleared by
	 * connectApnGroup for an "internet" type.
	 */
	public String apnProxy = null;
	public int apnPort = 0;
	private Context context;
	/**
	 * Set true when a switch starts while the app manages APNs and no wifi is seen; cleared when
	 * the switch throws SecurityException.
	 */
	public boolean apnChanging;
	
	public boolean initialized = false;
	
	private WifiManager wifiManager = null;
	/**
	 * Created as reference counted in initNetwork, so each acquire adds a count; releaseWifiLock
	 * gives back one count and only while the lock is held.
	 */
	private WifiManager.WifiLock wifiLock = null;

	private String wifiLockTag = "LocationManagerService";

	/**
	 * On isOMS platforms the ApnHandler is built here on the main looper and registers its
	 * connectivity receiver at once. If that throws, apnHandler stays null and connectApnGroup
	 * later returns false.
	 */
	private APNManager(Context context){
		super(context);
		
		this.context = context;
		if (PlatformInfo.isOMS()) {
			try {
				apnHandler = new ApnHandler(Looper.getMainLooper(), context);
				connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * System preferred APN id captured by saveSysApnIntoRecord; the restore methods write it back.
	 * It is 0 until a capture succeeds.
	 */
	public static int sysApnId = 0;

	/**
	 * Only cleared, by resetNetwork, within this class.
	 */
	public boolean networkChecked = false;

	/**
	 * A data connection of any kind is up now.
	 */
	public static boolean isNetworkAvailable() {
		// Without an instance there is no context for the service lookup, so this reports no
		// network.
		if (instance == null) {
			return false;
		}
		// Prefers the cached manager and falls back to a fresh system-service lookup when it was
		// never set.
		ConnectivityManager cm = instance.connectivityManager != null ? instance.connectivityManager
				: (ConnectivityManager) instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Forgets the network found so far; the APN list is read again.
	 */
	public void resetNetwork() {
		// Clearing initialized makes initNetwork run its whole body again: a new wifi lock, a new
		// system APN record and a reloaded list.
		networkChecked = false;
		initialized = false;
		initNetwork();
	}

	public static APNManager getInstance() {
		return instance;
	}

	/**
	 * Synchronized on the class so two first callers cannot build two instances; once built, the
	 * context argument of later calls is ignored.
	 */
	public synchronized static APNManager getInstance(Context context){
		if (instance == null) {
			instance = new APNManager(context);
		} 
		return instance;
	}

	/**
	 * Runs once until initialized is cleared. Wifi setup comes first, then the preferred APN is
	 * recorded before the list is loaded, so sysApnId holds the system choice from before the app
	 * changes anything.
	 */
	public void initNetwork(){
		if(!initialized){
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			try {
				// If creating the lock throws, wifiLock stays null; releaseWifiLock checks for
				// null, acquireWifiLock does not.
				wifiLock = wifiManager.createWifiLock(wifiLockTag);
				wifiLock.setReferenceCounted(true);
			} catch (Exception e) {
				Logger2.logExceptionTagged("MSC TAG", e);
			}
			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				// Both secure settings reads only feed the log; a failure is printed and
				// initialization goes on.
				Logger2.log("savedDataNetwork",Settings.Secure.getString(context.getContentResolver(), "http_proxy"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Logger2.log("savedDataNetwork0",Settings.Secure.getString(context.getContentResolver(), "network_preference"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger2.logMsc("PlatformInfo.AndroidModel:"+PlatformInfo.androidModel);

			// The emulator model reads only the preferred row into one-element arrays and sets a
			// fixed operator code, and never calls loadApnList, so apnNames, apnTypes and
			// apnCurrent keep their earlier values.
			if (PlatformInfo.androidModel.equals("sdk")) {
				loadSystemDefaultApn();
				initialized = true;
				networkOperator = "46002";
				saveSysApnIntoRecord();
			} else if(PlatformInfo.androidModel.equals("XT800")){
				// On gsm the second preferred table and column are selected before recording, so
				// the record and every later update use that table; cdma keeps the defaults. Any
				// other value skips recording, leaving sysApnId unchanged, but the list is still
				// loaded.
				if(PlatformInfo.defaultDataNetwork.equals("gsm")){
					Logger2.logMsc("Now is gsm network!");
					if (PlatformInfo.androidModel.equals("XT800")){
						this.apnUri = preferApn2Uri;
						this.apnIdColumn = "apn2_id";
						saveSysApnIntoRecord();
					}
				}else if(PlatformInfo.defaultDataNetwork.equals("cdma")){
					Logger2.logMsc("Now is cdma network!");
					saveSysApnIntoRecord();
				}
				loadApnList();
			} else {
				// All other models record the system APN, load the list, and on isOMS platforms
				// also fill apnGroups.
				saveSysApnIntoRecord();
				loadApnList();
				if (PlatformInfo.isOMS()) {
					loadApnGroups();
				}
			}
			initialized = true;
		}
	}

	/**
	 * Precondition: initNetwork must already have created the lock, since there is no null check
	 * here.
	 */
	private void acquireWifiLock(){
		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if(wifiLock != null && wifiLock.isHeld())
		{
			wifiLock.release();
		}
	}

	/**
	 * Counts wifi as connected only when it is enabled, has a non-zero IP address and reports a
	 * BSSID. Before initNetwork, wifiManager is null and this gives false.
	 */
	public boolean isWifiConnected(){
		boolean wifiConnected = false;

		if (wifiManager == null) {
			return wifiConnected;
		}
		if(wifiManager.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_ENABLED){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String ssid = wifiInfo.getBSSID();
			wifiConnected = ipAddress != 0 && ssid != null;	
		}
		return wifiConnected;
	}

	/**
	 * Reloads the parallel arrays from carriers rows whose numeric column equals networkOperator
	 * read as an integer. For example, "46001" gives the selection "numeric=46001". When parsing
	 * fails, the fallback -1 is passed in, which gives "numeric=-1".
	 */
	protected  void loadApnList()
	{
		try
		{
			String exp = null;

			try
			{
				int subtype = StringUtil.parseInt(networkOperator, -1);
				StringBuffer sb = new StringBuffer();
				sb.append("numeric").append('=').append(subtype);

				exp = sb.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			Logger2.log("where", exp);

			ContentResolver cr=context.getContentResolver();

			Cursor c = cr.query(carriersUri, new String[]
					{
					"_id",
					"name",
					"apn",
					"type",
					"proxy",
					"port",
					"current"
					}, exp, null, null);

			// A null cursor returns before allocation, so the arrays from the previous load stay
			// as they were.
			if ( c == null)
				return;

			// Arrays are replaced before the rows are read; if reading throws partway, later slots
			// keep their defaults (null or 0) and the exception is printed.
			int count= c.getCount();
			apnIds = new int[count];
			apnTitles = new String[count];
			apnNames = new String[count];
			apnTypes = new String[count];
			apnProxies = new String[count];
			apnPorts = new int[count];
			apnCurrent = new int[count];
			int i = 0;

			try
			{
				// Rows are stored in cursor order, and that order decides which duplicate title
				// the lookups by title find first.
				while(c.moveToNext())
				{
					apnIds[i] = c.getInt(0);
					apnTitles[i] = c.getString(1);
					apnNames[i] = c.getString(2);
					apnTypes[i] = c.getString(3);
					apnProxies[i] = c.getString(4);
					apnPorts[i] = c.getInt(5);
					apnCurrent[i] = c.getInt(6);

					Logger2.log("apn TEST", apnIds[i]+" ; "+apnTitles[i]+"; "+apnNames[i]+"; "+apnProxies[i]+"; "+apnPorts[i]);

					i++;
				}
			}
			finally
			{
				c.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first preferred-APN row into one-element id, proxy, port and title arrays. It
	 * returns true only when every step completes; an empty cursor makes moveToFirst fail and the
	 * reads throw, which gives false.
	 */
	private boolean loadSystemDefaultApn()
	{
		boolean hasApnRecord = false;

		try
		{
			ContentResolver res = context.getContentResolver();
			Cursor c = res.query(apnUri, new String[]
					{
							"_id",
							"proxy",
							"port",
							"name",
							"numeric"
					}, null, null, null);
			c.moveToFirst();
			apnProxies = new String[1];
			apnPorts = new int[1];
			apnIds = new int[1];
			apnTitles = new String[1];
			apnIds[0] = c.getInt(0);
			apnProxies[0] = c.getString(1);
			apnPorts[0] = c.getInt(2);
			apnTitles[0] = c.getString(3);
			c.close();
			hasApnRecord = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger2.logExceptionTagged("getSystemDefaultApnKey()",e);
		}
		return hasApnRecord;

	}
	/**
	 * Maps null and the placeholder "Not Set" to an empty string and returns any other value
	 * unchanged, so valueOrEmpty("Not Set") gives "".
	 */
	private static String valueOrEmpty(String value){
		if (value == null || value.equals("Not Set")) {
			return "";
		}
		return value;
	}

	/**
	 * On SDK 14 and above this posts a dialog asking the user to enter the APN by hand and returns
	 * true, which createApn takes as "insert nothing". Below 14 it returns false and createApn
	 * writes the rows itself. The dialog is built inside the callback, when PlatformUtil2 runs it.
	 */
	public boolean showApnDialog(final String pApnName,final String pApn,final String pApnUser,final String pApnPassword){
		//return false为调用的系统，不弹
		if (PlatformInfo.androidSdkVersion < 14) {
			return false;
		}
		Converter converter = new Converter(){

			public Object convert(Object srcObject) {
				AlertDialog alertDialog = new AlertDialog.Builder(MscAppController.getActivity()).create();
				StringBuffer sb = new StringBuffer();
				if (apnDetailDialog) {
					alertDialog.setTitle(LanguageManager.writeDownLabel);
					sb.append("\n");
					sb.append(LanguageManager.apnNameLabel);
					sb.append(":");
					sb.append(pApnName);
					sb.append("\n");
					sb.append(LanguageManager.apnLabel);
					sb.append(":");
					sb.append(pApn);
					// User and password lines are added only when non-empty, so an open APN shows
					// just its name and APN.
					if (!StringUtil.isEmpty(pApnUser)) {
						sb.append("\n");
						sb.append(LanguageManager.apnUserLabel);
						sb.append(":");
						sb.append(pApnUser);
					}
					if (!StringUtil.isEmpty(pApnPassword)) {
						sb.append("\n");
						sb.append(LanguageManager.apnPasswordLabel);
						sb.append(":");
						sb.append(pApnPassword);
					}
				} else {
					alertDialog.setTitle(LanguageManager.pleaseSetApnText);
					sb.append(LanguageManager.apnNameTitle+"：“"+pApnName+"”");
				}
				alertDialog.setMessage(sb.toString());
				alertDialog.setCancelable(false);
				// The settings screen is started as a new task because the stored context is not
				// necessarily an activity; a failure to start it is only printed.
				alertDialog.setButton(LanguageManager.okApn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent i = new Intent("android.settings.APN_SETTINGS");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				alertDialog.show();
				return null;
			}
		};
		PlatformUtil2.postCallback(converter, null);
		return true;
	}
	
	/**
	 * Same SDK 14 gate as showApnDialog. OK opens the system APN settings and the negative button
	 * only closes the dialog.
	 */
	public void showApnSettingsDialog(){
		if (PlatformInfo.androidSdkVersion < 14) {
			return;
		}
		
		Converter converter = new Converter(){

			public Object convert(Object srcObject) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(LanguageManager.callSysApnText);
				alertDialog.setPositiveButton(LanguageManager.okApn, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent("android.settings.APN_SETTINGS");
				        context.startActivity(i);
				        return;
					}
				});
				alertDialog.setNegativeButton(PaymentLabels.cancelPay, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
				return null;
			}
		};
		PlatformUtil2.postCallback(converter, null);
	}
	
	/**
	 * Posts the exit dialog only on SDK 14 and above with both exit flags set, and returns true as
	 * soon as the callback is queued, even if it later finds no activity. OK opens the APN
	 * settings and then finishes the application.
	 */
	public static boolean showApnExitDialog(){
		if (PlatformInfo.androidSdkVersion < 14) {
			return false;
		}
		if (apnExitPending && apnExitEnabled){
			Converter converter = new Converter(){
				public Object convert(Object srcObject) {
					try{
						// The activity is checked when the callback runs, because it may be gone
						// by then.
						if (MscAppController.getActivity() == null) {
							return null;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(MscAppController.getActivity()).create();
			    		alertDialog.setTitle(LanguageManager.pleaseExitText);
			    		StringBuffer sb = new StringBuffer();
			    		sb.append(LanguageManager.pleaseDiyExitText+"\""+exitApnName+"\"");
			    		alertDialog.setMessage(sb.toString());
			    		alertDialog.setButton(LanguageManager.okDialog, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				Intent i = new Intent("android.settings.APN_SETTINGS");
			    				PlatformUtil2.activityContext.startActivity(i);
			    				PlatformInfo.finishApplication();
			    			}
			    		});
			    		alertDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}
			};
			PlatformUtil2.postCallback(converter, null);
			return true;
		}
		return false;
	}

	/**
	 * Returns false whenever the dialog path is taken, so false means either that the user was
	 * asked to set the APN or that creation failed. osType 1 or 2 goes to the group-based insert
	 * and everything else goes to the plain carriers insert.
	 */
	public boolean createApn(String pTitle,String pApnName,String pApnUser,String pApnPassword,String pApnProxy, String pApnPort){
		Logger2.logMsc("APNManager.createAPN networkOperator="+networkOperator);
		//pTitle为应用的apn group
		if (showApnDialog(pTitle, pApnName, pApnUser, pApnPassword)) {
			return false;
		}
		boolean createSuccessful = false; 
		if (PlatformInfo.osType == 1  || PlatformInfo.osType == 2){
			createSuccessful = createApnOms(pTitle, pApnName, pApnUser, pApnPassword,pApnProxy,pApnPort);
		}else{
			try {
				Logger2.logMsc("APNManager.createAPN pTitle="+pTitle+";pApnName="+pApnName);
				createSuccessful = createApnAndroid(pTitle,pApnName,pApnUser,pApnPassword,pApnProxy,pApnPort);				
			} catch (Exception e) {
				e.printStackTrace();
				createSuccessful = false;
			}			
		}
		return createSuccessful;
	}
	
	/**
	 * Returns true at once if the loaded titles already contain pTitle. Otherwise it fills the row
	 * from a preset found by findApnInfo or from the arguments, inserts it, reloads the list and
	 * returns true only if pTitle now appears. Because the reload filters by networkOperator, a
	 * row stored under another numeric does not count.
	 */
	private boolean createApnAndroid(String pTitle,String pApnName,String pApnUser,String pApnPassword,String pApnProxy, String pApnPort){
		if(apnTitles!=null){
			for (int i = 0; i < apnTitles.length; i++) {
				if(apnTitles[i]!=null&&apnTitles[i].equals(pTitle)){
					Logger2.logMsc("APNManager.createApn_Android faild because of apn is existed;pTitle="+pTitle);
					return true;
				}
			}	
		}
		ApnInfo apnInfo = findApnInfo(pApnName);
		Uri newCurrent;
		String apn = pApnName;
		String mcc = "000";
		String mnc = "00";
		String title = valueOrEmpty(pTitle);
		
		if (apnInfo == null) {
			apn = pApnName;

			// An operator code longer than four characters is split after the third one; for
			// example, "46001" gives mcc "460" and mnc "01". Without it, fixed digits are used
			// here, or the preset's numeric further down.
			if (networkOperator != null && networkOperator.length() > 4) {
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			} else {
				mcc = "460";
				mnc = "02";
			}
		} else {
			apn = apnInfo.apnName;

			if (networkOperator != null && networkOperator.length() > 4) {
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			} else {
				mcc = apnInfo.numeric.substring(0, 3);
				mnc = apnInfo.numeric.substring(3);
			}
		}

		ContentValues values = new ContentValues();
		// Uses the title unless it is empty after valueOrEmpty, so a null or "Not Set" title names
		// the row after the APN string.
		values.put("name",title.length() < 1 ? apn : title);
		// This model keeps the APN string in another column, so the normal apn column is left
		// unset for it.
		if(PlatformInfo.androidModel.equals("SCH-i909")){
			values.put("ppp_digit", apn);
		}else{
			values.put("apn", apn);
		}
		values.put("proxy", valueOrEmpty(apnInfo == null ? pApnProxy : apnInfo.proxy));
		values.put("port", valueOrEmpty(apnInfo == null ? pApnPort : apnInfo.port));
		// Without a preset, the MMS proxy and port become "". With a preset they are stored as
		// they are, which is null for presets that define none, such as cmnet.
		values.put("mmsproxy", apnInfo == null ? valueOrEmpty("Not Set") : apnInfo.mmsProxy);
		values.put("mmsport", apnInfo == null ? valueOrEmpty("Not Set") : apnInfo.mmsPort);
		values.put("mmsc", valueOrEmpty(apnInfo == null ? "Not Set" : apnInfo.mmsc));
		values.put("user", valueOrEmpty(apnInfo == null ? pApnUser : apnInfo.user));
		values.put("password", valueOrEmpty(apnInfo == null ? pApnPassword : apnInfo.password));

		values.put("type", valueOrEmpty(apnInfo == null ? "default" : apnInfo.type));
		values.put("mcc", mcc);
		values.put("mnc", mnc);
		// numeric is the plain concatenation, for example mcc "460" and mnc "01" give "46001",
		// which is the same form loadApnList filters on.
		values.put("numeric", mcc + mnc);
		values.put("current", 1);
		
		ContentResolver wc= context.getContentResolver();
		newCurrent = wc.insert(carriersUri, values);
		if (newCurrent != null) {
			Logger2.logMsc("APNManager.createApn_Android successful;numeric="+mcc + mnc);
			// The reload is what makes the new row visible to the title check. The check compares
			// with the raw pTitle, not the valueOrEmpty form.
			loadApnList();
			if(apnTitles!=null){
				for (int i = 0; i < apnTitles.length; i++) {
					if(apnTitles[i]!=null&&apnTitles[i].equals(pTitle)){
						return true;
					}
				}	
			}
			return false;
		}
		return false;
	}

	/**
	 * Unlike the Android path, a preset's numeric wins over networkOperator here, and the fallback
	 * mnc is "00". The result is always false whatever the inserts did.
	 */
	private boolean createApnOms(String pTitle,String pApnName,String pApnUser,String pApnPassword,String pApnProxy, String pApnPort){
		ApnInfo apnInfo = findApnInfo(pApnName);
		String apn;
		String mcc;
		String mnc;
		String title = valueOrEmpty(pTitle);

		if (apnInfo == null) {
			apn = pApnName;
			if (networkOperator != null && networkOperator.length() > 4) {
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			} else {
				mcc = "460";
				mnc = "00";
			}
		} else {
			apn = apnInfo.apnName;
			mcc = apnInfo.numeric.substring(0, 3);
			mnc = apnInfo.numeric.substring(3);
		}

		// pTitle is passed on as the group name and the cleaned title as the row name.
		insertApnEntries(pTitle, pApnUser, pApnPassword, pApnProxy, pApnPort, apnInfo, title, apn, mcc, mnc);

		return false;
	}

	/**
	 * On SDK 14 and above this returns -1 and changes nothing. It returns -1 for default titles,
	 * for every isOMS call and for unknown titles; 0 for a match that is already current or whose
	 * update threw SecurityException; otherwise the row count from setSelectApnKey.
	 */
	public  int setDefaultApnByTitle(String pTitle){
		if (PlatformInfo.androidSdkVersion >= 14) {
			return -1;
		}
		Logger2.log("NET", "setDefaultApnByTitle="+pTitle);
		if(PlatformInfo.isOMS()){
			// A null, empty or "default" (any case) title means keep the system choice: on isOMS
			// platforms only the group name and the proxy, port and type of the current preferred
			// row are refreshed, and nothing is written.
			if ((pTitle == null) || (pTitle.equalsIgnoreCase("default")) || (pTitle.equals(""))) {
				 try
				    {
					apnGroupName = "internet";
					// If no preferred row exists the key is null and the selection becomes
					// "_id=null", which matches no row, so proxy and port stay cleared.
					String apnId = getSelectedApnKey();

					StringBuffer sb = new StringBuffer();
					sb.append("_id").append('=').append(apnId);

					String exp = sb.toString();
					ContentResolver wc= context.getContentResolver();

					Cursor c = wc.query(carriersUri, new String[]{
							"_id",
							"name",
							"apn",
							"type",
							"proxy",
							"port",
							"current"
					}, exp, null, null);

					// Cleared before the query so that a missing row leaves no stale proxy behind.
					apnProxy = null;
					apnPort = 0;
					if (c == null)
						return -1;
					if (c.getCount() > 0)
					{
						c.moveToFirst();
						selectedApnId = c.getInt(0);
						apnProxy = c.getString(4);
						apnPort = c.getInt(5);
						this.apnType = c.getString(3);
					}
					c.close();
				}catch(Exception e){
					Logger2.logMsc("setDefaultApnByTitle");
					e.printStackTrace();
				}
			}else{
				// Each table is read only if it was never loaded; the group name set next is what
				// connectDefaultGroup later starts.
				if (apnTitles == null){
					loadApnList();
				}
				if (apnNames == null){
					loadApnGroups();
				}
				apnGroupName = pTitle;
				// "wap" gets a fixed proxy and port, and "internet" clears them; any other group
				// name leaves the previous values in place.
				if ("wap".equals(apnGroupName)) {
					apnProxy = "10.0.0.172";
					apnPort = 80; 
				}else if("internet".equals(apnGroupName)){
					apnProxy = null;
					apnPort = 0;
				}
			}
			return -1;
		}		
		// 处理在设置中点击选择“默认APN”
		if ((pTitle == null) || (pTitle.equalsIgnoreCase("default")) || (pTitle.equals(""))){
			// Without isOMS, a default title only reads the preferred row back into selectedApnId,
			// proxy, port and type; the preferred APN is not changed.
			try{
				String apnId = getSelectedApnKey();
				StringBuffer sb = new StringBuffer();
				sb.append("_id").append('=').append(apnId);
				String exp = sb.toString();
				ContentResolver wc= context.getContentResolver();
				Cursor c = wc.query(carriersUri, new String[]
				{
						"_id",
						"name",
						"apn",
						"type",
						"proxy",
						"port",
						"current",
						"numeric"
				}, exp, null, null);
				if (c == null)
					return -1;
				if (c.getCount() > 0)
				{
					c.moveToFirst();
					selectedApnId = c.getInt(0);
					apnProxy = c.getString(4);
					apnPort = c.getInt(5);
					this.apnType = c.getString(3);
				}
				c.close();
			}catch(Exception e){
				Logger2.logMsc("setDefaultApnByTitle");
				e.printStackTrace();
			}
			return -1;
		}
		if (apnTitles == null){
			loadApnList();
		}
		// The current key is read before matching, so a title that is already preferred is not
		// written again.
		String oldApnId = getSelectedApnKey();
		Logger2.log("NET", "current apn id"+oldApnId);
		if (apnTitles != null){
			// The first loaded row with this title wins when titles repeat.
			for (int i = 0; i < apnTitles.length; i++){
				if (apnTitles[i] != null && apnTitles[i].equals(pTitle)){
					apnProxy = apnProxies[i];
					apnPort = apnPorts[i];
					selectedApnId = apnIds[i];
					apnName = apnNames[i];
					apnTitle = apnTitles[i];
					// 判断如果设置APN跟当前的一样，则略过
					if(oldApnId==null||selectedApnId!=Integer.parseInt(oldApnId)){
						try{
						// A switch is marked in progress only when the app manages APNs and
						// neither wifi check reports wifi, since only then does traffic depend on
						// the new APN.
						if(apnManaged && !isWifiConnected() && PlatformUtil2.getNetworkType2()!=PlatformUtil2.wifiNetworkType ){
							apnChanging = true;
							Logger2.log("NET", "APN is changing");
						}
						return setSelectApnKey(String.valueOf(selectedApnId));
						}catch (SecurityException e) {
							e.printStackTrace();
							apnChanging = false;
							Logger2.log("NET", "APN change fail");
							if (PlatformInfo.androidSdkVersion < 14) {
								return 0;
							}
							Converter converter = new Converter(){
								public Object convert(Object srcObject) {
									AlertDialog alertDialog = new AlertDialog.Builder(MscAppController.getActivity()).create();
									alertDialog.setTitle(LanguageManager.pleaseSetApnText);
									StringBuffer sb = new StringBuffer();
									sb.append(LanguageManager.apnNameTitle+":"+pTitle);
									alertDialog.setMessage(sb.toString());
									alertDialog.setButton(LanguageManager.okApn, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent i = new Intent("android.settings.APN_SETTINGS");
											context.startActivity(i);
										}
									});
									alertDialog.show();
									return null;
								}
							};
							PlatformUtil2.postCallback(converter, null);
						}
					}
					return 0;
				}	
			}
		}
		return -1;
	}

	/**
	 * Returns column 0 of the first preferred-APN row, sorted by name, as a string; the callers
	 * use it as an _id. It gives null for a null or empty cursor and on any exception.
	 */
	public String getSelectedApnKey()
	{
		String apnId = null;
		try {						
			Cursor cursor = context.getContentResolver().query(apnUri, null, null, null, "name ASC");
			if (cursor != null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					apnId = cursor.getString(0);
					Logger2.log("NET", "getSelectedApnKey "+apnId);
				}else{
					apnId = null;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apnId;
	}
	
	/**
	 * Converts the preferred key to an int, or -1 when there is none; a non-numeric key makes
	 * parseInt throw.
	 */
	public int getSelectedApnId()
	{
		String apnId = getSelectedApnKey();
		if (apnId != null) {
			return Integer.parseInt(apnId);
		}
		return -1;
	}

    /**
     * osType 1 or 2 query the group table afresh; otherwise the titles from the last loadApnList
     * come back, which are null before any load.
     */
    public String[] getApnGroupNames()
    {
    	if (PlatformInfo.osType == 1 || PlatformInfo.osType == 2){
    		return loadApnGroups();
    	}
    	return getInstance().apnTitles;
    }
	
	/**
	 * Writes the key into apnIdColumn of apnUri with no selection, which changes the preferred
	 * APN. It returns the provider's update count, or -1 if the update throws.
	 */
	private int setSelectApnKey(String key){
		int rtn = -1;
		try{
			ContentResolver res = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(apnIdColumn, key);
			rtn = res.update(apnUri, values, null, null);
			Logger2.log("NET", "setSelectApnKey "+key+"--"+rtn);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Preset values for one APN; a field the chosen preset does not set stays null.
	 */
	protected static class ApnInfo
	{
		String apnName;
		String user;
		String password;
		String proxy;
		String port;
		String mmsProxy;
		String mmsPort;
		String mmsc;
		String type;
		String numeric;
	}

	/**
	 * Matches the lower-cased name against fixed presets and returns a filled ApnInfo, or null for
	 * null and for unknown names, so callers fall back to their own arguments. For example,
	 * "CMNET" becomes "cmnet", which sets only apnName, type and numeric; its null proxy is later
	 * stored as "".
	 */
	private ApnInfo findApnInfo(String title)
	{
		ApnInfo apnInfo = null;
		if (title == null) {
			return apnInfo;
		}
		String name = title.toLowerCase();
		apnInfo = new ApnInfo();

		if ("cmwap".equals(name)) {
			apnInfo.apnName = "cmwap";
			apnInfo.proxy = "10.0.0.172";
			apnInfo.port = "80";
			apnInfo.mmsProxy = "10.0.0.172";
			apnInfo.mmsPort = "80";
			apnInfo.mmsc = "http://mmsc.monternet.com";
			apnInfo.type = "default,mms";
			apnInfo.numeric = "46002";
		} else if ("cmnet".equals(name)) {
			apnInfo.apnName = "cmnet";
			apnInfo.type = "default";
			apnInfo.numeric = "46002";
		} else if ("uninet".equals(name)) {
			apnInfo.apnName = "uninet";
			apnInfo.type = "default";
			apnInfo.numeric = "46001";
		} else if ("3gnet".equals(name)) {
			apnInfo.apnName = "3gnet";
			apnInfo.type = "default";
			apnInfo.numeric = "46001";
		} else if ("3gwap".equals(name)) {
			apnInfo.apnName = "3gwap";
			apnInfo.proxy = "10.0.0.172";
			apnInfo.port = "80";
			apnInfo.mmsProxy = "10.0.0.172";
			apnInfo.mmsPort = "80";
			apnInfo.mmsc = "http://mmsc.myuni.com.cn";
			apnInfo.type = "default,mms";
			apnInfo.numeric = "46001";
		} else if ("uniwap".equals(name)) {
			apnInfo.apnName = "uniwap";
			apnInfo.proxy = "10.0.0.172";
			apnInfo.port = "80";
			apnInfo.mmsProxy = "10.0.0.172";
			apnInfo.mmsPort = "80";
			apnInfo.mmsc = "http://mmsc.myuni.com.cn";
			apnInfo.type = "default,mms";
			apnInfo.numeric = "46001";
		} else if ("ctwap".equals(name)) {
			apnInfo.apnName = "#777";
			apnInfo.user = "ctwap@mycdma.cn";
			apnInfo.password = "vnet.mobi";
			apnInfo.proxy = "10.0.0.200";
			apnInfo.port = "80";
			apnInfo.mmsProxy = "10.0.0.200";
			apnInfo.mmsPort = "80";
			apnInfo.mmsc = "http://mmsc.vnet.mobi";
			apnInfo.type = "default,mms";
			apnInfo.numeric = "46003";
		} else if ("ctnet".equals(name)) {
			apnInfo.apnName = "#777";
			apnInfo.user = "ctnet@mycdma.cn";
			apnInfo.password = "vnet.mobi";
			apnInfo.type = "default,dun";
			apnInfo.numeric = "46003";
		} else if ("掌中宽带".equals(name)) {
			apnInfo.apnName = "#777";
			apnInfo.user = "ctnet@mycdma.cn";
			apnInfo.password = "vnet.mobi";
			apnInfo.type = "default,dun";
			apnInfo.numeric = "46003";
		} else {
			apnInfo = null;
		}
		return apnInfo;

	}
	
	/**
	 * Stops the handler's listener, which unregisters the receiver, clears initialized, gives back
	 * one wifi-lock count and drops the shared instance, so the next getInstance(Context) builds a
	 * new one. Static APN state such as sysApnId is kept.
	 */
	public void dispose(){
		Logger2.log("MSC TAG", "apnmanager dispose!!!!!!");
		if(apnHandler!=null){
			apnHandler.stop();
		}
		initialized = false;
		releaseWifiLock();
		this.instance = null;
	}

	/**
	 * A String value is taken as an APN id and written as preferred. The method returns true even
	 * if the write fails, so the preference always keeps the new value.
	 */
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		try{
			if(arg1 instanceof String){
				String apnId = (String)arg1;
				setSelectApnKey(apnId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Records sysApnId only when the preferred query returns exactly one row; otherwise the
	 * previous value stays. It must run before the app switches APNs, which is the order
	 * initNetwork uses.
	 */
	public void saveSysApnIntoRecord(){
		try {						
			ContentResolver res = context.getContentResolver();
			Cursor cursor = res.query(apnUri, new String[]{
					"_id",
					"name",
			}, null, null, null);
			if (cursor != null){
				if(cursor.getCount()==1){
					while(cursor.moveToNext()){
						sysApnId = cursor.getInt(0);
						String title = cursor.getString(1);
						Logger2.log("NET", "saveSysApnIntoRecord id "+sysApnId+" title "+title);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logMsc("saveSysApnIntoRecord"+e);
		}
	}
	
	/**
	 * When the app manages APNs, writes the recorded system APN back for a null group name or for
	 * any named group other than "default" or ""; those two names mean the app never switched.
	 */
	public void restoreSysApnIfNeeded(String pGroupName){
		try {	
			//判断有没有被改，没有修改，不恢复
			if(apnManaged){
				if(pGroupName == null){
					setSelectApnKey(String.valueOf(sysApnId));
				}else if(!pGroupName.equalsIgnoreCase("default")&&!pGroupName.equals("")){
					setSelectApnKey(String.valueOf(sysApnId));
				}
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * With both flags set: if the preferred APN differs from the record, the record is restored.
	 * If they match, the first loaded APN whose title neither matches the theme name nor ends with
	 * the dedicated suffix is chosen. The loop is bounded by apnNames but indexes apnTitles and
	 * apnIds, so it relies on loadApnList having sized all of them alike.
	 */
	public void recoverSysApnByRecord(){
		try {	
			if(apnManaged&&apnRestoreEnabled){
				int currentApnId = getSelectedApnId();
				//判断有没有被改，没有修改，不恢复
				if (sysApnId != currentApnId){
					setSelectApnKey(String.valueOf(sysApnId));
				}else{
					//提取系统中抛出的专用Apn，排除主题中含有的专用Apn菜单
					if(apnNames != null){
						for(int i=0;i<apnNames.length;i++){
							if(!StringUtil.matches(apnTitles[i], AppSettings.themeName)&&!apnTitles[i].endsWith(dedicatedApnSuffix)){
								setSelectApnKey(String.valueOf(apnIds[i]));
								Logger2.log("NET", "recoverSysApnByRecordSpecial id "+apnIds[i]+" title "+apnTitles[i]);
								return;
							}
						}
					}
				}
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * If the recorded system APN is the app's own APN, restoring it would change nothing, so
	 * recoverSysApnByRecord goes on to pick another entry.
	 */
	public  void checkOtherApn(){
		if(apnManaged&&apnRestoreEnabled){
			Logger2.log("NET", "needChangeOtherApn id "+sysApnId+" apnIdForApp "+appApnId);
			if (sysApnId == appApnId){
				recoverSysApnByRecord();
			}
		}
	}
	
	/**
	 * Remembers whether disableWifiIfConnected turned wifi off, so restoreWifi re-enables only
	 * what this instance disabled.
	 */
	boolean wifiWasEnabled = false;
	
	public void disableWifiIfConnected(){
		wifiWasEnabled = isWifiConnected();
    	if(wifiWasEnabled){
    		wifiManager.setWifiEnabled(false);
    	}
	}
	
	public void restoreWifi(){
		if(wifiWasEnabled){
    		wifiManager.setWifiEnabled(true);
    	}
	}
	
	/**
	 * Each open adds a count to the reference-counted wifi lock and each close gives back one, so
	 * after several opens the lock stays held until as many closes have run.
	 */
	public void setNetworkState(boolean isOpen){
		if (isOpen) {
			HttpHelper.networkState = 1;
			acquireWifiLock();
		} else {
			HttpHelper.networkState = -1;
			releaseWifiLock();
		}		
	}
	
	/**
	 * @param timeout 等待连接的时间(毫秒为单位)
	 * @return true 连接成功，false 连接超时
	 */
	public boolean waitForNetwork(long timeout){
		boolean success = true;
		try {
			if (timeout > 0) {
				success = connectSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} else {
				connectSemaphore.acquire();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}	
	
	/**
	 * Connects the current apn group.
	 * @param apnId
	 * @param timeout
	 * @return true if a network interface was found
	 */
	private boolean connectDefaultGroup(int apnId, long timeout){
		boolean connected = false;

		Logger2.logMsc("connect apngroupName:" + apnGroupName);
		connected = connectApnGroup(apnGroupName, timeout);

		return connected;	
	}
	
	/**
	 * Called only by ApnHandler when a connection reaches CONNECTED; each call wakes one waiter.
	 */
	private void releaseConnectSemaphore(){
		connectSemaphore.release();
	}
	
	/**
	 * 设置输入输出流的绑定到apn接口上，应在进行网络操作前调用
	 * @return 设置成功返回true
	 */
	public static boolean connectApnInterface() throws ConnectionPoolTimeoutException, 
		ConnectException, IllegalArgumentException, ConnectionClosedException, IOException{
		// Only osType 1 or 2 bind sockets here, with a 10000 ms wait; every other platform returns
		// true without doing anything.
		boolean connected = true;
		if (PlatformInfo.osType == 1 || PlatformInfo.osType == 2){
			connected = getInstance().connectDefaultGroup(selectedApnId, 10000);
            if ( !connected )
            {
            	Logger2.log("MSC LOG", "Set network interface failed for: " + getInstance().apnType);
            }
		}
		return connected;
	}
	
	/**
	 * Returns the type column of every group row named exactly sName, in cursor order;
	 * connectApnGroup tries each type as a network feature. A failed query or no rows gives an
	 * empty array.
	 */
	private String[] loadApnGroup(String sName) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(apnGroupUri,
					new String[] { "_id", "name", "type", "visible" },
					"name=?", new String[] { sName }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector vector = new Vector();
		try {
			while (c != null && c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("name"));
				String type = c.getString(c.getColumnIndex("type"));
				if (name.equals(sName)) {
					vector.addElement(type);
				}
				Logger2.logMsc("loadApnGroup id:" + id + ";name:" + name
						+ ";type:" + type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (c != null) {
				c.close();
			}
		}

		String[] apnType = new String[vector.size()];
		vector.copyInto(apnType);
		return apnType;
	}
	
	/**
	 * get apngroup type with the name
	 * @param sName the apngroup name
	 * @param mcc the mobile country code
	 * @param mnc the mobile network code
	 * @return the type of the matching apngroup, or null
	 */
	private String getTypeByApnGroupName(String sName,String mcc,String mnc){
		String type = null;
		Cursor c = null;
		if(PlatformInfo.osType != 2){
			try {
				c = context.getContentResolver().query(
						apnGroupUri,
						new String[] { "_id", "name", "numeric", "type",
								"mnc", "mcc", "editable", "visible" },
						"visible=1 and name=?", new String[] { sName }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				while (c != null && c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					String name = c.getString(c.getColumnIndex("name"));
					String rowType = c.getString(c.getColumnIndex("type"));
					String editable = c.getString(c.getColumnIndex("editable"));
					String numeric = c.getString(c.getColumnIndex("numeric"));
					String s_mnc = c.getString(c.getColumnIndex("mnc"));
					String s_mcc = c.getString(c.getColumnIndex("mcc"));
					Logger2.logMsc("getTypeByApnGroupName id:" + id
							+ ";name:" + name + ";type:" + rowType+";numeric:"+
							numeric+";mnc:"+s_mnc+";mcc:"+s_mcc+";editable:"+editable);
					if (name != null && name.equals(sName)
							&& s_mnc != null && s_mnc.equals(mnc)
							&& s_mcc != null
							&& s_mcc.equals(mcc)) {
						type = rowType;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}else{
			try {
				c = context.getContentResolver().query(
						apnGroupUri,
						new String[] { "_id", "name", "type", "visible" },
						"visible=1 and name=?", new String[] { sName }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				while (c != null && c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					String name = c.getString(c.getColumnIndex("name"));
					String rowType = c.getString(c.getColumnIndex("type"));
					Logger2.logMsc("getTypeByApnGroupName id:" + id
							+ ";name:" + name + ";type:" + rowType);
					if (name != null && name.equals(sName)) {
						type = rowType;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return type;
		
	}
	
	/**
	 * True when any carriers row has the same apn, mcc and mnc; any failure, including a null
	 * cursor, gives false.
	 */
	private boolean apnExists(String apnName,String mcc,String mnc){
		boolean apnExsit = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver()
					.query(carriersUri, new String[] {
							"_id", "name", "apn",
							"type", "proxy", "port",
							"current", "visible" }, "apn=? and mcc=? and mnc=?",
							new String[] { apnName, mcc, mnc }, null);
			if (cursor.getCount() > 0) {
				apnExsit = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}			
		}
		return apnExsit;
	}
	
	/**
	 * Acts only when mnc is "00", "02" or "07", and then makes sure a group and an APN row exist
	 * for all three of those mnc values under the same mcc, whichever of them was passed in. For
	 * example, mcc "460" with mnc "02" yields checks for 46000, 46002 and 46007. Other mnc values
	 * insert nothing, but the list is reloaded in every case.
	 */
	private void insertApnEntries(String apnGroupName,String apnUser, String apnPassword,
			String apnProxy,String apnPort,ApnInfo apnInfo,String title,String apn, String mcc,
			String mnc) {
		if (mnc != null && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))) {
			String tempMnc = mnc;
			for (int i = 0; i < 3; i++) {
				if (i==0) {
					tempMnc = "00";
				}else if(i==1){
					tempMnc = "02";
				}else if(i==2){
					tempMnc = "07";
				}
				String apnGroupType = "internet";
				// Because && binds tighter than ||, this reads as (that proxy and port 80) or an
				// APN named cmwap in any case; it tests the caller's proxy, not the preset's.
				if ((apnProxy != null&&apnProxy.equals("10.0.0.172"))&&apnPort != null&&apnPort.equals("80") || "cmwap".equalsIgnoreCase(apn)) {
					apnGroupType = "wap";	
				}else{
					apnGroupType = "internet";
				}
				// The stored group type replaces the guessed one, so an existing group's type
				// wins; it is null if the group could be neither found nor created.
				apnGroupType = ensureApnGroup(apnGroupName, mcc, tempMnc, apnGroupType);
				// Skipping rows that already exist lets repeated calls leave a single row per mnc.
				if(!apnExists(apn, mcc, tempMnc)){
					ContentValues values = new ContentValues();
					values.put("apn", apn);
					values.put("proxy", valueOrEmpty(apnInfo == null ? apnProxy : apnInfo.proxy));
					values.put("port", valueOrEmpty(apnInfo == null ? apnPort : apnInfo.port));
					// The MMS placeholders are stored without valueOrEmpty, unlike the proxy, port
					// and mmsc values around them.
					values.put("mmsproxy", apnInfo == null ? "Not Set" : apnInfo.mmsProxy);
					values.put("mmsport", apnInfo == null ? "Not Set" : apnInfo.mmsPort);
					values.put("mmsc", valueOrEmpty(apnInfo == null ? "Not Set" : apnInfo.mmsc));
					values.put("user", valueOrEmpty(apnInfo == null ? apnUser : apnInfo.user));
					values.put("server", valueOrEmpty("Not Set"));
					values.put("type", apnGroupType);
					values.put("current", "1");
					values.put("sort", "1");
					values.put("password", valueOrEmpty(apnInfo == null ? apnPassword : apnInfo.password));
					if ((apnProxy != null&&apnProxy.equals("10.0.0.172"))&&apnPort != null&&apnPort.equals("80") || "cmwap".equalsIgnoreCase(apn)) {
						// An empty title names the row after the wap or internet form chosen by
						// the same test as above.
						values.put("name", title == null || title.equals("") ? "cmwap" : title);
					}else{
						values.put("name", title == null || title.equals("") ? "cmnet" : title);
					}
					values.put("mcc", mcc);
					values.put("mnc", tempMnc);
					values.put("numeric", mcc + tempMnc);
					values.put("visible", Integer.valueOf(1));
					values.put("preloaded", Integer.valueOf(0));
					try {
						context.getContentResolver().insert(carriersUri, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		loadApnList();
	}
	
	/**
	 * Looks the group up, inserts it when missing (with mcc and mnc only for osType 1), then looks
	 * it up again so the returned type is the one the provider stored; a failed insert is printed
	 * and yields null.
	 */
	private String ensureApnGroup(String apnGroupName,String mcc,String mnc,String apnGroupType) {
		
		String type = getTypeByApnGroupName(apnGroupName, mcc, mnc);
		
		if(type == null)
		{
			ContentValues values = new ContentValues();
			values.put("name", apnGroupName);
			if (PlatformInfo.osType == 1) {
				values.put("mcc", mcc);
				values.put("mnc", mnc);
				values.put("numeric", mcc + mnc);
			}
			values.put("visible", Integer.valueOf(1));
			values.put("type", apnGroupType);
			try {
				context.getContentResolver().insert(apnGroupUri, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			type = getTypeByApnGroupName(apnGroupName, mcc, mnc);
		}
		return type;
	}
	
	/**
	 * Collects distinct visible group names in cursor order; a name repeated across rows, such as
	 * one row per mnc, appears once. The result replaces apnGroups and is also returned.
	 */
	public String[] loadApnGroups(){
		Cursor c = null;
		try {
			c = context.getContentResolver().query(apnGroupUri,
					new String[] { "_id", "name", "type", "visible" },
					"visible=1", null, null);
			Vector vector = new Vector();
			// If the query fails, c is null and the exception is caught; the earlier apnGroups,
			// possibly null, is returned. The cursor is closed in every case.
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("name"));
				String type = c.getString(c.getColumnIndex("type"));
				if (!vector.contains(name)) {
					vector.addElement(name);
				}
				Logger2.logMsc("loadApnGroup id:" + id + ";name:" + name
						+ ";type:" + type);

			}
			apnGroups = new String[vector.size()];
			vector.copyInto(apnGroups);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return apnGroups;
	}
	
	/**
	 * Set in the constructor on isOMS platforms and again in initNetwork.
	 */
	public ConnectivityManager connectivityManager;
	Uri apnGroupUri = Uri.parse("content://telephony/apgroups");
	public String[] apnGroups = null;
	/**
	 * Starts with no permits, so a waiter blocks until the handler releases one when a connection
	 * comes up; permits left over are dropped before each connect attempt.
	 */
	private Semaphore connectSemaphore = new Semaphore(0);
	/**
	 * Group started by connectDefaultGroup; setDefaultApnByTitle changes it.
	 */
	private String apnGroupName = "internet";
	/**
	 * Null means no interface was found, "" means the internet type with no socket binding, and
	 * anything else is the interface name. Both ApnHandler and connectApnGroup write it.
	 */
	public String networkInterface;
	/**
	 * Type column of the chosen carriers row; it appears in the failure log of
	 * connectApnInterface.
	 */
	public String apnType = "cmnet";
    
	public enum ConnectionState {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}
	
	/**
	 * Listens for changes in the connectivity status of the device.
	 */
	public class NetworkListener{

		/**
		 * Guards registration, so startListening and stopListening each act at most once per
		 * state.
		 */
		private boolean listening;
		private Context context;
		private Handler handler;
		private int what;
		private NetworkInfo networkInfo;
		private NetworkInfo otherNetworkInfo;
		private boolean failover;
		private String reason;
		private ConnectionState state = ConnectionState.UNKNOWN;

		public NetworkListener(Context appcontext) {
		      this.context = appcontext;
		      this.listening = false;
		      this.receiver = new ConnectivityReceiver();
		 }

		public synchronized void startListening() {
			   if (!this.listening) {
				     IntentFilter intentFilter = new IntentFilter();
			         intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			         this.context.registerReceiver(this.receiver, intentFilter);
			         this.listening = true;
			       }
		}

		/**
		 * Besides unregistering, it drops the context and the last network details, so
		 * getNetworkInfo returns null afterwards.
		 */
		public synchronized void stopListening() {
			Logger2.log("NetworkConnectivityListener", "stopListening... may set the mNetworkInfo to null? :" + this.listening);
			   if (this.listening) {
				     this.context.unregisterReceiver(this.receiver);
				     this.context = null;
				     this.networkInfo = null;
				     this.otherNetworkInfo = null;
				     this.failover = false;
				     this.reason = null;
				     this.listening = false;
			   }
		 }

		/**
		 * Must be set before the first broadcast, because onReceive sends to the handler without a
		 * null check; ApnHandler sets it before startListening.
		 */
		public void setHandler(Handler h,int what) {
			     this.handler = h;
			     this.what = what;
		 }

		public NetworkInfo getNetworkInfo() {
			   return this.networkInfo;
		}

		private class ConnectivityReceiver extends BroadcastReceiver {
			     @Override
			     public void onReceive(Context context, Intent intent) {
			           // Other actions and broadcasts after stop are only logged. Otherwise it
			           // records the state from the no-connectivity flag, stores both network
			           // infos, the reason and the failover flag, then posts message what so the
			           // work runs on the handler's looper.
			           String action = intent.getAction();

			           if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
			               NetworkListener.this.listening == false) {
			        	   Logger2.log("NetworkConnectivityListener", "onReceived() called with " + NetworkListener.this.state.toString() + " and " + intent);
			        	   return;
			           }

			           boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);

			           if (noConnectivity) {
			        	   NetworkListener.this.state = ConnectionState.NOT_CONNECTED;
			           } else {
			        	   NetworkListener.this.state = ConnectionState.CONNECTED;
			           }

			           NetworkListener.this.networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			           NetworkListener.this.otherNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			           NetworkListener.this.reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			           NetworkListener.this.failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			           Logger2.log("NetworkConnectivityListener", "onReceive(): mNetworkInfo=" + NetworkListener.this.networkInfo +
			               " mOtherNetworkInfo = " + (NetworkListener.this.otherNetworkInfo == null ? "[none]" :
			                   NetworkListener.this.otherNetworkInfo + " noConn=" + noConnectivity) +
			               " mState=" + NetworkListener.this.state.toString());
			           //launch the message
			           NetworkListener.this.handler.sendMessage(Message.obtain(NetworkListener.this.handler, NetworkListener.this.what));
			       }
		}

		private ConnectivityReceiver receiver;
	}
	
	ApnHandler apnHandler = null;

	/**
	 * Runs on the main looper and owns the NetworkListener that feeds it message 1 for every
	 * connectivity broadcast.
	 */
	private class ApnHandler extends Handler {

		  private NetworkListener listener;

		public ApnHandler(Looper looper,Context context) {
			super(looper);
			listener = new NetworkListener(context);
			listener.setHandler(this, 1);
			listener.startListening();
		}

		public void handleMessage(Message msg) {
		     switch (msg.what) {
		       case 1:
		         if (listener != null) {
		           NetworkInfo networkInfo = listener.getNetworkInfo();
		           if (networkInfo != null) {
		             String type = getApType(networkInfo);
		             NetworkInfo.State states = networkInfo.getState();
		             // On CONNECTED, an "internet" type needs no binding and gets "", other types
		             // get the interface name by reflection; then one permit wakes a
		             // connectApnGroup waiting in waitNotification.
		             if (states == NetworkInfo.State.CONNECTED) {
		               if (TextUtils.equals("internet", type)) {
		                  networkInterface = "";
		               }
		               else {
		                 networkInterface = getInterfaceName(networkInfo);
		               }
		               releaseConnectSemaphore();
		             }
		             else if (states == NetworkInfo.State.DISCONNECTED){
		            	 NetworkInfo.DetailedState detailState = networkInfo.getDetailedState();
		                 String reason = networkInfo.getReason();
		                 if ((detailState != NetworkInfo.DetailedState.FAILED) && 
		                   !TextUtils.equals(reason, "deactivedByNetwork") && TextUtils.equals(reason, "roamingOn")) {
		                 }
		               }
		             }
		         } else {
		           return;
		         }
		         break;
		       default:
		         break;
		       }
		       // A permit is released above only when a connection comes up; other messages
		       // release nothing.
		     }

		  /**
		   * Unregisters the listener's receiver; called from dispose.
		   */
		  public void stop()
		  {
		    this.listener.stopListening();
		  }
	}

	/**
	 * Starts the network feature of the given apngroup and binds sockets to its interface.
	 * @param apnGroupName the apngroup name
	 * @param timeout time to wait while the connection is being set up
	 * @return true if a network interface name is known
	 */
	private boolean connectApnGroup(String apnGroupName, long timeout){
		if(apnGroupName == null)
			return false;
		if(apnHandler == null)
		{
			return false;
		}
		networkInterface = null;
		// Old permits are dropped so a signal from an earlier connection cannot end this wait.
		connectSemaphore.drainPermits();
		String networkTypeName = null;
		// This local array hides the apnTypes field and holds group types, not carriers types.
		String[] apnTypes = this.loadApnGroup(apnGroupName);
		int result = 0;
		
		if(apnTypes != null)
		{
			for(int i = 0;i < apnTypes.length;i++){
				networkTypeName = apnTypes[i];
				//1.start using the net
				result = connectivityManager.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE,
						networkTypeName);
				Logger2.logMsc("startUsingNetworkFeature1 type:=" + networkTypeName +";result:="+result);
				// 1: the request was started, 0: the apn is already active
				if(result == 1){
					try
					{
						//sleep the thread
						Thread.sleep(5000);
						//start using the net feature
						result = connectivityManager.startUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE,
								networkTypeName);
						if(result == 0)
							break;
						else
							Logger2.log("startUsingNetworkFeature2 type:=", networkTypeName +";result:="+result);
					}
					catch(Exception e){
						e.printStackTrace();
						Logger2.logMsc("startUsingNetworkFeature exception:" + e.getMessage());
					}
				}
				else if(result == 0){
					break;
				}		
			}								
		}
		// result and networkTypeName hold the values from the last type tried; if no type returned
		// 0, the last attempt decides.
		switch(result){
			case 0:
				if (TextUtils.equals("internet", networkTypeName)){
					networkInterface = "";
					apnProxy = null;
					apnPort = 0;
					break;
				}				
				// Finds the connected network whose ap type matches the started feature and takes
				// its interface name.
				for(NetworkInfo info : connectivityManager.getAllNetworkInfo())
				{
					if(TextUtils.equals(networkTypeName, getApType(info)) && info.isConnected())
					{
						networkInterface = getInterfaceName(info);
						break;
					}
				}
				break;
			case 1:
				//current net is connecting,should waitting for the end of connecting.
				waitNotification(timeout);
				break;
			default:
				break;
		}
		// A non-empty name binds Socket to that interface, while "" passes null to the same call.
		if (networkInterface != null){
			if (networkInterface.length() > 0){
				setSocketInterface(Socket.class, networkInterface);
			}else{
				setSocketInterface(Socket.class, null);
			}
		}else{
			Logger2.logMsc("connect failed, no interface name return");
		}
		Logger2.logMsc("mNetInterface:"+networkInterface);
		// The interface name is cleared at the start of each call, so only a name found during
		// this attempt makes this return true.
		return networkInterface != null;
	}
	
	/**
	 * Splits timeout into slices of timeout/100 ms and tries up to 99 of them. For example, 10000
	 * gives 100 ms slices and waits at most about 9900 ms, and 50 gives 1 ms slices. Zero or a
	 * negative value uses 300 ms slices without counting, so the loop ends only when a permit
	 * arrives.
	 */
	private void waitNotification(long timeout) {
		int sps = 100;
		long sleeps = 300;
		if(timeout <= 0){
			sleeps = 300;
		}else if(timeout <= sps){
			sleeps = 1;	
		}else{
			sleeps = timeout/sps;
		}
		Logger2.log("waitNotification", String.valueOf(timeout));
		int i = 1;
		// without a timeout, keep waiting until the connection is signalled
		while(i < sps && !waitForNetwork(sleeps)){
			if(timeout > 0){
				i++;
			}
		}
	}

	/**
	 * Calls NetworkInfo.getApType by reflection; any result that is not a String, including null,
	 * gives null.
	 */
	private String getApType(NetworkInfo info){
		Object obj = PlatformUtil2.invokeMethod(info, "getApType", null, null);
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	/**
	 * Same reflective pattern for the interface name, with null for any result that is not a
	 * String.
	 */
	private String getInterfaceName(NetworkInfo info){
		Object obj = PlatformUtil2.invokeMethod(info, "getInterfaceName", null, null);
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}
	
	/**
	 * Calls the static setInterface(String) of the given class by reflection; a null name is
	 * passed through as it is.
	 */
	private static void setSocketInterface(Class<?> clazz, String net){
		if(net == null){
			PlatformUtil2.invokeStaticMethod(clazz, "setInterface",
					new Class[]{String.class}, new String[]{net});
		}else{
			//set the net interface by socket
			PlatformUtil2.invokeStaticMethod(clazz, "setInterface",
					new Class[]{String.class}, new String[]{net});
		}
	}
	
	/**
	 * Returns the id of the first loaded row titled pTitle, or -123 when the title or the list is
	 * null or nothing matches, the same value appApnId holds when unset.
	 */
	public int getApnIdByTitle(String pTitle){
		if (pTitle == null || apnTitles == null){
			return -123;
		}
		for (int i = 0; i < apnTitles.length; i++){
			if (apnTitles[i] != null && apnTitles[i].equals(pTitle)){
				return apnIds[i];
			}
		}
		return -123;
	}
	/**
	 * A null title leaves appApnId unchanged, and an unknown title sets it to -123.
	 */
	public void recordApnIdForApp(String pTitle){
		if(pTitle != null){
			appApnId = getApnIdByTitle(pTitle);
			Logger2.log("NET", "recordApnIdForApp id "+appApnId);
		}
	}
	/**
	 * Puts the static selection and dialog flags back to their starting values; sysApnId, the
	 * instance and its arrays are left untouched.
	 */
	public static void resetApnState(){
		appApnId = -123;
		selectedApnId = -1;
		apnRestoreEnabled = false;
		apnManaged = false;
		apnExitPending = false;
		apnExitEnabled = true;
		apnDetailDialog = true;
		exitApnName = "";
	}
}
