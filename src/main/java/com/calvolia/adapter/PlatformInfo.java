/*
 * Keeps device and platform facts for an Android app in static fields that every caller shares,
 * and offers helpers that act on them. init records the hosting Activity, SDK level, model, OS
 * type and display density, and most other methods need that Activity, so init has to run first.
 * initGsmCdmaCell fills imei, imsi and APNManager.networkOperator from telephony services and
 * stores a GSM cell location, which updateCidLac turns into cell id and lac strings while setting
 * Config.cellChanged. rootDisk, set by initRootDisk, feeds iniRootPath, checkSDCard, getFreeSpace
 * and copyFile2ShareDir. The other helpers start activities through intents, drive one audio
 * recorder, and report storage, memory, Wi-Fi and IP details.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;

import com.c.telephony.DualSimTelephony;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.service.MyPhoneStateListener;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.adapter.ui.androidLayout.WebAppManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Every member is static, so each value below is shared by all callers in the process and the last
 * write wins.
 */
public class PlatformInfo {

	/**
	 * Starts empty; setPushUserName stores whatever reference it is given, null included.
	 */
	private static String pushUserName = "";

	public static String getPushUserName() {
		return pushUserName;
	}

	public static void setPushUserName(String userName) {
		pushUserName = userName;
	}

	public static final byte APPSTOREMODE_JAR = 0; // 打包成JAR
	public static final byte APPSTOREMODE_FS = 2; // 打包成FS;

	/**
	 * Always ends with a slash, because iniRootPath, copyFile2ShareDir and getFreeSpace append
	 * names straight onto it.
	 */
	public static String rootDisk = "/sdcard/";

	/**
	 * Stays 2 until init stores the level parsed from Build.VERSION.SDK; initOrientation compares
	 * it against GINGERBREAD.
	 */
	public static int androidSdkVersion = 2; // 版本主要信息
	public static String androidModel = null;

	public static String androidBrand = "Android";

	/**
	 * Set by init and cleared by finishApplication; many methods below call getSystemService or
	 * startActivity on it without a null check, so they require init to have run.
	 */
	public static Activity applicationInstance = null; // 创建的activity

	/** 设备的密度 */
	public static float density = 1.0f;
	/** 字体密度 */
	public static float fontDensity = 1.0f;

	/**
	 * init sets osType from an exact match on Build.MODEL; isOMS is true for the three OMS values.
	 */
	public static final int OSTYPE_ANDROID = 0; // Standard Android
	public static final int OSTYPE_OMS20 = 1; // OMS2.0 OMAP_SS
	public static final int OSTYPE_OMS15 = 2; // OMS1.5 OMS1_5
	public static final int OSTYPE_OMS10 = 3; // OMS1.0 generic
	public static final int OSTYPE_LEOS10 = 4; // LeOS1.0

	/** OS类型 */
	public static int osType = OSTYPE_ANDROID;

	public static final int BASE = android.os.Build.VERSION_CODES.BASE; // Android 1.0
	public static final int BASE_1_1 = android.os.Build.VERSION_CODES.BASE_1_1; // Android 1.1
	public static final int CUPCAKE = android.os.Build.VERSION_CODES.CUPCAKE; // Android 1.5
	public static final int DONUT = android.os.Build.VERSION_CODES.DONUT; // Android 1.6
	public static final int ECLAIR = android.os.Build.VERSION_CODES.ECLAIR; // Android 2.0
	public static final int ECLAIR_0_1 = android.os.Build.VERSION_CODES.ECLAIR_0_1; // Android 2.0.1
	public static final int ECLAIR_MR1 = android.os.Build.VERSION_CODES.ECLAIR_MR1; // Android 2.1
	public static final int FROYO = android.os.Build.VERSION_CODES.FROYO; // Android 2.2
	public static final int GINGERBREAD = android.os.Build.VERSION_CODES.GINGERBREAD; // Android 2.3
	public static final int GINGERBREAD_MR1 = 10; // Android 2.3.3
	public static final int HONEYCOMB = android.os.Build.VERSION_CODES.HONEYCOMB; // Android 3.0
	public static final int HONEYCOMB_MR1 = android.os.Build.VERSION_CODES.HONEYCOMB_MR1; // Android 3.1
	public static final int HONEYCOMB_MR2 = android.os.Build.VERSION_CODES.HONEYCOMB_MR2; // Android 3.2

	public static String phone_platform; // 运行平台
	public static String imei; // 设备IMEI
	public static String imsi; // sim卡id
	/**
	 * The setting key read in initGsmCdmaCell and the three values its branches compare against.
	 */
	static final String SAVED_DATA_NETWORK = "saved_data_network";
	static final String DEFAULT_DATA_NETWORK = "default_data_network";
	private static final String DATA_DIR = "data";
	static final String GSM_DATA_NETWORK = "gsm";
	static final String CDMA_DATA_NETWORK = "cdma";
	static final String NONE_DATA_NETWORK = "none";

	/**
	 * How many trailing hex digits of a 3G cell id updateCidLac keeps.
	 */
	private static final int CELLID_LENGTH = 4;
	private static final int REQUEST_ENABLE_BT = 3;

	public static String sysLanguage = ""; // 系统语言
	public static String sysLanguageCountry = ""; // 系统语言国家

	//移动电话基站信息
	private static String cellID = "";
	private static String lac = "";
	public static String mnc = null;
	public static String mcc = null;

	// 传感器事件触发标示
	public static int sensor = 2;

	public static boolean isBootStart = false; // 是否开机自启动

	public static final String ApplicationPath = "Example Soft\\Mkey3G\\apps\\";

