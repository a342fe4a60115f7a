/*
 * Installs an MSCU patch package into an app's directory. installMscu opens the file and reads the
 * app name from its header, then either installs at once or, when that app is the one being
 * booted, defers the work to a registered "installmscu" callback. installFromStream drives
 * installEntries, which reads entry records one after another and hands each to applyEntry. Before
 * a file is replaced, applyEntry moves the old one into the "<name>_mscu/" backup directory, and
 * recordChange logs ADD/DEL lines in the "<name>_mscu" table. On success clearMscu drops the
 * backups and the table; on any failure restoreMscu replays the table to put the backups back.
 * appDir, mscuDir and dbHandle are static state shared by these steps, so one install must finish
 * before another starts.
 */
package com.calvolia.app;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @func:parsing and installing mscu package files.
 */
public class MscuInstaller {
	/**
	 * Set by installEntries and restoreMscu before any entry path is built from them.
	 */
	static String appDir = null;
	static String mscuDir = null;
	/**
	 * Opened by openDb; recordChange writes only while it is non-null, and restoreMscu nulls it
	 * after reading the records.
	 */
	private static Object dbHandle = null;
	/**
	 * Holds the dialog from showInstallStart until dismissProgress hides it; showInstallFailure
	 * reuses the field for the error box.
	 */
	static MessageBox progressDialog = null;
	static boolean installing = false;

