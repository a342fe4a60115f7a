/*
 * Holds what one app needs at run time and builds it in stages. The constructor fixes where the
 * app's files are, loadGlobal fills the settings from globalXml, initRuntime and initVerifier add
 * network state and verification, and startApp binds the script object. Files are read through
 * openFile, whose mode and path switchToDirMode can change, and pages open through openPage onto
 * the page stack. The style sheet list is rebuilt by suspend, extended by checkFeature, emptied by
 * resume and applied to open pages by stop, while onExit and destroy take the app down in two
 * different ways.
 */
package com.calvolia.app;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.callback.ValueLookup;
import com.calvolia.css.CssHelper;
import com.calvolia.device.Config;
import com.calvolia.app2.MSCCore;
import com.calvolia.engine.StreamUtils;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.net.TelecomConfig;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.CachedImageFactory;
import com.calvolia.widget.Container;
import com.calvolia.widget.Container2;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.UiManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * One installed MSC application: its descriptor (global.xml), its files (packaged under
 * "apps/<dir>" in mode 0, on the file system under Config.appsPath in mode 2), its page stack,
 * its verifier and its per-app network state.
 */
public class AppInstance implements SignStateListener {
	/**
	 * Counts every AppInstance constructed; nothing here ever decrements it.
	 */
	public static int instanceCount = 0;
	/**
	 * Shared by all apps, and deleteData clears it for all of them at once.
	 */
	private static HashMap<String, String> jsCache = new HashMap<String, String>();

	public String appId;
	public String appName = "";
	public String appVersion = "";
	public String version = "";
	public String appDirName;
	public String appPath;
	public String appIcon;
	/** 0: packaged resources, 2: file system */
	public byte mode;
	public Object globalXml;
	public boolean keepAlive = false;
	public boolean running = false;
	public String loginUrl;
	public String homePath;
	public String progressUrl;
	public String entryUrl;
	public String defaultUrl;
	public String direction = "ltr";
	public String apnValue;
	public String partnerId;
	public String partnerName;
	public String customerName;
	public int versionLevel = 0;
	public long lastUpdateTime = 0;
	public MscVerifier verifier;
	public TelecomConfig telecomConfig;
	public String launchParam;
	public Object runtimeContext;
	public Object applicationObject;
	public Object scriptContext;
	public AppCacheManager cache;
	public HttpRequest loginRequest;
	public boolean encryptLogin = false;
	public boolean defaultReadOnly = false;
	public boolean readOnlyFlag = false;
	public boolean monitorForeground = false;
	public boolean requestPending = false;
	public boolean locationFlag = false;
	public boolean onClose = false;
	public boolean launchedByUrl = false;
	public boolean pendingEntry = false;
	public String dataDir;
	public String suffix = "_pfx";
	public RecursiveFileObserver fileObserver;
	public RecursiveFileObserver pageProcessor;
	public String[] extraStrings;
	public String appKey;
	public String rootPath;
	/** "native" once native dialogs are in use */
	public String renderMode;
	public String[] waitingStyles;
	public String defaultOrientation;
	public String browseTitle;
	public String browseHint;
	public String dhEncode = "0";
	public Object loginData;
	public ValueLookup debugConsole;
	public boolean fullScreen, rightAlign, swapButtons, swapSides, fileSelectorEnabled, fileSelectorLeft;
	public boolean lenientSsl, dealSendError, wifiEnabled;
	public int dbAccessLevel = 0;
	boolean ready = false;
	private String defaultStyle = "";
	private String wordBreak = "false";
	private ArrayList<String> cssList;
	private Stack<BaseWindow> pageStack = new Stack<BaseWindow>();
	private Task locationTask;

	public AppInstance(String appId, String appDirName, byte mode) {
		this.appId = appId;
		this.appDirName = appDirName;
		this.mode = mode;
		// appDirName is appended directly, so it carries its own trailing slash, as
		// switchToDirMode's appId + "/" does, and file paths are appended to appPath in turn.
		this.appPath = mode == 2 ? Config.appsPath + appDirName : "apps/" + appDirName;
		// dataDir depends on the app id, not the folder, so it stays the same when the app moves
		// to the file system.
		this.dataDir = Config.dataPath + appId + "/";
		instanceCount++;
	}