	// 屏幕参数
	public static int landscape;
	public static int portrait;
	// 是否支持音频、视频、播放
	public static boolean audioEnable = true;
	public static boolean videoEnable = true;
	// 是否支持拍照
	public static boolean photoEnable = true;
	// 拍照配置的参数
	public static final String PHOTO_SIZE = "photoSize";
	public static final String PHOTO_QUALITY = "photoQuality";
	public static final String IS_USE_QUALITY = "isUseQuality";
	public static final String FILE_NAME = "filename";
	public static final String TYPE = "type";
	public static final String GBK_DECODE = "GBK_DECODE";
	public static final String EXTRA_URL = "URL";
	public static final String HIDE_TITLE = "HIDE_TITLE";
	// 支持媒体类型的扩展名
	public static String dot = ".";
	public static String audioType = "3gp";
	public static String photoType = "jpg";
	public static String videoType_3gp = "3gp";
	public static String videoType_mp4 = "mp4";

	/**
	 * Written by initGsmCdmaCell and read by updateCidLac; a later call that finds no GSM location
	 * leaves the previous one in place.
	 */
	private static GsmCellLocation gsmCellLocation = null;
	public static String defaultDataNetwork = GSM_DATA_NETWORK;

	/**
	 * Offsets returned by getInputTop and the other three getters; they stay 0 unless the model
	 * prefix matches in one of those getters.
	 */
	private static int inputTop = 0; // 小键盘距离顶部高度
	private static int inputHeight = 0; // 小键盘高度
	private static int intputWidht = 0;
	private static int intputLeft = 0;

	public static boolean hasUMeng = false;

	/**
	 * Must run before most other methods, since it stores the Activity they use and the SDK level
	 * that initOrientation reads.
	 */
	public static void init(Activity activity) {
		applicationInstance = activity;

		// 版本主要信息
		androidSdkVersion = StringUtil.parseInt(Build.VERSION.SDK, 2);
		androidModel = Build.MODEL;
		androidBrand = Build.BRAND;

		// Only these three exact model strings change osType; any other model leaves it at its
		// previous value, which starts as OSTYPE_ANDROID.
		if ("OMAP_SS".equals(androidModel)) {
			osType = OSTYPE_OMS20;
		} else if ("OMS1_5".equals(androidModel)) {
			osType = OSTYPE_OMS15;
		} else if ("generic".equals(androidModel)) {
			osType = OSTYPE_OMS10;
		}

		// Has to follow the assignment of androidSdkVersion, because initOrientation branches on
		// it.
		initOrientation();

		// 获取设备的分辨率
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Both fields take the same display density, so font scaling follows screen scaling.
		density = dm.density;
		fontDensity = dm.density;
	}

