/*
 * Collects the static platform services that script-facing adapters call. These are resource
 * lookup that prefers files under Config.rootPath over APK assets, one SharedPreferences file for
 * settings, a name-keyed callback table with main-thread posting, and activity launching with
 * results routed back. The rest are thin handoffs to device, contact, certificate, network,
 * location and service helpers. All state is static: setContext must run first, since context()
 * and the Activity-only operations read activityContext and appContext. Activities started for a
 * result are keyed by an increasing request code in pendingResults, and the host must pass its
 * results to onActivityResult for them to be delivered.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.calvolia.adapter.database.PfxCertificate;
import com.calvolia.adapter.database.PhoneCallMonitor;
import com.calvolia.adapter.database.CertificateStore;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.dhs.DHS_CardParser;
import com.calvolia.adapter.dhs.DHS_GDCACert;
import com.calvolia.adapter.dhs.DHS_IDCardParser;
import com.calvolia.adapter.dhs.DHS_KoalVpn;
import com.calvolia.adapter.dhs.DHS_Gallery;
import com.calvolia.adapter.dhs.DHS_Share;
import com.calvolia.adapter.dhs.DHS_WXPay;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.HttpWebView;
import com.calvolia.adapter.ui.MediaCaptureHelper;
import com.calvolia.adapter.ui.MusicPlayer;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.VideoViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.adapter.versionlevel.ContactsProvider;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.bridge.SystemModule;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.calvolia.sdk.CardRecognizer;
import com.calvolia.sdk.GdcaCertClient;
import com.calvolia.sdk.IdCardRecognizer;
import com.calvolia.sdk.JNSecClient;
import com.calvolia.sdk.KoalVpnClient;

/**
 * 平台工具：资源、偏好设置、回调注册、线程投递，以及转交各适配器的平台操作
 */
public class PlatformUtil2 {
	/**
	 * Set by setContext. Operations that need an Activity, such as startForResult, captureScreen
	 * and hideSoftInput, check its type first.
	 */
	public static Context activityContext;
	/**
	 * context() prefers this one over the activity.
	 */
	public static Context appContext;
	/**
	 * One preferences file holds both the preference strings and the settings.
	 */
	public static String settingsFile = "MSC_SETTINGS";
	public static String licenseKey = "";
	public static boolean isDebug = false;
	public static boolean isDefaultWriteLog = false;
	public static boolean logOpen = false;
	public static boolean resourceLoaded = false;
	/** a native editor is showing (LayoutManager sets it) */
	public static boolean flagD = false;
	public static boolean flagL = false;
	public static boolean menuDisabled = false;
	public static boolean dialogDismissed = false;
	public static boolean picViewOpened = false;
	public static boolean musicPlaying = false;
	public static Object defaultStyle = null;
	public static Object pbsConfig = null;
	public static int wifiNetworkType = ConnectivityManager.TYPE_WIFI;
	/**
	 * Computed once, when the class loads. openCamera(SystemModule) saves photos here and creates
	 * the folder on demand.
	 */
	public static String cameraDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

	/**
	 * Maps a name to a callback, and registering a name again replaces the earlier callback.
	 * Hashtable synchronizes access, and a null name or callback throws NullPointerException.
	 */
	private static final Hashtable<String, Converter> callbacks = new Hashtable<String, Converter>();
	/**
	 * Maps a request code to the object waiting for that activity's result. An entry leaves on
	 * delivery, or when the start fails.
	 */
	private static final Hashtable<Integer, Object> pendingResults = new Hashtable<Integer, Object>();
	/**
	 * Created lazily by handler() on the main looper.
	 */
	private static Handler mainHandler;
	/**
	 * The one camera opened by openCamera(). It stays held until releaseCamera runs.
	 */
	private static Camera camera;
	/**
	 * The latest fix from the GPS listener, or the last known fix when listening starts.
	 */
	private static Location lastLocation;
	private static LocationListener locationListener;
	/**
	 * Incremented by each startForResult, so requests that are open at the same time get different
	 * codes.
	 */
	private static int requestCode = 0x4D00;
	/**
	 * Path for the photo requested by openCamera(SystemModule). Only the most recent request's
	 * path is held.
	 */
	private static String pendingCapture;

	/**
	 * Must run before anything that needs a context; it also marks resources as available.
	 */
	public static void setContext(Activity activity) {
		activityContext = activity;
		appContext = activity.getApplicationContext();
		resourceLoaded = true;
	}

	private static Context context() {
		// Null before setContext. Most callers use the result without a check, so setContext has
		// to come first.
		return appContext != null ? appContext : activityContext;
	}

	/*
	 * 资源
	 */

	/**
	 * A leading '/' is dropped. With writable true the copy under Config.rootPath is read first;
	 * the APK asset of the same path is the fallback. Returns null when neither exists.
	 */
	public static InputStream getResourceAsStream2(String path, boolean writable) {
		if (path == null) {
			return null;
		}
		// rootPath is joined without a separator, so it must end with one: "root/" and "/js/a.js"
		// give "root/js/a.js".
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (writable && Config.rootPath != null) {
			File file = new File(Config.rootPath + path);
			// Only a regular file counts; a folder with that name falls through to the asset.
			if (file.isFile()) {
				try {
					return new FileInputStream(file);
				} catch (IOException e) {
					// A file that exists but cannot be opened is logged, and the asset is tried
					// next.
					Logger2.logException(e);
				}
			}
		}
		Context ctx = context();
		if (ctx == null) {
			return null;
		}
		try {
			return ctx.getAssets().open(path, AssetManager.ACCESS_STREAMING);
		} catch (IOException e) {
			// A missing asset gives null, not an exception.
			return null;
		}
	}

	/**
	 * Reads only the APK asset. openResource and openStream also look under rootPath first.
	 */
	public static InputStream getResourceStream(String path) {
		return getResourceAsStream2(path, false);
	}

	public static InputStream getResourceStream(String path, boolean writable) {
		return getResourceAsStream2(path, writable);
	}

	public static InputStream openResource(String path) {
		return getResourceAsStream2(path, true);
	}

