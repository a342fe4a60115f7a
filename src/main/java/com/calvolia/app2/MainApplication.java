/*
 * Reads startup settings from the control.xml resource into static fields of Config, AppSettings,
 * MscAppController and other classes, reads the boot app's font from its global.xml, works out
 * where an app's loading image is, and drives the MSC engine through start, command and stop.
 * loadControlConfig sets MscAppController.bootAppId, which loadGlobalConfig uses to build its
 * path, so the former has to run first. An instance fetches the shared MSCCore in its constructor
 * into a static field. startApp initializes that engine before dispatching the start, and later
 * commands reuse the argument string kept on the instance.
 */
package com.calvolia.app2;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.XmlHelper;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.callback2.RegexService;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.WelcomePage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.DhXmlPullParser;

public class MainApplication {

	/**
	 * Prefix of the preference key under which an app's loading image href is remembered;
	 * resolveLoadingHref appends an underscore and the app id.
	 */
	public static String loadingHrefKey = "LOADINGHREF";

	/** Last application name */
	public static String lastAppName = null;
	public static boolean ready = false;
	/** whether to capture the screen */
	public static boolean capture = false;
	/** Full screen */
	public static boolean fullscreen = false;
	/** MSC engine */
	static MSCCore engine = null;
	/** current run state */
	public static int runState = 0;
	public static boolean paused = false;
	/** indicate if it's initialized */
	public static boolean initialized = true;
	/** Path of application */
	public static String appPath = null;

	public static String mscVersion = null;

	/** Id of the app running in the engine */
	public static String currentAppId = null;
	/** Token the user's login digest is made with, when the server gave one */
	public static String userToken = null;
	/** Counts commands 19 between two garbage collections */
	public static int gcCounter = 0;
	/** The app was started by an incoming SMS */
	public static boolean smsLaunched = false;

	/**
	 * Package-private, so instances come from create(); each construction overwrites the static
	 * engine with MSCCore.getInstance().
	 */
	MainApplication() {
		engine = MSCCore.getInstance();
	}

