/*
 * Keeps the engine's settings as static fields shared across the program: screen and font sizes, a
 * density multiplier, folder paths and device details. Fields first take load-time values computed
 * in declaration order, so values built from sizes not yet set, such as contentHeight and the
 * padding aliases, start at 0. applyScreenMetrics, directly or through applyScreenSize, then
 * stores the screen sizes, derives densityScale and every size built on it, picks the DialogPanel
 * style and copies the results into the alias fields through applySizeNames. Paths follow their
 * own order: PlatformInfo.iniRootPath stores the root group, updatePaths fills the aliases, and
 * createDirs makes whichever of the root group are set.
 */
package com.calvolia.device;

import android.os.Build;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 引擎配置相关类
 */

public class Config {
	private static int pressDelayTime = 700;// 屏幕按触屏时间间隔
	public static int itemSpacing;
	public static int scrollbarWidth;
	/**
	 * A non-zero value replaces baseFontSize in getFontSize; 0 means no override.
	 */
	private static int fontSizeOverride;
	/**
	 * Read by cycleFontSize: 0 moves font flags one step smaller, 2 one step larger, and the
	 * default 1 leaves them as they are.
	 */
	public static int fontSizeMode = 1;
	public static int fontScaleLevel = 0;
	private static long lastTouchTime;
	public static int defaultItemHeight = 25;
	public static int padding;
	public static int borderWidth;
	public static int gap;
	public static int statusBarHeight;
	public static long lastUpdateTime = 0;
	public static String fontName = null;
	public static int smallFontSize = 66;
	public static int mediumFontSize = 80;
	public static int largeFontSize = 120;
	/**
	 * Computed once at class load from GraphicsUtil.createTextStyle(0, 0, 20), then again on each
	 * applyScreenMetrics.
	 */
	public static int lineHeight = GraphicsUtil.getFontSize( GraphicsUtil.createTextStyle( 0, 0, 20 ) );
	/**
	 * Stays 1 until applyScreenMetrics runs with its last argument true; most pixel sizes below
	 * are a base number times this value.
	 */
	public static int densityScale = 1;
	public static String resourcePath = null;
	public static String skinPath = null;
	public static String tempDirectory = "_temp1/";
	public static String cacheDirectory = "_temp2/";
	public static String cookieDirectory = null;
	public static String imageDirectory = null;
	public static String audioDirectory = null;
	public static String videoDirectory = null;
	public static String fontDirectory = null;
	public static String scriptCacheDirectory = "jscache/";
	public static String dataDirectory = null;
	public static String storageDirectory = null;
	public static int bottomBarHeight = 32;
	public static int screenWidth = 0;
	public static int baseFontSize = 0;
	public static int screenHeight = 0;
	/**
	 * baseFontSize is still 0 here, so this starts at 0 until updateStatusBarHeight sets it.
	 */
	public static int contentHeight = baseFontSize;
	/**
	 * Load-time value only, for example lineHeight 20 gives (20 + 10) / 2 * 1 = 15;
	 * applyScreenMetrics replaces it with 18 * densityScale.
	 */
	public static int margin = ( lineHeight + 10 ) / 2 * densityScale;
	public static String deviceTag = "";
	/**
	 * borderWidth has no initializer and is still 0 here, so at load this equals lineHeight.
	 */
	public static int contentWidth = lineHeight + borderWidth * 2;
	/**
	 * Left offset that centres the default font's size inside contentWidth.
	 */
	public static int offsetX = ( contentWidth - GraphicsUtil.getFontSize( GraphicsUtil.createDefaultTextStyle() ) ) / 2;;
	public static int fontHeight = GraphicsUtil.getFontSize( GraphicsUtil.createDefaultTextStyle() );
	public static boolean smallScreen = false;
	public static String sdkVersion = "2.9";
	public static String imeiCode = "";
	public static String protocolVersion = "2.0";
	public static String appVersion = "1.0";
	public static boolean touchEnabled = false;
	public static String deviceModel = "MOTO-A1200";
	public static String platformName = "Unknown";
	public static String platformCode = "MSC3";
	public static String vendorName = "";
	/**
	 * A screen side of at least this many pixels, with both sides at least 540 and
	 * PlatformInfo.density below 2, selects the large-screen DialogPanel style.
	 */
	public static int densityThreshold = 960;