	public static HashMap<String, String> getJsCache() {
		return jsCache;
	}

	/**
	 * Reads the descriptor held in globalXml: names and version from the root attributes, the
	 * login, home and progress pages from the href of the child elements of those names.
	 */
	public void loadGlobal() {
		Object root = globalXml;
		// Missing attributes fall back to the given default: without appname the app id is the
		// name, and without direction it is "ltr".
		appName = XmlHelper.getAttrOr(root, "appname", appId);
		appVersion = XmlHelper.getAttrOr(root, "appver", "");
		version = appVersion;
		appIcon = XmlHelper.getAttr(root, "icon");
		direction = XmlHelper.getAttrOr(root, "direction", "ltr");
		defaultUrl = XmlHelper.getAttr(root, "defaulturl");
		apnValue = XmlHelper.getAttr(root, "defaultapn");
		partnerId = XmlHelper.getAttr(root, "partnerid");
		partnerName = XmlHelper.getAttr(root, "partnername");
		customerName = XmlHelper.getAttr(root, "customername");
		// A missing or non-numeric versionlevel gives 0.
		versionLevel = StringUtil.parseInt(XmlHelper.getAttrOr(root, "versionlevel", "0"), 0);
		keepAlive = "true".equals(XmlHelper.getAttr(root, "keepalive"));
		encryptLogin = "true".equals(XmlHelper.getAttr(root, "encryptlogin"));
		loginUrl = XmlHelper.getChildAttr(root, "login", "href");
		homePath = XmlHelper.getChildAttr(root, "home", "href");
		progressUrl = XmlHelper.getChildAttr(root, "progress", "href");
		entryUrl = XmlHelper.getChildAttr(root, "entry", "href");
		appKey = XmlHelper.getAttr(root, "appkey");
		renderMode = XmlHelper.getAttr(root, "rendermode");
		defaultStyle = XmlHelper.getAttrOr(root, "waitingstyle", "");
		// "a,b" gives two styles; an empty attribute gives null rather than an empty array.
		waitingStyles = StringUtil.isEmpty(defaultStyle) ? null : StringUtil.split(defaultStyle, ",");
		defaultOrientation = XmlHelper.getAttrOr(root, "orientation", "auto");
		browseTitle = XmlHelper.getAttr(root, "browsetitle");
		browseHint = XmlHelper.getAttr(root, "browsehint");
		dhEncode = XmlHelper.getAttrOr(root, "dhencode", "0");
		fullScreen = flag(root, "fullscreen");
		rightAlign = flag(root, "rightalign");
		swapButtons = flag(root, "swapbuttons");
		swapSides = flag(root, "swapsides");
		fileSelectorEnabled = flag(root, "fileselector");
		fileSelectorLeft = flag(root, "fileselectorleft");
		lenientSsl = flag(root, "lenientssl");
		dealSendError = flag(root, "senderror");
		wifiEnabled = flag(root, "wifi");
		monitorForeground = flag(root, "monitor");
		dbAccessLevel = StringUtil.parseInt(XmlHelper.getAttrOr(root, "dbaccess", "0"), 0);
		rootPath = Config.rootPath + appId + "/";
		// the style sheets that global.xml lists
		suspend();
	}

	private static boolean flag(Object root, String name) {
		// Only the exact text "true" counts; "TRUE" or "1" read as false.
		return "true".equals(XmlHelper.getAttr(root, name));
	}

	public ArrayList<String> getCssList() {
		return cssList;
	}

	public String getDefaultStyle() {
		return defaultStyle;
	}

	public boolean isNativeMode() {
		return "native".equals(renderMode);
	}

	public boolean isAlternateStyle() {
		return "alternate".equals(renderMode);
	}

	/** The word-break setting of the app's text, "true" or "false". */
	public String getAppName() {
		return wordBreak;
	}