	/**
	 * Install an MSCU package from the file system.
	 *
	 * @param mscuPath full path of the mscu file.
	 */
	public static final boolean installMscu(final String mscuPath) {
		Logger2.log("applist", "installMSCU mscuPath:" + mscuPath);
		showInstallStart();
		boolean success = true;
		try {
			Object mscuHandle = FileUtil.openHandle(mscuPath);
			final InputStream input = FileUtil.openInput(mscuHandle);
			final String name = readMscuName(input);
			// The boot check runs only when the preference stored under this name differs from
			// AppManager.installedMscu; otherwise the install runs at once.
			if (!StringUtil.isEqual(AppManager.installedMscu, PlatformUtil2.getPreferenceStringByKey(name))) {
				// the mscu app is the one being booted: install later through the callback
				if (MscAppController.bootAppId != null && MscAppController.bootAppId.equals(name)) {
					// The callback keeps the already-open stream, and installFromStream closes it
					// when the callback finally runs; the false returned below means the install
					// was deferred, not that it failed.
					PlatformUtil2.registerCallback("installmscu", new Converter() {

						@Override
						public Object convert(Object arg) {
							Logger2.log("applist", "jar mode install mscu");
							PlatformUtil2.unregisterCallback("installmscu");
							return installFromStream(name, input);
						}

					});
					return false;
				}
			}

			Logger2.log("applist", "fs mode install mscu");
			success = installFromStream(name, input);

		} catch (Exception e) {
			// Open or header errors are only logged, and the caller receives false.
			Logger2.logMsc("installMSCU mscuPath=" + mscuPath);
			// DO NOT show message here.
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Read the MSCU header information to extract the app name.
	 */
	private static final String readMscuName(final InputStream input) throws Exception {
		// The header is an 8-byte signature, 4 skipped bytes, a 2-byte name length and then the
		// name; if the signature does not match, null is returned.
		String name = null;
		final byte[] magic = new byte[8];
		input.read(magic);
		if (magic[0] == (byte) 0x96 && magic[1] == 0x4d && magic[2] == 0x53 && magic[3] == 0x43 && magic[4] == 0x55
				&& magic[5] == 0x0d && magic[6] == 0x0a && magic[7] == 0x00) {

			// skip 4 header bytes
			final byte[] dV = new byte[4];
			input.read(dV);
			final byte[] nLen = new byte[2];
			input.read(nLen);
			// The length is big-endian and unsigned, so bytes 0x00 0x05 give a 5-byte name.
			final byte[] nameData = new byte[(((nLen[0] & 0xff) << 8) | (nLen[1] & 0xff))];
			input.read(nameData);
			name = new String(nameData, "utf-8");
		}
		return name;
	}

	/**
	 * Each record is 4 ignored bytes, an action byte, a data-type byte, a 2-byte big-endian name
	 * length, the name, a 4-byte content length, the content and a 4-byte vCode.
	 */
	private static final boolean installEntries(final String name, final InputStream input) throws Exception {
		appDir = Config.appsPath + name + "/";
		mscuDir = Config.appsPath + name + "_mscu/";

		byte[] data = new byte[4];
		// The loop ends when reading the leading field returns 0 or -1, which is the end of the
		// stream.
		while ((input.read(data)) > 0) {
			// leading 4-byte field, value unused
			StringUtil.bytesToInt(data);

			final byte[] byteData = new byte[1];
			input.read(byteData);
			final byte action = byteData[0];

			input.read(byteData);
			final byte dataType = byteData[0];

			final byte[] shortData = new byte[2];
			input.read(shortData);
			String fileName = null;
			final int fileNameLen = (((shortData[0] & 0xff) << 8) | (shortData[1] & 0xff));
			if (fileNameLen > 0) {
				final byte[] fname = new byte[fileNameLen];
				input.read(fname);
				fileName = new String(fname, "utf-8");
			}

			data = new byte[4]; // contentLen
			input.read(data);

			// A failed entry throws, so installFromStream rolls everything back through
			// restoreMscu.
			if (!applyEntry(name, action, dataType, fileName, input, StringUtil.bytesToInt(data))) {
				throw new Exception();
			}

			data = new byte[4]; // vCode
			input.read(data);

			if (!verifyEntry(fileName, name, action, StringUtil.bytesToInt(data))) {
				throw new Exception();
			}

			data = new byte[4];

		}
		return true;
	}

	/**
	 * The order matters: pause the watcher when the target is the last app, open the change table,
	 * apply entries, then dismiss the progress dialog (which re-enables the watcher) and drop the
	 * backups.
	 */
	private static final boolean installFromStream(final String name, final InputStream input) {
		boolean ok = false;
		boolean lastApp = false;
		try {
			lastApp = StringUtil.isLastApp(MainApplication.lastAppName, name);
			if (lastApp) {
				disableWatcher();
			}
			openDb(name, true);

			installEntries(name, input);
			ok = true;
			dismissProgress();

			clearMscu(name);

		} catch (Exception e) {
			Logger2.log("applist", "parseMscuData Exception:" + e);
			// Rollback runs before the failure dialog, so the app files are already restored when
			// the user sees it.
			restoreMscu(name);
			dismissProgress();
			showInstallFailure();
			e.printStackTrace();
		} finally {
			// Whatever the outcome, the finally block closes the stream and reloads the app's
			// info.
			StreamUtils.close(input);
			Logger2.log("applist","mscu file install over");
			AppInstance appInstance = AppManager.findApp(name);
			if(appInstance!=null){
				appInstance.loadAppInfo();
			}
			if (ok) {
				AppManager.setAppState(name, null);

				final MessageBox frame = UiManager.createMessageBox();
				// The captured copy decides later, on click, whether the running app is restarted.
				final boolean open = lastApp;
				frame.addClickListener(new ClickListener() {

					public void componentClick(final BaseWidget source, final int x, final int y, final int index) {
						frame.hide();

						if (open) {
							AppManager.startApp(name, null, true, true);
						}
					}

				});
				UiManager.showMessage(frame, MessageBox.title, LanguageManager.installCompleteMessage, null, 0, (byte) 6, false,
						false, null);
			} else if (lastApp) {
				// After a failed install of the running app, it is restarted directly with no
				// dialog.
				AppManager.startApp(name, null, true, false);
			}
		}
		return ok;
	}

	/**
	 * The current file is moved to the backup directory and its JS cache entry is dropped, so
	 * restoreMscu can move the file back.
	 */
	private static final boolean applyEntry(final String appName, final byte action, final byte dataType, final String fileName,
			final InputStream input, final int contentLen) {
		try {
			// A name with a ".." segment makes this return false, which aborts the whole install.
			if (!isRelativeEntry(fileName)) {
				return false;
			}
			final String mscuPath = mscuDir + fileName;
			final String appPath = appDir + fileName;

			if (FileUtil.exists(appPath)) {
				FileUtil.moveFile(appPath, mscuPath);
				AppInstance.getJsCache().remove(fileName);
				AppManager.setAppState(MainApplication.lastAppName, fileName);
			}

			// The delete runs for both ADD and DEL; its result is only logged.
			Logger2.log("applist","delete " + appPath + ";success=" + (FileUtil.deleteFile(appPath) == 1));
			// New content is written only for ADD entries with a non-negative length.
			if (action == ACTION_ADD && contentLen >= 0) {
				Logger2.log("applist","add " + appPath + ";success=" + copyEntryData(appPath, input, contentLen));
			}

			// The change is logged only after the file has been touched; restoreMscu replays these
			// lines.
			recordChange(action, fileName);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Whether an entry name from the package stays inside its base directory.
	 */
	private static boolean isRelativeEntry(final String fileName) {
		if (fileName == null) {
			return true;
		}
		// Backslashes become slashes and each segment is trimmed, so "js\..\x" and "js/ .. /x" are
		// both rejected just as "js/../x" is.
		final String[] parts = fileName.replace('\\', '/').split("/");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i].trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The buffer is capped at MAX_BUFFER; for a content length of 50000, reads are 20480, 20480
	 * and then 9040 bytes, because the read size shrinks to what remains.
	 */
	private static final boolean copyEntryData(final String path, final InputStream input, final int contentLen) throws IOException {
		final byte[] datas = new byte[Math.min(contentLen, MAX_BUFFER)];
		int read = datas.length;
		Object fh = null;
		OutputStream out = null;
		boolean createdFile = false;
		try {
			fh = FileUtil.openHandle(path);
			// The return value reflects this status check, not the number of bytes written.
			if (FileUtil.getStatus(fh) == 1) {
				createdFile = true;
			}
			out = FileUtil.openOutput(fh);
			int totalRead = 0;
			int n;
			while ((totalRead < contentLen) && ((n = input.read(datas, 0, read)) > 0)) {
				totalRead += n;
				out.write(datas, 0, n);

				if (read > contentLen - totalRead) {
					read = contentLen - totalRead;
				}

			}
		} catch (IOException e) {

			e.printStackTrace();
			// Rethrowing makes applyEntry return false, so the install is rolled back.
			throw e;

		} finally {
			StreamUtils.close(out);
			FileUtil.closeHandle(fh);

		}
		return createdFile;

	}

	private static final boolean verifyEntry(final String fileName, final String appName, final byte action, final int vCode) {
		return true;
	}

	private static void openDb(final String name, boolean isNew) {
		dbHandle = RecordStore.openTable(name + "_mscu", isNew);
	}

	/**
	 * Lines look like "ADD:js/main.js"; any other action value is not recorded.
	 */
	private static final void recordChange(final byte action, final String fileName) {
		String str = null;
		if (action == ACTION_ADD) {
			str = "ADD:";
		} else if (action == ACTION_DELETE) {
			str = "DEL:";
		}
		if (!StringUtil.isEmpty(str) && dbHandle != null) {
			RecordStore.insertValue(dbHandle, str + fileName);
		}
	}

	/**
	 * Called after a successful install and at the end of every restore; errors are only logged.
	 */
	public static final void clearMscu(final String name) {
		try {
			RecordStore.dropTable(name + "_mscu");
			FileUtil.deleteFile(Config.appsPath + name + "_mscu/");
		} catch (Exception e) {
			Logger2.logExceptionTagged("clearMscuDirAndDBInfo", e);
		}
	}

	public static final boolean hasMscuRecord(final String appName) {
		// Reports whether opening the table with isNew false yields a handle.
		Object myhandle = RecordStore.openTable(appName + "_mscu", false);
		boolean hasMscu = myhandle != null;
		RecordStore.noop(myhandle);
		return hasMscu;
	}

	public static final boolean hasMscuDir(final String appName) {
		boolean exists;
		try {
			exists = FileUtil.exists(Config.appsPath + appName + "_mscu/");
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O error is counted as an existing backup directory.
			exists = true;
		}
		return exists;
	}

	/**
	 * All records (numbered from 1) are read into an array and the handle is released before any
	 * file is moved.
	 */
	public static final void restoreMscu(final String name) {
		appDir = Config.appsPath + name + "/";
		mscuDir = Config.appsPath + name + "_mscu/";
		dbHandle = RecordStore.openTable(name + "_mscu", false);
		if(dbHandle!=null){
			// A negative record count is treated as an empty table.
			String []entries = new String[Math.max(RecordStore.count(dbHandle), 0)];
			for(int i=0;i<entries.length;i++) entries[i] = RecordStore.readValue(dbHandle, i+1);
			RecordStore.noop(dbHandle);dbHandle=null;
			if(entries!=null){
				try {
					for(int i=0;i<entries.length;i++){
						String entry = entries[i];
						String[]items = StringUtil.split(entry, ":");
						// Lines that do not split into exactly "type" and "name" are skipped, so
						// file names containing ':' are never restored.
						if(items!=null&&items.length==2){
							String type = items[0];
							String fname = items[1];
							if (!isRelativeEntry(fname)) {
								continue;
							}
							String appFileName = appDir+fname;
							String mscuFileName = mscuDir+fname;
							
							// An added file is deleted; then, for either type, any backup is moved
							// back into place.
							if("ADD".equalsIgnoreCase(type)){
								FileUtil.deleteFile(appFileName);
							}
							if(FileUtil.exists(mscuFileName)){ // a file the patch added has no backup
								FileUtil.moveFile(mscuFileName, appFileName);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
			}
		}
		// The table and backup directory are cleared even when nothing was restored.
		clearMscu(name);
	}
	/**
	 * Values of the action byte in each entry record.
	 */
	static final byte ACTION_ADD = 1;
	static final byte ACTION_DELETE = 2;

	static final int MAX_BUFFER = 20 * 1024;

	private static void showInstallStart() {
		progressDialog = UiManager.createMessageBox();
		progressDialog.setTitle(MessageBox.title);
		UiManager.showMessage(progressDialog, null, LanguageManager.installRunningMessage, null, 9, (byte) 6, true, false,
				null);
	}

	/**
	 * Pauses the current app's verifier while the install runs.
	 */
	private static void disableWatcher() {
		// The verifier task is removed and flagged; enableWatcher only clears the flag and does
		// not add the task back.
		final AppInstance currentApp = AppManager.currentApp;
		TaskEngine.getInstance().removeTask(currentApp.verifier);
		currentApp.verifier.installing = true;
	}

	private static void enableWatcher() {
		AppManager.currentApp.verifier.installing = false;
	}

	private static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog = null;
		}
		// Runs even when disableWatcher was never called for this install.
		enableWatcher();
	}

	private static void showInstallFailure() {
		progressDialog = UiManager.createMessageBox();
		progressDialog.setTitle(MessageBox.title);
		progressDialog.setFirstButtonListener();
		UiManager.showMessage(progressDialog, MessageBox.title, LanguageManager.errorMessage, null, 0, (byte) 4, false, false, null);
		enableWatcher();
	}

}