	/**
	 * Paths under rootPath = PlatformInfo.rootDisk + rootName + "/". PlatformInfo.iniRootPath sets
	 * the first group and then calls updatePaths, which sets every other name from them.
	 */
	public static String rootName = null;
	/**
	 * createDirs makes a folder for each of these seven that is non-null.
	 */
	public static String rootPath, tempPath, appsPath, cachePath, cache2Path, downloaderPath, appsDataPath;
	public static String appsDir, sdcardRoot, skinRootPath;
	public static String appDataPath, appDataDir, appDataRoot, appRootPath, dataRoot, dataDir, dataPath, fileRoot;
	public static String ROOT, serverRoot, storagePrefix, localRoot, baseUrl = "";
	public static String tempDir, userFilesDir, storageRoot, defaultFilePath;
	public static String cacheRootPath, prefetchPath, PREFETCH_PREFIX, webCacheDir, cacheDir;
	public static String downloadDir, hiddenPath;
	public static String appDir, tempPrefix, defaultPath, defaultDir;
	/**
	 * Copies the tempDirectory reference at load, so later changes to tempDirectory do not reach
	 * this field; the same holds for the fields below initialized from other fields.
	 */
	public static String tempSuffix = tempDirectory;
	public static String backupSuffix = cacheDirectory;
	public static String scriptDir = scriptCacheDirectory, JS_CACHE_DIR = scriptCacheDirectory, serverSuffix = scriptCacheDirectory,
			appFileName = scriptCacheDirectory;
	/**
	 * "res:" urls carry their own "/res/..." path, so resourceRoot adds nothing; resRoot is the
	 * prefix of packaged skin images such as imagePath.
	 */
	public static String resourceRoot = "", resPath = "", resRoot = "res/", resPrefix = "/res", resourcePathPrefix = "/res/image/";
	public static String filePrefix = "file://", schemePrefix = "http://";
	/**
	 * Skin image folder; resolveImageDirectory sets all these names with imageDirectory.
	 */
	public static String imagePath = "res/image/", imageDir = imagePath, IMAGE_DIR = imagePath, SKIN_PATH = imagePath,
			resourceDir = imagePath, ASSET_DIR = imagePath;
	public static String version = "3.1";
	public static String platform = "Android";
	/**
	 * Takes platformCode as it stands at class load.
	 */
	public static String mscId = platformCode;
	public static String phoneModel = null;
	/**
	 * Both read from android.os.Build when Config is loaded.
	 */
	public static String versionInfo = Build.VERSION.RELEASE;
	public static String buildInfo = Build.DISPLAY;
	public static boolean cellChanged = false;
	public static String mscFont = null;

	/**
	 * Other names callers use for the sizes above; applyScreenMetrics sets them again each time.
	 */
	public static int scale = densityScale, unit = densityScale, unitSize = densityScale, density = densityScale,
			UNIT = densityScale, FONT_UNIT = densityScale, unitHeight = densityScale, paddingUnit = densityScale,
			baseGap = densityScale, smallGap = densityScale, baseMargin = densityScale, itemMargin = densityScale,
			itemIndent = densityScale, stepSize = densityScale, animationSpeed = densityScale, defaultSize = densityScale;
	public static int base = lineHeight, baseHeight = lineHeight, baseSize = lineHeight, thresholdWidth = lineHeight,
			scrollStep = lineHeight, SCROLL_STEP = lineHeight, iconWidth = lineHeight;
	/**
	 * padding and gap are still 0 at class load, so these aliases hold 0 until applySizeNames
	 * runs.
	 */
	public static int defaultPadding = padding, listPadding = padding, TEXT_MARGIN = gap, pageGap = gap, leftMargin = margin;
	public static int LINE_GAP = itemSpacing, textPadding = itemSpacing, cellPadding = itemSpacing, spacing = itemSpacing;
	public static int SCROLLBAR_SIZE = scrollbarWidth, scrollbarSize = scrollbarWidth, scrollBarSize = scrollbarWidth,
			scrollBarWidth = scrollbarWidth;
	public static int CONTENT_WIDTH = screenWidth, DEFAULT_WIDTH = screenWidth, defaultWidth = screenWidth,
			defaultDimension = screenWidth, displayWidth = screenWidth, maxWidth = screenWidth, pageWidth = screenWidth;
	public static int fullScreenHeight = screenHeight, maxHeight = screenHeight;
	public static int CONTENT_HEIGHT = baseFontSize, displayHeight = baseFontSize, pageHeight = baseFontSize;
	public static int defaultHeight = contentHeight, viewHeight = contentHeight, clientHeight = contentHeight,
			screenHeightAlt = contentHeight, maxDisplayHeight = contentHeight, viewportEnd = contentHeight,
			viewportLength = contentHeight, listHeight = contentHeight / 2;
	public static int STATUS_BAR_HEIGHT = statusBarHeight, TITLE_BAR_HEIGHT = statusBarHeight, titleBarHeight = statusBarHeight,
			titleHeight = statusBarHeight, topBarHeight = statusBarHeight, headerHeight = statusBarHeight, contentTop = statusBarHeight;
	public static int footHeight = bottomBarHeight, footerHeight = bottomBarHeight, softKeyBarHeight = bottomBarHeight,
			navBarHeight = bottomBarHeight, loadingBarHeight = bottomBarHeight, bottomReserve = bottomBarHeight;
	public static int headerTop = 0, screenOffset = 0, viewportStart = 0;
	/**
	 * 25 * 1 = 25 at load; applySizeNames recomputes it with the current densityScale, for example
	 * 50 at density 2.
	 */
	public static int ITEM_HEIGHT = defaultItemHeight * densityScale, itemHeight = ITEM_HEIGHT, itemUnit = ITEM_HEIGHT;