	public void setAppName(String wordBreak) {
		this.wordBreak = wordBreak;
	}

	public boolean isWordBreakEnabled() {
		return "true".equals(wordBreak);
	}

	/** Reads global.xml again from the app's files, e.g. after a patch was installed. */
	public void loadAppInfo() {
		// A missing or unparsable file leaves the current descriptor and settings as they were.
		Object xml = loadXml("global.xml", false);
		if (xml != null) {
			globalXml = xml;
			loadGlobal();
		}
	}

	/**
	 * The app was copied from the package to the file system: it is read from there from now on.
	 * Synchronized with openFile, which would otherwise read the new mode with the old path.
	 */
	public synchronized void switchToDirMode() {
		mode = 2;
		// The folder becomes the app id, whatever it was named in the package.
		appDirName = appId + "/";
		appPath = Config.appsPath + appDirName;
	}

	public String getAppPath() {
		return appPath;
	}

	public String getAppDirName() {
		return appDirName;
	}

	public Stack<BaseWindow> getPageStack() {
		return pageStack;
	}

	public BaseWindow getCurrentFrame() {
		// Gives null on an empty stack instead of the exception peek would throw.
		return pageStack.isEmpty() ? null : pageStack.peek();
	}

	public BaseWindow findFrame(String name) {
		// Searched from the top, so when two pages share a name the newer one is returned.
		for (int i = pageStack.size() - 1; i >= 0; i--) {
			BaseWindow frame = pageStack.elementAt(i);
			if (StringUtil.isEqual(name, frame.name)) {
				return frame;
			}
		}
		return null;
	}

	public void clearPages() {
		while (!pageStack.isEmpty()) {
			// Each page is disposed as it comes off the stack, leaving it empty.
			pageStack.pop().dispose();
		}
	}

	private static String stripQuery(String path) {
		// "/pages/a.xml?id=3" becomes "pages/a.xml": the query is dropped, then one leading slash.
		int pos = path.indexOf('?');
		path = pos >= 0 ? path.substring(0, pos) : path;
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/** Opens one of the app's files, or returns null when it has no such file. */
	public synchronized InputStream openFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		// The stripped path is joined to appPath, so every path is taken relative to the app's
		// folder.
		String name = appPath + stripQuery(path);
		if (mode == 2) {
			try {
				return new FileInputStream(name);
			} catch (IOException e) {
				return null;
			}
		}
		// Any mode other than 2 reads the packaged resource, and a null from the lookup passes
		// straight through.
		return PlatformUtil2.getResourceStream(name);
	}

	public boolean hasFile(String path) {
		InputStream in = openFile(path);
		StreamUtils.close(in);
		// The stream is closed at once; only whether it opened matters.
		return in != null;
	}

	/** Parses one of the app's XML files (a page, global.xml); null when absent or not XML. */
	public Object loadXml(String path, boolean direct) {
		InputStream in = openFile(path);
		if (in == null) {
			return null;
		}
		try {
			// The stream is closed in finally whether the parse succeeds or throws.
			return XmlHelper.parseXml(in);
		} finally {
			StreamUtils.close(in);
		}
	}

	public CachedImage getImage(String name) throws IOException {
		InputStream in = openFile(name);
		if (in == null) {
			return null;
		}
		try {
			// appPath + name is the image's source name; unlike openFile, the query part is not
			// stripped for it.
			return CachedImageFactory.loadImageFromStream(in, appPath + name);
		} finally {
			StreamUtils.close(in);
		}
	}

	/** Opens a picture of the app full screen. */
	public void loadImage(String path, boolean replace) throws IOException {
		CachedImage image = getImage(path);
		if (image != null) {
			UiManager.getInstance().showTypedView(image);
		}
	}

	public Object getProgressData() {
		// Without a progress page in the descriptor this returns null without touching the files.
		return StringUtil.isEmpty(progressUrl) ? null : loadXml(progressUrl, false);
	}

