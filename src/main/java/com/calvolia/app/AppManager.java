/*
 * Keeps the registry of installed apps, installs packages of several kinds and switches which app
 * runs. initialize fills the registry. It first adds apps bundled as assets through
 * loadAppsFromDisk, then adds apps found in record tables and storage directories through
 * loadInstalledApps. An .mscp install unpacks the package into a temporary directory, and
 * handleInstallResult then renames that directory into place; each outcome code goes once to
 * resultCallback. startApp saves and destroys the previous app and runs verification. switchToApp
 * then rewrites shared global state, such as currentApp, MainApplication.currentAppId and
 * MessageBox.title, and puts it back if the first page cannot be opened. Most state is static and
 * reached through instance, so the constructor and initialize must run before the static helpers.
 */
package com.calvolia.app;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.Converter;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.app2.BaseManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.app2.MSCCore;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;
import com.calvolia.upload.UploadManager;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringCodec;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class AppManager extends BaseManager {
	/**
	 * Set by the constructor. Static helpers such as dispatch, stopApp and getActivePageStack
	 * dereference it, so an AppManager must exist before they are called.
	 */
	static AppManager instance;

	/**
	 * The on/off switch a file browser's main list may offer; an app that offers it sets
	 * switchEnabled, and switchOn is its state.
	 */
	public static class ConfigKey {
		public static boolean switchEnabled = false;
		public static boolean switchOn = false;
	}

	/**
	 * Progress data of the last app started, set by switchToApp just before it builds currentPage
	 * from the same data.
	 */
	public static Object pageContext = null;
	public static BaseWindow currentPage = null;
	/**
	 * Created in initialize. While it is null, startApp returns true without starting anything.
	 */
	static AppListScreen appRunner = null;

	/**
	 * The app in the foreground. startApp and switchToApp replace it, and closeCurrentApp clears
	 * it. The getters in invokeCommand return null while it is null.
	 */
	public static AppInstance currentApp;
	static UiManager uiManager;
	static DownloadManager downloadManager;
	static UploadManager uploadManager;

	/**
	 * Kept in step with appIds: every add or remove touches both lists, so appIds.contains tells
	 * whether an app is registered. Both lists are created in initialize.
	 */
	static ArrayList<AppInstance> apps = null;
	static ArrayList<String> appIds;

	/**
	 * Apps started in this session, newest on top. enterApp creates it and closeCurrentApp sets it
	 * to null, yet getActivePageStack and stopApp read it without a null check.
	 */
	public Stack<AppInstance> appStack = null;
	public CmdProcessor processor = null;

	/**
	 * The progress box from showInstallDialog, which later install steps hide. Each call to
	 * showInstallDialog replaces it.
	 */
	private MessageBox messageBox = null;
	/**
	 * The package being unpacked. It is a field so that abortInstall can close it. installMscpFile
	 * closes it and sets it to null in its finally block, so no second close happens later.
	 */
	InputStream mscpStream = null;
	Object mscpFile = null;
	/**
	 * Cleared by cancelInstall and by failures. installMscpFile checks it before each entry, and
	 * installMscpObject checks it before committing the temporary directory.
	 */
	public boolean installSucceeded = true;
	/**
	 * Receives one result code. reportInstallResult then sets it to null, so only the first report
	 * of an installFile call reaches the caller.
	 */
	private Converter resultCallback = null;

	/**
	 * Cache of readEncryptedMscp: the path and app id of the last file read, plus its decoded
	 * value. resetSession clears all three.
	 */
	String cachedName = null;
	String cachedPath = null;
	String cachedValue = null;

	/**
	 * Set by installMscpObject when the package's id is already registered. handleInstallResult
	 * then swaps directories only if the temporary directory exists.
	 */
	boolean alreadyInstalled = false;
	/**
	 * Collected while unpacking as {appId, name, decoded icon}. applyShortcut uses it after a
	 * successful install, and abortInstall discards it.
	 */
	boolean shortcutPending = false;
	Object shortcutInfo = null;

	/**
	 * Copy states, stored as settings under each app id. needInstall reads them, and
	 * copyAppToSdcard moves an app through COPYING to COPYED.
	 */
	public static String copyStateUncopy = "UNCOPY";
	public static String copyStateCopyed = "COPYED";
	public static String copyStateCopying = "COPYING";

	/**
	 * Column names of the MSC_JS_FILECACHE table. initialize creates the table with cacheKeys, and
	 * clearFileCache builds its where clause from the same names.
	 */
	public static String appIdKey = "appid";
	public static String filePathKey = "filepath";
	public static String fileCachePathKey = "filecachepath";
	public static String[] cacheKeys = new String[] { appIdKey, filePathKey,
			fileCachePathKey };
	/**
	 * Set by resolveAppDirectory to "<appId>/<share>/" from setup.xml. readGlobalData and
	 * readAppVersion fall back to it when an asset is missing. It is one static value, so the app
	 * resolved last decides it.
	 */
	public static String shareDir = null;
	/** Directory of the boot app under apps/, when it is not the app id. */
	public static String appDirName = null;
	/**
	 * Preference value of an app id whose last .mscu patch was installed completely: the copy
	 * state of an app whose files are whole on storage, so the patched app is not copied afresh.
	 */
	public static String installedMscu = copyStateCopyed;
	/**
	 * Filled by collectDirectories with absolute paths. A directory is added after its
	 * subdirectories, so deeper paths come first.
	 */
	private static ArrayList<String> dirNames = new ArrayList<String>();
	public static List<String> fontFiles = null;
	/**
	 * The manager's own page stack. getPageStack uses it when the current app has no pages, and
	 * showHomePage shows the app list in it.
	 */
	private Stack<BaseWindow> pageStack = new Stack<BaseWindow>();
	/**
	 * Set by showHomePage. With no app on appStack, getActivePageStack returns a manager stack
	 * holding a single page only after this is set.
	 */
	private boolean homeRequested = false;

	/**
	 * Registers this manager with the base under "appmanager" and publishes it as the static
	 * instance. processor keeps the core for the processSrc calls that supply certificate paths
	 * and table names.
	 */
	public AppManager(MSCCore processor) {
		super(processor, "appmanager", 1);
		instance = this;
		this.processor = processor;
	}

	/**
	 * Static entry point that forwards to the single instance. It fails if no AppManager has been
	 * constructed yet.
	 */
	public static Object dispatch(int managerId, int handlerId, Object p1,
			Object p2) {
		return instance.invokeCommand(managerId, handlerId, p1, p2);
	}

	public static AppManager getInstance() {
		return instance;
	}

	/**
	 * Ids that checkManagerId rejects are forwarded unchanged to mICore. Otherwise the handler id
	 * selects one action on currentApp. The getters return null when no app is current, and ids
	 * with no case return null.
	 */
	public Object invokeCommand(int managerId, int handlerId, Object p1,
			Object p2) {
		Object result = null;

		if (!checkManagerId(managerId)) {
			return this.mICore.invoke(managerId, handlerId, p1, p2);
		}

		switch (handlerId) {
		case 0:
			return currentApp == null ? null : currentApp.appId;
		case 1:
			return currentApp == null ? null : currentApp.launchParam;
		case 2:
			// String.valueOf turns a null p2 into the text "null", so the stored parameter is
			// never null.
			currentApp.launchParam = String.valueOf(p2);
			return null;
		case 3:
			return currentApp == null ? null : Boolean.valueOf(currentApp.isNativeTheme());
		case 4:
			return currentApp == null ? null : currentApp.runtimeContext;
		case 6:
			currentApp.onResume();
			return null;
		case 7:
			currentApp.onPause();
			return null;
		case 8:
			return currentApp == null ? null : currentApp.runtimeContext;
		case 9:
			return currentApp == null ? null : currentApp.getHistory();
		case 11:
			return currentApp == null ? null : currentApp.getState();
		}

		return result;
	}

	/**
	 * Returns 0 once the app is gone and -1 on an IOException. It also returns -1 when appid is
	 * the current app. In that case the registry entry, its data and the list-screen item are
	 * removed, but the app's directories and shortcut stay.
	 */
	public int deleteApp(String appid) {
		try {
			boolean isCurrentApp = false;
			Iterator<AppInstance> it = apps.iterator();
			while (it.hasNext()) {
				AppInstance app = it.next();
				Logger2.log("AppManager",
						"In deleteApp(), the applicationID of _mscapp (which in Appdata) is "
								+ app.appId);

				if (StringUtil.equalsText(app.appId, appid)) {
					app.clearHttpRequests();
					apps.remove(app);
					// Removes the app's stored data while the files under appsPath are still in
					// place. The directories are deleted only after the current-app check.
					AppInstance.deleteData(appid, true);
					appIds.remove(appid);

					if (currentApp != null && StringUtil.equalsText(currentApp.appId, appid)) {
						Logger2.log("AppManager",
								"In deleteApp(), pAppid ("
										+ app.appId
										+ ")  is equals current running app,so it will not to be deleted",
								"E");
						appRunner.removeItem(appid);
						isCurrentApp = true;

					} else {
						Logger2.log("AppManager",
								"In deleteApp(), pAppid ("
										+ app.appId
										+ ")  is equals  nomal app and will be deleted...");
					}
					// Leaving the loop right after apps.remove matters. Advancing the iterator
					// after a structural change would throw ConcurrentModificationException.
					break;
				}
			}

			if (isCurrentApp == true) {
				return -1;
			}

			FileUtil.delete(Config.appsPath + appid + "/");
			FileUtil.delete(Config.dataPath + appid + "/");
			// Opened without create, so the shortcut step is skipped when no shortcut was
			// recorded. Record 1 holds the app name that applyShortcut inserted, which the
			// platform needs to find the shortcut it removes.
			Object shortcutRecord = RecordStore.openTable(appid + "_shortcut", false);
			if (shortcutRecord != null) {
				String appName = new String(RecordStore.readBytes(shortcutRecord, 1));
				RecordStore.dropTable(appid + "_shortcut");
				PlatformUtil2.removeShortcut(appid, appName, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		Logger2.info(appid + " uninstalled.");
		return 0;
	}

	/**
	 * Registers installed apps from two sources. The first is record tables named
	 * "APPLICATION_<appId>", as written by saveAppList. The second is app directories found by
	 * listAppPaths. Ids already in appIds, including bundled apps registered earlier, are skipped.
	 */
	public void loadInstalledApps() {
		String names[] = RecordStore.listTables(null);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].startsWith("APPLICATION")) {
					try {
						// Skips the twelve characters of "APPLICATION_", so "APPLICATION_bank"
						// yields "bank". An empty remainder is ignored.
						String appid = names[i].substring(12);
						if (appid.length() > 0) {
							if (appIds.contains(appid)) {
								continue;
							}

							// State 2 makes readGlobalData read global.xml from storage.
							// createAppInstance also rewrites the app's APPLICATION table.
							AppInstance app = createAppInstance(appid, appid
									+ "/", (byte) 2);
							if (app != null) {
								// Apps flagged keepAlive are built but never registered.
								if (!app.keepAlive) {
									apps.add(app);
									appIds.add(appid);
								}
							} else {
								// A null instance means global.xml is missing or names another app
								// id. The app's tables and data directory are removed, but its
								// directory under appsPath is not.
								deleteAppFiles(appid);
							}
						}
					} catch (Exception e) {
						Logger2.info("listApps exception:" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}

		String dirs[] = listAppPaths();
		if (dirs != null) {
			for (String appid : dirs) {
				// A directory counts only when its global.xml names the folder itself. This pass
				// adds apps that have files but no APPLICATION table.
				if (appid == null || appIds.contains(appid)) {
					continue;
				}
				AppInstance app = createAppInstance(appid, appid + "/",
						(byte) 2);
				if (app != null) {
					apps.add(app);
					appIds.add(appid);
				}
			}
		}
	}

	/**
	 * A one-button box that hides itself when clicked. It is used for the install-failure message.
	 */
	private void showMessage(String message) {
		final MessageBox box = UiManager.createMessageBox();
		box.addClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget component, int itemId,
					int index, int state) {
				box.hide();
			}
		});
		UiManager.showMessage(box, MessageBox.title, message, null,
				0, (byte) 4,
				false, false, null);
	}

	/**
	 * Only .mscp paths get their temporary directory removed; other kinds only clear
	 * installSucceeded. The id is the file name up to its first dot, so "/sd/bank.v2.mscp" gives
	 * "bank".
	 */
	public void cancelInstall(String filePath) {
		installSucceeded = false;
		if (filePath.endsWith(".mscp")) {
			String appId = filePath.substring(filePath.lastIndexOf('/') + 1);
			appId = appId.substring(0, appId.indexOf('.'));
			String appDir = Config.appsPath + appId + "/";
			String tempDir = Config.appsPath + appId + Config.tempSuffix;

			abortInstall(appDir, tempDir, appId);
		}
	}

	/**
	 * Closes the open package, drops any pending shortcut, and deletes the temporary directory in
	 * the background through handleInstallResult with success false. Exceptions are only printed.
	 */
	public void abortInstall(String appDir, String tempDir, String appId) {
		try {
			if (mscpStream != null)
				mscpStream.close();
			if (mscpFile != null)
				FileUtil.close(mscpFile);
			if (shortcutPending) {
				shortcutInfo = null;
				shortcutPending = false;
			}

			handleInstallResult(appDir, tempDir, appId, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses an installer by file extension and reports one code to callback. "39" means failure,
	 * "31" means the APK was handed to the system, "32" means an .mscp was installed and "33"
	 * means a certificate was stored. A null or missing path reports "39" and returns false.
	 */
	public boolean installFile(Converter callback, String filePath,
			Object extra, boolean quite) {
		Logger2.log("applist", "installFile filePath=" + filePath);
		boolean installed = true;
		try {
			resultCallback = callback;
			if (filePath == null) {
				reportInstallResult("39");
				return false;
			}

			if (!FileUtil.exists(filePath)) {
				reportInstallResult("39");
				return false;
			}

			installSucceeded = true;
			// The extra argument selects launch-after-install only when it is an Object[] whose
			// second element is a Boolean; otherwise the app is not launched.
			if (filePath.endsWith(".mscp")) {
				Object[] info;
				boolean launchAfter;
				if (extra instanceof Object[] && (info = (Object[]) extra).length >= 2
						&& info[1] instanceof Boolean) {
					launchAfter = ((Boolean) info[1]).booleanValue();
				} else {
					launchAfter = false;
				}

				// The package name up to its first dot is the provisional app id. installMscpFile
				// later replaces it with the id from the package's global.xml.
				String appId = filePath
						.substring(filePath.lastIndexOf('/') + 1);
				appId = appId.substring(0, appId.indexOf('.'));
				return installMscpObject(filePath, appId, true, true, true,
						quite, launchAfter);
			} else if (filePath.endsWith(".p12") || filePath.endsWith(".pfx")) {
				String companyId = "";
				String pfxPwd = "";
				String pinSuffix;
				if (extra instanceof String[]) {
					companyId = ((String[]) extra)[1];
					pfxPwd = ((String[]) extra)[2];
					pinSuffix = ((String[]) extra)[3];
				} else {
					Object[] info = (Object[]) extra;
					if (info[2] instanceof String) {
						companyId = (String) info[2];
					}
					if (info[3] instanceof String) {
						pfxPwd = (String) info[3];
					}
					if (info[4] instanceof String) {
						pinSuffix = (String) info[4];
					} else {
						pinSuffix = "";
					}
				}
				// The platform "verify" call returns the subject name. A non-empty result means
				// the file was accepted, so writeMscp stores it encrypted; an empty result reports
				// "39".
				String result = (String) PlatformUtil2.execute("verify", new Object[] { filePath, companyId, pfxPwd, "SubjectName" });
				installed = installSucceeded;

				if (!StringUtil.isEmpty(result)) {
					writeMscp(filePath, companyId, result, pfxPwd,
							pinSuffix, quite);
					return true;
				} else {
					reportInstallResult("39");
					installSucceeded = false;
					return false;
				}
			} else if (filePath.endsWith(".apk")) {
				if (PlatformInfo.installApkBySystem(filePath)) {
					reportInstallResult("31");
				} else {
					reportInstallResult("39");
					return false;
				}
			} else if (filePath.endsWith(".cer")) {
				PlatformUtil2.installCertificate(filePath);
				reportInstallResult("33");
			} else if (StringUtil.endsWithIgnoreCase(filePath, ".mscu")) {
				MscuInstaller.installMscu(filePath);
			}
		} catch (Exception ex) {
			reportInstallResult("39");
		}
		return installed;
	}

	/**
	 * Reads a file in the layout writeMscp produces. It returns "2" when the file is missing, "3"
	 * when reading or decoding fails, and otherwise {decoded value, content, company}. When cache
	 * is true and both path and appId match the previous call, it returns {cachedValue, null,
	 * null} without touching the file.
	 */
	public Object readEncryptedMscp(String filePath, String appId, boolean cache) {
		InputStream in = null;
		ByteArrayOutputStream mscpout = new ByteArrayOutputStream();
		Object[] areturn = null;

		try {
			Object fileHandle = FileUtil.getFile(filePath);
			if (!FileUtil.exists(fileHandle)) {
				return String.valueOf(2);
			}

			// Any read that is not a cache hit records the new path and id and calls the platform
			// "destroy" action first, which is the same reset resetSession performs.
			if (!cache || this.cachedName == null || this.cachedPath == null) {
				this.cachedPath = filePath;
				this.cachedName = appId;
				PlatformUtil2.execute("destroy", null);
			} else if (this.cachedPath.equals(filePath)
					&& this.cachedName.equals(appId)) {
				areturn = new Object[] { this.cachedValue, null, null };
				return areturn;
			} else {
				this.cachedPath = filePath;
				this.cachedName = appId;
				PlatformUtil2.execute("destroy", null);
			}

			in = FileUtil.openInputStream(fileHandle);
			byte[] bytes = new byte[2];
			// The first two-byte value is read and ignored. Only the second and third shorts and
			// the int that follow it are used.
			in.read(bytes);
			in.read(bytes);
			// Worked layout: a 20-byte field and a 16-byte key give the header shorts 1, 10 and 30
			// and the int 46. Here start1=10 and start2=30, so 20 field bytes are read, then
			// 46-30=16 key bytes.
			int start1 = (bytes[0] & 0xFF) << 8;
			start1 |= bytes[1] & 0xFF;
			in.read(bytes);
			int start2 = (bytes[0] & 0xFF) << 8;
			start2 |= bytes[1] & 0xFF;
			bytes = new byte[4];
			in.read(bytes);
			int mscpfullsize = StringUtil.bytesToInt(bytes);
			// The header is 2+2+2+4 = 10 bytes, the Headsize writeMscp uses. The field therefore
			// starts right where the stream now stands.
			bytes = new byte[start2 - start1];
			in.read(bytes);
			String result = new String(bytes, "utf-8");
			String encryptCompany = StringCodec.decode(result);

			bytes = new byte[mscpfullsize - start2];
			in.read(bytes);

			// Both this reader and writeMscp derive the key from the current app's id rather than
			// the appId argument. A file decodes with a matching key only while the same app is
			// current on the same device.
			String cipherKey = AppManager
					.buildCipherKey(currentApp.appId);
			byte[] dekey = (byte[]) ClassFactory.invoke("DECODE", new Object[] {
					bytes, cipherKey.getBytes() });
			this.cachedValue = new String(dekey);

			byte[] temp = new byte[1024];
			int count;
			// Everything after the encrypted key block is the encrypted content, read to the end
			// of the stream.
			while ((count = in.read(temp)) > 0) {
				mscpout.write(temp, 0, count);
			}

			try {
				// The content key is the last 32 characters of the cipher key plus appId.
				// writeMscp builds it from the same key plus pinSuffix, so appId must equal the
				// PIN suffix used when writing.
				String keyTmp = cipherKey + appId;
				String usepin = keyTmp.substring(keyTmp.length() - 32);
				byte[] deValue = (byte[]) ClassFactory.invoke("DECODE", new Object[] { mscpout.toByteArray(), usepin.getBytes() });
				// Drops the trailing marker byte that writeMscp appends before encrypting. An
				// empty result makes the array length negative and ends in the "3" return.
				byte[] resultValue = new byte[deValue.length - 1];
				System.arraycopy(deValue, 0, resultValue, 0,
						resultValue.length);
				return new Object[] { this.cachedValue, resultValue,
						encryptCompany };
			} catch (Exception ex) {
				return String.valueOf(3);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return String.valueOf(3);
		} finally {
			StreamUtils.close(in);
			StreamUtils.close(mscpout);
		}
	}

	/**
	 * Appends PlatformInfo.imei and appId to a fixed prefix and keeps the last 32 characters. The
	 * prefix guarantees at least 32 characters, so the tail is device- and app-specific and an
	 * appId of 32 or more characters alone decides it. A null imei is appended as the text "null".
	 */
	public static String buildCipherKey(String appId) {
		StringBuffer cipherKey = new StringBuffer(
				"CIPHER_KEY_PLACEHOLDER_CIPHER_KEY_PLACEHOLDER");
		cipherKey.append(PlatformInfo.imei).append(appId);
		return cipherKey.toString().substring(cipherKey.length() - 32);
	}

	/**
	 * Forgets the cached file so the next readEncryptedMscp reads from disk. It also resets the
	 * platform session through "destroy".
	 */
	private void resetSession() {
		this.cachedName = null;
		this.cachedPath = null;
		this.cachedValue = null;
		PlatformUtil2.execute("destroy", null);
	}

	/**
	 * Writes the encrypted layout that readEncryptedMscp reads. keyInfo is either {content bytes,
	 * output path} or the path of a certificate file whose bytes are read. In the path case the
	 * output goes to the processSrc-49 directory as "<millis>.dat". verifyOnly keeps the source
	 * file.
	 */
	public void writeMscp(Object keyInfo, String companyId,
			String subjectName, String pfxPwd, String pinSuffix,
			boolean verifyOnly) {
		OutputStream out = null;
		InputStream in = null;
		try {
			String certName;
			byte[] certValue;
			String path;
			if (keyInfo instanceof Object[]) {
				certValue = (byte[]) ((Object[]) keyInfo)[0];
				path = (String) ((Object[]) keyInfo)[1];
				certName = null;
			} else {
				certName = "" + System.currentTimeMillis();
				path = (String) processor.processSrc((byte) 49, null,
						null, this, null)
						+ certName + ".dat";
				certValue = null;
			}

			// An existing output file is replaced by a fresh empty one before writing.
			Object fileHandle = FileUtil.getFile(path);
			if (FileUtil.exists(fileHandle)) {
				FileUtil.delete(fileHandle);
				FileUtil.create(fileHandle);
			} else {
				FileUtil.create(fileHandle);
			}

			out = FileUtil.openOutputStream(fileHandle);
			out.write(StringUtil.shortToBytes(1));

			int Headsize = 10;
			// The field offset is the header size, because the ten header bytes come first.
			out.write(StringUtil.shortToBytes(0 + Headsize));

			byte[] finalTempb;

			if(companyId != null)
				finalTempb = StringUtil.encodeField(companyId).getBytes();
			else
				finalTempb = null;

			byte[] companyTempb = StringUtil.encodeField(subjectName).getBytes();

			// Only one field is written: the encoded companyId when it is set, otherwise the
			// encoded subject name. Its length decides the offsets.
			int mscpfullsize = companyId != null ? finalTempb.length
					: companyTempb.length;

			String key = AppManager
					.buildCipherKey(currentApp.appId);
			// The password is encrypted with the current app's cipher key. Its length, added to
			// the offset, gives the int in the header.
			byte[] enkey = (byte[]) ClassFactory.invoke("ENCODE", new Object[] { pfxPwd.getBytes(), key.getBytes() });

			mscpfullsize += Headsize;
			// Offset where the encrypted password starts: 10 plus the field length, for example 30
			// for a 20-byte field.
			out.write(StringUtil.shortToBytes(mscpfullsize));

			int enkeySize = enkey.length;
			Object contentName;
			if (keyInfo instanceof String) {
				contentName = FileUtil.getFile((String) keyInfo);
				in = FileUtil.openInputStream(contentName);

				ByteArrayOutputStream mscpBuffer = new ByteArrayOutputStream();
				byte[] tempb = new byte[10240];
				int count;

				while ((count = in.read(tempb)) > 0) {
					mscpBuffer.write(tempb, 0, count);
				}
				certValue = mscpBuffer.toByteArray();
			} else {
				in = null;
				contentName = null;
			}

			// The last 32 characters of key plus pinSuffix encrypt the content. The reader must
			// pass the same suffix as its appId.
			String aesKey = key + pinSuffix;
			String usepin = aesKey.substring(aesKey.length() - 32);
			// the content gets a trailing 0xff marker before encryption
			byte[] deValue = new byte[certValue.length + 1];
			System.arraycopy(certValue, 0, deValue, 0, certValue.length);
			deValue[deValue.length - 1] = (byte) 0xff;
			byte[] enValue = (byte[]) ClassFactory.invoke("ENCODE", new Object[] { deValue, usepin.getBytes() });

			// Offset where the encrypted content starts, which is the end of the encrypted
			// password.
			out.write(StringUtil.intToBytes(mscpfullsize + enkeySize));
			out.write(companyId == null ? companyTempb : finalTempb);
			out.write(enkey);
			out.write(enValue);

			FileUtil.close(fileHandle);

			// Clears the read cache so that a later readEncryptedMscp returns the new content and
			// not a stale value.
			resetSession();

			// If installSucceeded was cleared meanwhile, for example by cancelInstall, the written
			// file is deleted unless verifyOnly. Otherwise the entry "<company or
			// subject>_<certName>" goes into the processSrc-51 table and "33" is reported.
			if (installSucceeded) {
				if (!verifyOnly)
					FileUtil.delete(contentName);
				RecordStore.insertValue(
						RecordStore.openTable((String) processor.processSrc((byte) 51, null,
								null, this, null), true),
						(companyId != null ? companyId : subjectName) + "_"
								+ certName);
				reportInstallResult("33");
			} else if (!verifyOnly) {
				FileUtil.delete(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
			reportInstallResult("39");
			installSucceeded = false;
		} finally {
			StreamUtils.close(in);
			StreamUtils.close(out);
		}
	}

	/**
	 * Replaces messageBox with a fresh progress box showing the installing text. The quiet and
	 * non-quiet modes pass different style values. The non-quiet branch builds a listener that
	 * hides the box and calls abortInstall.
	 */
	private void showInstallDialog(final String appId, final String appDir,
			final String tempDir, boolean quiet) {
		messageBox = null;
		messageBox = UiManager.createMessageBox();
		messageBox.setTitle(MessageBox.title);
		if (quiet) {
			UiManager.showMessage(messageBox,
					null, LanguageManager.installInstallingText, null,
					9, (byte) 6,
					true, false, null);
		} else {
			messageBox.removeClickListener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget component, int itemId,
						int index, int state) {
					messageBox.hide();
					try {
						abortInstall(appDir, tempDir, appId);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			UiManager.showMessage(messageBox,
					null, LanguageManager.installInstallingText, null,
					1, (byte) 6,
					true, false, null);
		}
	}

	/**
	 * Installs a package given as a stream, a path or a file handle. It returns true only when
	 * unpacking succeeded and installSucceeded is still set. An already registered id with
	 * overInstall false returns false without any report.
	 */
	public boolean installMscpObject(Object mscpObject, String appId,
			boolean confirm, boolean overInstall, boolean withShortcut,
			boolean quiet, boolean launchAfter) {
		if (mscpObject == null)
			return false;
		installSucceeded = true;
		alreadyInstalled = false;
		String desAppId = appId;
		// The id is cut at its first dot, so "bank.v2" names the directories apps/bank/ and
		// apps/bank plus the temp suffix.
		int j = appId.indexOf('.');
		if (j > -1) {
			desAppId = appId.substring(0, j);
		}
		String appDir = Config.appsPath + desAppId + "/";
		String tempDir = Config.appsPath + desAppId + Config.tempSuffix;
		try {
			// A temporary directory left by an earlier interrupted install is removed first, so
			// old and new entries cannot mix.
			if (FileUtil.exists(tempDir)) {
				FileUtil.delete(FileUtil.getFile(tempDir));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (String installedId : appIds) {
			if (StringUtil.equalsText(desAppId, installedId)) {
				alreadyInstalled = true;
				if (overInstall) {
					break;
				} else {
					return false;
				}
			}
		}
		if (confirm) {
			showInstallDialog(desAppId, appDir, tempDir, quiet);
		}
		int responseCode = 0;
		// Receives the appid from the package's global.xml. From here on that id, not desAppId, is
		// used; it is null when the package had no global.xml.
		Vector writedAppid = new Vector(1);
		responseCode = installMscpFile(mscpObject, writedAppid, withShortcut,
				tempDir, confirm);

		appId = null;
		if (writedAppid.size() > 0) {
			appId = (String) writedAppid.elementAt(0);
		}

		// 0 commits the install. -1 is a failure that shows a dialog, reports "39" and deletes the
		// temporary directory. 1 and 2 come from a cancelled or interrupted install with confirm
		// and return false without reporting.
		switch (responseCode) {
		case -1:
			Logger2.info("installMSCP Exception:");
			if (confirm) {
				messageBox.hide();
				showMessage(LanguageManager.appInstallFailedText);
			}
			reportInstallResult("39");
			try {
				if (mscpStream != null) {
					mscpStream.close();
					mscpStream = null;
				}
				if (mscpFile != null) {
					FileUtil.close(mscpFile);
					mscpFile = null;
				}
				handleInstallResult(appDir, tempDir, appId, false);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return false;
		case 1:
		case 2:
			return false;
		default:
			if (!installSucceeded) {
				handleInstallResult(appDir, tempDir, appId, false);
				return false;
			}

			// The shortcut is added only after all files are unpacked and before afterInstall
			// moves them into place.
			applyShortcut();
			afterInstall(appDir, appId, confirm, tempDir, quiet,
					launchAfter);
			// Reported once afterInstall returns, which can be before the user answers a replace
			// prompt that afterInstall showed.
			reportInstallResult("32");
			return true;
		}
	}

	/**
	 * Calls and then clears resultCallback, so each installFile call reports at most once.
	 */
	private void reportInstallResult(String resultCode) {
		if (resultCallback != null) {
			resultCallback.convert(resultCode);
			resultCallback = null;
		}
	}

	/**
	 * Marks the app list as changed, then commits the temporary directory. Committing waits for
	 * the user when the package replaces the running app and the install is confirmed and not
	 * quiet. In every other case it calls finalizeInstall at once.
	 */
	private void afterInstall(final String appDir, final String appId,
			final boolean confirm, final String tempDir, boolean quiet,
			final boolean launchAfter) {
		try {
			Thread.sleep(500);
			if (installSucceeded) {
				appRunner.dirty = true;
				// The id comes from the unpacked global.xml in the temporary directory, so it can
				// differ from the file-name id.
				String installedId = readAppIdFromGlobal(tempDir);

				if (currentApp != null && currentApp.appId.equals(installedId) && confirm && !quiet) {
					// installedVersion comes from the directory in use and is null when that
					// global.xml is missing. packageVersion comes from the new files.
					String packageVersion = readAppVersionFromGlobal(tempDir
							+ "global.xml");
					String installedVersion = readAppVersionFromGlobal(Config.appsPath
							+ appId + "/global.xml");
					messageBox.hide();
					if (currentApp.appId.equals(installedId)) {
						final MessageBox box = UiManager.createMessageBox();
						box.addClickListener(new ClickListener() {
							@Override
							public void componentClick(BaseWidget component,
									int itemId, int index, int state) {
								box.hide();
								showInstallDialog(appId, appDir, tempDir,
										false);
								// Confirming the replacement finalizes with launch forced on, so
								// the replaced running app starts again.
								finalizeInstall(appDir, appId, confirm, tempDir,
										true);
								box.addClickListener(null);
							}
						});
						box.removeClickListener(new ClickListener() {
							@Override
							public void componentClick(BaseWidget component,
									int itemId, int index, int state) {
								box.hide();
								deleteDirAsync(tempDir);
								box.removeClickListener(null);
							}
						});
						UiManager.showMessage(
										box,
										MessageBox.title,
										StringUtil.format(
												LanguageManager.installRunningText,
												new String[] { installedVersion,
														packageVersion }),
										null, 2,
										(byte) 6, false, false,
										null);
					} else {
						final MessageBox box = UiManager.createMessageBox();
						box.addClickListener(new ClickListener() {
							@Override
							public void componentClick(BaseWidget component,
									int itemId, int index, int state) {
								box.hide();
								showInstallDialog(appId, appDir, tempDir,
										false);
								finalizeInstall(appDir, appId, confirm, tempDir,
										launchAfter);
								box.addClickListener(null);
							}
						});
						box.removeClickListener(new ClickListener() {
							@Override
							public void componentClick(BaseWidget component,
									int itemId, int index, int state) {
								box.hide();
								deleteDirAsync(tempDir);
								box.removeClickListener(null);
							}
						});
						String title = null;
						if (installedVersion == null) {
							title = StringUtil.format(LanguageManager.installInstalledText2,new String[] { packageVersion });
						} else {
							title = StringUtil.format(LanguageManager.installInstalledText,new String[] { installedVersion, packageVersion });
						}
						UiManager.showMessage(box, MessageBox.title, title, null,2, (byte) 6,false, false, null);
					}
				} else {
					// A package that replaces the current app always relaunches it; otherwise the
					// caller's launchAfter choice applies.
					finalizeInstall(appDir, appId, confirm, tempDir,
							currentApp != null && currentApp.appId.equals(installedId) ? true : launchAfter);
				}
			}
		} catch (Exception ex) {
			Logger2.error("SusInstallMSCP ", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Moves the temporary directory into place. It then registers a new app and tells the list
	 * screen, or reloads the info of an app already registered. With confirm, the completion box
	 * starts the app on click when launchAfter is set.
	 */
	private void finalizeInstall(String appDir, final String appId,
			boolean confirm, String tempDir, final boolean launchAfter) {

		handleInstallResult(appDir, tempDir, appId, true);

		if (!appIds.contains(appId)) {
			AppInstance app = createAppInstance(appId, appId + "/",
					(byte) 2);
			apps.add(app);
			appIds.add(appId);
			appRunner.onAppChanged(app);
		} else {
			// Not null here, because appIds and apps are kept in step.
			AppManager.findApp(appId).loadAppInfo();
		}

		if (confirm) {
			messageBox.hide();
			final MessageBox box = UiManager.createMessageBox();
			box.addClickListener(new ClickListener() {
				@Override
				public void componentClick(BaseWidget component, int itemId,
						int index, int state) {
					box.hide();
					if (launchAfter) {
						AppManager.startApp(appId, null, true,
								false);
					}
				}
			});
			UiManager.showMessage(
					box,
					MessageBox.title,
					LanguageManager.installCompleteText, null,
					0,
					(byte) 6, false, false,
					null);
		}
	}

	/**
	 * Stores the app name as record 1 of "<appId>_shortcut", where deleteApp reads it back, and
	 * adds the platform shortcut. shortcutPending is left set; the next installMscpFile resets it.
	 */
	private void applyShortcut() {
		if (shortcutPending) {
			String appId = (String) ((Object[]) shortcutInfo)[0];
			String appName = (String) ((Object[]) shortcutInfo)[1];
			Object icon = ((Object[]) shortcutInfo)[2];
			RecordStore.insertValue(RecordStore.openTable(appId + "_shortcut", true), appName);
			PlatformUtil2.addShortcut(appId, appName, icon);
		}
	}

	/**
	 * Unpacks an mscp package. Each entry holds a 2-byte name length, the
	 * name, a 2-byte length of an unused block, that block, a 4-byte content
	 * length and the content.
	 */
	private int installMscpFile(Object source, Vector writedAppId,
			boolean withShortcut, String destFile, boolean confirm) {
		Object certFile = null;
		try {
			// Clears any shortcut from a previous install so that only this package can supply
			// one.
			shortcutInfo = null;
			shortcutPending = false;

			// A bundled package arrives as an InputStream, a user file as a path, and anything
			// else is treated as a file handle.
			if (source instanceof InputStream) {
				mscpStream = (InputStream) source;
			} else if (source instanceof String) {
				mscpFile = FileUtil.getFile((String) source);
				mscpStream = FileUtil.openInputStream(mscpFile);
			} else {
				mscpFile = source;
				mscpStream = FileUtil.openInputStream(mscpFile);
			}

			DataInputStream entryStream = new DataInputStream(mscpStream);
			byte[] friendlyName = new byte[2];
			byte[] launcherContent = null;
			boolean hasGlobal = false;
			String appId = "";
			String certPath = "";
			boolean hasCertificate = false;
			String launcherName = null;

			// Each pass starts with the two-byte name length. A -1 from read at the end of the
			// stream ends the loop normally.
			while (mscpStream.read(friendlyName) != -1) {
				try {
					// Checked before every entry, so cancelInstall stops the unpacking between
					// entries. The result is 1 when confirm was requested and -1 otherwise.
					if (!installSucceeded) {
						return confirm ? 1 : -1;
					}
					// Big-endian length: bytes 0x00 0x0A give 10, the length of "global.xml".
					int fileSize0 = friendlyName[0] & 0x000000FF;
					int fileSize1 = friendlyName[1] & 0x000000FF;

					int fileSize2 = (fileSize0 << 8) | (fileSize1 << 0);

					byte[] n_content = new byte[fileSize2];

					entryStream.readFully(n_content);

					String filePath = new String(n_content, "utf-8");

					byte[] fileSize = new byte[2];
					entryStream.readFully(fileSize);
					fileSize0 = fileSize[0] & 0x000000FF;
					fileSize1 = fileSize[1] & 0x000000FF;

					fileSize2 = (fileSize0 << 8) | (fileSize1 << 0);
					byte[] fileSizeContent = new byte[fileSize2];
					entryStream.readFully(fileSizeContent);

					// The content length is a four-byte value turned into an int by bytesToInt.
					// readFully then reads exactly that many bytes or throws.
					byte[] fileSizeSize = new byte[4];
					entryStream.readFully(fileSizeSize);
					byte[] content = new byte[StringUtil.bytesToInt(fileSizeSize)];

					entryStream.readFully(content);
					// The launcher entry is not written to disk; its bytes become the shortcut
					// icon.
					if (filePath.startsWith("%AppLaucher%")) {
						launcherContent = content;
						launcherName = filePath;

					} else if (filePath.startsWith("%CERTIFICATE%")) {
						// Only .cer entries without ".." segments are written below the temporary
						// directory. They are installed after the loop and deleted again in
						// finally.
						if (filePath.endsWith(".cer") && staysInDirectory(filePath)) {
							hasCertificate = true;
							certPath = destFile + filePath;
							certPath = certPath.replace('\\', '/');
							writeMscFile(certPath, null, content);
							certFile = FileUtil.getPath((Object) certPath);
							hasCertificate = true;
						}
					} else if (!StringUtil.isEmpty(filePath) && staysInDirectory(filePath)) {
						writeMscFile(destFile + filePath, null, content);
					}

					// Only the first top-level global.xml counts. It is read back from the copy
					// just written to learn the package's appid.
					if (!hasGlobal && filePath.equals("global.xml")) {
						hasGlobal = true;
						Object globalFile = null;
						InputStream globalStream = null;
						try {
							globalFile = FileUtil.getFile(destFile + filePath);
							globalStream = FileUtil.openInputStream(globalFile);
							appId = XmlHelper.getAttribute(XmlHelper.parse(globalStream), "appid");
							if (writedAppId != null) {
								writedAppId.addElement(appId);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							StreamUtils.close(globalStream);
							FileUtil.close(globalFile);
						}
					}
				} catch (Throwable ex) {
					Logger2.error(ex);
					return !installSucceeded && confirm ? 1 : -1;
				}
				friendlyName = new byte[2];
			}

			if (withShortcut && launcherName != null) {
				// The shortcut name is the launcher entry name after its last backslash, minus
				// four characters. "%AppLaucher%\Bank.png" gives "Bank".
				String shortcutFile = launcherName.substring(launcherName
						.lastIndexOf('\\') + 1);
				String shortcutName = shortcutFile.substring(0,
						shortcutFile.length() - 4);
				shortcutPending = true;
				shortcutInfo = new Object[] { appId, shortcutName,
						GraphicsUtil.decodeImage(launcherContent) };
			}
			// A package without global.xml fails with -1 even when all its entries were written.
			if (!hasGlobal) {
				Logger2.warn("dont have global.xml");
				return -1;
			}
			if (hasCertificate) {
				PlatformUtil2.installCertificate(certPath);
			}
			return 0;
		} catch (InterruptedIOException ex) {
			Logger2.info("decompressMSCP Stream closed ");
			Logger2.error(ex);
			return confirm ? 2 : -1;
		} catch (IOException ex) {
			Logger2.info("decompressMSCP IOException exception ");
			Logger2.error(ex);
			return confirm ? 2 : -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger2.error("decompressMSCP excaption :", ex);
			return -1;
		} finally {
			// Cleanup runs on every return path. The fields are set to null, so abortInstall does
			// not close the same stream or file again.
			if (certFile != null) {
				try {
					FileUtil.delete(certFile);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (mscpStream != null) {
				try {
					mscpStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				mscpStream = null;
			}
			if (mscpFile != null) {
				try {
					FileUtil.close(mscpFile);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				mscpFile = null;
			}
		}
	}

	/**
	 * Splits on both separators and rejects any segment that is ".." after trimming. "a/../b" and
	 * "a\..\b" fail, while "a/..b" passes.
	 */
	private static boolean staysInDirectory(String entryName) {
		String[] parts = entryName.replace('\\', '/').split("/");
		for (String part : parts) {
			if ("..".equals(part.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces any existing file with content. Failures are logged and not thrown, so callers do
	 * not learn that a write failed.
	 */
	public static void writeMscFile(String filePath, String credential,
			byte[] content) {
		OutputStream out = null;
		try {
			Object fileHandle = FileUtil.getFile(filePath);
			if (FileUtil.isFile(fileHandle)) {
				FileUtil.delete(fileHandle);
				FileUtil.create(fileHandle);
			} else {
				FileUtil.create(fileHandle);
			}

			out = FileUtil.openOutputStream(fileHandle, false, 0l);
			{
				out.write(content);
				out.flush();
				FileUtil.close(fileHandle);
			}
		} catch (Exception ex) {
			Logger2.error("installMSCFile", ex);
			ex.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}
	}

	/**
	 * Returns the names of directories under appsPath whose global.xml names the folder itself.
	 * The result is an empty array when none match and null on an IOException.
	 */
	public static String[] listAppPaths() {
		String[] appNames = null;
		try {
			// The path built for global.xml relies on each listed directory name ending in "/",
			// which is stripped again before the id comparison.
			String files[] = FileUtil.listFiles(Config.appsPath);
			Vector temp = new Vector();
			for (int i = 0; files != null && i < files.length; i++) {
				Object folder = FileUtil.getFile(Config.appsPath + files[i]);
				String[] itemFiles = FileUtil.list(folder);
				FileUtil.close(folder);

				if (itemFiles != null) {
					for (int j = 0; j < itemFiles.length; j++) {
						if ("global.xml".equals(itemFiles[j])) {
							Object fileHandle = FileUtil.getFile(Config.appsPath + files[i]
									+ itemFiles[j]);
							InputStream fileStream = FileUtil.openInputStream(fileHandle);
							Object xmldoc = XmlHelper.parse(fileStream);
							fileStream.close();
							FileUtil.close(fileHandle);
							String f = files[i];
							if (f.endsWith("/")) {
								f = f.substring(0, f.length() - 1);
							}

							if (xmldoc != null) {
								String appid = XmlHelper.getAttribute(xmldoc,
										"appid");
								if (f.equals(appid)) {
									temp.addElement(appid);
								}
							}

							// Only the first global.xml of a folder is examined.
							break;
						}
					}
				}
			}
			appNames = new String[temp.size()];
			temp.copyInto(appNames);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return appNames;
	}

	/**
	 * Writes the "APPLICATION_<appId>" table that loadInstalledApps scans. When records exist,
	 * records 1 to n are overwritten in place, so the count is expected to stay the same;
	 * otherwise they are inserted.
	 */
	public static void saveAppList(String[] records, String appId) {
		Object recordStore = RecordStore.openTable("APPLICATION_"
				+ appId, true);
		int num = RecordStore.count(recordStore);
		if (num > 0) {
			for (int i = 0; i < records.length; i++) {
				RecordStore.updateValue(recordStore, i + 1, records[i]);
			}
		} else {
			for (int i = 0; i < records.length; i++) {
				RecordStore.insertValue(recordStore, records[i]);
			}
		}
		RecordStore.noop(recordStore);
	}

	/**
	 * Decides whether a bundled app must be copied to storage. It returns true when the stored
	 * copy is missing or outdated, or when the copy state is not COPYED. It always returns true
	 * once MainApplication is initialized with a current app. Each true result stores UNCOPY.
	 */
	public boolean needInstall(String appid) {
		boolean needInstall = false;
		String uncoyState = PlatformUtil2.getSetting(appid);
		Logger2.log("applist", appid + " is " + uncoyState);
		boolean isExist;
		boolean isCopied;
		if (!MainApplication.initialized || StringUtil.isEmpty(MainApplication.currentAppId)) {
			// With true, isAppUpToDate stores the bundled version at once. The UNCOPY state set
			// below keeps a copy that did not finish from being taken as current on the next
			// start.
			isExist = isAppUpToDate(appid, true);
			Logger2.info("AppListManager needInstall appid:" + appid + ";isExist:"
					+ isExist);
			isCopied = StringUtil.isEqual(uncoyState, copyStateCopyed);
		} else {
			isCopied = false;
			isExist = false;
		}

		if (!isExist || !isCopied) {
			PlatformUtil2.setSetting(appid, copyStateUncopy);
			needInstall = true;
		}

		return needInstall;
	}

	/**
	 * An .mscp source is installed from the bundled resource stream with no dialog, no overwrite
	 * and no shortcut, and the method returns true whatever the install result. Other sources are
	 * copied from assets into "<appsPath><folderName>/". It returns false only on an IOException.
	 */
	private boolean copyAppFiles(String sourcePath, final String folderName,
			String[] appNames, Object recordId) {
		if (PlatformUtil2.isDefaultWriteLog) {
			Logger2.startWriteLog();
			Logger2.info("PlatformUtil.isDefaultWriteLog Open !!!");
		}
		String destPath = null;
		if (sourcePath != null && sourcePath.endsWith("mscp")) {
			String appId = null;
			if (folderName == null) {
				appId = sourcePath.substring(0, sourcePath.indexOf('.'));
			} else {
				appId = folderName;
			}
			InputStream in = PlatformUtil2.getResourceStream(("/apps/") + sourcePath);
			installMscpObject(in, appId, false, false, false, false, false);
			return true;
		} else {
			destPath = new StringBuffer().append(Config.appsPath).append(folderName).append(
					'/').toString();
			Logger2.log("applist", "copy path:" + destPath);
			int folderNum = appNames.length;

			try {
				long startTime;
				// An existing directory is renamed to "<folderName><millis>" before copying. It is
				// deleted in the background together with the data/apps/<folder>/<version>/
				// directory.
				if (FileUtil.exists(Config.appsPath + folderName + "/")) {
					final String backupName = folderName
							+ System.currentTimeMillis();
					FileUtil.rename(Config.appsPath + folderName + "/", backupName);
					startTime = System.currentTimeMillis();
					// Goes backwards, so the shared directory in slot 1 is copied before the app's
					// own directory in slot 0. Empty slots are skipped.
					for (int i = folderNum - 1; i >= 0; i--) {
						if (StringUtil.isEmpty(appNames[i])) {
							continue;
						}

						String assetPath = "apps/" + appNames[i];
						Logger2.log("applist", "copy path:" + assetPath);
						PlatformUtil2.copyAsset(assetPath, destPath);
					}
					Logger2.log("applist", "copy time:"
							+ (System.currentTimeMillis() - startTime));

					// The version is captured before the thread starts, so the cleanup targets the
					// version that was current at copy time.
					final String version = MainApplication.mscVersion;
					new Thread() {
						@Override
						public void run() {
							try {
								if (FileUtil.exists(Config.appsPath + backupName + "/")) {
									FileUtil.delete(Config.appsPath + backupName
											+ "/");
									FileUtil.delete(Config.rootPath
											+"data/apps/"
											+ folderName + "/" + version+ "/");
								}
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}.start();
				} else {
					Logger2.info("copy file to fileSystem:" + appNames);
					startTime = System.currentTimeMillis();
					for (int i = folderNum - 1; i >= 0; i--) {
						if (StringUtil.isEmpty(appNames[i])) {
							continue;
						}

						String assetPath = "apps/" + appNames[i];
						Logger2.log("applist", "copy path:" + assetPath);
						PlatformUtil2.copyAsset(assetPath, destPath);
					}
					Logger2.info("copy time:"
							+ (System.currentTimeMillis() - startTime));
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Defers copying until the platform fires "onwelcomedispose". The listener then starts one
	 * thread that copies each pending app, walks appsPath with collectDirectories and, once
	 * initialized, deletes rootDisk plus appPath. The listener removes itself, so the copy runs
	 * only once.
	 */
	private void disposeApps(ArrayList<String> uncopyApps) {
		final ArrayList<String> pendingApps = uncopyApps;
		PlatformUtil2.addEventListener("onwelcomedispose", new Converter() {
			@Override
			public Object convert(Object data) {
				new Thread() {
					@Override
					public void run() {
						for (String appId : pendingApps) {
							copyAppToSdcard(appId);
						}
						try {
							AppManager.collectDirectories(Config.appsPath);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						if (MainApplication.initialized
								&& MainApplication.appPath != null) {
							try {
								FileUtil.delete(PlatformInfo.rootDisk
										+ MainApplication.appPath);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

					}

					// The state is COPYING while files are copied, and COPYED plus the bundled
					// version afterwards. If the copy fails, the state stays COPYING, so
					// needInstall copies the app again on the next start.
					private void copyAppToSdcard(String appId) {
						try {
							Logger2.log("applist", appId
									+ " start copy app to sdcard");
							boolean copyEnd = false;
							PlatformUtil2.setSetting(appId, copyStateCopying);
							AppInstance app = findApp(appId);
							String dirFolder = app.getAppDirName();
							// Slot 1 is filled only when shareDir contains the app id; otherwise
							// it stays null and copyAppFiles skips it.
							String[] appNames = new String[2];

							appNames[0] = dirFolder;
							if (!StringUtil.isEmpty(shareDir) && shareDir.contains(appId)) {
								appNames[1] = shareDir;
							}
							copyEnd = copyAppFiles(appId, appId, appNames,
									appId);
							if (copyEnd) {
								PlatformUtil2.setSetting(appId, copyStateCopyed);
								String jarVer = readAppVersion(appId);
								PlatformUtil2.setSetting(appId + "_appver", jarVer);
								Logger2.info("AppManager asyncCopyAppResource appid:"
										+ appId + ";jarVer:" + jarVer);

								// The app switches to reading from storage only after its files
								// are fully copied.
								app.switchToDirMode();
								// Wakes a verifier waiting for this app's files. When this app is
								// the one being verified, waiting is set again afterwards.
								if (MscVerifier.waiting && MscAppController.verifyAppId.equalsIgnoreCase(app.appId)) {
									synchronized (MscVerifier.waitLock) {
										MscVerifier.waitLock.notify();
										Logger2.info("MSCVerrify verrify thread is notify!");
									}
								}

								if (MscAppController.verifyAppId != null
										&& MscAppController.verifyAppId
												.equalsIgnoreCase(app.appId)) {
									MscVerifier.waiting = true;
								}

								PlatformUtil2.fireEvent("installmscu", null);
							}
							Logger2.log("applist", appId
									+ " is over copy app to sdcard");
						} catch (Exception ex) {
							Logger2.info("AppManager asyncCopyAppResource run() error!");
							Logger2.error(ex);
						}
					}
				}.start();

				PlatformUtil2.removeEventListener("onwelcomedispose");
				return null;
			}
		});
	}

	/**
	 * Recurses depth-first and prints every entry. Each directory path is added to dirNames after
	 * its children.
	 */
	static void collectDirectories(String path) {
		File root = new File(path);
		File[] list = root.listFiles();

		for (File f : list) {
			if (f.isDirectory()) {
				System.out.println("文件夹 " + f.getAbsolutePath());
				collectDirectories(f.getAbsolutePath());
				dirNames.add(f.getAbsolutePath());
			} else {
				System.out.println("文件： " + f.getAbsolutePath());
			}
		}
	}

	/**
	 * Each bundled asset directory under "apps" is checked with needInstall. One already copied
	 * and current is skipped here and registered later by loadInstalledApps from storage. The
	 * others are registered in asset mode and queued for copying.
	 */
	public void loadAppsFromDisk() {
		String diskApps[] = PlatformUtil2.listAssets("apps");
		if (diskApps != null) {
			int num = diskApps.length;
			ArrayList<String> uncopyApps = new ArrayList<String>(2);

			for (int i = 0; i < num; i++) {
				String appId = diskApps[i];
				// Also sets shareDir as a side effect, which the copy-slot check below reads.
				String pathOfApp = resolveAppDirectory(appId);
				boolean overInstall = false;
				if (overInstall) {
					String[] appNames = new String[2];
					appNames[0] = pathOfApp;
					if (!StringUtil.isEmpty(shareDir) && shareDir.contains(appId)) {
						appNames[1] = shareDir;
					}
					copyAppFiles(appId, appId, appNames, appId);
				} else {
					boolean installed = needInstall(appId);
					if (!installed) {
						continue;
					}
					uncopyApps.add(appId);
				}

				// State 0 makes readGlobalData read global.xml from the bundled assets until the
				// copy finishes.
				AppInstance app = createAppInstance(appId, pathOfApp,
						(byte) 0);
				if (app != null) {
					apps.add(app);
					appIds.add(appId);
				}
			}

			if (uncopyApps.size() > 0) {
				disposeApps(uncopyApps);
			}
		}
	}

	private static Object readGlobalData(String fileName, String appFolder,
			byte appState) {
		StringBuffer path = new StringBuffer();
		Object globalHandle = null;
		InputStream in = null;
		Object result = null;

		try {
			byte[] globalData = null;
			if (appState != 0) {
				path.append(Config.appsPath).append(appFolder).append(fileName)
						.toString();
				globalHandle = FileUtil.getFile(path.toString());
				in = FileUtil.openInputStream(globalHandle);

				// When available reports a size, the whole file is read into a buffer first;
				// otherwise the stream is parsed directly.
				int len = in.available();
				if (len > 0) {
					globalData = new byte[in.available()];
					in.read(globalData, 0, len);
					result = StringUtil.parseXml(globalData);
				} else {
					result = StringUtil.parseXml(in);
				}

			} else {
				path.append("apps/").append(appFolder).append(fileName);
				in = PlatformUtil2.getResourceStream(path.toString());
				if (in == null && !StringUtil.isEmpty(shareDir)) {
					in = PlatformUtil2.getResourceStream(("apps/" + shareDir + fileName));
				}
				result = StringUtil.parseXml(in);
			}
		} catch (Throwable ex) {
			Logger2.info("AppManager getGlobalElementData msg:" + ex.getMessage());
		} finally {
			StreamUtils.close(in);
			try {
				FileUtil.close(globalHandle);
			} catch (IOException ex0) {
				ex0.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns an instance only when global.xml parses and its appid equals appId, which keeps a
	 * folder from being registered under another app's id. A null appDir means "<appId>/".
	 */
	private static AppInstance createAppInstance(String appId, String appDir,
			byte appState) {
		String destPath = null;
		if (appDir == null) {
			destPath = appId + "/";
		} else {
			destPath = appDir;
		}
		Object xmldoc = readGlobalData("global.xml", destPath, appState);
		if (xmldoc != null
				&& StringUtil.equalsText(appId,
						XmlHelper.getAttribute(xmldoc, "appid"))) {
			AppInstance app = new AppInstance(appId, destPath, appState);
			app.globalXml = xmldoc;
			app.loadGlobal();

			long currentTime = System.currentTimeMillis();
			String installingState = StringUtil.format(LanguageManager.appEntryText,
					new String[] { app.appName });

			// Every successful call rewrites the four APPLICATION records: two zeros, the current
			// time and the entry text built from the app name.
			saveAppList(new String[] { String.valueOf("0"),
					String.valueOf(0), String.valueOf(currentTime),
					String.valueOf(installingState) }, appId);

			return app;
		} else {
			return null;
		}
	}

	/**
	 * Uses the part before the first "/", so "bank/" gives "bank". It drops the app's setting,
	 * cookie, finish, download and verify tables and deletes its data directory. The app's
	 * directory under appsPath is not touched.
	 */
	public static void deleteAppFiles(String appId) {
		if (appId == null) {
			return;
		}

		String s_appid;
		if (appId.indexOf('/') >= 0) {
			s_appid = appId.substring(0, appId.indexOf('/'));
		} else {
			s_appid = appId;
		}

		RecordStore.dropTable("SYSSETTING_" + s_appid);
		RecordStore.dropTable(s_appid + "_cookie");
		RecordStore.dropTable(s_appid + "_finish");
		RecordStore.dropTable(s_appid + "_down");
		RecordStore.dropTable("VERIFYRESULT_" + s_appid);

		Logger2.info("delete appid files:" + Config.dataPath + s_appid + " begin!!!!");
		try {
			Logger2.info("result:" + FileUtil.delete(Config.dataPath + s_appid));
		} catch (Exception ex) {
			Logger2.error(ex);
		}
		Logger2.info("delete appid files:" + Config.dataPath + s_appid + "end!!!!");
	}

	/**
	 * True only when the storage copy of global.xml exists and the stored "<appId>_appver" equals
	 * the bundled version. When false and recordVersion is set, the bundled version is stored as
	 * the new last version.
	 */
	public static boolean isAppUpToDate(String appId, boolean recordVersion) {
		boolean isExist = true;
		String lastAppVer = PlatformUtil2
				.getSetting(appId + "_appver");
		String currAppVer = readAppVersion(appId);

		StringBuffer newpath = new StringBuffer();
		newpath.append(Config.appsPath).append(appId).append('/')
				.append("global.xml");
		Logger2.info("isExist Path:" + newpath.toString());
		try {
			isExist = FileUtil
					.exists((Object) newpath.toString());
		} catch (IOException e) {
			isExist = false;
		}

		Logger2.log("applist", appId + " oldVer:" + lastAppVer + ";newVer:"
				+ currAppVer);
		if (!isExist
				|| !StringUtil.isEqual(lastAppVer, currAppVer)) {
			isExist = false;
			if (recordVersion) {
				PlatformUtil2.setSetting(appId + "_appver", currAppVer);
			}
		}

		return isExist;
	}
	
	/**
	 * Reads appver from the bundled global.xml in the directory chosen by resolveAppDirectory,
	 * falling back to the share directory. A missing attribute gives the default "", and any error
	 * gives null.
	 */
	private static String readAppVersion(String appId) {
		InputStream in = null;
		try {
			String globalPath = "apps/" + resolveAppDirectory(appId) + "global.xml";
			in = PlatformUtil2.getResourceStream(globalPath);
			if (in == null && !StringUtil.isEmpty(shareDir)) {
				globalPath = "apps/" + shareDir + "global.xml";
				in = PlatformUtil2.getResourceStream(globalPath);
			}
			return XmlHelper.getAttribute(StringUtil.parseXml(in), "appver", "");
		} catch (Exception ex) {
			return null;
		}finally{
			StreamUtils.close(in);
		}
	}

	/**
	 * Deletes on a new thread so that install and cleanup paths do not wait. Failures are only
	 * printed.
	 */
	public void deleteDirAsync(final String p) {
		new Thread() {
			@Override
			public void run() {
				try {
					FileUtil.delete(p);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * On failure, the temporary directory is deleted in the background. On success, the target
	 * comes from the appid in the temporary global.xml and falls back to the given appId. The old
	 * directory is renamed to "<appId><millis>", the temporary one is renamed to the app id, and
	 * the old one is deleted in the background. FileUtil.rename takes a bare new name, not a full
	 * path.
	 */
	private void handleInstallResult(String appDir, String tempDir,
			String appId, boolean success) {
		try {
			if (success) {
				String realAppId = readAppIdFromGlobal(tempDir);
				String newAppDir;
				if (realAppId != null && !realAppId.equals("")) {
					try {
						newAppDir = Config.appsPath + realAppId + "/";
					} catch (Exception nume) {
						Logger2.error(nume);
						realAppId = appId;
						newAppDir = appDir;
					}
				} else {
					realAppId = appId;
					newAppDir = appDir;
				}
				// Before swapping the directories, it stops the current app's file observer and
				// removes the app's JS file-cache rows, so no cached script from the old files is
				// used.
				if (alreadyInstalled) {
					if (FileUtil.exists(tempDir)) {
						if (currentApp != null && currentApp.fileObserver != null) {
							currentApp.fileObserver.stopWatching();
						}
						String tPath = realAppId
								+ System.currentTimeMillis();
						clearFileCache(realAppId, null);
						FileUtil.rename(newAppDir, tPath);
						Logger2.info("install mscp result:" + FileUtil.rename(tempDir, realAppId) + " tempPath:"
								+ tempDir + "  appid:" + realAppId);
						deleteDirAsync(Config.appsPath    + tPath);
					}
				} else if (FileUtil.exists(newAppDir)) {
					// A leftover backup directory of the same app is removed before the swap.
					if (FileUtil.exists(Config.appsPath + realAppId
							+ Config.backupSuffix)) {
						FileUtil.delete(Config.appsPath + realAppId
								+ Config.backupSuffix);
					}
					String tPath = realAppId
							+ System.currentTimeMillis();
					FileUtil.rename(newAppDir, tPath);
					FileUtil.rename(tempDir, realAppId);
					deleteDirAsync(Config.appsPath    + tPath);
				} else {
					// The first install of an id needs only the rename.
					FileUtil.rename(tempDir, realAppId);
				}
			} else {
				deleteDirAsync(tempDir);
			}
		} catch (Exception nume) {
			Logger2.error("dealInstallFailed exception", nume);
			nume.printStackTrace();
		}
	}

	/**
	 * Returns null if global.xml is missing, unreadable or has no appid.
	 */
	private static String readAppIdFromGlobal(String appPath) {
		String appId = null;
		try {
			Object fileHandle = FileUtil.getFile(appPath + "global.xml");
			InputStream fileStream = FileUtil.openInputStream(fileHandle);
			Object xmldoc = XmlHelper.parse(fileStream);
			fileStream.close();
			FileUtil.close(fileHandle);

			appId = XmlHelper.getAttribute(xmldoc,"appid");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return appId;
	}

	/**
	 * Returns a snapshot array, so the caller cannot change the registry through it.
	 */
	public static String[] listAppIds() {
		String ids[] = new String[appIds.size()];
		for (int i = 0; i < appIds.size(); i++) {
			ids[i] = appIds.get(i);
		}
		return ids;
	}

	/**
	 * Returns null when the file is missing or cannot be parsed.
	 */
	private static String readAppVersionFromGlobal(String path) {
		String appVer = null;

		try {
			Object fileHandle = FileUtil.getFile(path);
			if (FileUtil.exists(fileHandle)) {
				InputStream fis = FileUtil.openInputStream(fileHandle);
				Object xmlDoc = XmlHelper.parse(fis);
				fis.close();
				FileUtil.close(fileHandle);
				appVer = XmlHelper.getAttribute(xmlDoc, "appver");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return appVer;
	}

	/**
	 * A linear search by id that returns null before initialize has created the registry.
	 */
	public static AppInstance findApp(String appId) {
		if (apps == null) {
			return null;
		}

		Iterator<AppInstance> it = apps.iterator();
		while (it.hasNext()) {
			AppInstance app = it.next();
			if (StringUtil.equalsText(app.appId, appId)) {
				return app;
			}
		}

		return null;
	}

	/**
	 * Returns false for an empty id or before initialize. With duplicate ids, the last entry's
	 * flag wins.
	 */
	public static boolean isAppRunning(String appId) {
		boolean isRunning = false;
		if (StringUtil.isEmpty(appId) || apps == null) {
			return isRunning;
		}

		for (AppInstance app : apps) {
			if (StringUtil.equalsText(app.appId, appId)) {
				isRunning = app.running;
			}
		}

		return isRunning;
	}

	public static void resumeApp(String appId) {
		AppInstance app = findApp(appId);
		if (app != null) {
			app.onStart();
		}
	}

	/**
	 * Defaults to "<appId>/". A bundled setup.xml supplies the share directory and a default
	 * directory. When its appid equals appId, it can also pick a child directory by device model
	 * and screen size; the first child that fits wins.
	 */
	public static String resolveAppDirectory(String appId) {
		String appPath0 = appId + "/";
		Object xmldoc = null;
		InputStream setupStream = PlatformUtil2.getResourceStream("apps/"
				+ appPath0 + "setup.xml", true);
		String appPath = appPath0;
		if (setupStream != null) {
			try {
				xmldoc = XmlHelper.parse(setupStream);
			} finally {
				StreamUtils.close(setupStream);
			}
		}

		if (xmldoc != null) {
			String tappid = XmlHelper.getAttribute(xmldoc, "appid");
			String defaultpath = XmlHelper.getAttribute(xmldoc, "default");
			shareDir = XmlHelper.getAttribute(xmldoc, "share");
			// shareDir is rewritten for every app that has a setup.xml, whether or not its appid
			// matches.
			shareDir = appPath0 + shareDir + "/";
			appPath = appPath0 + defaultpath + "/";

			if (appId.equals(tappid)) {
				int le = XmlHelper.getChildCount(xmldoc);
				int width = 0;
				int height = 0;

				for (int i = 0; i < le; i++) {
					Object dirItem = XmlHelper.getChild(xmldoc, i);

					String resolution = XmlHelper.getAttribute(dirItem,
							"resolution");
					// A child naming a device applies only to that model; a child without one
					// applies to all devices.
					String deviceProduct = XmlHelper.getAttribute(dirItem, "device");
					if (deviceProduct != null
							&& !PlatformInfo.androidModel.equals(
									deviceProduct)) {
						continue;
					}
					// "w|h" matches when either side fits, "w*h" only when both fit
					int index = resolution.indexOf('|');

					// Without "|" or "*", width and height keep the values left by the previous
					// child, 0 for the first.
					boolean andFlag = true;
					if (index <= 0) {
						if (resolution.indexOf('*') > 0) {
							andFlag = false;
							index = resolution.indexOf('*');
						}
					}

					if (index > 0) {
						width = StringUtil
								.parseInt(resolution.substring(0, index),
										0);
						height = StringUtil.parseInt(resolution
								.substring(index + 1), 0);
					}

					// Because | binds tighter than &&, the first arm reads andFlag && (widthFits |
					// heightFits). On a 720x1280 screen, "800|1200" matches because 1280 >= 1200,
					// while "800*1200" fails because 720 < 800.
					if ((andFlag
							&& (Config.screenWidth >= width)
							| (Config.screenHeight >= height))
							|| (!andFlag
									&& (Config.screenWidth >= width) & (Config.screenHeight >= height))) {
						String cachePath = XmlHelper.getAttribute(dirItem,"directory");
						appPath = appPath0 + cachePath + "/";
						break;
					}
				}
			}
		}

		return appPath;
	}

	/**
	 * Does nothing for an unregistered app. Any value other than "rtl" applies "ltr".
	 */
	public void setDirection(String appId, String direction) {
		AppInstance app = AppManager.findApp(appId);
		if (app != null) {
			if ("rtl".equals(direction)) {
				AppSettings.directionSetting = "rtl";
			} else {
				AppSettings.directionSetting = "ltr";
			}
			AppSettings.applyDirection(true);
		}
	}

	/**
	 * Returns "" for an unknown app, an unknown key or an empty value. appstate maps verifier
	 * state 0, 1 and 2 to "[normal]", "[warning]" and "[restrict]", and anything else to
	 * "[unknown]".
	 */
	public String getAppProperty(String appId, String key) {
		AppInstance app = AppManager.findApp(appId);
		String v = null;
		if (app == null) {
			v = "";
		} else if ("appname".equals(key)) {
			v = app.appName;
		} else if ("appver".equals(key)) {
			v = app.appVersion;
		} else if ("customername".equals(key)) {
			v = app.customerName;
		} else if ("partnerid".equals(key)) {
			v = app.partnerId;
		} else if ("partnername".equals(key)) {
			v = app.partnerName;
		} else if ("direction".equals(key)) {
			v = AppSettings.direction;
		} else if ("defaulturl".equals(key)) {
			v = app.defaultUrl;
		} else if ("defaultapn".equals(key)) {
			v = app.apnValue;
		} else if ("appstate".equals(key)) {
			v = "[unknown]";
			if (app.verifier != null) {
				switch (app.verifier.state) {
				case 0:
					v = "[normal]";
					break;
				case 1:
					v = "[warning]";
					break;
				case 2:
					v = "[restrict]";
					break;
				}
			}
		}

		return StringUtil.isEmpty(v) ? "" : v;
	}

	/**
	 * Destroys the app and removes it from the instance's appStack. It always returns true.
	 */
	public synchronized static boolean stopApp(AppInstance app) {
		app.destroy();
		instance.appStack.remove(app);
		return true;
	}

	/**
	 * Returns false only when appId is not registered. It returns true without starting anything
	 * when appRunner is null. For a URL landing page it sends a request in a "_blank" target. A
	 * missing local page only shows an error dialog, after the switch to the new app has already
	 * happened.
	 */
	public synchronized static boolean startApp(final String appId, final String[] args, boolean runIn, boolean direct) {
		if (appRunner != null) {
			final boolean directMode = direct;
			final boolean runInVar = runIn;
			final AppInstance previousApp = currentApp;
			final AppInstance app = AppManager.findApp(appId);
			if (app == null) {
				return false;
			}

			// The previous app's state is saved and the app destroyed before currentApp changes,
			// and its dialogs are closed.
			if (previousApp != null) {
				PlatformUtil2.clearState();
				DialogManager.closeCurrentDialog();
				previousApp.saveState();
				previousApp.destroy();
			}

			currentApp = app;
			app.initRuntime();

			// The login page takes precedence over the home page when both are set.
			String landingPage = null;
			if (!StringUtil.isEmpty(app.loginUrl)) {
				landingPage = app.loginUrl;
			} else {
				landingPage = app.homePath;
			}

			if (StringUtil.isUrl(landingPage)) {
				HttpRequest request = CommandFactory.createRequest(appId);
				request.setUrl(landingPage);
				request.setCacheable(false);
				request.setTarget("_blank");
				app.launchedByUrl = true;
				instance.mICore.processHref(request);
				return true;
			} else if (!app.hasFile(landingPage)) {
				uiManager.showErrorDialog(LanguageManager.fileOpenFailedText, false, null, (byte) 4, false);
				return true;
			}

			InputEventManager.flushUi();
			app.initVerifier();
			MainApplication.currentAppId = app.appId;
			MainApplication.lastAppName = app.appId; // the app whose languages and scripts are read
			applyLanguage();
			loadFontFiles();

			// Verification type 1 delays the switch until the verify callback, which passes flush
			// false. Other types switch at once with flush true.
			if (app.verifier.getVerifyType() == 1) {
				app.verify(new Converter() {
					@Override
					public Object convert(Object data) {
						switchToApp(previousApp, app, args, runInVar, false, directMode);
						return null;
					}
				});
			} else {
				switchToApp(previousApp, app, args, runIn, true, direct);
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Empty or null credentials are left out. screensize is width*fontSize while truescreensize is
	 * width*height, so width 720, font 24 and height 1280 give "720*24" and "720*1280".
	 * Certificate details are added only while a script runs against an https server URL.
	 */
	public static void addLoginParams(HttpRequest list, String user,
			String password) {
		if (user != null && !StringUtil.isEqual("", user)) {
			list.addParam("username", user);
		}

		if (password != null
				&& !StringUtil.isEqual("", password)) {
			list.addParam("password", password);
		}
		list.addParam("mscver", Config.version);
		list.addParam("phonemodel", PlatformInfo.getPhoneModel());

		StringBuffer screenSize = new StringBuffer(
				String.valueOf(Config.screenWidth));
		screenSize.append("*").append(Config.getFontSize());

		StringBuffer trueScreenSize = new StringBuffer(
				String.valueOf(Config.screenWidth));
		trueScreenSize.append("*").append(Config.screenHeight);

		list.addParam("screensize", screenSize.toString());
		list.addParam("truescreensize", trueScreenSize.toString());

		list.addParam("carrier", PlatformInfo.getCarrier());
		list.addParam("vt", "4");

		// Without a current app, the app fields are still sent, as empty strings.
		if (currentApp != null) {
			list.addParam("appver", currentApp.appVersion);
			list.addParam("appid", currentApp.appId);
			list.addParam("partnerid", currentApp.partnerId);
			if (ScriptBridge.scriptRunning && AppSettings.serverUrl != null&& AppSettings.serverUrl.startsWith("https")) {
				String subject = PlatformUtil2.getCertInfo("SubjectName");
				String version = PlatformUtil2.getCertInfo("Version");
				String validityFrom = PlatformUtil2.getCertInfo("ValidityFrom");
				String validityTo = PlatformUtil2.getCertInfo("ValidityTo");
				String issueName = PlatformUtil2.getCertInfo("IssuerName");
				String serialNumber = PlatformUtil2.getCertInfo("SerialNumber");

				list.addParam("subject", subject);
				list.addParam("version", version);
				list.addParam("validfrom", validityFrom);
				list.addParam("validto", validityTo);
				list.addParam("issuer", issueName);
				list.addParam("serialNumber", serialNumber);

			}
		} else {
			list.addParam("appver", "");
			list.addParam("appid", "");
			list.addParam("partnerid", "");
		}
	}

	/**
	 * Makes app current in every shared global, then opens its login or home page. The old values
	 * are kept in locals so they can be put back if the page fails to open. It returns whether the
	 * page opened.
	 */
	private static boolean switchToApp(AppInstance previousApp, AppInstance app, String[] args, boolean runIn, boolean flush, boolean direct) {

		// The app's own direction applies only when no direction is set globally.
		if (StringUtil.isEmpty(AppSettings.direction)) {
			AppSettings.directionSetting = app.direction;
			AppSettings.applyDirection(true);
		}
		app.loadWordBreak();
		AppSettings.loadDownloadSettings();

		// Snapshot of the globals that the block below overwrites, so the failure branch can
		// restore them.
		boolean flag = true;
		String APPLICATION_ID = MainApplication.currentAppId;
		String settingsAppId = AppSettings.proxyName;
		String titleString = MessageBox.title;
		String MSG_APPID = MessageManager.appID;
		String MSG_APPNAME = MessageManager.appName;

		if (true) {
			AppManager.currentApp = app;
			MainApplication.currentAppId = app.appId;
			AppSettings.proxyName = app.appId;

			MessageBox.title = app.appName;
			MessageManager.appID = app.appId;
			PlatformUtil2.setSetting("APPLICATIONID", app.appId);

			MessageManager.appName = app.appName;
			PlatformUtil2.setSetting("APPLICATIONNAME", app.appName);

			Logger2.info("APS MSCCore getInApp APPLICATION_ID=" + app.appId);
			Logger2.info("APS MSCCore getInApp APPLICATIO_NAME=" + app.appName);
			app.initAll();
			app.startApp(args, true, flush);
		}

		try {
			Logger2.info("startApp0 appid=" + app.appId);
			StringUtil.clearCache();
			// The progress frame is built before the real page opens.
			pageContext = app.getProgressData();
			currentPage = FrameManager.createFrame(
					pageContext, app.progressUrl,
					(byte) -1, null);

			BaseWindow mainFrame = UiManager.getCurrentFrame();
			// The page is reopened unless the same app is returning to a frame already of that
			// page type, 0 for login and 1 for home. An app with neither page counts as opened.
			if (app.hasFile(app.loginUrl)) {
				if (!StringUtil.isEqual(previousApp, app)
						|| mainFrame == null || mainFrame.pageType != 0) {
					flag = app.openLoginPage("_blank", direct);
				} else {
					flag = true;
				}
			} else if (app.hasFile(app.homePath)) {
				if (!StringUtil.isEqual(previousApp, app) || mainFrame == null || mainFrame.pageType != 1) {
					flag = app.openHomePage("_blank", direct);
				} else {
					flag = true;
				}
			} else {
				flag = true;
			}

			if (!flag) {
				uiManager.showErrorDialog(LanguageManager.fileOpenFailedText, false, null,
						(byte) 4, false);
			}
		} catch (Exception ex) {
			Logger2.info("startApp0" + ex.toString());
			ex.printStackTrace();
		}

		if (flag) {
			// On success, a different previous app exits and leaves appStack, and app is pushed at
			// most once.
			if (previousApp != null && instance.appStack.contains(previousApp)
					&& !StringUtil.isEqual(previousApp, app)) {
				previousApp.onExit();
				instance.appStack.remove(previousApp);
			}

			if (instance.appStack != null
					&& !instance.appStack.contains(app)) {
				instance.appStack.push(app);
			}
			DialogManager.closeStaleDialog();
		} else {
			// On failure, the previous app's identity and settings are restored and the UI
			// refreshed.
			AppManager.currentApp = previousApp;
			MainApplication.currentAppId = APPLICATION_ID;
			AppSettings.proxyName = settingsAppId;
			MessageBox.title = titleString;
			MessageManager.appID = MSG_APPID;
			if (previousApp != null)
				PlatformUtil2.setSetting("APPLICATIONID", previousApp.appId);
			MessageManager.appName = MSG_APPNAME;
			if (previousApp != null)
				PlatformUtil2.setSetting("APPLICATIONNAME", previousApp.appName);
			uiManager.refreshAll();
		}

		InputEventManager.requestUpdate();
		return flag;
	}

	/**
	 * Loads system settings, initialises the language from sourceUrl, then stores the resolved
	 * current language back in sourceUrl.
	 */
	public static void applyLanguage() {
		AppSettings.loadSystemSettings();
		LanguageManager.initLanguage(AppSettings.sourceUrl);
		AppSettings.sourceUrl = LanguageManager.currentLanguage;
	}

	/**
	 * Shares the controller's list, so later changes to it are seen here.
	 */
	public static void loadFontFiles() {
		fontFiles = MscAppController.fontFileNames;
	}

	/**
	 * The order matters. Managers and the list screen must exist before apps load. Bundled apps
	 * load before installed ones, so loadInstalledApps skips ids already registered from assets.
	 * The file-cache table is created with cacheKeys as columns.
	 */
	public void initialize() {
		APNManager.getInstance(MscAppController.getActivity()).initNetwork();
		uiManager = (UiManager) getManagerByName("uimanager");
		downloadManager = (DownloadManager) getManagerByName("downloadmananger");
		uploadManager = (UploadManager) getManagerByName("uploadmanager");
		appRunner = new AppListScreen(this);
		apps = new ArrayList<AppInstance>(2);
		appIds = new ArrayList<String>(2);
		loadAppsFromDisk();
		loadInstalledApps();
		RecordStore.openTableWithColumns("MSC_JS_FILECACHE", true, cacheKeys);
	}

	/**
	 * Returns the current app's page stack when it has pages, otherwise the manager's own stack.
	 */
	public static Stack<BaseWindow> getPageStack() {
		Stack<BaseWindow> pagestack = null;
		if (currentApp != null) {
			pagestack = currentApp.getPageStack();
		}
		return (pagestack == null || pagestack.size() == 0) ? instance.pageStack
				: pagestack;
	}

	/**
	 * Searches from the top for page and returns the page below it. Returns null when page is at
	 * the bottom, absent, or there is no active stack.
	 */
	public static BaseWindow findPreviousPage(BaseWindow page) {
		Stack<BaseWindow> pages = getActivePageStack();
		if (pages != null) {
			for (int i = pages.size() - 1; i >= 0; i--) {
				if (StringUtil.isEqual(pages.elementAt(i), page)
						&& i > 0) {
					return pages.elementAt(i - 1);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * When the top app has only one page, the stack below it is used instead: the previous app's,
	 * or the manager's when only one app is open. With apps A and B on appStack and one page in B,
	 * A's pages are returned. With no apps, the manager stack is returned when it has two or more
	 * pages, or one page after showHomePage.
	 */
	public static Stack<BaseWindow> getActivePageStack() {
		Stack<BaseWindow> pages = null;
		int appstackCount = instance.appStack.size();
		if (appstackCount > 0) {
			pages = instance.appStack.peek().getPageStack();
			if (pages.size() == 1) {
				if (appstackCount == 1) {
					pages = instance.pageStack;
				} else {
					pages = instance.appStack.elementAt(appstackCount - 1 - 1)
							.getPageStack();
				}
			}
		} else {
			int size = instance.pageStack.size();
			if (size >= 1) {
				if (size == 1) {
					if (instance.homeRequested) {
						pages = instance.pageStack;
					}
				} else {
					pages = instance.pageStack;
				}
			}
		}
		return pages;
	}

	/**
	 * Starts each session with an empty app stack. An unregistered id shows the app list instead
	 * of starting an app.
	 */
	public void enterApp(String appId, String params[]) {
		appStack = new Stack<AppInstance>();

		if (!appIds.contains(appId)) {
			showHomePage();
		} else {
			startApp(appId, params, true, false);
		}
	}

	/**
	 * Restarts the file observers that handleInstallResult may have stopped, calls onExit on every
	 * open app, and sets both appStack and currentApp to null.
	 */
	public void closeCurrentApp() {
		if (appStack != null) {
			for (AppInstance inst : appStack) {
				if (inst.fileObserver != null) {
					inst.fileObserver.startWatching();
				}
				inst.onExit();
			}
			appStack.clear();
			appStack = null;
		}

		AppManager.currentApp = null;
	}

	/**
	 * The verification state of the current app: 0 verified (or not checked yet), 1 invalid, 2
	 * expired or without certificate.
	 */
	public static int getCurrentPageCount() {
		return currentApp == null || currentApp.verifier == null ? 0 : currentApp.verifier.state;
	}

	/**
	 * True only when a current app has a verifier whose expired flag is set.
	 */
	public static boolean isVerifyOverdue() {
		return currentApp != null && currentApp.verifier != null && currentApp.verifier.expired;
	}

	/**
	 * Records under the app id the file a patch is installing; null marks the patch as complete.
	 */
	public static void setAppState(String appId, String fileName) {
		// A null fileName stores installedMscu instead, which marks the patch as complete.
		PlatformUtil2.putPreferenceString(appId, fileName == null ? installedMscu : fileName);
	}

	/**
	 * Needs a current app; with none it throws NullPointerException.
	 */
	public static int getCurrentVersionLevel() {
		return currentApp.getVersionLevel();
	}

	public static boolean isCurrentVerified() {
		return currentApp.isVerifyPassed();
	}

	public static boolean isCurrentNative() {
		return currentApp == null ? false : currentApp
				.isNativeTheme();
	}

	/**
	 * Returns the app list screen's page, not the currentPage field that switchToApp sets.
	 */
	public static BaseWindow getCurrentPage() {
		AppManager manager = AppManager.instance;

		return appRunner.page;
	}

	/**
	 * Sets homeRequested first so that getActivePageStack accepts a manager stack holding only
	 * this page, then switches the list page into the manager stack with target "_self".
	 */
	public void showHomePage() {
		homeRequested = true;
		BaseWindow pageWidget = appRunner.show(false);
		FrameManager.switchFrame(pageStack, null, pageStack, pageWidget, "_self");
	}

	/**
	 * With a path, deletes only that file's row, using the where clause "appid=? and filepath=?"
	 * with {appId, path}. Without one, deletes every row of the app.
	 */
	public static void clearFileCache(String appId, String path) {
		StringBuffer where = new StringBuffer();
		String whereValue = null;
		String[] whereValues = null;
		if (path != null) {

			where.append(appIdKey).append("=? and ").append(filePathKey).append(
					"=?");
			whereValue = where.toString();
			whereValues = new String[] { appId, path };
		} else {
			where.append(appIdKey).append("=? ");
			whereValue = where.toString();
			whereValues = new String[] { appId };
		}

		RecordStore.deleteWhere("MSC_JS_FILECACHE", whereValue, whereValues);
	}

	/**
	 * True when any page in the manager's own stack has page type 2.
	 */
	public boolean hasInstalledPage() {
		boolean isHash3 = false;
		for (BaseWindow page : pageStack) {
			if (page.pageType == 2) {
				isHash3 = true;
			}
		}

		return isHash3;
	}

	/**
	 * Needs a non-empty page stack, because Stack.pop throws EmptyStackException otherwise. It
	 * pops the top page, disposes every remaining page except those of type 2, then goes back to
	 * the last type-2 page in the manager's stack.
	 */
	public void goBack() {
		Stack<BaseWindow> pstack = AppManager.getPageStack();
		BaseWindow prevPage = pstack.pop();
		for (int i = 0; i < pstack.size(); i++) {
			if (pstack.get(i).pageType != 2) {
				pstack.get(i).dispose();
			}
		}
		Stack<BaseWindow> pstack2 = AppManager.instance.pageStack;
		BaseWindow p2 = null;
		for (BaseWindow entry : pstack2) {
			if (entry.pageType == 2) {
				p2 = entry;
			}
		}

		UiManager.transitionFrame(pstack, prevPage, pstack2, p2, true);
	}
}