	/**
	 * A non-zero override wins; with override 0 and baseFontSize 1200 the result is 1200.
	 * applyScreenSize fills baseFontSize with contentHeight, so this value also serves as a height
	 * in updateStatusBarHeight and applySizeNames.
	 */
	public static int getFontSize() {
		return fontSizeOverride == 0 ? baseFontSize : fontSizeOverride;
	}

	/**
	 * Passing 0 clears the override; the aliases pick the new value up only on the next
	 * updateStatusBarHeight or applySizeNames.
	 */
	public static void setFontSizeOverride( int size ) {
		fontSizeOverride = size;
	}

	/**
	 * With b false, densityScale keeps its previous value. Worked case for 720 x 1280 with b true:
	 * shorter side 720 gives densityScale 2, so padding is 16, margin 36, scrollbarWidth 40 and
	 * itemSpacing 6. The statusBarHeight chosen by the width test is then replaced by
	 * updateStatusBarHeight.
	 */
	public static void applyScreenMetrics( int width, int fontSize, int height, boolean b ) {
		screenWidth = width;
		baseFontSize = fontSize;
		screenHeight = height;
		// The shorter side is what DialogPanel.setScreenSize receives, unless the large-screen
		// branch below swaps in screenHeight.
		int size = screenWidth < screenHeight ? screenWidth : screenHeight;
		lineHeight = GraphicsUtil.getFontSize( GraphicsUtil.createTextStyle( 0, 0, 20 ) );
		if ( b ) {
			// Shorter side 1000 or more gives 4, 320 or more gives 2, anything smaller gives 1;
			// 480 x 800, for example, gives 2.
			densityScale = ( Math.min( screenWidth, screenHeight ) >= 1000 ) ? 4 : ( Math.min( screenWidth, screenHeight ) >= 320 ) ? 2 : 1;
		}
		// Keeps every multiplier below from turning the sizes into 0.
		if ( densityScale == 0 ) {
			densityScale = 1;
		}
		// Set here as well as at the end: DialogPanel, first loaded below, reads them in its
		// static initializers.
		applySizeNames();
		// For 1080 x 1920 at PlatformInfo.density 1.5, both sides reach 540 and 1920 reaches
		// densityThreshold, so the large-screen style is used; at density 3 the normal style is
		// used.
		if ( PlatformInfo.density < 2f && ( screenWidth >= densityThreshold || screenHeight >= densityThreshold ) && screenWidth >= 540 && screenHeight >= 540 ) {
			DialogPanel.activeStyle = DialogPanel.largeScreenStyle;
			DialogPanel.activeLayout = DialogPanel.largeScreenLayout;
			size = screenHeight;
		} else {
			DialogPanel.activeStyle = DialogPanel.normalStyle;
			DialogPanel.activeLayout = DialogPanel.normalLayout;
		}
		// The heights set in either branch last only until updateStatusBarHeight replaces
		// statusBarHeight below.
		if ( screenWidth < 210 ) { // 小屏幕
			smallScreen = true;
			statusBarHeight = 9 * densityScale;
			bottomBarHeight = 14 * densityScale;
		} else {
			statusBarHeight = 13 * densityScale;
			bottomBarHeight = 16 * densityScale;
		}
		// Applies whatever the width test chose, so the footer aliases always end up 0.
		bottomBarHeight =0;
		itemSpacing = 3 * densityScale;
		borderWidth = densityScale;
		margin = 18 * densityScale;
		smallFontSize = 33 * densityScale;
		mediumFontSize = 40 * densityScale;
		largeFontSize = 60 * densityScale;
		scrollbarWidth = 20 * densityScale;
		padding = 8 * densityScale;
		gap = 5 * densityScale;
		baseFontSize = fontSize;

		padding = 8 * densityScale;
		// Recomputed here because lineHeight and borderWidth have just changed.
		contentWidth = lineHeight + borderWidth * 2;
		offsetX = ( contentWidth - GraphicsUtil.getFontSize( GraphicsUtil.createDefaultTextStyle() ) ) / 2;
		// Replaces statusBarHeight with the navigation background height and derives contentHeight
		// from it, so it must run after baseFontSize is stored.
		updateStatusBarHeight();
		GraphicsUtil.lineSpacing = 9 * densityScale;
		GraphicsUtil.lineSpacingB = 9 * densityScale;

		// size is the shorter side, or screenHeight in the large-screen case.
		DialogPanel.setScreenSize( size );
		// Second copy picks up the values set after the first call, such as statusBarHeight and
		// contentHeight.
		applySizeNames();
	}