	/**
	 * 初始化MSC系统参数
	 */
	public static void loadControlConfig() {
		Logger2.logWithLevel("MainApplication",
				"begin to parse /data/config/control.xml...", "I");

		InputStream is = null;
		// A missing resource gives a null stream and the whole parse is skipped, leaving every
		// field at its earlier value; an exception is logged and stops the parse at that point,
		// keeping whatever was already set.
		try {
			is = PlatformUtil2.getResourceAsStream2("/data/config/control.xml",
					true);
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				DhXmlPullParser parser = new org.xmlparser.impl.DhXmlParser();
				parser.setInput(isr);

				// 1: end of document
				for (int eventType = parser.getEventType(); eventType != 1; eventType = parser
						.next()) {
					// Only start tags (2) are acted on; every other event is just stepped over by
					// the loop.
					switch (eventType) {
					case 2: // start tag
						String tagName = parser.getName();
						if ("msc".equals(tagName)) {
							Config.version = parser.getAttributeValue2(
									"version", "3.1");
							Config.platform = parser.getAttributeValue2(
									"platform", "");
						} else if ("screen".equals(tagName)) {
							capture = PlatformUtil2.parseBool(
									parser.getAttributeValue("capture"), false);
							fullscreen = PlatformUtil2.parseBool(
									parser.getAttributeValue("fullscreen"),
									false);
						} else if ("string".equals(tagName)) {
							String attrName = parser.getAttributeValue("name");
							// Moves past the start tag to read its text; if the next event is not
							// text (4), as with an empty element, the value is ignored.
							int next = parser.next();
							if (next == 4) { // text
								if ("smsPort".equals(attrName)) {
									MscAppController.sampleRate = parser
											.getText();
								} else if ("AutoRunApplication"
										.equals(attrName)) {
									MscAppController.bootAppId = parser
											.getText().trim();
									// The auto-run id is copied to the startup path, to
									// MessageManager and to the preference store, so all of them
									// name the same app.
									MscAppController.startupPath = MscAppController.bootAppId;
									MessageManager.mscAutoRunId = MscAppController.startupPath;
									PlatformUtil2.putPreferenceString(
											"AutoRunApplication",
											MscAppController.startupPath);
								} else if ("enhancecheck"
										.equalsIgnoreCase(attrName)) {
									MscAppController.started = parser.getText()
											.equalsIgnoreCase("true");
								}
							}
						} else if ("softkey".equals(tagName)) {
							String primary = parser.getAttributeValue2(
									"primary", "left");
							// Any primary value other than "right", including the "left" fallback,
							// enables update.
							AppSettings.enableUpdate = !"right".equals(primary);
						} else if ("scrollbar".equals(tagName)) {
							AppSettings.enableBackup = PlatformUtil2.parseBool(
									parser.getAttributeValue2("bounce", "true"),
									true);
						} else if ("menukey".equals(tagName)) {
							AppSettings.enableLog = PlatformUtil2.parseBool(
									parser.getAttributeValue2("enable", "true"),
									true);
						} else if ("picviewKeyStep".equals(tagName)) {
							String temp = parser.getAttributeValue2("step",
									"80");
							// Keeps the previous port when the step attribute comes back empty.
							if (temp != null && !"".equals(temp)) {
								AppSettings.port = temp;
							}
						} else if ("messagebox".equals(tagName)) {
							// no settings are read from this tag
						} else if ("root".equals(tagName)) {
							Config.rootPath = parser.getAttributeValue2("path",
									"MSC3");
						} else if ("defaultfont".equals(tagName)) {
							String size = parser.getAttributeValue2("size", "m");
							// Maps l, m and s to 2, 1 and 0 in both Config and AppSettings; any
							// other size leaves both unchanged.
							if ("l".equals(size)) {
								Config.fontSizeMode = 2;
								AppSettings.sourceIndex = 2;
							} else if ("m".equals(size)) {
								Config.fontSizeMode = 1;
								AppSettings.sourceIndex = 1;
							} else if ("s".equals(size)) {
								Config.fontSizeMode = 0;
								AppSettings.sourceIndex = 0;
							}
						} else if ("showStyle".equals(tagName)) {
							String display = parser.getAttributeValue2(
									"display", "true");
							FrameManager.refreshEnabled = "true".equals(display);
						} else if ("rootdisk".equals(tagName)) {
							String path = parser.getAttributeValue2("path",
									"sdcard");
							// An empty path or the "sdcard" fallback leaves the root disk as it
							// was.
							if (path != null && !"".equals(path)
									&& !"sdcard".equals(path)) {
								PlatformInfo.initRootDisk(path);
							}
						}else if ("display".equals(tagName)) {
							WelcomePage.defaultOrientation = parser.getAttributeValue2("orientation", "normal");
						} else if ("network".equals(tagName)) {
							MscAppController.networkCheckDone = PlatformUtil2
									.parseBool(parser.getAttributeValue2(
											"check", "false"), false);
							// With check false, network use and the receiver flag are both turned
							// off; with true only allowNetwork is turned on and receiverRegistered
							// is left as it was.
							if (!MscAppController.networkCheckDone) {
								MscAppController.allowNetwork = false;
								MscAppController.receiverRegistered = false;
							} else {
								MscAppController.allowNetwork = true;
							}
						}  else if ("service".equals(tagName)) {
							MessageService.service = PlatformUtil2.parseBool(
									parser.getAttributeValue2("start", "false"),
									false);
						}  else if ("button".equals(tagName)) {
							// -1 is the fallback passed to parseIntOrDefault and means no value,
							// so side spacing changes only when padding parses to some other
							// number; a padding of exactly -1 is treated as none.
							int width = StringUtil.parseIntOrDefault(parser.getAttributeValue2("padding", ""), -1);
							if(width!=-1){
								TextItem.setSideSpacing(width);
							}
						}else if ("openlog".equals(tagName)) {
							String on = parser.getAttributeValue2("open", "");
							PlatformUtil2.logOpen = "true".equals(on);
						}else if(StringUtil.isEqual("maa", tagName)){
							String value = parser.getAttributeValue2("service", "");
							AppSettings.setMaaEnabled(StringUtil.isEqual("true", value));
							AppSettings.maaStart();
						}
						break;
					}
				}
				// Runs once the whole document has been read, after the root and rootdisk tags may
				// have changed the paths.
				PlatformUtil2.handleRootPath();
			}
		} catch (Exception e) {
			Logger2.log("open data/config/control.xml error", "E");
			Logger2.logException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger2.log(
							"fail to close InputStream when open data/config/control.xml",
							"E");
					Logger2.logException(e);
				}
			}
		}

		// These lines run even when the file was missing or failed to parse, so they show whatever
		// values are in effect.
		Logger2.logWithLevel("MainApplication", "version             = "
				+ Config.version, "I");
		Logger2.logWithLevel("MainApplication", "root                = "
				+ Config.rootPath, "I");
		Logger2.logWithLevel("MainApplication", "rootdisk            = "
				+ PlatformInfo.rootDisk, "I");
		Logger2.logWithLevel("MainApplication", "AutoRunApplication  = "
				+ MscAppController.bootAppId, "I");
		Logger2.logWithLevel(
				"MainApplication",
				"success to parse /data/config/control.xml",
				"I");
	}

	/**
	 * Reads the font family of the boot application from its global.xml.
	 */
	public static void loadGlobalConfig() {
		Logger2.logWithLevel("MainApplication",
				"begin to parse /data/config/control.xml...", "I");

		InputStream is = null;
		// The path is built from bootAppId, which loadControlConfig sets, so that method has to
		// run first.
		try {
			is = PlatformUtil2.getResourceAsStream2("/apps/"
					+ MscAppController.bootAppId + "/global.xml", true);
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				DhXmlPullParser parser = new org.xmlparser.impl.DhXmlParser();
				parser.setInput(isr);

				// 1: end of document
				for (int eventType = parser.getEventType(); eventType != 1; eventType = parser
						.next()) {
					switch (eventType) {
					case 2: // start tag
						String tagName = parser.getName();
						if ("msc".equals(tagName)) {
							String font = parser.getAttributeValue2(
									"font_family", "");
							if (!StringUtil.isEmpty(font)) {
								// A font stored earlier under FONT_<bootAppId> wins over the
								// file's value; otherwise the file's value is stored there. E.g.
								// the file says "serif" and the preference is empty: "serif" is
								// saved and used, and a later file saying "sans" still yields
								// "serif".
								String key = "FONT_"
										+ MscAppController.bootAppId;
								String temp = PlatformUtil2
										.getPreferenceStringByKey(key);
								if (!StringUtil.isEmpty(temp)) {
									font = temp;
								} else {
									PlatformUtil2.putPreferenceString(key, font);
								}
								Config.mscFont = font;
							}
						}
						break;
					}
				}
				PlatformUtil2.handleRootPath();
			}
		} catch (Exception e) {
			Logger2.log("open data/config/global.xml error", "E");
			Logger2.logException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger2.log(
							"fail to close InputStream when open global.xml",
							"E");
					Logger2.logException(e);
				}
			}
		}

		Logger2.logWithLevel("MainApplication", "MSC_FONT  = "
				+ Config.mscFont, "I");
		Logger2.logWithLevel("MainApplication", "AutoRunApplication  = "
				+ MscAppController.bootAppId, "I");
		Logger2.logWithLevel("MainApplication", "success to parse /apk/global.xml", "I");
	}
	/**
	 * Returns the path of the app's loading image, taken from the href attribute of the loading
	 * child in global.xml, or null when there is none or it cannot be opened. With update set it
	 * reads global.xml from Config.downloadDir plus aid, else from the bundled apps folder, trying
	 * AppManager.appDirName when appDirName gives no stream. As with the font, an href saved under
	 * LOADINGHREF_<aid> overrides the one in the file.
	 */
	public static String resolveLoadingHref(String aid, String appDirName,
			boolean update) {
		String dir, out = null;

		Object elm = null;
		InputStream is = null;
		try {
			if (update) {
				dir = Config.downloadDir + aid + "/";
				Object file = FileUtil.getFileHandle(dir
						+ "global.xml");
				if (FileUtil.exists(file)) {
					is = FileUtil.openStream(file);

				}
			} else {
				dir = "apps/" + appDirName;
				is = PlatformUtil2.getResourceAsStream2(dir + "global.xml",
						true);
				if (is == null) {
					if (!StringUtil.isEmpty(AppManager.appDirName)) {
						dir = "apps/" + AppManager.appDirName + "global.xml";
						is = PlatformUtil2.getResourceAsStream2(dir, true);
					}
				}
			}
			elm = XmlHelper.parseXml(is);
			// The stream is closed right after parsing so that is can be reused to probe the image
			// below; finally closes whichever stream is held last.
			StreamUtils.closeStream(is);
			out = XmlHelper.getChildAttr(elm, "loading", "href");// <loading
																// href="lo.png"
																// />
			if (!StringUtil.isEmpty(out)) {
				String key = loadingHrefKey + "_" + aid;
				String temp = PlatformUtil2.getPreferenceStringByKey(key);
				if (!StringUtil.isEmpty(temp)) {
					out = temp;
				} else {
					PlatformUtil2.putPreferenceString(key, out);
				}

				// welcomePath keeps the bare href while out becomes dir plus href, e.g. appDirName
				// "demo/" and href "lo.png" give "apps/demo/lo.png".
				WelcomePage.welcomePath = out;
				out = dir + out;
				// When out is not an existing file it is tried as a resource, then under
				// AppManager.appDirName; if neither opens, out is set to null.
				if (!FileUtil.exists(out)) {

					try {
						is = PlatformUtil2.getResourceAsStream2(out, true);
						if (is == null) {
							if (!StringUtil.isEmpty(AppManager.appDirName)) {
								out = "apps/" + AppManager.appDirName
										+ WelcomePage.welcomePath;
								is = PlatformUtil2.getResourceAsStream2(out, true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						is = null;
						out = null;
					}
					if (is == null) {
						out = null;
					}
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here, and out keeps whatever value it had reached before
			// the failure.
			Logger2.log("fail to open global.xml", "E");
			Logger2.logException(e);
		} finally {
			StreamUtils.closeStream(is);
		}
		return out;
	}

	public void onStart() {
	}

	public void startApp(String appid, String[] mscArgs) {
		// Only the first MSC argument is kept, for reuse by later onCommand calls.
		if (mscArgs != null && mscArgs.length > 0) {
			argument = mscArgs[0];
		}

		// The engine is initialized before the SMS handler is bound to it, and dispatchStart comes
		// last.
		engine.init();

		Logger2.logWithLevel("MainApplication",
				"begin to initialize PluginManager...", "I");
		// The handler class is loaded by name through ClassFactory, cast to RegexService and given
		// the engine through setCore.
		RegexService plugin = (RegexService) ClassFactory.createInstance("com.calvolia.adapter.sms.DHSMSHandle");
		plugin.setCore(engine);
		Logger2.logWithLevel("MainApplication", "--------- initialize " + appid + " app ----------", "I");
		Logger2.logMsc("setAppid:" + appid);
		engine.dispatchStart(appid, mscArgs);
	}

	public void stopApp() {
		engine.destroy();
		// runState goes back to 0 only after the engine is destroyed.
		runState = 0;
	}

	public static MainApplication create() {
		return new MainApplication();
	}

	public String argument;

	/**
	 * The command names an app directory. If it matches the current app, command 76 is sent with
	 * the new argument, or with the stored one when none is given; otherwise the named app is
	 * started and command 76 is sent only when an argument came with it. Nothing happens when
	 * there is no current app.
	 */
	public void onCommand(CharSequence command, CharSequence argument) {
		if (null != command) {
			String id = command.toString();
			if (AppManager.currentApp != null) {
				if (id.equals(AppManager.currentApp.appDirName)) {
					if (engine != null) {
						if (null != argument) {
							this.argument = argument.toString();
						}
						engine.processCmd(null, (byte) 76,
								this.argument);
					}
				} else {
					if (AppManager.startApp(id, null, true, false)) {
						if (null != argument && engine != null) {
							this.argument = argument.toString();
							engine.processCmd(null, (byte) 76,
									this.argument);
						}
					}
				}
			}
		}
	}

	/**
	 * On return from the picture viewer, the current frame gets signal 0, and a pending back
	 * request is cleared and passed to the engine as command 1.
	 */
	public void onPicViewResume() {
		if (PicViewActivity.picViewShown) {
			final BaseWindow page = FrameManager.getCurrentFrame();
			if (page != null) {
				page.onSignal((byte) 0);
			}
			if (PicViewActivity.picViewBackPending) {
				PicViewActivity.picViewBackPending = false;
				engine.processCmd(null, (byte) 1, null);
			}
		}
	}
}