	/**
	 * Builds the page from the app's file and shows it; the first page of the app starts its page
	 * stack. pageType 0 marks a login page and 1 the home page.
	 */
	boolean openPage(String url, String target, byte pageType) {
		Object xml = loadXml(url, false);
		// A missing file or a frame that fails to build returns false with nothing pushed.
		if (xml == null) {
			return false;
		}
		BaseWindow frame = FrameManager.createFrame(xml, url, pageType, null);
		if (frame == null) {
			return false;
		}
		// The first page goes through switchFrame, which sets up the stack; later ones open
		// through UiManager into target.
		if (pageStack.isEmpty()) {
			FrameManager.switchFrame(pageStack, null, pageStack, frame, target);
		} else {
			UiManager.openFrame(frame, target);
		}
		return true;
	}

	public boolean openLoginPage(String target, boolean direct) {
		// With no login page in the descriptor loadXml finds nothing and this returns false.
		return openPage(loginUrl, target, (byte) 0);
	}

	public boolean openHomePage(String target, boolean direct) {
		return openPage(homePath, target, (byte) 1);
	}

	/** Opens the app's home page (application.gohome, as a login's answer leads on). */
	public boolean open(String target, boolean direct) {
		return openHomePage(target, direct);
	}

	/** Opens the entry page the app was asked to start at. */
	public boolean reopen(String target, boolean direct) {
		// The flag is cleared whether or not the entry page then opens.
		pendingEntry = false;
		return openPage(entryUrl, target, (byte) 1);
	}

	/** The per-app network state the requests of this app use. */
	public void initRuntime() {
		// Both parts are made once and kept, so calling again changes nothing.
		if (telecomConfig == null) {
			telecomConfig = new TelecomConfig(appId);
		}
		if (cache == null) {
			cache = new AppCacheManager(appId);
		}
	}

	public void initVerifier() {
		if (verifier == null) {
			verifier = new MscVerifier(this, this);
		}
		// The controller's verifyAppId moves to this app on every call, even when the verifier
		// already existed.
		MscAppController.verifyAppId = appId;
	}

	public void initAll() {
		lastUpdateTime = System.currentTimeMillis();
	}

	/** Verifies the app's files now, then hands the result to the callback. */
	public void verify(Converter callback) {
		// Runs the check in the calling thread, unlike startApp's background run; initVerifier
		// must have run first, since verifier is used unchecked.
		verifier.startVerify(false);
		callback.convert(Byte.valueOf(verifier.state));
	}

	/**
	 * With verify set, the app's files are checked in the background (after the packaged app has
	 * been copied to the file system).
	 */
	public void startApp(String[] args, boolean runIn, boolean verify) {
		running = runIn;
		// the application object: every page's window of this app looks names up in it
		runtimeContext = scriptContext = applicationObject = com.calvolia.bridge.ScriptBridge.createBinding(this, appId);
		if (args != null && args.length > 0) {
			// Only the first argument is kept as the launch parameter.
			launchParam = args[0];
		}
		// Without a verifier the check is skipped.
		if (verify && verifier != null) {
			verifier.startVerify(true);
		}
	}

	/** The verifier's result: 1 verified, 3 invalid, 2 expired, 0 not certified. */
	@Override
	public void onStateChanged(byte state) {
		Logger2.log("verify", appId + " sign state " + state);
	}

	public boolean isVerifyPassed() {
		// With no verifier the app counts as passed.
		return verifier == null || verifier.isValid();
	}

	public int getVersionLevel() {
		return versionLevel;
	}

	public boolean isNativeTheme() {
		return false;
	}

	public boolean hasOptionsMenu() {
		// False when no page is open.
		return getCurrentFrame() != null && getCurrentFrame().menu != null;
	}