	/**
	 * Screen set-up from MscAppController: the screen and content sizes it has just stored.
	 */
	public static void applyScreenSize() {
		// Passes contentHeight as the font-size argument, so baseFontSize takes the content
		// height, and densityScale is always recalculated.
		applyScreenMetrics( screenWidth, contentHeight, screenHeight, true );
	}

	/**
	 * Copies each base size into its aliases. The CONTENT_HEIGHT group uses getFontSize, so an
	 * override shows there, and ITEM_HEIGHT is recomputed as 25 * densityScale.
	 */
	private static void applySizeNames() {
		scale = unit = unitSize = density = UNIT = FONT_UNIT = unitHeight = paddingUnit = baseGap = smallGap = baseMargin
				= itemMargin = itemIndent = stepSize = animationSpeed = defaultSize = densityScale;
		base = baseHeight = baseSize = thresholdWidth = scrollStep = SCROLL_STEP = iconWidth = lineHeight;
		defaultPadding = listPadding = padding;
		TEXT_MARGIN = pageGap = gap;
		leftMargin = margin;
		LINE_GAP = textPadding = cellPadding = spacing = itemSpacing;
		SCROLLBAR_SIZE = scrollbarSize = scrollBarSize = scrollBarWidth = scrollbarWidth;
		CONTENT_WIDTH = DEFAULT_WIDTH = defaultWidth = defaultDimension = displayWidth = maxWidth = pageWidth = screenWidth;
		fullScreenHeight = maxHeight = screenHeight;
		CONTENT_HEIGHT = displayHeight = pageHeight = getFontSize();
		defaultHeight = viewHeight = clientHeight = screenHeightAlt = maxDisplayHeight = viewportEnd = viewportLength = contentHeight;
		listHeight = contentHeight / 2;
		STATUS_BAR_HEIGHT = TITLE_BAR_HEIGHT = titleBarHeight = titleHeight = topBarHeight = headerHeight = contentTop = statusBarHeight;
		footHeight = footerHeight = softKeyBarHeight = navBarHeight = loadingBarHeight = bottomReserve = bottomBarHeight;
		ITEM_HEIGHT = itemHeight = itemUnit = defaultItemHeight * densityScale;
	}

	/**
	 * Sets the other path names from the paths PlatformInfo.iniRootPath has just stored.
	 */
	public static void updatePaths() {
		// Must run after the root group is stored; resourcePath is also set here from appsPath.
		// tempPrefix is rootName plus a slash, for example "app" gives "app/".
		appsDir = sdcardRoot = skinRootPath = resourcePath = appsPath;
		appDataPath = appDataDir = appDataRoot = appRootPath = dataRoot = dataDir = dataPath = fileRoot = appsDataPath;
		ROOT = serverRoot = storagePrefix = localRoot = baseUrl = rootPath;
		tempDir = userFilesDir = storageRoot = defaultFilePath = tempPath;
		cacheRootPath = prefetchPath = PREFETCH_PREFIX = webCacheDir = cachePath;
		cacheDir = cache2Path;
		downloadDir = hiddenPath = downloaderPath;
		appDir = rootName;
		tempPrefix = rootName + "/";
		defaultPath = defaultDir = PlatformInfo.rootDisk;
	}