	// 初始化屏幕参数
	private static void initOrientation() {

		// From level 9 up, the sensor-based landscape and portrait constants are read by field
		// name through PlatformUtil2.getStaticIntField; older levels use the fixed orientation
		// constants.
		if (androidSdkVersion >= GINGERBREAD) // Android 2.3
		{
			landscape = PlatformUtil2.getStaticIntField(ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
			portrait = PlatformUtil2.getStaticIntField(ActivityInfo.class, "SCREEN_ORIENTATION_SENSOR_PORTRAIT");
		} else {
			landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;// 设置屏幕方向为横屏
			portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 设置屏幕方向为竖屏
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param callNumber
	 */
	public static void callTelephone(String callNumber) {
		PlatformUtil2.callPhone(callNumber);
	}

	/**
	 * 退出
	 */
	public static void quit() {
		// Offline web apps are disposed of first; finishApplication runs only when
		// APNManager.showApnExitDialog returns false, and when it returns true this method does
		// not finish the Activity itself.
		Logger2.print("exit msc!!!!!");
		// 关闭离线应用
		if (WebAppManager.getInstance() != null) {
			WebAppManager.getInstance().dispose3();
		}
		if (!APNManager.showApnExitDialog())
			finishApplication(); // 退出程序
	}

	public static void finishApplication() {
		// Two separate try blocks, so a failure while deleting Config.tempPath does not keep the
		// Activity from being finished.
		try {
			// 退出前清空临时文件的数据
			FileUtil.delete(Config.tempPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 退出程序
			if (applicationInstance != null)
				applicationInstance.finish();
			// Cleared even when finish throws, so any later method that uses applicationInstance
			// needs another init.
			applicationInstance = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化应用程序的各种路径
	 */
	public static void iniRootPath() {
		// Derives every Config path from rootDisk and rootName, so initRootDisk has to run first.
		// With rootDisk "/sdcard/" and no rootName, rootPath is "/sdcard/msc3/" and tempPath is
		// "/sdcard/msc3/data/temp/".
		if (Config.rootName == null) {
			Config.rootName = "msc3";
		}
		Config.rootPath = rootDisk + Config.rootName + "/";
		PlatformUtil2.setParam("SysParamDIR", Config.rootPath);

		Config.tempPath = Config.rootPath + "data/temp/";
		Config.appsPath = Config.rootPath + "apps/";

		Config.cachePath = Config.rootPath + "CACHE/";
		Config.cache2Path = Config.rootPath + "CACHE2/";
		Config.downloaderPath = Config.rootPath + "CacheDownloader/";

		// AppSettings.downloadPath存放能直接打开的文件
		AppSettings.downloadPath = rootDisk + Config.rootName + "DOWNLOAD/";

		Config.appsDataPath = Config.rootPath + "data/apps/";
		// Called only after every path field is assigned, so Config.updatePaths sees the final
		// values.
		Config.updatePaths();
		Logger2.log("PlatfomInfo", " system root dir ------------------ " + Config.rootPath, "I");
		Logger2.log("PlatfomInfo", " system temp dir ------------------ " + Config.tempPath, "I");
		Logger2.log("PlatfomInfo", " system global path --------------- " + Config.appsPath, "I");
		Logger2.log("PlatfomInfo", " system cache path ---------------- " + Config.cachePath, "I");
		Logger2.log("PlatfomInfo", " system download path-------------- " + Config.downloaderPath, "I");
		Logger2.log("PlatfomInfo", " system download cache path-------- " + Config.rootPath, "I");
		Logger2.log("PlatfomInfo", " system apps data path------------- " + Config.appsDataPath, "I");
	}

	public static void getPhoneInfo() {

	}

	public static void platform() {
		// Uses androidModel, so init has to run first or phoneModel stays null.
		Config.phoneModel = androidModel;
		Config.platformName = "Android";

		// "generic" is matched without regard to case, "OMS1_5" with it; either match turns video
		// off.
		if (Config.phoneModel != null
				&& ((Config.phoneModel.toLowerCase().indexOf("generic") != -1 || Config.phoneModel.indexOf("OMS1_5") != -1))) {
			videoEnable = false;
		}
	}

	public static String getCarrier() {
		// A networkState of 1 reports "WIFI" whatever the operator is; with no SIM operator the
		// result is "" instead of null.
		if (HttpHelper.networkState == 1) {
			return "WIFI";
		}

		if (APNManager.networkOperator == null) {
			return ""; // 无卡的情况返回为空
		}

		return APNManager.networkOperator;
	}

	public static String getNetworkCarrier() {
		// Unlike getCarrier, treats null and "" alike and returns null for both, and never reports
		// Wi-Fi.
		if (APNManager.networkOperator == null || APNManager.networkOperator.equals("")) {
			return null;
		}

		return APNManager.networkOperator;
	}

	/**
	 * 获取设备型号
	 */
	public static String getPhoneModel() {
		// Builds a pipe-separated string such as
		// "Android|8|<versionInfo>|<buildInfo>|<brand>|<model>"; a null field is appended as
		// "null" by StringBuffer, as happens with phoneModel before platform runs.
		StringBuffer sb = new StringBuffer();
		sb.append("Android");
		sb.append('|').append(androidSdkVersion);
		sb.append('|').append(Config.versionInfo);
		sb.append('|').append(Config.buildInfo);
		sb.append('|').append(androidBrand);
		sb.append('|').append(Config.phoneModel);
		return sb.toString();
	}

	/**
	 * Fills imei, imsi and APNManager.networkOperator according to the system's default_data_network
	 * setting. When that setting is absent it defaults to gsm. On return, imei and imsi are never
	 * null.
	 */
	public static synchronized void initGsmCdmaCell() {

		defaultDataNetwork = android.provider.Settings.System.getString(applicationInstance.getContentResolver(),
				DEFAULT_DATA_NETWORK);
		if (defaultDataNetwork == null) {
			defaultDataNetwork = GSM_DATA_NETWORK;
		}

		Logger2.log("DefaultDataNetwork：", defaultDataNetwork);

		// For CDMA, only identity and operator are read; gsmCellLocation is left as it was.
		if (CDMA_DATA_NETWORK.equals(defaultDataNetwork)) { // 电信CDMA网络

			try {
				TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
				APNManager.networkOperator = tm.getSimOperator();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (GSM_DATA_NETWORK.equals(defaultDataNetwork)) { // 移动GSM网络

			TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = tm.getPhoneType();

			// 对XT800型号的双卡机器操作
			if (androidModel.equals("XT800")) {
				try {
					if (phoneType != TelephonyManager.PHONE_TYPE_GSM
							&& phoneType != TelephonyManager.PHONE_TYPE_NONE) {
						DualSimTelephony dual2sim;
						// 获取系统服务对象
						Object obj = applicationInstance.getSystemService("phone2");
						if (obj != null) {
							dual2sim = (DualSimTelephony) obj;
							imei = dual2sim.getDeviceId();
							imsi = dual2sim.getSubscriberId();

							if (dual2sim.getCellLocation() instanceof GsmCellLocation) { // 获取移动电话信息
								gsmCellLocation = (GsmCellLocation) dual2sim.getCellLocation();
							}
							APNManager.networkOperator = dual2sim.getOperator();
						}
					} else {
						imei = tm.getDeviceId();
						imsi = tm.getSubscriberId();

						if (tm.getCellLocation() instanceof GsmCellLocation) { // 获取移动电话信息
							gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
						}
						APNManager.networkOperator = tm.getSimOperator();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// 获取移动电话信息
					CellLocation cellLocation = tm.getCellLocation();
					if (cellLocation instanceof GsmCellLocation) {
						gsmCellLocation = (GsmCellLocation) cellLocation;
					}

					imei = tm.getDeviceId();
					imsi = tm.getSubscriberId();
					APNManager.networkOperator = tm.getSimOperator();

				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
				}
			}

		} else if (NONE_DATA_NETWORK.equals(defaultDataNetwork)) { // 无卡但连接着网络的状态。
			// Rewritten to gsm, so callers see gsm after this branch even though the setting said
			// none.
			defaultDataNetwork = GSM_DATA_NETWORK;

			// 获取系统服务对象
			TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);

			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
			APNManager.networkOperator = tm.getSimOperator();
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				try {
					gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
				}
			}
		} else { // 如果是其他，就初始化信息。
			try {
				TelephonyManager tm = (TelephonyManager) applicationInstance.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
				APNManager.networkOperator = tm.getSimOperator();
				tm.getNetworkType(); // 获取网络制式

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When a branch throws before assigning, imei and imsi keep their values from an earlier
		// call; only null is replaced by "".
		if (imei == null) {
			imei = "";
		}
		if (imsi == null) {
			imsi = "";
		}
		Logger2.log("IMEI:", "IMEI: = " + imei);
		Logger2.log("IMSI:", "IMSI: = " + imsi);
	}

	/**
	 * In airplane mode both values become null. Otherwise nothing changes, Config.cellChanged
	 * included, while gsmCellLocation is null.
	 */
	private static void updateCidLac() { // 更新cidLac
		ContentResolver r = MscAppController.getActivity().getContentResolver();
		if (Settings.System.getInt(r, Settings.System.AIRPLANE_MODE_ON, 0) == 1) { // 开启了飞行模式将基站信息置空
			cellID = null;
			lac = null;
		} else {
			if (gsmCellLocation != null) {
				int cellThreeG = gsmCellLocation.getCid();
				int lacThreeG = gsmCellLocation.getLac();
				Logger2.log("cid:", cellThreeG + "");
				Logger2.log("Lac:", lacThreeG + "");
				String temCellID = String.valueOf(cellThreeG);
				String hexCid = Integer.toHexString(cellThreeG);
				Logger2.log("hexCid:", hexCid);// 16进制
				String time = String.valueOf(lacThreeG);
				try {
					if (applicationInstance instanceof Context) {
						if (StringUtil.isEqual((Object) "3G",
								(Object) PlatformUtil2.getNetworkType((Context) applicationInstance))) {
							// On 3G a hex cid longer than four digits is cut to its last four and
							// turned back to decimal: cid 74565 is 0x12345, which becomes "2345"
							// and so 9029. A cid of -1 gives "ffffffff", then "ffff" and 65535;
							// shorter ids keep their decimal form.
							if (!StringUtil.isEmpty((Object) hexCid)) { // 考虑到位数小于4位数是，无法准确截取
								if (hexCid.length() > CELLID_LENGTH) {
									hexCid = hexCid.substring(hexCid.length() - CELLID_LENGTH);
									int cidInt = Integer.valueOf(hexCid, 16);// 16进制转10进制
									temCellID = String.valueOf(cidInt);
									Logger2.log("10 to 16 to Deal to 10 cid:", String.valueOf(temCellID));
								}
							}
						}
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}

				// 与上次的基站信息比较
				if (temCellID.equals(cellID) && time.equals(lac)) {
					Config.cellChanged = false;
				} else {
					Config.cellChanged = true;
				}
				cellID = temCellID;
				lac = time;
			}
		}
	}

	/**
	 * 获取移动基站ID
	 */
	public static String getCellID() {
		// Each call reads telephony again before reading the cell, so both ids reflect the current
		// state; getLac does the same.
		initGsmCdmaCell(); // 初始化
		updateCidLac();
		return cellID;
	}

	/**
	 * 获取lac
	 */
	public static String getLac() {
		initGsmCdmaCell();
		updateCidLac();
		return lac;
	}

	/**
	 * 设置屏幕方向
	 * 
	 * @param orientation
	 */
	public static void setScreenOrientation(int orientation) {
		MscAppController.setOrientation(MscAppController.getActivity(), orientation);
	}

	/**
	 * 返回一个能从其它程序打开的临时文件名
	 * 
	 * @param srcPath
	 */
	private static String copyFile2ShareDir(String srcPath) {
		// Copies only when rootDisk lies under /data; elsewhere the source path is returned
		// unchanged.
		if (!rootDisk.startsWith("/data"))
			return srcPath;

		try {
			String fileName = srcPath.substring(srcPath.lastIndexOf('/') + 1);
			String dir = rootDisk + "files/";
			// Any existing files/ entry under rootDisk goes to FileUtil.delete before the copy.
			if (FileUtil.exists(dir)) {
				FileUtil.delete(dir);
			}
			String filename = rootDisk + "files/" + fileName;
			// The bytes go to openFileOutput in the Activity's files directory, while the returned
			// path is built from rootDisk, so they agree when initRootDisk("data") set rootDisk to
			// the app's data directory.
			FileOutputStream fos = applicationInstance.openFileOutput(fileName,
					Context.MODE_WORLD_READABLE);

			InputStream is = FileUtil.getInputStream(FileUtil.getFile(srcPath));
			byte[] buff = new byte[10240];
			int readn;
			while ((readn = is.read(buff)) > 0) {
				fos.write(buff, 0, readn);
			}
			fos.close();
			is.close();

			Logger2.log("data", "successful srcPath：" + srcPath);
			// Returns the copy's path on success; any IOException falls back to returning srcPath.
			return filename;

		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		}
	}

	public static boolean openFileBySystem(String fileName) {
		boolean result = false;
		if (null == fileName) {
			return result;
		}

		String newFileName = copyFile2ShareDir(fileName);
		try {
			Intent open = new Intent();
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.setAction(Intent.ACTION_VIEW);
			// The MIME type comes from the extension alone, so a copied file keeps the type of its
			// source.
			String mimeType = getMIMEType(newFileName);
			String openFileName = newFileName;
			if (newFileName.startsWith("file://"))
				openFileName = newFileName.substring("file://".length());

			File file = new File(openFileName);
			if (!file.exists())
				return false;
			open.setDataAndType(Uri.fromFile(file), mimeType);

			// 注意,如果此处打开文件失败的话
			// 检查mimeType是否在Media Type中
			// 注意Media Type 规范中要求,中文字符以URL编码方式编码
			applicationInstance.startActivity(open);
			result = true;
		} catch (Exception e) {
			Logger2.log(e);
		}
		return result;
	}

	public static boolean installApkBySystem(String fileName) {

		// Same flow as openFileBySystem but with no copy to the share directory; a null name
		// throws inside the try and also ends in false.
		Intent open = new Intent();
		try {
			String openFileName = "";
			if (fileName.startsWith("file://"))
				openFileName = fileName.substring("file://".length());
			else
				openFileName = fileName;
			File file = new File(openFileName);
			if (!file.exists())
				return false;
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.setAction(Intent.ACTION_VIEW);

			String mimeType = getMIMEType(openFileName);

			open.setDataAndType(Uri.fromFile(file), mimeType);

			// 注意,如果此处打开文件失败的话
			// 检查mimeType是否在Media Type中
			// 注意Media Type 规范中要求,中文字符以URL编码方式编码
			applicationInstance.startActivity(open);
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public static String getMIMEType(String filePath) {
		String mimeType = "*/*";
		String extName = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length())
				.toLowerCase();
		if (extName.equals("m4a") || extName.equals("mp3") || extName.equals("mid")
				|| extName.equals("xmf") || extName.equals("ogg") || extName.equals("wav")
				|| extName.equals("amr")) {
			mimeType = "audio/mpeg";
		} else if (extName.equals("3gp") || extName.equals("mp4")) {
			mimeType = "video/*";
		} else if (extName.equals("jpg") || extName.equals("gif") || extName.equals("png")
				|| extName.equals("jpeg") || extName.equals("bmp")) {
			mimeType = "image/*";
		} else if (extName.equals("apk")) {
			mimeType = "application/vnd.android.package-archive";
		} else if (extName.equals("xml") || extName.equals("htm") || extName.equals("html")
				|| extName.equals("txt")) {
			mimeType = "text/*";
		} else if (extName.equals("xls") || extName.equals("xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (extName.equals("ppt") || extName.equals("pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (extName.equals("doc") || extName.equals("docx")) {
			mimeType = "application/msword";
		} else if (extName.equals("pdf")) {
			mimeType = "application/pdf";
		} else if (extName.equals("zip")) {
			mimeType = "application/zip";
		} else if (extName.equals("rar")) {
			mimeType = "application/x-rar-compressed";
		}
		return mimeType;
	}

	// 增加对拍照参数的设置支持。
	public static void startCame(final Converter callback, String type, String fileName,
			Object objCfg) {
		// type must not be null. The callback goes into a static field of the target activity
		// before it is started, so only one capture callback is held at a time.
		if (type.equals("video")) {
			Intent intent = new Intent(applicationInstance, VideoActivity.class);
			intent.putExtra(FILE_NAME, fileName);
			intent.putExtra(TYPE, type);
			// 对视频更多参数的支持
			if (null != objCfg && objCfg instanceof String[]) {
				String[] videoCfg = (String[]) objCfg;
				intent.putExtra("videoSize", videoCfg[0]);
				intent.putExtra("videoFormat", videoCfg[1]);
				intent.putExtra("videoEncoder", videoCfg[2]);
			}
			VideoActivity.callback = callback;
			applicationInstance.startActivity(intent);
		} else {
			// A photo request is dropped without any call to callback while PhotoActivity is
			// previewing; otherwise takingPicture is set before the launch.
			if (PhotoActivity.previewing) {
				return;
			}
			PhotoActivity.takingPicture = true;
			Intent intent = new Intent(applicationInstance, PhotoActivity.class);
			intent.putExtra(FILE_NAME, fileName);
			intent.putExtra(TYPE, type);

			if (null != objCfg && objCfg instanceof String[]) {
				String[] photoCfg = (String[]) objCfg;
				intent.putExtra(PHOTO_SIZE, photoCfg[0]);
				intent.putExtra(PHOTO_QUALITY, photoCfg[1]);
				intent.putExtra(IS_USE_QUALITY, photoCfg[2]);
				intent.putExtra("quality", photoCfg[3]);
			}
			PhotoActivity.callback = callback;
			applicationInstance.startActivity(intent);
		}
	}

	/**
	 * 启动扫码设备
	 */
	public static boolean startScan(DHS_Barcode callback, String url, boolean hideTitle,
			boolean decodeGBK) {
		boolean result = false;

		Class<?> captureActivityClass = null;

		try {
			// The scanner activity is found by name at run time. The result is true whenever no
			// exception is thrown, even when loadClass returns null and nothing starts; an
			// Exception gives false, and any other Throwable leaves result false without logging.
			captureActivityClass = PlatformUtil2
					.loadClass("com.calvolia.adapter.barcode.CaptureActivity");
			if (captureActivityClass != null) {
				Intent intent = new Intent(applicationInstance, captureActivityClass);
				// The callback is handed to the activity class through its static setCallBack
				// before the intent is started.
				PlatformUtil2.invoke(captureActivityClass, "setCallBack",
						new Class[] { DHS_Barcode.class }, new DHS_Barcode[] { callback });
				intent.putExtra(EXTRA_URL, url);
				intent.putExtra(HIDE_TITLE, hideTitle);
				intent.putExtra(GBK_DECODE, decodeGBK);
				applicationInstance.startActivity(intent);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} catch (Throwable t) {
			// 扫码组件不可用
		}
		return result;
	}

	/**
	 * 停止扫码设备
	 */
	public static void cancelScan() {

		Class<?> captureActivityClass = null;
		Object obj = null;

		captureActivityClass = PlatformUtil2
				.loadClass("com.calvolia.adapter.barcode.CaptureActivity");
		if (captureActivityClass != null) {
			// Does nothing when the class or its current instance is missing; otherwise the
			// instance's close method is called with that same instance as its argument.
			obj = PlatformUtil2.invoke(captureActivityClass, "getInstance", null, null);
			if (obj != null) {
				PlatformUtil2.invoke(obj, "close", new Class[] { Object.class },
						new Object[] { obj });
			}
		}

	}

	/**
	 * The one recorder shared by start and stop; null when no recording is active.
	 */
	private static MediaRecorder mediaRecorder = null;

	/**
	 * 录音的开始与结束
	 * 
	 * @param action
	 */
	public static Object handleAudioOperation(Converter callback, String action, String filepath,
			String audioCfg) {
		Object obj = null;

		// "start" returns "0" on success and "-1" on failure; any other action stops and releases
		// the recorder and returns null.
		if (action.equals("start")) {
			try {
				mediaRecorder = new MediaRecorder();
				// MediaRecorder needs this order: source, then output format, then encoder and
				// output file, then prepare before start; calling out of order throws, which the
				// catch below reports as "-1".
				mediaRecorder.setAudioSource(1);
				// 设置支持的输出格式
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				// 设置编码格式
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mediaRecorder.setOutputFile(filepath);

				// getFreeSpace returns KB while setMaxFileSize takes bytes, so the value is
				// converted to bytes. Once the cap is reached, the listener stops and
				// releases the recorder.
				mediaRecorder.setMaxFileSize(getFreeSpace() * 1024L);

				// The listener works on the static field rather than its mr argument; with 2048 KB
				// free the cap is 2,097,152 bytes, and reaching it shows a toast, then stops and
				// releases the recorder.
				mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

							PlatformUtil2.showToast("存储空间不足", applicationInstance);
							mediaRecorder.stop();
							mediaRecorder.release();
							mediaRecorder = null;
						}

					}
				});

				mediaRecorder.prepare();

				// 开始录音
				mediaRecorder.start();

				obj = "0";
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.log("PlatformInfo", "maybe no RECORD_AUDIO permission");
				obj = "-1";
			}
		} else {
			try {
				if (mediaRecorder != null) {
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return obj;
	}

	public static int getInputTop() {
		// Model prefixes are matched without regard to case; a value set once stays in the field
		// for later calls. An "oms" model gives top -3, height 1, width 1, left 0, and a "qsd"
		// model gives height -6.
		if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {
			inputTop = -3;
		}
		return inputTop;
	}

	public static int getInputHeight() {
		if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {
			inputHeight = 1;
		} else if (androidModel != null && androidModel.toLowerCase().startsWith("qsd")) {
			inputHeight = -6;
		}
		return inputHeight;
	}

	public static int getInputWidth() {
		if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {
			intputWidht = 1;
		}
		return intputWidht;
	}

	public static int getInputLeft() {
		if (androidModel != null && androidModel.toLowerCase().startsWith("oms")) {
			intputLeft = 0;
		}
		return intputLeft;
	}

	/**
	 * 判断是否有卡存在
	 */
	public static boolean checkSDCard() {
		boolean isSDExist = false;

		// Counts as present when external storage is mounted, or failing that when rootDisk can be
		// written to.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			isSDExist = true;
		} else {
			File sd = new File(rootDisk);
			if (sd.canWrite()) {
				isSDExist = true;
			}
		}

		return isSDExist;
	}

	/**
	 * 图片编辑器，添加文字功能等
	 * 
	 * @param src
	 * @param wid
	 * @param hei
	 * @param action
	 */
	public static boolean handlePicedit(ArrayList<String> src, ArrayList<String> wid,
			ArrayList<String> hei, ArrayList<String> action) {
		boolean result = true;
		try {
			// Each list goes to the editor as a String[] extra; a null list throws inside the try
			// and the method returns false.
			Intent intent = new Intent(MscAppController.getActivity(),
					PicEditActivity.class);
			intent.putExtra("src", src.toArray(new String[src.size()]));
			intent.putExtra("wid", wid.toArray(new String[wid.size()]));
			intent.putExtra("hei", hei.toArray(new String[hei.size()]));
			intent.putExtra("action", action.toArray(new String[action.size()]));
			MscAppController.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * 判断是否为OMS平台
	 */
	public static boolean isOMS() {
		return (osType == OSTYPE_OMS20 || osType == OSTYPE_OMS15 || osType == OSTYPE_OMS10);
	}

	/**
	 * 设置程序目录所在卡的盘符
	 * 
	 * @param discName
	 */
	public static void initRootDisk(String discName) {

		// "data" yields "/data/data/<package>/" and needs applicationInstance; any other name
		// yields "/<name>/", so "sdcard" gives "/sdcard/".
		if (discName.equals("data")) {
			rootDisk = "/" + DATA_DIR + "/" + discName + "/"
					+ applicationInstance.getPackageName() + "/";
		} else {
			rootDisk = "/" + discName + "/";
		}

	}

	/**
	 * 返回磁盘剩余空间大小(KB),默认为程序所在的盘符
	 */
	public static long getFreeSpace() {
		long freeSize = 0;

		File path = new File(rootDisk);
		StatFs sf = new StatFs(path.getPath());

		// Block values are held in long variables, so the products do not overflow int on large
		// volumes.
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		Logger2.print("总空间:" + blockSize * blockCount / 1024 + "KB=" + (blockSize * blockCount / 1024)
				/ 1024 + "M");

		// Result is in KB: 1000 free blocks of 4096 bytes give 4000.
		freeSize = blockSize * availCount / 1024; // 空闲
		Logger2.print("剩余空间:" + blockSize + ",block数目:" + blockCount + ",总大小:" + freeSize + "KB="
				+ freeSize / 1024 + "M");
		return freeSize;
	}

	public static String getSysLanguage() {

		// Reads the default locale of the JVM each call, for example "zh", and also caches it in
		// sysLanguage.
		sysLanguage = Locale.getDefault().getLanguage();
		return sysLanguage;
	}

	public static String getSysLanguageCountry(Context content) {
		// Reads the locale from the given Context's resource configuration, which can differ from
		// Locale.getDefault.
		sysLanguageCountry = content.getResources().getConfiguration().locale.getCountry();
		return sysLanguageCountry;
	}

	public static boolean isPad() {

		boolean IsPad = false;

		if (applicationInstance != null) {
			Display display = applicationInstance.getWindowManager().getDefaultDisplay();
			if (display == null)
				return IsPad;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// 屏幕宽度
			float screenWidth = displayMetrics.widthPixels / displayMetrics.xdpi;
			// 屏幕高度
			float screenHeight = displayMetrics.heightPixels / displayMetrics.ydpi;
			double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

			if (screenInches >= 6.0) {
				IsPad = true;
			}

		}

		return IsPad;
	}

	/**
	 * 获得设备的硬件地址
	 * 
	 * 以Wi-Fi模块的MAC地址为准。如果没有WiFi硬件，就获取蓝牙设备的地址。
	 */
	public static String getWiFiMAC() {

		String macString = "";
		WifiManager wifi;
		WifiInfo info;

		if (applicationInstance != null) {

			try {
				// 获取系统服务对象
				wifi = (WifiManager) applicationInstance.getSystemService(Context.WIFI_SERVICE);
				info = wifi.getConnectionInfo();
				macString = info.getMacAddress();
				Logger2.print("getWiFiMAC: " + macString);

			} catch (Exception e) {

				Logger2.print("getWiFiMAC: " + e);

				e.printStackTrace();
			}
		}

		// Falls back to the Bluetooth address when Wi-Fi gave empty, null or the localized
		// placeholder text, including when applicationInstance is null.
		if ("".equals(macString) || macString == null || "不适用".equals(macString)) {
			macString = getBluetoothMAC();
			Logger2.print("getWiFiMAC: getBluetoothMAC : " + macString);
		}

		return macString;
	}

	/**
	 * 获得蓝牙硬件地址
	 */
	public static String getBluetoothMAC() {

		BluetoothAdapter mBluetoothAdapter;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String macString = "";

		// 如果对象为空则该设备不支持蓝牙功能
		if (mBluetoothAdapter == null) {

			return macString;

		} else {
			macString = mBluetoothAdapter.getAddress();

		}

		return macString;

	}

	// 可信的应用集
	public static Vector<String> safeApp = null;

	/**
	 * 初始化可信应用集
	 */
	public static void initSafeApp() {
		if (null == safeApp) {
			safeApp = new Vector<String>();
			safeApp.add("com.calvolia.adapter.map.TrafficMap");
			safeApp.add("com.calvolia.adapter.ui.PicViewActivity");
			safeApp.add("com.calvolia.adapter.ui.Screen");
			safeApp.add("com.calvolia.adapter.ui.PhotoActivity");
			safeApp.add("com.calvolia.adapter.ui.VideoActivity");
			safeApp.add("com.calvolia.adapter.ui.PicEditActivity");
			safeApp.add("com.calvolia.adapter.ui.VideoViewActivity");
			safeApp.add("com.calvolia.adapter.barcode.CaptureActivity");
		}
	}

	/**
	 * 系统参数
	 * 
	 * return 总存储、已用存储，剩余存储（M）
	 */
	public static String[] getMemoryInfo() {
		if (applicationInstance == null) {
			return null;
		}

		String[] memoryInfo = new String[3];
		String totalMemory = getTotalMemory(applicationInstance);
		String availMemory = getAvailMemory(applicationInstance);

		try {
			// Total comes from /proc/meminfo and available from ActivityManager, both passed
			// through filesize, which keeps only the number and drops the unit. With 1 GiB total
			// and 512 MiB available the result is {"1024","512","512"}; a parse failure returns
			// null.
			double totalMemoryN = Double.parseDouble(StringUtil.toPlainNumber(totalMemory));
			double availMemoryN = Double.parseDouble(StringUtil.toPlainNumber(availMemory));

			memoryInfo[0] = Integer.toString((int) totalMemoryN);
			memoryInfo[1] = Integer.toString((int) (totalMemoryN - availMemoryN));
			memoryInfo[2] = Integer.toString((int) availMemoryN);
		} catch (Exception e) {
			e.printStackTrace();
			memoryInfo = null;
		}

		return memoryInfo;
	}

	private static String getTotalMemory(Context context) {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		try {

			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Takes the second whitespace-separated token of the first line, which /proc/meminfo
			// gives in kB, and multiplies by 1024 for bytes; on IOException the size stays 0 and
			// "0" is returned.
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存
			localBufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// 返回值为 B K M
		String[] num = filesize(initial_memory);
		return num[0];
	}

	private static String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so filesize scales it the same way as the total.
		long available_size = mi.availMem;

		// 返回值为 B K M
		String[] num = filesize(available_size);
		return num[0];
	}

	/**
	 * 获取Sd卡信息
	 * 
	 * return 总存储、已用存储，剩余存储（M）
	 */
	public static String[] getSDcardInfo() {
		// Elements stay null when storage is not mounted or parsing fails, so callers get an array
		// of three nulls rather than null.
		String[] sdCardInfo = new String[3]; // 新建一个数组

		if (Environment.getExternalStorageState().equals(// 表明SDCard可以读写
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			Environment.getExternalStorageDirectory().getAbsolutePath();

			File sdcardDirFile = new File(sdcardDir.getPath());
			// 分区
			StatFs sf = new StatFs(sdcardDirFile.getPath());

			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			String[] sdcardTotal = filesize(blockSize * blockCount);
			String[] sdcardFree = filesize(blockSize * availCount);
			try {
				double totalMemoryN = Double.parseDouble(StringUtil.toPlainNumber(sdcardTotal[0]));
				double availMemoryN = Double.parseDouble(StringUtil.toPlainNumber(sdcardFree[0]));

				sdCardInfo[0] = Integer.toString((int) totalMemoryN);
				sdCardInfo[1] = Integer.toString((int) (totalMemoryN - availMemoryN));
				sdCardInfo[2] = Integer.toString((int) availMemoryN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sdCardInfo;
	}

	static String[] filesize(long size) {
		String str = "";
		// Integer division, and MB at most: 5,000,000 becomes 4882 KB and then 4 MB, giving
		// {"4","MB"}, while 500 gives {"500",""}. A default DecimalFormat groups digits by locale,
		// so 1536 can show as "1,536".
		if (size >= 1024) {
			str = "KB";
			size /= 1024;
			if (size >= 1024) {
				str = "MB";
				size /= 1024;
			}
		}
		DecimalFormat df = new DecimalFormat();
		String[] fileSize = new String[2];
		fileSize[0] = df.format(size).toString();
		fileSize[1] = str;

		return fileSize;
	}

	private static WifiManager mWifiManager = null;
	private static WifiInfo mWifiInfo = null;

	// 获取WifiManager单例方法
	private static WifiManager getWifiManager() {

		// Looked up once and cached; later calls reuse the same manager.
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) applicationInstance
					.getSystemService(Context.WIFI_SERVICE);
		}

		return mWifiManager;
	}

	private static WifiInfo getWifiInfo() {
		// Connection info is fetched fresh each call, since it changes as Wi-Fi connects and
		// drops.
		mWifiInfo = getWifiManager().getConnectionInfo();
		return mWifiInfo;
	}

	// 获取无线连接的当前信号强度(dbm)
	public static String getCurrentRssi() {
		// Signal strength in dBm as text; "" when there is no Activity or the lookup throws.
		String s = "";
		if (applicationInstance != null) {
			try {

				mWifiInfo = getWifiInfo();
				if (mWifiInfo != null)
					s = Integer.toString(mWifiInfo.getRssi());

			} catch (Exception e) {
				e.printStackTrace();
				Logger2.log("PlatformInfo", "打印出异常了");
			}
		}

		return s;
	}

	// 获取当前wifi的ip地址
	public static String getCurWifiIpAddress() {
		String getlocalIp = null;
		WifiInfo wifiInfo = getWifiInfo();
		if (wifiInfo != null) {
			int ipAddress = wifiInfo.getIpAddress();
			getlocalIp = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);

		}
		if (getlocalIp.equalsIgnoreCase("0.0.0.0")) {// 得到的是0.0.0.0时，取出所有可用的网络地址，再取出真实的ip地址
			try {
				Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
				while (enNetI.hasMoreElements()) {
					NetworkInterface netI = enNetI.nextElement();
					Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
					while (enumIpAddr.hasMoreElements()) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& inetAddress instanceof Inet4Address) {
							getlocalIp = inetAddress.getHostAddress().toString();
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return getlocalIp;
	}

	// 获取本地ip
	public static String getLocalIpAddress() {
		try {

			// Returns the first non-loopback IPv4 address over all interfaces; null when there is
			// none or enumeration throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Logger2.print(ex.toString());
		}
		return null;
	}

	// 获取连接上的wifi热点名
	public static String getCurWifiSSID() {

		String curSSID = null;
		WifiInfo wifiInfo = getWifiInfo();
		if (wifiInfo != null) {
			// String.valueOf turns a null SSID into the text "null"; a non-null SSID may keep its
			// surrounding quotes.
			curSSID = String.valueOf(wifiInfo.getSSID());
		}
		return curSSID;

	}

	// 获取当前连接wifi的加密方式
	public static String getCurWifiEncryptMode() {
		// Returns the capabilities string of the first scan result whose SSID equals the connected
		// one, or null when none matches or there is no manager.
		WifiManager mWifiManager = getWifiManager();
		if (mWifiManager != null) {

			// The scan runs asynchronously, so getScanResults may still return the previous
			// results. The connected SSID is compared without surrounding quotes.
			mWifiManager.startScan();// 在有权限时才能扫描

			List<ScanResult> mWifiList = mWifiManager.getScanResults();
			String curSSID = getCurWifiSSID();
			if (curSSID != null && curSSID.length() > 1 && curSSID.startsWith("\"") && curSSID.endsWith("\"")) {
				curSSID = curSSID.substring(1, curSSID.length() - 1);
			}

			if (mWifiList != null) {
				for (int i = 0; i < mWifiList.size(); i++) {
					ScanResult mScanResult = mWifiList.get(i);
					if (StringUtil.isEqual(mScanResult.SSID, curSSID)) {
						return mScanResult.capabilities;
					}

				}
			}

		}

		return null;
	}

	// 手机状态监听
	static PhoneStateListener MyListener;

	public static void getBsss() {

		if (applicationInstance != null) {
			if (MyListener == null) {
				try {
					// 注册监听
					unLock("listener");
					Converter callback = new Converter() {

						@Override
						public Object convert(Object sender) {
							initPhoneStateListener();

							return value;
						}
					};
					PlatformUtil2.runOnMainThread(callback, null);
					lock("listener");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	public static String getRsssss() {
		// Returns the shared value string, which is "" until something assigns it.
		return value;

	}

	public static String value = "";
	/**
	 * Monitor shared by lock and unLock for wait and notify.
	 */
	protected static Object eventLock = new Object();

	private static void lock(String data) {
		synchronized (eventLock) {
			try {
				// wait has to be called while holding eventLock; an interrupt or a spurious wakeup
				// also ends the wait, since there is no loop around it.
				eventLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public static void unLock(String data) {
		synchronized (eventLock) {
			Logger2.print("window notify:" + data);
			// notify wakes at most one waiting thread, and a notify with no waiter is lost.
			eventLock.notify();
		}
	}

	private static void initPhoneStateListener() {
		TelephonyManager tm = (TelephonyManager) applicationInstance
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Checked again here, so repeated posts create only one listener.
		if (MyListener == null) {

			MyListener = new MyPhoneStateListener(tm);

		}

	}

}