	/**
	 * styleSheet.linkStyle: the app's pages also link the style sheet (one of its files), after
	 * the others; false when the file has no text.
	 */
	public boolean checkFeature(String href) {
		// href is read as given, not through openFile, so it is not joined to appPath.
		String text = StringUtil.readText(href);
		if (StringUtil.isEmpty(text)) {
			return false;
		}
		Object parser = CssHelper.newParser(null, null, null);
		CssHelper.applyStyle(parser, text);
		// The parsed sheet is cached under its href.
		CssHelper.cacheParser(href, parser);
		// Removing first keeps each href once and moves it to the end, so the sheet linked last
		// comes after all the others.
		cssList.remove(href);
		cssList.add(href);
		return true;
	}

	/** The page on top of the history (BaseWindow reads it as the page a new one opens from). */
	public Object getHistory() {
		return getCurrentFrame();
	}

	/** The app's folder, which relative image urls are resolved against (CachedImageFactory.resolveSource). */
	public Object getState() {
		return getAppPath();
	}

	public String getInfo() {
		return appName + " " + appVersion;
	}

	public String getStatus() {
		return running ? "running" : "stopped";
	}

	/** The directory of the app's cached files. */
	public String getProperties() {
		return Config.cacheDir + appId + "/";
	}

	public String getUserDir() {
		return Config.userFilesDir + appId + "/";
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * After a successful login its request is kept for re-login, and its data marks the session
	 * whose expired requests are sent again once logged in again; a failed login or a logout
	 * (false, null) ends the session, dropping both.
	 */
	public void setOwnerRequest(boolean loginOk, HttpRequest request) {
		loginRequest = loginOk ? request : null;
		// loginData holds the same request, so both are null after a failed login or a logout.
		loginData = loginRequest;
	}

	public void submitRequest(HttpRequest request) {
		if (cache != null) {
			// Without initRuntime there is no cache and the request is dropped.
			cache.save(request);
		}
	}

	public void addRequest(HttpRequest request) {
		if (cache != null) {
			cache.save(request);
		}
	}

	public void clearHttpRequests() {
		// Only the kept login request is cleared; loginData keeps its value.
		loginRequest = null;
	}

	public void saveState() {
		if (cache != null) {
			cache.saveCacheMap();
		}
	}

	public void onStart() {
		running = true;
	}

	public void onPause() {
		running = false;
	}

	public void onResume() {
		running = true;
	}

	/** styleSheet.resetStyle: the app's pages link the style sheets that global.xml lists. */
	public void suspend() {
		// A new list each time, so sheets added by checkFeature are dropped.
		cssList = new ArrayList<String>();
		int count = XmlHelper.getChildCount(globalXml);
		for (int i = 0; i < count; i++) {
			Object child = XmlHelper.getChildAt(globalXml, i);
			// Only element children named css count, and their href is added even when it is
			// missing.
			if (XmlHelper.isElement(child) && "css".equals(XmlHelper.getName(child))) {
				cssList.add(XmlHelper.getAttr(child, "href"));
			}
		}
	}

	/** styleSheet.clearStyle: the app's pages link none of its style sheets. */
	public void resume() {
		// Clears in place, so suspend must have built the list first.
		cssList.clear();
	}

	/**
	 * application.updateAllStyle: the open pages link the app's style sheets as well, and their
	 * elements are styled and laid out again.
	 */
	public void stop() {
		// Walks every page on the stack, bottom to top, not just the visible one.
		for (int i = 0; i < pageStack.size(); i++) {
			BaseWindow page = pageStack.get(i);
			if (page.pageInfo != null) {
				page.pageInfo.refreshLinks();
			}
			if (page.contentWidget != null) {
				restyle(page.contentWidget.listeners, page);
			}
			// Layout is queued per page, and one update request after the loop covers them all.
			RelayoutUtil.addPendingRelayout(page, null);
		}
		InputEventManager.requestUpdate();
	}

	private static void restyle(List<StyledElement> elements, BaseWindow page) {
		// A null list ends the walk for that branch.
		for (int i = 0; elements != null && i < elements.size(); i++) {
			StyledElement element = elements.get(i);
			element.applyStyleSet(page);
			// Container2 is tested first, so for it the listeners are walked instead of children.
			if (element instanceof Container2) {
				restyle(((Container2) element).listeners, page);
			} else if (element instanceof Container) {
				restyle(((Container) element).children, page);
			}
		}
	}

	private void close() {
		running = false;
		if (verifier != null) {
			// The verifier is taken off the task engine so a background check ends with the app.
			TaskEngine.getInstance().removeTask(verifier);
		}
	}

	public void onExit() {
		close();
		// Exit also disposes the pages, while destroy stops the location uploads and the file
		// observer and leaves the pages.
		clearPages();
	}

	public void destroy() {
		close();
		stopUploadLocation();
		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
	}

	public void loadWordBreak() {
		// Keeps the current value when the descriptor has no wordbreak.
		wordBreak = XmlHelper.getAttrOr(globalXml, "wordbreak", wordBreak);
	}

	public boolean isSecure() {
		return AppSettings.serverUrl != null && AppSettings.serverUrl.startsWith("https");
	}

	public boolean isForeground() {
		// Running alone is not enough; the app must also be AppManager's current one.
		return running && AppManager.currentApp == this;
	}

	public boolean isSangforEnabled() {
		return flag(globalXml, "sangfor");
	}

	/** Messages below this level are not shown; -1 shows all. */
	public byte getMessageLevel() {
		// Defaults to -1; a larger number is cut to a byte.
		return (byte) StringUtil.parseInt(XmlHelper.getAttrOr(globalXml, "messagelevel", "-1"), -1);
	}

	/** 0: page scripts are not cached. */
	public int getCacheMode() {
		// Defaults to 1 when the attribute is missing.
		return StringUtil.parseInt(XmlHelper.getAttrOr(globalXml, "cachemode", "1"), 1);
	}

	/** Sends the device's last known position to the app's server every interval seconds. */
	public void startUploadLocation(int interval) {
		// Any earlier task is removed first, so at most one upload task runs.
		stopUploadLocation();
		// Intervals of 0 or less become 1 second; 30 gives 30000 ms.
		final long period = Math.max(1, interval) * 1000L;
		locationTask = new Task() {
			long next = 0;

			@Override
			public void excute() {
				long now = System.currentTimeMillis();
				// TaskEngine calls excute repeatedly. next starts at 0, so the first call uploads
				// at once; with 30 s, an upload at time t sets next to t + 30000, and calls before
				// then do nothing.
				if (now >= next) {
					next = now + period;
					uploadLocation();
				}
			}
		};
		TaskEngine.getInstance().addTask(locationTask);
	}

	public void stopUploadLocation() {
		if (locationTask != null) {
			TaskEngine.getInstance().removeTask(locationTask);
			locationTask = null;
		}
	}

	void uploadLocation() {
		Activity activity = MscAppController.getActivity();
		if (activity == null) {
			return;
		}
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// The GPS position comes first, and the network provider's is the fallback.
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Without permission the location stays null and nothing is sent.
			Logger2.logMsc("uploadLocation no location permission");
		}
		if (location == null) {
			return;
		}
		HttpRequest request = CommandFactory.create(appId);
		request.setUrl("?action=uploadlocation");
		request.addParam("lat", String.valueOf(location.getLatitude()));
		request.addParam("lng", String.valueOf(location.getLongitude()));
		request.setShowWaiting(false);
		// Sent in the background with no waiting indicator.
		request.setBackground(true);
		MSCCore.getInstance().processHref(request);
	}

	/** Loads a picture kept in the app's data directory, into target when it is a CachedImage. */
	public CachedImage loadDataImage(String path, boolean replace, Object target) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			if (target instanceof CachedImage) {
				((CachedImage) target).loadStream(in);
				return (CachedImage) target;
			}
			return CachedImageFactory.loadImageFromStream(in, path);
		} catch (IOException e) {
			// A file that cannot be read gives null.
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	/** Removes the records and data of an app; with files set also its installed files. */
	public static void deleteData(String appId, boolean files) {
		AppManager.deleteAppFiles(appId);
		// jsCache is cleared for every app, not only this one.
		jsCache.clear();
		if (files) {
			AppManager.clearFileCache(appId, null);
		}
	}
}