	/**
	 * Creates the folders under rootPath that the engine writes to.
	 */
	public static void createDirs() {
		// mkdirs also creates missing parent folders and leaves existing ones as they are.
		String[] dirs = { rootPath, tempPath, appsPath, cachePath, cache2Path, downloaderPath, appsDataPath };
		for ( int i = 0; i < dirs.length; i++ ) {
			if ( dirs[i] != null ) {
				new File( dirs[i] ).mkdirs();
			}
		}
	}

	public static void updateStatusBarHeight() {
		// Reads the navigation background image's height; with no such image there is no status
		// bar.
		if ( Resources.getNavBgImage() != null ) {
			statusBarHeight = Resources.getNavBgImage().getHeight();
		} else {
			statusBarHeight = 0;
		}
		// For example getFontSize 1200 and a 96-pixel image give contentHeight 1104.
		contentHeight = getFontSize() - statusBarHeight;
	}

	public static void updateFontMetrics() {
		// cycleFontSize(0) gives 8 in mode 0, 16 in mode 2 and 0 otherwise; the font metrics are
		// recalculated only when that differs from GraphicsUtil.defaultFlags.
		int s = cycleFontSize( 0 );
		if ( s != GraphicsUtil.defaultFlags ) {
			GraphicsUtil.defaultFlags = s;
			offsetX = ( contentWidth - GraphicsUtil.getFontSize( GraphicsUtil.createDefaultTextStyle() ) ) / 2;
			fontHeight = GraphicsUtil.getFontSize( GraphicsUtil.createDefaultTextStyle() );
		}
	}

	/**
	 * 按 fontSizeMode 调整字号标志: 0 缩小一级, 2 放大一级, 其他不变
	 */
	private static final int cycleFontSize( int flags ) {
		switch ( fontSizeMode ) {
			case 0:
				if ( flags == 8 || flags == 4 ) {
					flags = 4;
				} else if ( flags == 0 ) {
					flags = 8;
				} else if ( flags == 16 ) {
					flags = 0;
				} else if ( flags == 20 ) {
					flags = 16;
				} else if ( flags == 32 ) {
					flags = 20;
				} else if ( flags == 40 ) {
					flags = 32;
				}
				break;
			case 2:
				if ( flags == 4 ) {
					flags = 8;
				} else if ( flags == 8 ) {
					flags = 0;
				} else if ( flags == 0 ) {
					flags = 16;
				} else if ( flags == 16 ) {
					flags = 20;
				} else if ( flags == 20 ) {
					flags = 32;
				} else if ( flags == 32 || flags == 40 ) {
					flags = 40;
				}
				break;
			default:
				break;
		}
		return flags;
	}

	/**
	 * null and unknown names give 0 without any shift. The Android branch is used only when
	 * platformName is "Android"; the other branch maps "xs" to the small flag and "xl" to the
	 * large one. Example: mode 0 and "l" give cycleFontSize(16) = 0.
	 */
	public static int parseFontSize( String s ) {
		int flags = 0;
		if ( s == null ) {
			flags = 0;
		} else if ( Config.platformName.equals( "Android" ) ) {
			if ( StringUtil.isEqual( s, "m" ) || StringUtil.isEqual( s, "normal" ) ) { // 普通
				flags = cycleFontSize( 0 );
			} else if ( StringUtil.isEqual( s, "s" ) || StringUtil.isEqual( s, "small" ) ) { // 小
				flags = cycleFontSize( 8 );
			} else if ( StringUtil.isEqual( s, "xs" ) ) {
				flags = cycleFontSize( 4 );
			} else if ( StringUtil.isEqual( s, "l" ) || StringUtil.isEqual( s, "large" ) ) { // 大
				flags = cycleFontSize( 16 );
			} else if ( StringUtil.isEqual( s, "xl" ) ) {
				flags = cycleFontSize( 20 );
			} else if ( StringUtil.isEqual( s, "xxl" ) ) {
				flags = cycleFontSize( 32 );
			} else if ( StringUtil.isEqual( s, "xxxl" ) ) {
				flags = cycleFontSize( 40 );
			}
		} else {
			if ( StringUtil.isEqual( s, "m" ) || StringUtil.isEqual( s, "normal" ) ) { // 普通
				flags = cycleFontSize( 0 );
			} else if ( StringUtil.isEqual( s, "s" ) || StringUtil.isEqual( s, "xs" ) || StringUtil.isEqual( s, "small" ) ) { // 小
				flags = cycleFontSize( 8 );
			} else if ( StringUtil.isEqual( s, "l" ) || StringUtil.isEqual( s, "xl" ) || StringUtil.isEqual( s, "large" ) ) { // 大
				flags = cycleFontSize( 16 );
			} else if ( StringUtil.isEqual( s, "xl" ) ) {
				flags = cycleFontSize( 20 );
			}
		}
		return flags;
	}