	/**
	 * Names in an asset folder; an empty array when the folder is absent.
	 */
	public static String[] listAssets(String dir) {
		// Slashes are trimmed at both ends, because the asset manager takes bare relative folder
		// names; "" lists the asset root.
		if (dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		try {
			// Only the folder's own entries: a nested path listed by the asset manager counts once,
			// by its first name.
			java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
			for (String name : context().getAssets().list(dir)) {
				// A LinkedHashSet keeps the order in which names are first seen and drops repeats.
				names.add(name.indexOf('/') > 0 ? name.substring(0, name.indexOf('/')) : name);
			}
			return names.toArray(new String[names.size()]);
		} catch (IOException e) {
			// An unreadable folder gives an empty array, the same as a folder that is absent.
			return new String[0];
		}
	}

	/**
	 * The files of an app folder relative to it, from the assets for mode 0 and from
	 * Config.appsPath otherwise.
	 */
	public static String[] listAssetFiles(String appDir, int mode) {
		// Paths come back relative to the app folder with '/' separators, for example
		// "js/main.js".
		ArrayList<String> files = new ArrayList<String>();
		if (mode == 0) {
			collectAssets("apps/" + appDir, "", files);
		} else {
			// Config.appsPath is joined directly, so it must end with a separator.
			collectFiles(new File(Config.appsPath + appDir), "", files);
		}
		return files.toArray(new String[files.size()]);
	}

	private static void collectAssets(String dir, String prefix, List<String> out) {
		String[] names = listAssets(dir);
		for (int i = 0; i < names.length; i++) {
			String sub = dir.endsWith("/") ? dir + names[i] : dir + "/" + names[i];
			// A name with a non-empty listing is treated as a folder and entered. Files and empty
			// folders both list nothing, so an empty folder is reported as a file.
			if (listAssets(sub).length > 0) {
				collectAssets(sub, prefix + names[i] + "/", out);
			} else {
				out.add(prefix + names[i]);
			}
		}
	}

	private static void collectFiles(File dir, String prefix, List<String> out) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or unreadable, and then nothing is
		// added.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectFiles(files[i], prefix + files[i].getName() + "/", out);
			} else {
				out.add(prefix + files[i].getName());
			}
		}
	}

	/**
	 * Copies one asset file, or a whole asset folder, to dest.
	 */
	public static boolean copyAsset(String asset, String dest) {
		if (asset.startsWith("/")) {
			asset = asset.substring(1);
		}
		// A non-empty listing means a folder, copied recursively through copyAssetDir; an empty
		// folder is tried as a file and fails.
		String[] names = listAssets(asset);
		if (names.length > 0) {
			return copyAssetDir(asset, dest);
		}
		InputStream in = getResourceStream(asset);
		if (in == null) {
			return false;
		}
		// writeStream closes the asset stream whether or not the copy succeeds.
		return writeStream(in, dest);
	}

	public static boolean copyAssetDir(String assetDir, String destDir) {
		// Trailing slashes let each entry name be appended directly.
		if (!assetDir.endsWith("/")) {
			assetDir += "/";
		}
		if (!destDir.endsWith("/")) {
			destDir += "/";
		}
		// The target folder is created even when later copies fail.
		new File(destDir).mkdirs();
		String[] names = listAssets(assetDir);
		boolean ok = true;
		for (int i = 0; i < names.length; i++) {
			// &= still evaluates every copy, so each entry is attempted, and the result is false
			// if any one failed.
			ok &= copyAsset(assetDir + names[i], destDir + names[i]);
		}
		return ok;
	}

	/**
	 * Copies into destDir under a new name; a folder asset becomes a folder with that name.
	 */
	public static boolean copyAssetFile(String asset, String destDir, String name) {
		if (!destDir.endsWith("/")) {
			destDir += "/";
		}
		return copyAsset(asset, destDir + name);
	}

	public static boolean copyAssetsFile(String asset, String destDir, String name) {
		return copyAssetFile(asset, destDir, name);
	}

	public static boolean writeResourceToFile(String resPath, String dest) {
		// Looks under rootPath first, then in the APK.
		InputStream in = getResourceAsStream2(resPath, true);
		return in != null && writeStream(in, dest);
	}

	private static boolean writeStream(InputStream in, String dest) {
		OutputStream out = null;
		try {
			File file = new File(dest);
			// Missing parent folders are created, and an existing file is overwritten.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Logger2.logException(e);
			return false;
		} finally {
			// Both streams are closed in every case: once handed over, in belongs to this method.
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static InputStream openStream(String path) {
		return getResourceAsStream2(path, true);
	}

	public static boolean exists(String path) {
		// Checks by opening: true when either the rootPath copy or the asset exists. The stream is
		// closed at once.
		InputStream in = getResourceAsStream2(path, true);
		if (in == null) {
			return false;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static String[] listDirectory(String dir) {
		if (Config.rootPath != null) {
			// A real folder under rootPath wins even when it is empty; only when it is absent is
			// the asset folder listed.
			String[] names = new File(Config.rootPath + (dir.startsWith("/") ? dir.substring(1) : dir)).list();
			if (names != null) {
				return names;
			}
		}
		return listAssets(dir);
	}

	public static String[] sortArray(Object[] names, boolean ascending) {
		String[] sorted = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Items are compared by their text, so numbers sort as strings: "10" comes before "9".
			sorted[i] = String.valueOf(names[i]);
		}
		Arrays.sort(sorted);
		if (!ascending) {
			// The list view writes through to the array, so this reverses sorted in place.
			Collections.reverse(Arrays.asList(sorted));
		}
		return sorted;
	}

	/**
	 * A move between files, or a copy out of a packaged resource when from is not a file.
	 */
	public static boolean moveFile(String from, String to, Object unused) {
		File src = new File(from);
		if (src.exists()) {
			File dest = new File(to);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			// The result is renameTo's; when the rename fails, no copy is attempted.
			return src.renameTo(dest);
		}
		// A source that is not on disk is taken as a resource path, looked up under rootPath and
		// then in the APK, and copied; the resource stays where it is.
		return writeResourceToFile(from, to);
	}

	public static int makeDirs(String a, String b, String c, String d) {
		String[] dirs = { a, b, c, d };
		boolean ok = true;
		for (int i = 0; i < dirs.length; i++) {
			// Null and empty entries are skipped, and a folder that already exists counts as
			// success.
			if (dirs[i] != null && !"".equals(dirs[i])) {
				File f = new File(dirs[i]);
				ok &= f.isDirectory() || f.mkdirs();
			}
		}
		// 0 when all succeeded and -1 otherwise; the other folders are still created.
		return ok ? 0 : -1;
	}

	public static boolean saveBitmap(Object image, String path) {
		// Takes a BitmapDrawable or a Bitmap; any other type throws ClassCastException.
		Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : (Bitmap) image;
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// The extension picks the format: ".png" in any case gives PNG, and everything else
			// gives JPEG, both at quality 100.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			Logger2.logException(e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 偏好设置
	 */

	private static SharedPreferences preferences(Context ctx) {
		// Every preference and setting helper shares settingsFile; a null ctx falls back to
		// context().
		return (ctx != null ? ctx : context()).getSharedPreferences(settingsFile, Context.MODE_PRIVATE);
	}

	public static String getPreferenceString(Context ctx, String key) {
		// Null for a key that was never set.
		return preferences(ctx).getString(key, null);
	}

	public static String getPreferenceStringByKey(String key) {
		return getPreferenceString(null, key);
	}

	public static void putPreferenceString(String key, String value) {
		// commit writes synchronously and returns only after the value is stored.
		preferences(null).edit().putString(key, value).commit();
	}

	public static String readSetting(String file, String key) {
		// Unlike the helpers around it, this reads a preferences file named by the caller.
		return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getSetting(String key) {
		return getPreferenceStringByKey(key);
	}

	/**
	 * setSetting and setParam are the same write as putPreferenceString, under other names.
	 */
	public static void setSetting(String key, String value) {
		putPreferenceString(key, value);
	}

	public static void setParam(String key, String value) {
		putPreferenceString(key, value);
	}

	/**
	 * control.xml's root path names the root folder; the folders under it follow from it.
	 */
	public static void handleRootPath() {
		// A rootPath with no '/' is a bare folder name; it is kept as rootName before
		// PlatformInfo.iniRootPath runs.
		if (Config.rootPath != null && Config.rootPath.indexOf('/') == -1) {
			Config.rootName = Config.rootPath;
		}
		PlatformInfo.iniRootPath();
	}

	public static boolean parseBool(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Case is ignored after trimming. Any other text, such as "yes" or "1", returns the
		// default.
		value = value.trim();
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * INI text: "[SECTION]" lines open a section, "KEY=value" lines are handed to the store, and
	 * blank lines and lines starting with ';' or '#' are skipped. An entry the store reports as
	 * existing is not written.
	 */
	public static void parseIni(RecordStore store, Reader reader) {
		BufferedReader in = new BufferedReader(reader);
		String section = null;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Drops the byte order mark that some editors put at the start of UTF-8 text.
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1);
				}
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					// The section name is trimmed. Entries before any section header get a null
					// section.
					section = line.substring(1, line.length() - 1).trim();
					continue;
				}
				int p = line.indexOf('=');
				// A line with no '=', or one that starts with '=', has no key and is skipped.
				if (p <= 0) {
					continue;
				}
				String key = line.substring(0, p).trim();
				// Everything after the first '=' is the value, so "A=b=c" gives key A and value
				// "b=c". Each backslash followed by n in the value becomes a newline.
				String value = line.substring(p + 1).trim().replace("\\n", "\n");
				// The store is also given the value, and it decides what counts as existing.
				if (!store.exists(section, key, value)) {
					store.write(section, key, value);
				}
			}
		} catch (IOException e) {
			// A read error stops parsing, and entries already written stay.
			Logger2.logException(e);
		}
	}

	/*
	 * 回调与事件
	 */

	public static void registerCallback(String name, Converter callback) {
		callbacks.put(name, callback);
	}

	public static void unregisterCallback(String name) {
		callbacks.remove(name);
	}

	/**
	 * Runs the callback on the calling thread. The result is null when no callback has that name.
	 */
	public static Object invokeCallback(String name, Object arg) {
		Converter c = callbacks.get(name);
		return c == null ? null : c.convert(arg);
	}

	/**
	 * Converters, event listeners and callbacks all share the one name table, so a name used by
	 * two of them replaces the other.
	 */
	public static void registerConverter(String name, Converter callback) {
		registerCallback(name, callback);
	}

	public static void releaseConverter(String name) {
		unregisterCallback(name);
	}

	public static void addEventListener(String name, Converter listener) {
		registerCallback(name, listener);
	}

	public static void removeEventListener(String name) {
		unregisterCallback(name);
	}

	public static Object fireEvent(String name, Object arg) {
		return invokeCallback(name, arg);
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * synchronized so that concurrent first calls create a single handler.
	 */
	private static synchronized Handler handler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static void postCallbackDelayed(final Converter callback, final Object arg, long delay) {
		// A null callback is dropped without notice.
		if (callback == null) {
			return;
		}
		// Runs on the main thread after at least delay milliseconds, with arg passed unchanged.
		handler().postDelayed(new Runnable() {
			public void run() {
				callback.convert(arg);
			}
		}, delay);
	}

	public static void postCallback(Converter callback, Object arg) {
		postCallbackDelayed(callback, arg, 0);
	}

	public static void post(Converter callback, Object arg) {
		postCallback(callback, arg);
	}

	/**
	 * The same as postCallback; no message code is attached.
	 */
	public static void postCallbackWhat2(Converter callback, Object arg) {
		postCallback(callback, arg);
	}

	public static void postCallbackWhat5(Converter callback, Object arg) {
		postCallback(callback, arg);
	}

	/**
	 * Runs at once on the main thread, otherwise posts to it.
	 */
	public static void postNow(Converter callback, Object arg) {
		// On the main thread the callback finishes before this returns. From any other thread it
		// runs later, after the call has returned.
		if (isMainThread()) {
			if (callback != null) {
				callback.convert(arg);
			}
		} else {
			postCallback(callback, arg);
		}
	}

	public static void runOnMainThread(Converter callback, Object arg) {
		postNow(callback, arg);
	}

	/**
	 * Hands an activity result to the caller that started it; false when nobody waits for it.
	 */
	public static boolean onActivityResult(int code, int resultCode, Intent data) {
		// Removing the entry first means each request code is delivered at most once. An unknown
		// or repeated code returns false, so the host can handle it.
		Object target = pendingResults.remove(code);
		if (target == null) {
			return false;
		}
		boolean ok = resultCode == Activity.RESULT_OK;
		// The gallery gets the picked URI as text, or null on cancel or missing data. Share gets 1
		// for RESULT_OK and 0 otherwise. A SystemModule gets the path from openCamera, or null.
		if (target instanceof DHS_Gallery) {
			((DHS_Gallery) target).onPickImageFinished(ok && data != null && data.getData() != null
					? data.getData().toString() : null);
		} else if (target instanceof DHS_Share) {
			((DHS_Share) target).onResult(ok ? 1 : 0);
		} else if (target instanceof SystemModule) {
			((SystemModule) target).dispatchEvent(ok ? pendingCapture : null);
		}
		return true;
	}

	private static boolean startForResult(Intent intent, Object target) {
		// Needs an Activity context; without one nothing starts and the result is false.
		if (!(activityContext instanceof Activity)) {
			return false;
		}
		int code = requestCode++;
		// Registered before the start, so a result that comes back at once still finds its target.
		pendingResults.put(code, target);
		try {
			((Activity) activityContext).startActivityForResult(intent, code);
			return true;
		} catch (Exception e) {
			// When the start fails, for example because no activity answers the intent, the
			// registration is removed again.
			pendingResults.remove(code);
			Logger2.logException(e);
			return false;
		}
	}

	private static boolean startActivity(Intent intent) {
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
		Context ctx = activityContext != null ? activityContext : context();
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger2.logException(e);
			return false;
		}
	}

	/*
	 * 界面
	 */

	public static void showToast(final String text, final Context ctx) {
		// on the main thread: callers such as the download progress run on network threads
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx != null ? ctx : activityContext, text, Toast.LENGTH_SHORT).show());
	}

	/**
	 * style is ignored, and the toast always uses the activity context.
	 */
	public static void showMessage(String text, Object style) {
		showToast(text, activityContext);
	}

	/** commits the text of a native editor that is still open */
	public static void sendLayoutUpdate() {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().submitEditor();
		}
	}

	/** closes a native editor */
	public static void refreshAndroidLayout() {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().hideEditor();
		}
	}

	public static void closeAndroidLayout() {
		refreshAndroidLayout();
	}

	public static void hideSoftInput() {
		if (activityContext instanceof Activity) {
			View view = ((Activity) activityContext).getCurrentFocus();
			// With no focused view, the decor view supplies the window.
			ViewUtils.hideKeyboard(view != null ? view : ((Activity) activityContext).getWindow().getDecorView(), activityContext);
		}
	}

	public static void hideKeyboard() {
		hideSoftInput();
	}

	public static void dismissDialog() {
		hideSoftInput();
	}

	public static void resetDoData() {
		flagL = false;
	}

	/**
	 * page is ignored; any open native editor is committed.
	 */
	public static void adjustLayout(Object page) {
		sendLayoutUpdate();
	}

	/**
	 * Shows pictures in PicViewActivity: paths with their titles and subtitles, or one picture
	 * given as bytes or a Bitmap.
	 */
	public static void openPicViewer(List paths, List titles, List subtitles, List orientations, Object data,
			boolean share, boolean[] flags, boolean showMenu, String scale) {
		// At least one slot is prepared, so a picture given only as data still has an entry with a
		// null path.
		int n = paths != null && paths.size() > 0 ? paths.size() : 1;
		PicViewActivity.paths = new String[n];
		PicViewActivity.titles = new String[n];
		PicViewActivity.itemSubtitles = new String[n];
		for (int i = 0; i < n; i++) {
			PicViewActivity.paths[i] = paths != null && i < paths.size() ? (String) paths.get(i) : null;
			// Missing titles and subtitles become empty strings, and shorter lists are padded the
			// same way.
			PicViewActivity.titles[i] = titles != null && i < titles.size() ? String.valueOf(titles.get(i)) : "";
			PicViewActivity.itemSubtitles[i] = subtitles != null && i < subtitles.size() ? String.valueOf(subtitles.get(i)) : "";
		}
		// toArray into a String[] needs every orientation to be a String.
		PicViewActivity.orientationSetting = orientations == null ? null
				: (String[]) orientations.toArray(new String[orientations.size()]);
		PicViewActivity.pendingBytes = data instanceof byte[] ? (byte[]) data : null;
		PicViewActivity.sourceBitmap = data instanceof Bitmap ? (Bitmap) data : null;
		PicViewActivity.pathFlags = flags;
		PicViewActivity.showShareButton = share;
		PicViewActivity.controlsVisible = showMenu;
		PicViewActivity.scaleMode = scale;
		picViewOpened = true;
		// Everything reaches PicViewActivity through its static fields before the intent starts;
		// the intent carries no extras.
		PicViewActivity.pendingPicResume = true;
		startActivity(new Intent(activityContext, PicViewActivity.class));
	}

	public static void showImageViewer(List paths, List titles, List subtitles, List orientations, Object data,
			boolean share, boolean[] flags, boolean showMenu, String scale) {
		openPicViewer(paths, titles, subtitles, orientations, data, share, flags, showMenu, scale);
	}

	public static void showImage(Object image, Object request, ByteArrayOutputStream data) {
		// Shows one picture from the stream's bytes, with sharing and the menu on; image and
		// request are ignored.
		openPicViewer(null, null, null, null, data.toByteArray(), true, null, true, null);
	}

	public static void writeToStream(Object image, Object request, ByteArrayOutputStream data) {
		showImage(image, request, data);
	}

	public static void clearList(List list) {
		if (list != null) {
			list.clear();
		}
	}

	public static void putValue(Map map, Object key, Object value) {
		// A null value leaves the key as it was, neither stored nor removed.
		if (value != null) {
			map.put(key, value);
		}
	}

	/*
	 * 平台操作
	 */

	public static void callPhone(String number) {
		// ACTION_CALL dials at once, which Android allows only with the CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static void callWapBrowser(String uri) {
		// A string without ':' has no scheme and is taken as a number: "12345" becomes "tel:12345"
		// and opens the dialer.
		if (uri.indexOf(':') == -1) {
			uri = "tel:" + uri;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static void setVersionLevelValue(String number) {
		ViewUtils.startVideoCall(number);
	}

	public static void openUrl(String url, String target) {
		// target is ignored; the system picks the app for the URL's scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openHttpWebView(String url) {
		startActivity(new Intent(activityContext, HttpWebView.class).putExtra("url", url));
	}

	public static void openVideoUrl(String url) {
		startActivity(new Intent(activityContext, VideoViewActivity.class).putExtra("url", url));
	}

	public static void openVideo(String path) {
		openVideoUrl(path);
	}

	/**
	 * Opens a file with the system; the argument is the path or an array whose first item is it.
	 */
	public static boolean openFile(Object file) {
		// From an array only the first element is used, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		Object path = file instanceof Object[] ? ((Object[]) file)[0] : file;
		return path != null && PlatformInfo.openFileBySystem(String.valueOf(path));
	}

	public static void openWps(String path, String mode, String delay) {
		// mode and delay are ignored.
		openFile(path);
	}

	public static void playMusic(String path, boolean loop) {
		// loop is ignored, and only the path reaches the service.
		MusicService.getInstance().playMusic(null, path, null);
	}

	public static Object callJsAdapter(Converter callback, String url, int loop, int volume, String id) {
		// Builds a player and hands it to the callback; the callback's result is returned.
		return callback.convert(new MusicPlayer(activityContext, id, loop, volume, url));
	}

	public static void addToPlaylist(Object player) {
		if (player != null) {
			// Queues the player in the service's pending list and marks music as playing.
			MusicService.getInstance().pending.add(player);
			musicPlaying = true;
		}
	}

	public static Vector<Object> getMusicPlaylist() {
		return MusicService.getInstance().pending;
	}

	public static void playMusicList(Vector<Object> list) {
		// Hands the list to the service's stopAll and clears the playing flag.
		MusicService.getInstance().stopAll(null, list);
		musicPlaying = false;
	}

	public static void disposeMusic() {
		MusicService.getInstance().dispose();
		musicPlaying = false;
	}

	/** the default volume: no attenuation (the scale runs from -10000 to 0) */
	public static int getVolumeAttenuation() {
		return 0;
	}

	public static int getRowCount() {
		return getVolumeAttenuation();
	}

	public static void launchApp(String[] packages) {
		PackageManager pm = context().getPackageManager();
		// Tries the packages in order and starts the first one installed; if none is installed,
		// nothing happens.
		for (int i = 0; i < packages.length; i++) {
			Intent intent = pm.getLaunchIntentForPackage(packages[i]);
			if (intent != null) {
				startActivity(intent);
				return;
			}
		}
	}

	/**
	 * Starts an activity by action, or by package name when no activity answers the action, with
	 * the given string extras.
	 */
	public static void launchIntent(Object unused, String target, String[] keys, String[] values) {
		// target is tried first as a package name, then as an intent action.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(target);
		if (intent == null) {
			intent = new Intent(target);
		}
		for (int i = 0; keys != null && i < keys.length; i++) {
			// values needs at least as many items as keys.
			intent.putExtra(keys[i], values[i]);
		}
		startActivity(intent);
	}

	public static String lookup(String packageName) {
		try {
			PackageInfo info = context().getPackageManager().getPackageInfo(packageName, 0);
			// versionName, or versionCode as text when there is no name; null when the package is
			// not installed.
			return info.versionName == null ? "" + info.versionCode : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int uninstallApp(String packageName) {
		// -1 for a package that is not installed. 0 only means the uninstall screen started, not
		// that the user confirmed.
		if (lookup(packageName) == null) {
			return -1;
		}
		return startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName))) ? 0 : -1;
	}

	public static boolean isUserApp(ApplicationInfo info) {
		// A system app counts as a user app once it has been updated.
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	public static Vector<String> listThirdAppNames() {
		Vector<String> names = new Vector<String>();
		PackageManager pm = context().getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (int i = 0; i < apps.size(); i++) {
			if (isUserApp(apps.get(i))) {
				// Collects labels, not package names, so two apps with the same label both appear.
				names.add(String.valueOf(pm.getApplicationLabel(apps.get(i))));
			}
		}
		return names;
	}

	public static boolean isServiceRunning(Context ctx, String className) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		// Compares the full class name of each running service.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (className.equals(list.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static Intent shortcutIntent(String appId, String appName) {
		// The shortcut opens the controller's current activity class, or Activity when none is
		// registered, carrying appId under "BootAppid".
		Intent launch = new Intent(context(), MscAppController.getActivity() != null
				? MscAppController.getActivity().getClass() : Activity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.putExtra("BootAppid", appId);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// duplicate false asks the launcher not to add a second icon with the same name.
		intent.putExtra("duplicate", false);
		return intent;
	}

	public static void createShortcutWithIcon(String appId, String appName, String type, Bitmap icon) {
		Intent intent = shortcutIntent(appId, appName);
		// type is ignored, and the icon Bitmap is sent as it is.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		if (icon != null) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}
		context().sendBroadcast(intent);
	}

	public static void addShortcut(String appId, String appName, Object icon) {
		// An icon that is neither a Bitmap nor a BitmapDrawable gives a shortcut with no icon.
		Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap()
				: icon instanceof Bitmap ? (Bitmap) icon : null;
		createShortcutWithIcon(appId, appName, null, bitmap);
	}

	public static void removeShortcut(String appId, String appName, Object unused) {
		Intent intent = shortcutIntent(appId, appName);
		// Sends the same extras as creation with the removal action, so appId and name must match
		// the ones used to create it.
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context().sendBroadcast(intent);
	}

	public static void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text.
		cm.setPrimaryClip(ClipData.newPlainText("msc", text));
	}

	public static void deleteCookie(String url) {
		CookieManager cm = CookieManager.getInstance();
		String cookies = cm.getCookie(url);
		if (cookies == null) {
			return;
		}
		// Each cookie of the URL is overwritten by an empty one whose expiry is already past,
		// which removes it.
		String[] parts = cookies.split(";");
		for (int i = 0; i < parts.length; i++) {
			// Only the name before '=' is kept.
			String name = parts[i].split("=")[0].trim();
			cm.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		}
	}

	public static boolean setDesktopImage(String path) {
		// decodeFile gives null for a missing or unreadable image, and the method then returns
		// false.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		try {
			android.app.WallpaperManager.getInstance(context()).setBitmap(bitmap);
			return true;
		} catch (IOException e) {
			Logger2.logException(e);
			return false;
		}
	}

	/**
	 * Saves the current screen as a PNG under Config.tempPath and returns its path.
	 */
	public static String captureScreen() {
		if (!(activityContext instanceof Activity)) {
			return null;
		}
		View view = ((Activity) activityContext).getWindow().getDecorView();
		// A view that is not laid out yet has size 0, and the result is then null.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the decor view into an ARGB bitmap the size of the window.
		view.draw(new android.graphics.Canvas(bitmap));
		// The name is time-stamped, and tempPath is joined directly, so it must end with a
		// separator.
		String path = Config.tempPath + "screen_" + System.currentTimeMillis() + ".png";
		return saveBitmap(bitmap, path) ? path : null;
	}

	public static boolean openMap(Object position, String label) {
		// A String position is the search text. Otherwise label is used, and a null label becomes
		// the text "null".
		String query = position instanceof String ? (String) position : String.valueOf(label);
		// A geo query at 0,0 asks a map app to search for the encoded text.
		return startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
	}

	public static void openNetSetting() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** opens the system file manager */
	public static void initVersionLevel() {
		// Any type may be picked, and no result is awaited.
		startActivity(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
	}

	public static boolean pickImage(DHS_Gallery gallery) {
		// The gallery's onPickImageFinished gets the outcome through onActivityResult.
		return startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
	}

	/** the system camera; the photo path goes to the module's event handler */
	public static boolean openCamera(SystemModule module) {
		// The file name is time-stamped, and the camera app writes to it through EXTRA_OUTPUT.
		pendingCapture = cameraDir + "/" + System.currentTimeMillis() + ".jpg";
		new File(cameraDir).mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pendingCapture)));
		return startForResult(intent, module);
	}

	public static void shareContent(DHS_Share share, Object[] argv) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// argv holds at least three items: subject, text and a file path. A non-empty path
		// switches the type to image and attaches the file.
		intent.setType(argv[2] != null && !"".equals(argv[2]) ? "image/*" : "text/plain");
		if (argv[0] != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(argv[0]));
		}
		if (argv[1] != null) {
			intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(argv[1]));
		}
		if (argv[2] != null && !"".equals(argv[2])) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(String.valueOf(argv[2]))));
		}
		// Goes through a chooser; the share's onResult later gets 1 or 0 from onActivityResult.
		startForResult(Intent.createChooser(intent, null), share);
	}

	public static boolean scanBarcode(DHS_Barcode callback, String url, boolean hideTitle, boolean decodeGbk) {
		return PlatformInfo.startScan(callback, url, hideTitle, decodeGbk);
	}

	/**
	 * Draws the text as a QR code and saves it under Config.tempPath.
	 */
	public static String captureBitmapToFile(String text, int size) {
		try {
			// size is passed to the QR builder as it is.
			Bitmap bitmap = MediaCaptureHelper.createQrBitmap(text, size);
			String path = Config.tempPath + "qr_" + System.currentTimeMillis() + ".png";
			return saveBitmap(bitmap, path) ? path : null;
		} catch (Exception e) {
			Logger2.logException(e);
			return null;
		}
	}

	public static Object invokeCapture(Converter callback, String type, Object params) {
		return MediaCaptureHelper.captureMedia(callback, type, params);
	}

	public static Camera openCamera() {
		// Opens the default camera once and reuses it. Camera.open throws when another client
		// holds the camera.
		if (camera == null) {
			camera = Camera.open();
		}
		return camera;
	}

	public static void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private static String[] sizes(List<Camera.Size> list) {
		if (list == null) {
			return null;
		}
		String[] out = new String[list.size()];
		for (int i = 0; i < out.length; i++) {
			// Each size becomes "width*height", for example "1920*1080".
			out[i] = list.get(i).width + "*" + list.get(i).height;
		}
		return out;
	}

	public static Object getCameraSizes() {
		// Notes whether this call opens the camera, so that only a camera it opened itself is
		// released afterwards; a camera someone else holds stays open.
		boolean opened = camera == null;
		try {
			return sizes(ViewUtils.getSupportedPictureSizes2(openCamera().getParameters()));
		} catch (Exception e) {
			// Any failure, including the lack of a camera, gives null.
			return null;
		} finally {
			if (opened) {
				releaseCamera();
			}
		}
	}

	public static Object getVideoSizes() {
		boolean opened = camera == null;
		try {
			// getSupportedVideoSizes can return null, and sizes passes that null through.
			return sizes(openCamera().getParameters().getSupportedVideoSizes());
		} catch (Exception e) {
			return null;
		} finally {
			if (opened) {
				releaseCamera();
			}
		}
	}

	public static boolean isSdkAtLeast3() {
		return PlatformInfo.androidSdkVersion >= 3;
	}

	public static boolean isSdkAtLeast8() {
		return PlatformInfo.androidSdkVersion >= 8;
	}

	public static boolean isNumeric(String s) {
		// Only the digits 0-9, with no sign or point: "12" is true, while "-1" and "1.5" are
		// false.
		return s != null && s.length() > 0 && s.matches("\\d+");
	}

	/*
	 * 证书
	 */

	public static void installCertificate(String path) {
		CertificateStore.importCertificate(path);
	}

	public static String getCertInfo(String field) {
		return PfxCertificate.getCertProperty(field);
	}

	public static Object execute(String op, Object[] args) {
		// execute and invokeByName both hand the operation name and arguments to the same
		// certificate dispatcher.
		return PfxCertificate.dispatch(op, args);
	}

	public static Object invokeByName(String op, Object[] args) {
		return PfxCertificate.dispatch(op, args);
	}

	/*
	 * 通讯录
	 */

	public static Object getSystemInfo() {
		return ContactsProvider.createRecord();
	}

	public static String getInfo(Object record) {
		return ContactsProvider.saveContact(record);
	}

	public static boolean isVersionTrue(Object record) {
		return ContactsProvider.deleteContact(record);
	}

	public static String getProperty(Object name) {
		return ContactsProvider.hasContact((String) name);
	}

	public static Object getAttribute(Object query) {
		// A null query lists all contacts in ascending order; any other query goes to
		// searchDispatch.
		return query == null ? ContactsProvider.queryContacts(null, "asc") : ContactsProvider.searchDispatch(query);
	}

	public static int executeRequest(Object record, String field, String value, int index) {
		return ContactsProvider.setValue(record, field, value, index);
	}

	public static String processFile(Object record, String field, int index) {
		return ContactsProvider.getValue(record, field, index);
	}

	public static int getVersionIntPair(Object record, String field, String value) {
		return ContactsProvider.addValue(record, field, value);
	}

	public static int getStoreValue(Object record, String field) {
		return ContactsProvider.getFieldCount(record, field);
	}

	public static void loadContactPhoto() {
	}

	/*
	 * 网络与 APN
	 */

	public static String getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives an empty string.
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// GPRS, EDGE, CDMA and 1xRTT are 2G and LTE is 4G; every other subtype is reported as 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	/** the active network's ConnectivityManager type, -1 without one */
	public static int getNetworkType2() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static int getIntValue() {
		// Same value as getNetworkType2.
		return getNetworkType2();
	}

	public static String getMobileNetworkType() {
		// Same as getNetworkType, using context().
		return getNetworkType(context());
	}

	public static boolean isApnConnected() {
		return APNManager.isNetworkAvailable();
	}

	public static void setApnEnabled(boolean enabled) {
		// Only sets the flag; nothing is applied here.
		APNManager.apnManaged = enabled;
	}

	public static void resetApn() {
		APNManager.resetApnState();
	}

	public static int getApnState(String apnName) {
		APNManager apn = APNManager.getInstance();
		// -1 when there is no manager or the name is null or empty; otherwise the result of
		// setDefaultApnByTitle.
		return apn == null || apnName == null || "".equals(apnName) ? -1 : apn.setDefaultApnByTitle(apnName);
	}

	public static void pauseApn() {
		// Each of these APN helpers does nothing when APNManager has no instance.
		if (APNManager.getInstance() != null) {
			APNManager.getInstance().recoverSysApnByRecord();
		}
	}

	public static void resumeApn() {
		if (APNManager.getInstance() != null) {
			APNManager.getInstance().saveSysApnIntoRecord();
		}
	}

	public static void restartApn() {
		if (APNManager.getInstance() != null) {
			APNManager.getInstance().resetNetwork();
		}
	}

	public static void startApnConnection() {
		if (APNManager.getInstance() != null) {
			APNManager.getInstance().initNetwork();
		}
	}

	public static String[] getApnList() {
		return APNManager.getInstance() == null ? new String[0] : APNManager.getInstance().getApnGroupNames();
	}

	public static void setApn() {
		if (APNManager.getInstance() != null) {
			APNManager.getInstance().showApnSettingsDialog();
		}
	}

	public static void clearNetworkInfo() {
		// Drops the last fix, so "online" reports false until the next one arrives.
		lastLocation = null;
	}

	/*
	 * 服务
	 */

	/**
	 * Push settings of the boot app from its SYSSETTING record: server url, theme and the boot
	 * flag.
	 */
	public static void initApsSettings(Context ctx) {
		// Opens the record store with ctx on first use.
		if (!com.calvolia.adapter.database.RecordStore.isOpen()) {
			com.calvolia.adapter.database.RecordStore.open(ctx);
		}
		String appId = MscAppController.bootAppId;
		// One settings table per boot app, named after its id.
		Object table = com.calvolia.adapter.database.RecordStore.openTable("SYSSETTING_" + appId, true);
		if (table != null && com.calvolia.adapter.database.RecordStore.count(table) > 0) {
			// Read only when the table has records; otherwise the earlier server, theme and boot
			// values stay.
			AppSettings.serverUrl = AppSettings.normalizeUrl(com.calvolia.adapter.database.RecordStore.readValue(table, 5));
			AppSettings.themeName = com.calvolia.adapter.database.RecordStore.readValue(table, 6);
			MessageService.boot = "true".equalsIgnoreCase(com.calvolia.adapter.database.RecordStore.readValue(table, 8));
		}
		// The message service gets the app id whether or not settings were found.
		MessageService.setAppId(appId);
	}

	/**
	 * Caller-ID settings kept as preferences under the PhoneStateService field names.
	 */
	public static void initPbsService(Context ctx) {
		// A flag is true only for the exact lowercase text "true".
		PhoneStateService.pbs_boot = "true".equals(getPreferenceString(ctx, "pbs_boot"));
		PhoneStateService.pbs_encode = "true".equals(getPreferenceString(ctx, "pbs_encode"));
		String value = getPreferenceString(ctx, "pbs_dbfile");
		// Missing strings become "", and the mode defaults to "0".
		PhoneStateService.pbs_dbfile = value == null ? "" : value;
		value = getPreferenceString(ctx, "pbs_dtable");
		PhoneStateService.pbs_dtable = value == null ? "" : value;
		value = getPreferenceString(ctx, "pbs_rtable");
		PhoneStateService.pbs_rtable = value == null ? "" : value;
		value = getPreferenceString(ctx, "pbs_mode");
		PhoneStateService.pbs_mode = value == null ? "0" : value;
		// The two columns shown for a caller, and up to five columns matched against the number,
		// each a comma-separated list.
		copyNames(getPreferenceString(ctx, "pbs_column"), PhoneStateService.pbs_column);
		copyNames(getPreferenceString(ctx, "pbs_columnwhereSets"), PhoneStateService.pbs_columnwhereSets);
	}

	private static void copyNames(String list, String[] names) {
		// A missing list leaves the array unchanged. Otherwise every slot is rewritten: surplus
		// items are dropped and empty slots become null, so "a, b" into three slots gives a, b,
		// null.
		if (list != null) {
			String[] items = list.split(",");
			for (int i = 0; i < names.length; i++) {
				names[i] = i < items.length ? items[i].trim() : null;
			}
		}
	}

	public static void startPbsService(Context ctx, boolean fromBoot) {
		initPbsService(ctx);
		// A start from boot needs pbs_boot; any other start always starts the service.
		if (!fromBoot || PhoneStateService.pbs_boot) {
			ctx.startService(new Intent(ctx, PhoneStateService.class));
		}
	}

	public static void startPbs(Object config, boolean boot) {
		// config is ignored. Only the boot flag is stored, then the settings are reloaded and the
		// service is started.
		putPreferenceString("pbs_boot", String.valueOf(boot));
		startPbsService(context(), false);
	}

	public static void stopPbs() {
		context().stopService(new Intent(context(), PhoneStateService.class));
	}

	public static void changeService(boolean start) {
		Intent intent = new Intent(context(), MessageService.class);
		if (start) {
			context().startService(intent);
		} else {
			context().stopService(intent);
		}
	}

	public static void clearState() {
		picViewOpened = false;
		flagD = false;
	}

	/*
	 * 电话与定位
	 */

	public static Object callCacheAdapter(Converter callback, String command, Object param) {
		return PhoneCallMonitor.handleCommand(callback, command, param);
	}

	/**
	 * The GPS operations of the script objects: "initGPS"/"start" listen (the listener hears of
	 * each fix), "stop", the last fix's values as text, "online" and "isopened".
	 */
	public static Object callAdapter(final Object listener, String op) {
		// The location service is fetched on every call, through context().
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		if ("initGPS".equals(op) || "start".equals(op)) {
			try {
				// The previous listener is removed first, so only one is registered at a time, and
				// the newest listener replaces the old one.
				if (locationListener != null) {
					lm.removeUpdates(locationListener);
				}
				locationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						lastLocation = location;
						// The listener only hears that a fix arrived (its argument is null); it
						// reads the values back with the other ops.
						if (listener instanceof Converter) {
							((Converter) listener).convert(null);
						}
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}
				};
				// Uses GPS only, with updates at most once a second, no minimum distance,
				// delivered on the main looper.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
				if (lastLocation == null) {
					// Seeds the fix from the last known GPS position, so value queries can answer
					// before the first update.
					lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				// "0" on success, and "-1" when the request throws, for example without location
				// permission.
				return "0";
			} catch (Exception e) {
				Logger2.logException(e);
				return "-1";
			}
		} else if ("stop".equals(op)) {
			if (locationListener != null) {
				lm.removeUpdates(locationListener);
				locationListener = null;
			}
			return null;
		} else if ("isopened".equals(op)) {
			// Answers with the text "true" or "false".
			return String.valueOf(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
		} else if ("online".equals(op)) {
			return String.valueOf(lastLocation != null);
		}
		// Value ops read one snapshot of the fix. Each answer is text, or null when there is no
		// fix or the op is unknown.
		Location l = lastLocation;
		if (l == null) {
			return null;
		} else if ("longitude".equals(op)) {
			return String.valueOf(l.getLongitude());
		} else if ("latitude".equals(op)) {
			return String.valueOf(l.getLatitude());
		} else if ("altitudes".equals(op)) {
			return String.valueOf(l.getAltitude());
		} else if ("horinontalAccuracy".equals(op)) {
			// Both accuracy ops return the same getAccuracy value.
			return String.valueOf(l.getAccuracy());
		} else if ("verticalAccuracy".equals(op)) {
			return String.valueOf(l.getAccuracy());
		} else if ("speed".equals(op)) {
			return String.valueOf(l.getSpeed());
		}
		return null;
	}

	/*
	 * 反射
	 */

	public static Class<?> loadClass(String name) {
		try {
			// Any failure, including an error from a static initialiser, gives null.
			return Class.forName(name);
		} catch (Throwable t) {
			return null;
		}
	}

	public static Class<?> loadClassByName(String name) {
		return loadClass(name);
	}

	/**
	 * Calls a method of an object, or a static one when target is a Class. Returns null when the
	 * call fails.
	 */
	public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) {
		try {
			// A Class target means a static call: the method is looked up on that class and called
			// with a null receiver.
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			// Finds only public methods, inherited ones included, with exactly these parameter
			// types; null types means no parameters.
			Method m = c.getMethod(name, types == null ? new Class[0] : types);
			return m.invoke(target instanceof Class ? null : target, args == null ? new Object[0] : args);
		} catch (Throwable t) {
			Logger2.logMsc("invoke " + name + " failed: " + t);
			return null;
		}
	}

	public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
		return invoke(target, name, types, args);
	}

	public static Object invokeMethod(String op, Object[] args) {
		// This overload goes to the certificate dispatcher, not to reflection.
		return PfxCertificate.dispatch(op, args);
	}

	public static Object invokeStaticMethod(Class<?> c, String name, Class<?>[] types, Object[] args) {
		return invoke(c, name, types, args);
	}

	public static Object newInstanceByName(String name, Class<?>[] types, Object[] args) {
		try {
			// Needs a public constructor with exactly these parameter types.
			return Class.forName(name).getConstructor(types).newInstance(args);
		} catch (Throwable t) {
			Logger2.logMsc("newInstance " + name + " failed: " + t);
			return null;
		}
	}

	public static Object getDeclaredFieldValue(Class<?> c, Object target, String name) {
		try {
			// Only fields declared on c itself, not inherited ones; setAccessible also opens
			// private fields, and target is null for a static field.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Throwable t) {
			return null;
		}
	}

	public static int getStaticIntField(Class<?> c, String name) {
		try {
			// Reads public static int fields. -1 on any failure cannot be told apart from a field
			// that holds -1.
			return c.getField(name).getInt(null);
		} catch (Throwable t) {
			return -1;
		}
	}

	/*
	 * 装箱
	 */

	public static Integer boxInt(int value) {
		return Integer.valueOf(value);
	}

	public static Byte boxByte(byte value) {
		return Byte.valueOf(value);
	}

	public static Boolean boxBoolean(boolean value) {
		return Boolean.valueOf(value);
	}

	public static int identityInt(int value) {
		return value;
	}

	public static String valueToString(Object value) {
		// Keeps null as null instead of turning it into "null".
		return value == null ? null : String.valueOf(value);
	}

	public static void runGc() {
		System.gc();
	}

	public static void noOp(Object unused) {
	}

	/*
	 * Outside SDKs that this build does not carry: analytics, card and ID-card readers, VPN,
	 * WeChat and the GDCA and JNSec certificate services. They do nothing.
	 */

	public static void initTalkingData() {
	}

	public static void onTalkingDataStart(Context ctx) {
	}

	public static void onTalkingDataStop(Context ctx) {
	}

	public static void initCardParser() {
		CardRecognizer.init();
	}

	public static void startCardParse(Object callback, String path) {
		// Code 0 with the text, or -1 with null when parsing gave nothing. The callback must be a
		// DHS_CardParser.
		String text = CardRecognizer.parse(path);
		((DHS_CardParser) callback).onResult(text != null ? 0 : -1, text);
	}

	public static void startIdCardParse(Object callback, int type) {
		// Same as startIdCardParseWithPath with no path.
		startIdCardParseWithPath(callback, type, null);
	}

	public static void startIdCardParseWithPath(Object callback, int type, String path) {
		String text = IdCardRecognizer.scan(type, path);
		((DHS_IDCardParser) callback).onResult(text != null ? 0 : -1, text);
	}

	/** Downloads the certificate by the auth code, then links the VPN with it. */
	public static void startKoalVpn(Object callback) {
		DHS_KoalVpn vpn = (DHS_KoalVpn) callback;
		// The download result is reported first. Only a 0 leads to a connection attempt, which
		// uses the certificate file under CERT_PATH.
		int state = KoalVpnClient.downloadCert(vpn.getAuthCode(), DHS_KoalVpn.CERT_PATH, vpn.getCertName(), vpn.getCertPIN());
		vpn.onDownloadResult(state, null);
		if (state == 0) {
			vpn.onStartResult(KoalVpnClient.connect(vpn.getKoalHost(), vpn.getKoalPort(),
					DHS_KoalVpn.CERT_PATH + vpn.getCertName(), vpn.getCertPIN(), vpn.getCertModel()), null);
		}
	}

	public static void stopKoalVpn(Object callback) {
		// callback is ignored.
		KoalVpnClient.disconnect();
	}

	public static void closeKoalVpn() {
		KoalVpnClient.disconnect();
	}

	public static boolean startWxLogin(Object callback, String appId, String deviceId, String uniqueId) {
		return false;
	}

	public static void startWxPay(final Object callback, String appId, String partnerKey, String token, String appKey,
			String signType, String[] extra) {
		// The WeChat pay host is a billing host this build does not carry: it answers every order
		// unpaid, as when the user cancels (WeChat's code -2).
		if (callback instanceof DHS_WXPay) {
			// Posted so that onResult runs on the main thread after this call returns; callbacks
			// of any other type get no answer.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					((DHS_WXPay) callback).onResult(-2, LanguageManager.cancelPaying);
				}
			});
		}
	}

	public static void startGdcaCert(Object callback, String path, String password, String host) {
		// The result code is text: "0" with the certificate, or "-1" with null.
		String cert = GdcaCertClient.selectCert(path, password, host);
		((DHS_GDCACert) callback).onResult(cert != null ? "0" : "-1", cert);
	}

	public static String getJNSecParam(String name) {
		return JNSecClient.getParam(name);
	}
}
