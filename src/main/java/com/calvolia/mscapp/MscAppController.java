/*
 * Hosts the startup, lifecycle, key, menu and network handling that an Android activity hands to a
 * single shared controller obtained through getInstance. onCreate checks the SD card, sets up
 * platform metrics and the window, then initApp resolves the boot app and its loading URL, loads
 * bundled fonts and shows the welcome page before initInBackground starts the runtime on a worker
 * thread. The activity's lifecycle callbacks forward to the EntryProxy when one is set, then
 * adjust GPS, APN and foreground state kept in static fields. onDestroy2 releases services, clears
 * the statics so the next getInstance builds a fresh controller, and may kill the process.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.database.PhoneCallMonitor;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.database.WifiController;
import com.calvolia.adapter.gps.GpsManager;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.sms.SmsDispatcher;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.adapter.ui.androidLayout.WebAppManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.bridge.ApplicationObject;
import com.calvolia.bridge.NativeWebWindow;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.FontInfo;
import com.calvolia.engine.ImageLoader;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.EmptyView;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InfoPage;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.EntryProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MscAppController {
	public static MainApplication runtime = null;
	public static String sampleRate = "16000";
	/**
	 * Id of the app to start; taken from the "BootAppid" intent extra when it is non-empty, and
	 * cleared again in onDestroy2.
	 */
	public static String bootAppId = null;
	public static boolean started = false;
	public static String startupPath = null;
	/** Id of the app whose verifier waits for the app's files to be copied */
	public static String verifyAppId = null;
	/**
	 * Static, so the constructor, the static helpers and the receivers all share the one activity
	 * passed to the first getInstance call.
	 */
	private static Activity activity = null;
	private static MscAppController instance = null;
	public static boolean menuVisible = false;
	/**
	 * True between onStart and onStop; the network receiver reads it to decide whether an APN
	 * switch runs now or waits for onResume.
	 */
	public static boolean inForeground = false;
	public static String launchMode = "push";
	/**
	 * Set after the font assets are copied once, so later loadFonts calls only rescan the
	 * directory.
	 */
	public static boolean fontsLoaded = false;
	/**
	 * Family names of the fonts found by loadFonts, in file order; stays null when no font file
	 * was found.
	 */
	public static List<String> fontFileNames = null;
	/**
	 * Set by the menu timer thread after a 500 ms hold and cleared by the release timer 500 ms
	 * after key up.
	 */
	public static boolean longMenuPressed = false;
	/**
	 * True while the menu key is down; the hold timer thread polls it and stops as soon as it
	 * turns false.
	 */
	public static boolean menuKeyHeld = false;
	/**
	 * String extras of the latest intent passed to loadIntentParams, keyed by trimmed extra name.
	 */
	private HashMap<String, String> intentParams = new HashMap<String, String>();
	boolean fromSms = false;
	public static boolean receiverRegistered = false;
	public static boolean allowNetwork = true;
	/**
	 * Read by other code as the network availability; while networkCheckDone is false every update
	 * forces it back to true.
	 */
	public static boolean networkReady = true;
	public static boolean networkCheckDone = false;
	/**
	 * URL of the loading page resolved in initApp; stays unchanged if resolution throws.
	 */
	public static String loadingUrl;
	private BroadcastReceiver receiver;
	/**
	 * Guards the loading-page setup so onStart repeats it only when initApp has not completed it.
	 */
	private boolean initialized = false;
	/**
	 * Set by onNewIntent and cleared by the thread onResume starts after notifying the current web
	 * window.
	 */
	private Boolean isOnNewIntent = false;
	public int orientationState = 0;
	private int retryCount = 0;
	boolean sdcardChecked = false;
	boolean fromBackground = false;
	/**
	 * Set in onStop so the next onStart knows to realign the GPS setting.
	 */
	boolean stopped = false;
	/**
	 * URL from the "url" intent extra, passed to startApp as a one-element argument array.
	 */
	String launchUrl = null;
	/**
	 * Copy of the last key-down event; a second key down with the same code before onKeyUp clears
	 * it is handled as a long press.
	 */
	KeyEvent lastKeyDown = null;
	public static Menu optionsMenu;
	/**
	 * One-shot flag: when set, the next resetOptionsMenu clears it and skips
	 * PlatformUtil2.resetDoData.
	 */
	public static boolean skipMenuRefresh;
	/**
	 * Set when the network receiver sees a wrong APN while the activity is in the background;
	 * onResume performs the switch and clears it.
	 */
	public boolean apnPendingSwitch = false;

	/**
	 * Optional embedded engine; when null every forwarding step in the lifecycle, key and menu
	 * handlers is skipped.
	 */
	EntryProxy entryProxy = null;

	/**
	 * Private so that only getInstance creates the controller; the argument is stored in the
	 * static activity field.
	 */
	private MscAppController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Raises MessageManager.isStarting for the whole startup and lowers it at the end, even when
	 * only the error dialog is shown. Without an SD card none of the initialization runs; onStart
	 * may run part of it later once a card is present.
	 */
	public void onCreate(Bundle savedInstanceState) {
		MessageManager.isStarting = true;
		Logger2.logWithLevel("MAIN", ">>>>>>>>>>>>>>>MSC onCreate<<<<<<<<<<<<<<", "I");

		if (!PlatformInfo.checkSDCard()) {
			showErrorDialog();
		} else {
			// Screen metrics must be stored before the configs load and the window mode is set,
			// because the layout listener compares against Config.screenHeight and screenWidth.
			initPlatform();
			MainApplication.loadControlConfig();
			MainApplication.loadGlobalConfig();
			setScreenMode(MainApplication.fullscreen);
			initApp();
			registerNetworkReceiver();
		}

		MessageManager.isStarting = false;
	}
	
	/**
	 * Chooses between resizing and panning the window for the soft keyboard from launchMode and
	 * bootAppId, so it gives the intended result only after initApp has set bootAppId.
	 */
	public void adjustSoftInputMode() {
		// The push launch mode and the listed app ids pan the window instead of resizing it
		if (!StringUtil.isEqual(launchMode, "push")
				&& !StringUtil.isEqual(bootAppId, "SUNCPMCPX")
				&& !StringUtil.isEqual(bootAppId, "SUNGQXDE6")
				&& !StringUtil.isEqual(bootAppId, "SUNCP6F3M")
				&& !StringUtil.isEqual(bootAppId, "SUNCP67PX")
				&& !StringUtil.isEqual(bootAppId, "SUNCP7X6E")
				&& !StringUtil.isEqual(bootAppId, "xxcDBCHPM")
				&& !StringUtil.isEqual(bootAppId, "zhgBN9F3B")
				&& !StringUtil.isEqual(bootAppId, "mobBJP9P7")
				&& !StringUtil.isEqual(bootAppId, "QQQBQF74H")
				&& !StringUtil.isEqual(bootAppId, "YF4KBC")
				&& !StringUtil.isEqual(bootAppId, "B8B4BD")
				&& !StringUtil.isEqual(bootAppId, "CGNBUH9HM")
				|| activity == null) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			Logger2.logMsc("Main setSoftInputMode SOFT_INPUT_ADJUST_RESIZE");
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			Logger2.logMsc("Main setSoftInputMode SOFT_INPUT_ADJUST_PAN");
		}
	}

	/**
	 * Runs the main startup on the UI thread: installs a crash handler, reads the boot app id and
	 * URL from the intent, prepares the app files, picks the default font and shows the welcome
	 * page, then hands the rest of the startup to initInBackground on a new thread.
	 */
	private void initApp() {
		PlatformUtil2.initTalkingData();
		initLogger();
		// Every uncaught exception on any thread is logged and the activity finished instead of
		// leaving a broken UI.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Logger2.logException(e);
				if (activity != null) {
					activity.finish();
				}
			}
		});
		// Marks the network state as not yet known before anything reads it.
		HttpHelper.networkState = -1;
		String appId = readIntentExtras(activity.getIntent());
		if (appId != null) {
			Logger2.logWithLevel("MAIN", "appid from intent : " + appId + " , is from sms : " + fromSms, "I");
			if (appId != null && !"".equals(appId)) {
				bootAppId = appId;
			}
		}
		closeAndroidLayout();

		// Clearing the flag first makes the block below run on every call.
		initialized = false;
		if (!initialized) {
			PlatformInfo.platform();
			Logger2.logWithLevel("MAIN", "begian to initialize root path... ", "I");
			PlatformInfo.iniRootPath();
			ImageLoader.init();
			LayoutManager.init(activity);
			if (bootAppId != null && !"".equals(bootAppId)) {
				MainApplication.lastAppName = bootAppId;
				String simpleId = PlatformUtil2.getPreferenceStringByKey(bootAppId);
				try {
					// MainApplication.initialized is true only when no preference is stored under
					// the app id and the build is not in debug mode.
					if (StringUtil.isEmpty(simpleId) && !PlatformUtil2.isDebug)
						MainApplication.initialized = true;
					else
						MainApplication.initialized = false;
					boolean reused = false;
					// With a root path present, an app that is not initialized is checked for
					// being up to date and, if it is not, its app file is copied to a name made of
					// "jscache" plus the current time; an initialized app instead has the root
					// path copied to a temp-prefixed name of the same form.
					if (FileUtil.exists(Config.rootPath)) {
						if (!MainApplication.initialized) {
							reused = AppManager.isAppUpToDate(bootAppId, false);
							if (!reused) {
								try {
									MainApplication.mscVersion = "jscache" + System.currentTimeMillis();
									String file = Config.rootPath + "data/apps/" + bootAppId + "/"
											+ Config.appFileName;
									FileUtil.copyFile(file, MainApplication.mscVersion);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else if (FileUtil.exists(Config.rootPath)) {
							MainApplication.appPath = Config.tempPrefix + System.currentTimeMillis();
							FileUtil.copyFile(Config.rootPath, MainApplication.appPath);
						}
					} else {
						// Without a root path the app id is stored with an empty preference value
						// and treated as initialized.
						PlatformUtil2.putPreferenceString(bootAppId, "");
						MainApplication.initialized = true;
					}
					String launchPath = AppManager.resolveAppDirectory(bootAppId);
					// The reused flag tells the loading-page resolver whether the app files were
					// current; any failure above is caught, so loadingUrl may keep its earlier
					// value.
					loadingUrl = MainApplication.resolveLoadingHref(bootAppId, launchPath, reused);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				Logger2.logWithLevel("MAIN", "auto run app : " + bootAppId + " , loading url : " + loadingUrl, "I");
				Logger2.log("Main", "qmr 解析完成的loading地址：" + loadingUrl);
			}
			loadFonts();
			String fontName = Config.mscFont;
			// The configured font is applied only when loadFonts registered at least one font; its
			// file path comes from the family-name cache that loadFonts fills.
			if (fontFileNames != null) {
				if (!StringUtil.isEmpty(fontName)) {
					String fontPath = LanguageManager.languageNameCache.get(fontName);
					Typeface normal = null;
					// Typefaces are cached by family name, so the font file is read only the first
					// time a family is used.
					if (!GraphicsUtil.typefaceCache.containsKey(fontName)) {
						normal = GraphicsUtil.loadTypefaceFile(fontPath);
						GraphicsUtil.typefaceCache.put(fontName, normal);
					} else {
						normal = GraphicsUtil.typefaceCache.get(fontName);
					}
					GraphicsUtil.setDefaultTypeface(normal);
					if (normal != null) {
						// A failed load still passes null to setDefaultTypeface, but the
						// styled-element default keeps its previous font.
						StyledElement.defaultFont = normal;
					}
				}
			}

			Logger2.logWithLevel("MAIN", " begian to initialize loading page ", "I");
			Logger2.logWithLevel("MAIN", " golbal font_faimly " + Config.mscFont, "I");
			openLoadingPage(loadingUrl);
			Logger2.startTimer("");
			// Set before the worker starts, so an onStart that arrives during background startup
			// does not open the loading page a second time.
			initialized = true;
			Thread initThread = new Thread() {
				@Override
				public void run() {
					initInBackground();
				}
			};
			initThread.start();
		}
		// Records a GPS fix flag when GPS is already allowed, which onStart later uses to decide
		// the GPS setting.
		if (GpsManager.isGpsAllowed()) {
			GpsManager.hasGpsFix = true;
		}
		Logger2.log("init", "init complete!");
	}

	/**
	 * Copies the bundled fonts from the "res/fonts/" assets into the boot app's fonts directory
	 * once per process, then registers each .ttf or .otf file there (all lowercase or all
	 * uppercase extension only) by its family name. Returns the accumulated family list, null when
	 * the copy fails or no font file was ever found.
	 */
	public static List<String> loadFonts() {
		String fontsDirFilePath = Config.appsDir + bootAppId + "/res/fonts/";
		try {
			if (!fontsLoaded) {
				FileUtil.mkdirs(fontsDirFilePath);
				PlatformUtil2.copyAssetDir("res/fonts/", fontsDirFilePath);
				fontsLoaded = true;
			}
			String prefix = fontsDirFilePath;
			String[] filePathList = null;
			File[] fileList = null;
			// filePathList and fileList share indices, so fileList[i] below refers to the same
			// file as filePathList[i].
			if (FileUtil.exists(prefix)) {
				fileList = FileUtil.listFiles(new File(prefix));
				if (fileList != null && fileList.length > 0) {
					filePathList = new String[fileList.length];
					for (int i = 0; i < fileList.length; i++) {
						filePathList[i] = fileList[i].getAbsolutePath();
					}
				}
			}
			if (filePathList != null && filePathList.length > 0) {
				for (int i = 0; i < filePathList.length; i++) {
					if (filePathList[i].endsWith(".ttf") || filePathList[i].endsWith(".TTF")
							|| filePathList[i].endsWith(".OTF") || filePathList[i].endsWith(".otf")) {
						FontInfo fi = new FontInfo();
						try {
							if (fontFileNames == null) {
								fontFileNames = new ArrayList<String>();
							}
							fi.loadFile(filePathList[i]);
							String fontName = fi.getFamilyName();
							// The first file seen for a family wins; a later file with the same
							// family name, or with no readable name, is not added again.
							if ((fontName != null) && 
								(!LanguageManager.languageNameCache.containsKey(fontName))) {
								LanguageManager.languageNameCache.put(fontName, fileList[i].getAbsolutePath());
								fontFileNames.add(fontName);
							}
						} catch (IOException e) {
							// A font file that cannot be parsed is skipped and the scan continues
							// with the next file.
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return fontFileNames;
	}

	/**
	 * Sets the foreground flag, and after a stop realigns the GPS setting with hasGpsFix, calling
	 * the toggle only where isGpsAllowed disagrees with the wanted state. When the SD card was
	 * missing at onCreate but is present now, it performs the platform setup and opens the loading
	 * page.
	 */
	public void onStart() {
		Logger2.log("LIFE", ">>>>>>>>>>>>>>>MSC onStart<<<<<<<<<<<<<<");
		Logger2.log("Main", "PlatformInfo的density" + PlatformInfo.density);
		inForeground = true;
		if (initialized && stopped) {
			// When GPS was started, the setting is first turned on if off; the hasGpsFix check
			// that follows then turns it off again when there was no fix.
			if (GpsManager.started) {
				if (!GpsManager.isGpsAllowed()) {
					GpsManager.toggleGpsSetting();
				}
				if (GpsManager.hasGpsFix) {
					if (!GpsManager.isGpsAllowed()) {
						GpsManager.toggleGpsSetting();
					}
				} else {
					if (GpsManager.isGpsAllowed()) {
						GpsManager.toggleGpsSetting();
					}
				}
			} else {
				if (GpsManager.hasGpsFix) {
					if (!GpsManager.isGpsAllowed()) {
						GpsManager.toggleGpsSetting();
					}
				} else {
					if (GpsManager.isGpsAllowed()) {
						GpsManager.toggleGpsSetting();
					}
				}
			}
		}
		// Only a controller that never completed initApp takes this path; it opens the loading
		// page but does not start the background runtime.
		if (PlatformInfo.checkSDCard() && !initialized) {
			if (GpsManager.isGpsAllowed()) {
				GpsManager.hasGpsFix = true;
			}
			initPlatform();
			LayoutManager.init(activity);
			openLoadingPage(loadingUrl);
			initialized = true;
		}
	}

	/**
	 * Logs go under the root disk plus the temp prefix; a log file is created only when file
	 * logging is enabled, and the level is fixed at "D".
	 */
	private void initLogger() {
		Logger2.setLogRoot(PlatformInfo.rootDisk + Config.tempPrefix);

		if (Logger2.checkFileLogging()) {
			Logger2.createLogFile();
		}

		Logger2.setLogLevel("D");

		Logger2.logWithLevel("MAIN", " open the MSCLogger system, the log type is " + Logger2.getLogLevel(), "I");
	}

	/**
	 * Resets any layout state left by an earlier controller before a new startup builds pages.
	 */
	private void closeAndroidLayout() {
		if (LayoutManager.getInstance() != null) {
			LayoutManager.getInstance().reset();
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Synchronized so two callers cannot both create a controller; the activity argument is used
	 * only on the first call after the instance was cleared.
	 */
	public static synchronized MscAppController getInstance(Activity pActivity) {
		
		Logger2.log("msc", "Main.getInstance() msc start!!!");
		if (instance == null) {
			instance = new MscAppController(pActivity);
		}
		return instance;
	}

	/**
	 * Shows an "ERROR" dialog with the text for the unloaded state, with a warning icon from the
	 * assets when it can be read; a missing icon does not stop the dialog.
	 */
	private void showErrorDialog() {
		InputStream is = null;
		Drawable dw = null;
		try {
			is = activity.getAssets().open(Config.ASSET_DIR + "msg_warning.png", AssetManager.ACCESS_STREAMING);
			if (is != null) {
				dw = Drawable.createFromStream(is, "ERROR");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("ERROR");
		builder.setMessage(LanguageManager.unloadedText);
		if (dw != null)
			builder.setIcon(dw);
		// Confirming finishes the activity and clears the static activity and instance, so a later
		// getInstance starts from scratch; cancelling only finishes the activity.
		builder.setPositiveButton(LanguageManager.okDialog, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				activity = null;
				instance = null;
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Stores the display size; the content height is the display height minus the status bar, so a
	 * 1920 px display with a 60 px status bar gives 1860.
	 */
	private static void initPlatform() {
		PlatformInfo.init(activity);
		
		PlatformUtil2.setContext(activity);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Config.screenHeight = metrics.heightPixels;
		Config.contentHeight = metrics.heightPixels - Config.statusBarHeight;
		Config.screenWidth = metrics.widthPixels;
		Config.applyScreenSize();
	}

	/**
	 * Starts the task engine, wraps a new welcome page in a touch layout, makes it the current
	 * frame and puts it as the only view in the page switcher, scrolled to the origin.
	 */
	private void openLoadingPage(String loadingUrl) {

		TaskEngine.getInstance().start5();

		UiManager.welcomePage = new WelcomePage(loadingUrl, bootAppId);
		BaseTouchLayout btLayout = new BaseTouchLayout(getActivity(), UiManager.welcomePage);
		UiManager.welcomePage.setLayout(btLayout);
		FrameManager.setCurrentFrame(UiManager.welcomePage);
		PageSwitcher.getInstance().removeAllViews();
		PageSwitcher.getInstance().addView(btLayout, 0);
		PageSwitcher.getInstance().scrollTo(0, 0);
	}

	/**
	 * Sets the fullscreen or forced non-fullscreen flag, and above API level 11 removes the title
	 * and watches the content frame's layout to track size changes and the soft keyboard. Android
	 * accepts requestWindowFeature only before content is added; any error here is logged and the
	 * window keeps its flags.
	 */
	private void setScreenMode(boolean isFullScreen) {
		Logger2.logMsc("Main setScreenMode start " + isFullScreen);
		Window window = activity.getWindow();
		if (isFullScreen) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		try {
			if (PlatformInfo.androidSdkVersion > Build.VERSION_CODES.HONEYCOMB) {
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final FrameLayout contentFrame = (FrameLayout) activity.getWindow().getDecorView()
						.findViewById(android.R.id.content);
				if (contentFrame != null) {
					contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public synchronized void onGlobalLayout() {
							Logger2.logMsc("Main setScreenMode onGlobalLayout start ****************** ");
							final int trueHeight = MscAppController.getActivity().getResources().getDisplayMetrics().heightPixels;
							Logger2.logMsc("Main setScreenMode onGlobalLayout trueHeight  " + trueHeight);
							int newPHeight = ((View) contentFrame.getParent()).getHeight();
							Logger2.logMsc("Main setScreenMode onGlobalLayout newPHeight  " + newPHeight);
							final int newHeight = contentFrame.getHeight();
							Logger2.logMsc("Main setScreenMode onGlobalLayout newHeight " + newHeight);
							final int 	newWidth = contentFrame.getWidth();
							Logger2.logMsc("Main setScreenMode onGlobalLayout newWidth " + newWidth);
							Rect r = new Rect();
		                   	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);    
		                   	int newHeightEptSoft =r.bottom - r.top;
		                   	Logger2.logMsc("Main setScreenMode onGlobalLayout newHeightEptSoft " + newHeightEptSoft);
							// A height loss of more than a fifth of the parent means the soft keyboard is shown
							boolean hasSoft = false;
							 // A 1920 px parent with a 1400 px content frame loses 520 px, more
							 // than 1920 / 5 = 384, so the keyboard is taken as shown.
							 if (newPHeight - newHeight > newPHeight / 5) {
								hasSoft = true;
							}
							Logger2.logMsc("Main setScreenMode onGlobalLayout hasSoft " + hasSoft);
							// The font size override is updated only from heights measured without
							// the keyboard, so a keyboard-shrunk frame never changes text sizing.
							if (!hasSoft) {
								Logger2.logMsc("Main setScreenMode onGlobalLayout setDHCavans_NormalHeight " + newHeight);
								Config.setFontSizeOverride(newHeight);
							}
							// Layout passes that leave the stored screen size unchanged end here,
							// so changeScreenSize runs only on a real size change.
							if (newHeight == Config.screenHeight && newWidth == Config.screenWidth) {
									return;
							}
							// The status bar height is added back because changeScreenSize
							// subtracts it again; 1860 plus 60 is passed as 1920 and stored as
							// 1860.
							PlatformUtil2.postCallback(new Converter() {
								@Override
								public Object convert(Object input) {
									MscAppController.changeScreenSize(newWidth, newHeight + Config.statusBarHeight,
											trueHeight);
									Logger2.logMsc("Main setScreenMode onGlobalLayout sendMSCMessage " + newHeight);
									return null;
								}
							}, null);
						}
					});
				}
			}
		} catch (Throwable e) {
			Logger2.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the pause to the embedded engine, stops analytics, and pauses the APN unless a
	 * picture view is expected to resume the app.
	 */
	public void onPause() {
		if (entryProxy != null) {
			entryProxy.onPause();
		}
		Logger2.log("LIFE", ">>>>>>>>>>>>>>>MSC onPause<<<<<<<<<<<<<<");
		PlatformUtil2.onTalkingDataStop(activity);
		if (!PicViewActivity.pendingPicResume) {
			PlatformUtil2.pauseApn();
		}
		// The application object is notified on a background runnable so the pause callback does
		// not wait on it.
		StringUtil.runAsync(new Runnable() {
			@Override
			public void run() {
				if (AppManager.currentApp != null && AppManager.currentApp.applicationObject != null) {
					((ApplicationObject) AppManager.currentApp.applicationObject).notifyWindowShow();
				}
			}
		});
	}

	/**
	 * When the current app monitors the foreground, warns with a toast if another user app not in
	 * PlatformInfo.safeApp took the top task; system apps and listed apps are ignored. Any failure
	 * in this check is swallowed, and the stopped and foreground flags are always updated.
	 */
	public void onStop() {
		
		Logger2.log("LIFE", ">>>>>>>>>>>>>>>MSC onStop<<<<<<<<<<<<<<");
		try {
			if (AppManager.currentApp != null && AppManager.currentApp.monitorForeground && activity != null) {
				ActivityManager activityManager = (ActivityManager) activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the single top task is queried; its package is compared with this
				// activity's package.
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
				String runningActivity = runningTaskInfos.get(0).topActivity.getPackageName();
				if (!runningActivity.equals(activity.getPackageName())) {
					PackageInfo runningActivityinfo = activity.getPackageManager().getPackageInfo(
							runningActivity, PackageManager.GET_CONFIGURATIONS);
					boolean needTest = true;
					if (runningActivityinfo != null && runningActivityinfo.applicationInfo != null
							&& !PlatformUtil2.isUserApp(runningActivityinfo.applicationInfo)) {
						needTest = false;
					}
					if (needTest) {
						if (PlatformInfo.safeApp != null) {
							int size = PlatformInfo.safeApp.size();
							for (int i = 0; i < size; i++) {
								if (StringUtil.isEqual(runningActivity, (String) PlatformInfo.safeApp.get(i))) {
									needTest = false;
									break;
								}
							}
						}
						if (needTest) {
							PlatformUtil2.showToast("\n" + StringUtil.format(LanguageManager.coverAlarmText, new String[]{AppManager.currentApp.appName}) + "\n", activity);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopped = true;
		inForeground = false;

		if (runtime != null) {
			runtime.onPicViewResume();
		}
	}


	/**
	 * Restarts the current frame when a picture view finished and asked for a resume, resets the
	 * managed APN network and performs an APN switch deferred while in the background. After
	 * onNewIntent it notifies the current web window on a new thread.
	 */
	public void onResume() {
		if (entryProxy != null) {
			entryProxy.onResume();
		}
		try {
			PlatformUtil2.onTalkingDataStart(activity);
			Logger2.log("LIFE", ">>>>>>>>>>>>>>>MSC onResume<<<<<<<<<<<<<<");
			// Both picture flags must be set; they are cleared together so the frame restarts only
			// once.
			if (PicViewActivity.pendingPicResume && PicViewActivity.picResumeRequested) {
				BaseWindow currentFrame = FrameManager.getCurrentFrame();
				if (currentFrame != null) {
					currentFrame.onStart();
				}
				PicViewActivity.pendingPicResume = false;
				PicViewActivity.picResumeRequested = false;
			}
			if (APNManager.apnManaged) {
				APNManager manager = APNManager.getInstance();
				if (manager != null) {
					manager.resetNetwork();
					if (apnPendingSwitch) {
						apnPendingSwitch = false;
						PlatformUtil2.getApnState(APNManager.apnName);
						Logger2.log("NET", "onresume apn change to the appoited");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.logMsc("Mian OnResume isOnNewIntent = " + isOnNewIntent);
		if (isOnNewIntent) {
			new Thread(new Runnable() {
				public void run() {
					if (UiManager.getCurrentFrame().nativeView instanceof NativeWebWindow) {
						((NativeWebWindow) UiManager.getCurrentFrame().nativeView).callbackOnResume();
					}
					isOnNewIntent = false;
				}
			}).start();
		}
		StringUtil.runAsync(new Runnable() {
			public void run() {
				if (AppManager.currentApp != null && AppManager.currentApp.applicationObject != null) {
					((ApplicationObject) AppManager.currentApp.applicationObject).notifyWindowHide();
				}
			}
		});
	}


	/**
	 * Stops the embedded engine and releases music, Wi-Fi monitoring, layout, runtime, APN,
	 * database, SMS, call monitor, network receiver, map and settings. An exception skips the
	 * remaining releases, but the finally block still clears the static state.
	 */
	public void onDestroy2() {
		if (entryProxy != null) {
			entryProxy.onStop();
		}
		Logger2.log("LIFE", ">>>>>>>>>>>>>>>MSC onDestroy<<<<<<<<<<<<<<");
		try {
			if (MusicService.getInstance() != null) {
				MusicService.getInstance().onDestroy();
			}
			WifiController.getInstance().stopMonitoring();
			LayoutManager.getInstance().reset();
			// stopApp has its own try so a runtime failure does not skip the releases that follow.
			try {
				runtime.stopApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageManager.msgID = null;

			PlatformUtil2.startApnConnection();

			PlatformUtil2.restartApn();
			PlatformInfo.isBootStart = false;
			RecordStore.close();

			HttpHelper.resetNetworkState();

			SmsDispatcher.reset();
			PhoneCallMonitor.release();

			if (receiver != null) {
				activity.unregisterReceiver(receiver);
			}
			BaiduMapHolder.releaseInstance();
			AppSettings.maaStop();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return, so the static state is always reset.
			return;
		} finally {
			PicViewActivity.pendingPicResume = false;
			PicViewActivity.picViewCancelled = false;
			PicViewActivity.picResumeRequested = false;
			PicViewActivity.picViewLocked = false;
			// Clearing activity and instance makes the next getInstance build a new controller;
			// the receiver flag is cleared so that controller registers its own receiver.
			activity = null;
			instance = null;
			bootAppId = null;
			runtime = null;
			
			receiverRegistered = false;
			networkCheckDone = false;
			networkReady = true;
			apnPendingSwitch = false;
			
			// The process is killed unless the phone-state or message service is still running;
			// flagL forces the kill even then.
			if ((!PhoneStateService.isRunning && !MessageService.startService)
					|| PlatformUtil2.flagL) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Runs on the worker thread started by initApp: creates the runtime, sets up the cell, APN,
	 * language and database layers, then starts the boot app with the launch URL, if any, and
	 * queues the layout setup on the UI thread.
	 */
	public void initInBackground() {
		runtime = MainApplication.create();
		Logger2.logWithLevel("MAIN", "begin to initialize net parameters...", "I");

		PlatformInfo.initGsmCdmaCell();

		Logger2.logWithLevel("MAIN", "begin to initialize apn...", "I");
		APNManager.getInstance(activity).initNetwork();
		Logger2.logWithLevel("MAIN", "begin to initialize SysLanguage...", "I");

		PlatformInfo.getSysLanguage();
		PlatformInfo.getSysLanguageCountry(activity);

		Logger2.logWithLevel("MAIN", "MAIN-----> begin to initialize database...", "I");
		// A database that fails to open is only logged; startup continues without it.
		try {
			RecordStore.open(activity.getApplicationContext());
			Logger2.logWithLevel("MAIN", "begin to initialize MSCCORE...", "I");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		runtime.onStart();


		runtime.startApp(bootAppId, launchUrl != null ? new String[] { launchUrl } : null);
		initLayoutAsync();
		PlatformUtil2.putPreferenceString("iconId", String.valueOf(ResourceIds.iconQualifiedW));
		Logger2.stopTimer("");
	}

	/**
	 * Posts creation of the web app manager to the UI thread; nothing is posted while
	 * PdrViewLayout is paused.
	 */
	public void initLayoutAsync() {
		if (!PdrViewLayout.paused) {
			PlatformUtil2.postCallback(new Converter() {
				public Object convert(Object input) {
					WebAppManager.getOrCreate((PdrViewLayout) null);
					return null;
				}
			}, null);
		}
	}

	/**
	 * Sets fromSms only for the exact extra "true", stores the "url" extra as launchUrl when
	 * present (otherwise launchUrl keeps its value) and returns the "BootAppid" extra, or null.
	 */
	private String readIntentExtras(Intent intent) {
		String fromSmsTemp =  intent.getStringExtra("isFromSms");
		if (fromSmsTemp != null && "true".equals(fromSmsTemp))
			fromSms = true;
		else
			fromSms = false;
		String appId = null;
		CharSequence csAppId = intent.getCharSequenceExtra("BootAppid");
		CharSequence csUrl = intent.getCharSequenceExtra("url");

		if (csAppId != null) {
			appId = csAppId.toString();
		}
		if (csUrl != null) {
			launchUrl = csUrl.toString();
		}
		return appId;
	}

	/**
	 * The embedded engine gets the key first while an InfoPage is current and ends handling when
	 * it returns true. A repeat key down with the same code before key up becomes a long press;
	 * otherwise the event is remembered and passed to the layout, or left to the system when flagD
	 * is set.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (entryProxy != null && UiManager.getCurrentFrame() instanceof InfoPage) {
			boolean ret = entryProxy.onExecute(ISysEventListener.SysEventType.OnKeyDown, new Object[] { keyCode,
					event });
			if (ret) {
				Logger2.logMsc("kvb pdr onKeyDown return");
				return ret;
			} else {
				Logger2.logMsc("kvb pdr onKeyDown false goon");
			}
		}
		Logger2.logMsc("kvb MSC onKeyDown ");
		if (keyCode == KeyEvent.KEYCODE_MENU)
			startMenuKeyTimer();
		if (lastKeyDown != null && lastKeyDown.getKeyCode() == keyCode) {
			return onKeyLongPress(keyCode, event);
		} else {
			Logger2.log("KeyEvent", "keydown keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
			lastKeyDown = new KeyEvent(event);
			if (PlatformUtil2.flagD) {
				return false;
			} else {
				return LayoutManager.getInstance().onKeyDown2(keyCode, event);
			}
		}
	}

	// Marks a long menu press once the key has been held for 500 ms
	private void startMenuKeyTimer() {
		menuKeyHeld = true;
		new Thread() {
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				while (menuKeyHeld) {
					try {
						if (System.currentTimeMillis() - startTime >= 500 && menuKeyHeld) {
							longMenuPressed = true;
							break;
						}
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Notifies the embedded engine, then lets the layout handle the press unless flagD returns it
	 * to the system.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.onKeyLongPress, new Object[] { keyCode, event });
		}
		Logger2.log("KeyEvent", "keypress keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
		return PlatformUtil2.flagD ? false : LayoutManager.getInstance().onKeyPress(keyCode, event);
	}

	/**
	 * Clearing lastKeyDown here ends any long-press sequence so the next key down is a fresh
	 * press. With flagD set, only the back key is consumed, by sending a layout update.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (entryProxy != null && UiManager.getCurrentFrame() instanceof InfoPage) {
			boolean ret = entryProxy.onExecute(ISysEventListener.SysEventType.OnKeyUp, new Object[] { keyCode, event });
			if (ret) {
				Logger2.logMsc("kvb pdr onKeyUp return");
				return ret;
			} else {
				Logger2.logMsc("kvb pdr onKeyUp false goon");
			}
		}
		Logger2.logMsc("kvb MSC onKeyUp ");
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			stopMenuKeyTimer();
		}
		Logger2.log("KeyEvent", "keyup keyCode:" + keyCode + ";time:" + System.currentTimeMillis());
		if (lastKeyDown != null) {
			lastKeyDown = null;
		}
		if (PlatformUtil2.flagD) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PlatformUtil2.sendLayoutUpdate();
				return true;
			} else {
				return false;
			}
		} else {
			return LayoutManager.getInstance().onKeyUp(keyCode, event);
		}
	}

	// Clears the long menu press flag 500 ms after the key is released
	private void stopMenuKeyTimer() {
		menuKeyHeld = false;
		new Thread() {
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				while (longMenuPressed) {
					try {
						if (System.currentTimeMillis() - startTime >= 500) {
							longMenuPressed = false;
							System.out.println("onKeyUp inkeyMenulong " + longMenuPressed);
							break;
						}
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Stores the menu for later rebuilds and, when the current app defines an options menu, closes
	 * any open dialog; returning false under flagD keeps the menu from showing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.OnCreateOptionMenu, menu);
		}
		if (PlatformUtil2.flagD) {
			return false;
		} else {
			optionsMenu = menu;
			if(AppManager.currentApp != null&& AppManager.currentApp.hasOptionsMenu()){
				PlatformUtil2.dismissDialog();
			}
			return true;
		}
	}

	/**
	 * Empties the menu and marks it hidden; a pending skipMenuRefresh suppresses exactly one data
	 * reset.
	 */
	public void resetOptionsMenu(Menu menu) {
		menu.clear();
		menuVisible = false;
		if (skipMenuRefresh) {
			skipMenuRefresh = false;
		} else {
			PlatformUtil2.resetDoData();
		}
	}

	/**
	 * Only the embedded engine is told of the change; its failures are logged and ignored.
	 */
	public void onConfigurationChanged(int newConfig, Configuration config) {
		try {
			if (entryProxy != null) {
				entryProxy.onConfigurationChanged(newConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setOrientation(Activity mainActivity, int orientation) {
		mainActivity.setRequestedOrientation(orientation);
	}

	/**
	 * Intents whose flags are exactly NEW_TASK plus BROUGHT_TO_FRONT plus RESET_TASK_IF_NEEDED are
	 * not forwarded to the embedded engine; any other flag mix is. The intent's extras replace the
	 * stored parameters, and once the runtime exists the intent becomes the activity's and its app
	 * id and URL, possibly null, go to the runtime.
	 */
	public void onNewIntent(Intent intent) {
 		if(entryProxy != null && intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)){
			entryProxy.onNewIntent(intent);
		}
		Logger2.logWithLevel("MAIN", ">>>>>>>>>>>>>>>MSC onNewIntent<<<<<<<<<<<<<<", "I");
		loadIntentParams(intent);
		isOnNewIntent = true;
		CharSequence csAppId = intent.getCharSequenceExtra("BootAppid");
		CharSequence csUrl = intent.getCharSequenceExtra("url");
		if (runtime != null) {
			activity.setIntent(intent);
			runtime.onCommand(csAppId, csUrl);
		}
	}

	/**
	 * newHeight includes the status bar and is reduced by it again before Config.applyScreenMetrics;
	 * for example a call with 1280 and a 50 px status bar stores 1230 as the content height.
	 */
	public static void changeScreenSize(int newWidth, int newHeight, int trueHeight) {
		Logger2.logMsc("1452 changeScreen  " + newWidth + " height " + newHeight);
		Config.applyScreenMetrics(newWidth, newHeight - Config.statusBarHeight, trueHeight, false);
		// MessageBox.shown stays true during the relayout and is reset to false only when a dialog
		// is open.
		MessageBox.shown = true;
		// The current frame is laid out again and its waiting work released before the UI manager
		// refreshes all views.
		if (UiManager.getCurrentFrame() != null) {
			UiManager.getCurrentFrame().layoutAll();
			UiManager.getCurrentFrame().fireWaiting();
		}
		if (UiManager.getInstance() != null) {
			UiManager.getInstance().refreshAll();
		}
		if (DialogManager.currentDialog != null) {
			refreshDisplayViews();
			MessageBox.shown = false;
		}
		EmptyView.autoLayoutEnabled = true;
		if (PopupManager.currentPopup != null) {
			UiManager.flushPending();
		}
		InputEventManager.flushUi();
	}

	/**
	 * Lays out the current dialog and then each panel in the dialog stack, in stack order; the
	 * stack is left alone when no dialog is current.
	 */
	public static void refreshDisplayViews() {
		if (DialogManager.currentDialog != null) {
			DialogManager.currentDialog.layoutAll();
			if (DialogManager.dialogStack != null) {
				for (int i = 0; i < DialogManager.dialogStack.size(); i++) {
					((DialogPanel) DialogManager.dialogStack.elementAt(i)).layoutAll();
				}
			}
		}
	}

	/**
	 * Registers one receiver for airplane-mode and connectivity broadcasts, guarded by the static
	 * receiverRegistered so repeated calls do nothing until onDestroy2 clears it. The flag is set
	 * before registering, so a failed registration is not retried.
	 */
	public void registerNetworkReceiver() {
		try {
			if (!receiverRegistered) {
				updateNetworkState();
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.AIRPLANE_MODE");
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				if (receiver == null) {
					receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// On the "ME811" model every broadcast marks the network ready without
							// checking connectivity.
							if (PlatformInfo.androidModel.equals("ME811")) {
								networkReady = true;
							} else {
								networkReady = true;
								String action = intent.getAction();
								ConnectivityManager connMgr = (ConnectivityManager) context
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

								// Airplane mode on marks the network unavailable; turning it off
								// leaves the flag true set above.
								if (action != null && action.equals("android.intent.action.AIRPLANE_MODE")) {
									if (isAirplaneModeOn()) {
										networkReady = false;
									} else {
										if (activeNetInfo != null) {
											networkReady = true;
										}
									}
								} else if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
									if (activeNetInfo != null) {
										if (!isAirplaneModeOn()) {
											networkReady = true;
										}
									} else {
										networkReady = false;
										Logger2.log("NET", "activeNetInfo is null");
									}
									Logger2.log("NET", "network state has changed");
									if (APNManager.getInstance() == null) {
										APNManager.getInstance(activity);
									}
									// The APN is checked only when it is managed and the active
									// network is available and reports extra info.
									if (APNManager.apnManaged && activeNetInfo != null
											&& activeNetInfo.isAvailable()
											&& !StringUtil.isEmpty(activeNetInfo.getExtraInfo())) {
										APNManager manager = APNManager.getInstance();
										if (!StringUtil.isEmpty(APNManager.apnName)) {
											int currentId = APNManager.selectedApnId;
											Logger2.log("NET", "current apn id " + currentId);
											// A selected APN other than the app's triggers a
											// switch: at once in the foreground, otherwise
											// deferred to onResume via apnPendingSwitch.
											if (currentId != APNManager.appApnId) {
												Logger2.log("NET", "not the msc appointed apn");
												if (inForeground) {
													PlatformUtil2.getApnState(APNManager.apnName);
												} else {
													apnPendingSwitch = true;
												}
											} else {
												if (manager != null) {
													manager.apnChanging = false;
													Logger2.log("NET", "apn changed");
												}
											}
										}
									}
								} else {
									networkReady = true;
								}
							}
							// Until the network check is done, every broadcast leaves the network
							// marked ready.
							if (!networkCheckDone) {
								networkReady = true;
							}
						}
					};
				}
				getActivity().registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the system airplane-mode setting, treating a missing value as off.
	 */
	private static boolean isAirplaneModeOn() {
		int ret = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return ret == 1;
	}

	/**
	 * Only lowers networkReady, for airplane mode or no active network, and never raises it; while
	 * networkCheckDone is false it is forced back to true.
	 */
	public static void updateNetworkState() {
		ConnectivityManager connMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		if (isAirplaneModeOn()) {
			networkReady = false;
		} else if (activeNetInfo == null) {
			networkReady = false;
		}
		if (!networkCheckDone) {
			networkReady = true;
		}
	}

	public static void resetNetworkFlag() {
		networkCheckDone = false;
	}

	public HashMap<String, String> getIntentParams() {
		return intentParams;
	}

	public void putIntentParam(String paramKey, String paramValue) {
		intentParams.put(paramKey, paramValue);
	}

	/**
	 * Returns an empty string rather than null for a missing key.
	 */
	public String getIntentParam(String paramKey) {
		String param = intentParams.get(paramKey);
		return param == null ? "" : param;
	}
	
	/**
	 * Replaces the stored parameters with the intent's extras; empty keys are skipped, keys are
	 * trimmed, and extras that are not strings read as null and are left out.
	 */
	public void loadIntentParams(Intent intent) {
		getIntentParams().clear();
		Bundle allParams = intent.getExtras();
		if (allParams != null) {
			Set<String> paramKeys = allParams.keySet();
			Logger2.logMsc("Main setIntentParam set.size = " + paramKeys.size());
			String key = null;
			String value = null;
			for (Iterator<String> it = paramKeys.iterator(); it.hasNext();) {
				key = it.next();
				if (StringUtil.isEmpty(key))
					continue;
				value = intent.getStringExtra(key.trim());
				if (value != null) {
					putIntentParam(key.trim(), value);
				}
			}
		}
	}

	/**
	 * Results are passed only to the embedded engine; with none set they are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (entryProxy != null) {
			entryProxy.onExecute(ISysEventListener.SysEventType.OnActivityResult, new Object[] { requestCode,
					resultCode, data });
		}
	}
	
	public void setEntryProxy(EntryProxy entryProxy) {
		this.entryProxy = entryProxy;
	}

	/**
	 * Touch events go straight to the layout manager, which must already exist.
	 */
	public void onTouchEvent(MotionEvent event) {
		LayoutManager.getInstance().onTouchEvent(event);
	}

	
}