	/**
	 * Returns one style bit per name, or 0 for any other name; s must not be null.
	 */
	public static int parseFontStyle( String s ) {
		if ( s.equals( "i" ) ) {
			return 2;
		} else if ( s.equals( "u" ) ) {
			return 4;
		} else if ( s.equals( "strong" ) ) {
			return 1;
		} else if ( s.equals( "d" ) ) {
			return 8;
		}
		return 0;
	}

	/**
	 * Any text other than "small" or "big" gives the middle size 1; s must not be null.
	 */
	public static int parseTextSize( String s ) {
		int size = 0;
		if ( s.equals( "small" ) ) {
			size = 0;
		} else if ( s.equals( "big" ) ) {
			size = 2;
		} else {
			size = 1;
		}
		return size;
	}

	public static String getCellId() {
		return PlatformInfo.getCellID();
	}

	public static String getLocationAreaCode() {
		return PlatformInfo.getLac();
	}

	public static String getImei() {
		return PlatformInfo.imei;
	}

	public static String getImsi() {
		return PlatformInfo.imsi;
	}

	/**
	 * Folders are chosen by shorter and longer side, and either test alone is enough. For example,
	 * 720 x 1280 misses 1080 and 1920 but meets 640, so it gets image_xl. Below 240 x 320,
	 * imageDirectory keeps its previous value, which the probe below then tests.
	 */
	public static void resolveImageDirectory() {
		int minimum;
		int maximum;
		if ( screenWidth < screenHeight ) {
			maximum = screenHeight;
			minimum = screenWidth;

		} else {
			maximum = screenWidth;
			minimum = screenHeight;
		}
		// image_xxxl 1440*2560
		if ( minimum >= 1440 || maximum >= 2560 ) {
			imageDirectory = "res/image/image_xxxl/";
		} // image_xxl 1080*1920
		else if ( minimum >= 1080 || maximum >= 1920 ) {
			imageDirectory = "res/image/image_xxl/";
		} // image_xl 640*960
		else if ( minimum >= 640 || maximum >= 960 ) {
			imageDirectory = "res/image/image_xl/";
		} // image_l 640*480
		else if ( minimum >= 480 || maximum >= 640 ) {
			imageDirectory = "res/image/image_l/";
		} // image_m 480*320
		else if ( minimum >= 320 || maximum >= 480 ) {
			imageDirectory = "res/image/image_m/";
		} // image_s 320*240
		else if ( minimum >= 240 || maximum >= 320 ) {
			imageDirectory = "res/image/image_s/";
		}
		// Tests whether the folder exists by opening its logo.png; the stream is closed at once
		// because only its presence matters.
		InputStream ins = PlatformUtil2.getResourceAsStream2( imageDirectory + "logo.png", true );
		if ( ins == null ) {
			imageDirectory = "res/image/";
		} else {
			try {
				ins.close();
			}
			catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		// Copies the chosen folder into every image-path alias.
		imagePath = imageDir = IMAGE_DIR = SKIN_PATH = resourceDir = ASSET_DIR = imageDirectory;
		Logger2.log( "MSCCore", "path res image:" + imageDirectory );
	}

	/**
	 * For example "720*1280".
	 */
	public static String getScreenSizeString() {
		return screenWidth + "*" + screenHeight;
	}

	public static String getWifiMac() {

		return PlatformInfo.getWiFiMAC();
	}

	public static long getLastTouchTime() {
		return lastTouchTime;
	}

	public static synchronized void setLastTouchTime( long lastTouchTime ) {
		Config.lastTouchTime = lastTouchTime;
	}

	/**
	 * The listed boot app always gets 800, whatever setPressDelayTime stored.
	 */
	public static int getPressDelayTime() {
		// 特定启动应用使用固定的按压延时
		if ( "mobBJP9P7".equals( MscAppController.bootAppId ) ) {
			return 800;
		}
		return pressDelayTime;
	}

	/**
	 * Logs every change through Logger2.logMsc.
	 */
	public static synchronized void setPressDelayTime( int pressDelayTime ) {
		Config.pressDelayTime = pressDelayTime;
		Logger2.logMsc( "setPressDelayTime setPressDelayTime setPressDelayTime setPressDelayTime " + pressDelayTime );
	}

}
