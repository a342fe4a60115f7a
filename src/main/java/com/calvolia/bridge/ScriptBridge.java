/*
 * Static entry points that connect the host engine to the JavaScript runtime. Factory methods wrap
 * untyped Objects into scope types such as NativeWebWindow, ApplicationObject, KeyEvent2 and
 * MapObject, and script execution funnels into executeJs. postJs schedules executeJs through
 * StringUtil.execute. cacheScript runs a script, then records its file name in the AppInstance JS
 * cache and the MSC_JS_FILECACHE table; clearCachedScripts later evaluates those stored files
 * again. The CoreCallback passed to setBridge backs both bridge and engine, so setBridge must run
 * before dispatchNative or any SmsHandler command. The download-record helpers act only on a
 * DownloadTask and ignore any other object.
 */
package com.calvolia.bridge;

import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.HttpRequest;
import com.calvolia.widget.BaseWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScriptBridge {
	/**
	 * The argument must be null or a NativeWebWindow, since it is cast without a check; network
	 * info is cleared in both cases.
	 */
	public static void disposeEnvironment(Object environment) {
		PlatformUtil2.noOp(null);
		if(environment != null){
			((NativeWebWindow)environment).dispose();
		}
		PlatformUtil2.clearNetworkInfo();
	}

	/**
	 * Clears the static script flags and cached scope. Only an ApplicationObject then has its PIN
	 * failure count reset, and that reset comes before it is disposed.
	 */
	public static void resetState(Object environment) {
		cachedScope = null;
		scriptLoaded = false;
		scriptRunning = false;
		if (environment != null && environment instanceof ApplicationObject) {
			ApplicationObject application = (ApplicationObject) environment;
			application.resetPinFailures();
			application.dispose();
		}
	}

	public static Object createBinding(Object environment, String binding) {
		return new ApplicationObject(environment, binding);
	}

	/**
	 * The flags reach KeyEvent2 in a different order from the parameters: menuBar, fullscreen,
	 * editable, position.
	 */
	public static Object createOptions(boolean editable, boolean fullscreen,
			boolean menuBar, boolean position) {
		return new KeyEvent2(menuBar, fullscreen, editable, position);
	}

	public static Object createWindowEnvironment(Object app, Object scope, Object binding) {
		return new NativeWebWindow((JsObject)app, scope, binding);
	}

	/**
	 * Logs the payload at level I, then posts it as script. When the current app's id equals the
	 * literal checked here, the scope is the native view of that app's current frame; otherwise it
	 * is a ServerMsgObject wrapping env.
	 */
	public static void handleServerMessage(String payload, Object env) {

	    ServerMsgObject env1 = new ServerMsgObject((JsObject)env);
	    Logger2.logWithLevel("servermsg", payload, "I");
	    if(com.calvolia.app.AppManager.currentApp != null && "HYUBP4HMB".equals(com.calvolia.app.AppManager.currentApp.appId))
	    {
	    	postJs(payload, com.calvolia.app.AppManager.currentApp.getCurrentFrame().nativeView);
	    }else
	    {
	    	postJs(payload, env1);
	    }
	}

	/** Runs a script of a server message (its buttons set eventCode first) in a ServerMsgObject scope. */
	public static void execute(String payload, Object env) {
		handleServerMessage(payload, env);
	}

	/**
	 * Forwards to FileHelper.invokeNative and returns its result.
	 */
	public static Object dispatchCall(Object bridge, Object key, int index,
			Object args) {
		if (!PlatformUtil2.isMainThread()) {
	        return FileHelper.invokeNative(bridge, key, index, args);
	    }
		return FileHelper.invokeNative(bridge, key, index, args);
	}

	/**
	 * Only when execute is true does the native call run, on a new thread, with no result
	 * returned; otherwise nothing happens.
	 */
	public static void dispatchAsync(Object key, Object binding, int methodId,
			Object payload, boolean execute) {
		if (execute) {
	             new Thread() {
	                public void run() {
	                    FileHelper.invokeNative(key, binding, methodId, payload);
	                   }
	              }.start();
		}

	}

	/**
	 * The argument order changes here: callback first, then environment, then vector.
	 */
	public static Object callWith(Object environment, Object callback,
			Object vector) {
		return FileHelper.callHandler(callback, environment, vector);
	}

	/**
	 * Nothing is scheduled for a null scope or for a null or blank script. The task toggles the
	 * busy state before running executeJs, which toggles it again at its end; if something throws,
	 * the catch toggles it once more.
	 */
	public static void postJs(final String script, final Object scope) {
		if (scope != null && script != null && !script.trim().equals("")) {
			StringUtil.execute(new Runnable() {
				public void run() {
					try {
						StringUtil.toggleBusy();
						executeJs(script, scope);
					} catch (Throwable throwable) {
						StringUtil.toggleBusy();
						throwable.printStackTrace();
					}
				}			
			});
		}
	}

	/**
	 * fallbackScript is used as is when given. readScript is called only when fallbackScript is
	 * null. A missing or blank source returns before anything is written.
	 */
	public static void cacheScript(String script, String fallbackScript,
			Object scope) {
		String scriptSource = null;
		if (scope == null) {
			return;
		}
		if (script == null) {
			return;
		}
		if (script.trim().equals("")) {
			return;
		}
		if (fallbackScript == null) {
			scriptSource = ScriptBridge.readScript(script);
		}
		if (scriptSource == null && fallbackScript != null) {
			scriptSource = fallbackScript;
		}
		if (scriptSource == null) {
			return;
		}
		if (scriptSource.trim().equals("")) {
			return;
		}
		// Store the script on disk and record it in the file cache table
		try {
			String scriptName = Config.serverRoot + com.calvolia.app2.MainApplication.lastAppName + "/" + Config.serverSuffix;
			// Flattens the path into one file name: "js/main.js" becomes "js_main_js".
			String fileName = script.replace("/", "_").replace(".", "_");
			String fullPath = scriptName + fileName;
			boolean cacheDirExists = com.calvolia.adapter.database.FileUtil.exists(scriptName);
			if (!cacheDirExists) {
					com.calvolia.adapter.database.FileUtil.mkdirs((Object) scriptName);
				}
			// The script runs before it is recorded, so a ScanException or IOException here skips
			// both the cache entry and the table row.
			GlobalObjectFactory.runScript(fullPath, scriptSource, (JsObject) scope);
			AppInstance.getJsCache().put(script, fileName);
			com.calvolia.adapter.database.RecordStore.insertRow("MSC_JS_FILECACHE", AppManager.cacheKeys
					, new String[]{com.calvolia.app2.MainApplication.lastAppName, script, fileName}, new byte[0], 0, 0);
		
		} catch (com.b.a.a.ScanException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	/**
	 * Resolves the file against the current app's path and reads it whole in 10240-byte chunks. It
	 * strips a leading UTF-8 byte order mark, decodes as UTF-8 and trims. Returns null if the file
	 * cannot be opened or anything throws; the stream is closed in the finally block either way.
	 */
	public static String readScript(String file) {
		InputStream inputStream = null;
		try {
			String str = com.calvolia.app.AppManager.currentApp.getAppPath()
					+ file;
			inputStream = com.calvolia.app.AppManager.currentApp
					.openFile(str);
			if (inputStream != null) {
				byte[] byt = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buf = new byte[10240];

				int l = 0;
				// The loop stops on any count not above zero, which includes the -1 end-of-stream
				// value.
				while ((l = inputStream.read(buf)) > 0) {
					baos.write(buf, 0, l);

				}
				byt = baos.toByteArray();
				baos.close();
				// Strip a UTF-8 byte order mark
				if ((byt != null) && (byt.length >= 3)
						&& (byt[0] == (byte) 0xEF)
						&& (byt[1] == (byte) 0xBB)
						&& (byt[2] == (byte) 0xBF)) {
					byte[] utf8Bytes = new byte[byt.length - 3];
					System.arraycopy(byt, 3, utf8Bytes, 0, utf8Bytes.length);
					byt = utf8Bytes;
				}
				return new String(byt, "utf-8").trim();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			com.calvolia.engine.StreamUtils.closeQuietly(inputStream);
		}
		return null;
	}


	/**
	 * Each listed name present in the JS cache is evaluated again in scope from the file
	 * cacheScript stored. Names that are null, blank or not cached are skipped. The early returns
	 * skip the relayout and busy toggle; every path returns null.
	 */
	public static Object clearCachedScripts(ArrayList<String> scripts,
			Object scope) {
		if (scope == null) {
			return null;
		}
		if (scripts == null) {
			return null;
		}
		if (scripts.size() <= 0) {
			return null;
		}
		for (int i = 0; i < scripts.size(); i++) {
			String script = scripts.get(i);
			if (script == null) {
				continue;
			}
			if (script.trim().equals("")) {
				continue;
			}
			if(AppInstance.getJsCache().containsKey(script))
			{try {
				String filerPath =  Config.serverRoot + com.calvolia.app2.MainApplication.lastAppName + "/" + Config.serverSuffix;
				GlobalObjectFactory.evaluateStrict(filerPath + AppInstance.getJsCache().get(script), (JsObject) scope);

				} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}}
		}
		FileHelper.requestRelayout(scope);
		StringUtil.toggleBusy();

		return null;
	}
	
	/**
	 * Returns null without logging for a null env or for null or blank code. Every Throwable from
	 * evaluation is caught, so the timing logs, relayout and busy toggle still run, and value
	 * stays null.
	 */
	public static Object executeJs(String code, Object env) {
		Object value = null;
		if (env == null) {
			return null;
		}
		if (code == null) {
			return null;
		}
		if (code.trim().equals("")) {
			return null;
		}
		if (env instanceof NativeWebWindow) {
			// Window details are logged only when the scope is a NativeWebWindow (its page: any
			// BaseWindow, an InfoPage too).
			Logger2.log(TAG_DHS, "*************start****************\nEnvirment window'id :"
					+ ((NativeWebWindow) env).windowId);
			Logger2.log(TAG_DHS, "window xmlPath:"
					+ ((BaseWindow) ((NativeWebWindow) env).windowInstance)
							.location);
		}
		// Logs at most the first 20 characters: for a 50-character script, characters 0 to 19.
		Logger2.log(TAG_DHS, "js code:"
				+ code.substring(0, code.length() > 20 ? 20 : code.length())
				+ "\n" + "-------execute js start..");

			long start = System.currentTimeMillis();
			try {
				value = GlobalObjectFactory.evaluate(
						FileHelper.wrapScript(code), (JsObject) env);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
				Logger2.log(TAG_DHS, "execute js Throwable" + t.getMessage());
			}
			Logger2.log(TAG_DHS, "-------execute js over..");
			long end = System.currentTimeMillis();
			Logger2.log(TAG_DHS, "jsexce use time :" + (end - start));
			FileHelper.requestRelayout(env);
			Logger2.log(TAG_DHS, "repaint use time :"
					+ (System.currentTimeMillis() - end)
					+ "\n*************************************");
			StringUtil.toggleBusy();
		return value;
	}

	public static void updateString(Object target, String str) {
		FileHelper.assignName(target, str);
	}

	/**
	 * A null array is ignored; a non-null one requires object to be an ApplicationObject.
	 */
	public static void applyStrings(Object object, String[] arguments) {
		if (arguments != null) {
			FileHelper.setArguments((ApplicationObject) object, arguments);
		}
	}

	public static Object createHandler(Object button, HttpRequest messageJob) {
		UploadTask handler = new UploadTask();
		handler.setTask(button);
		handler.job = messageJob;
		return handler;
	}

	public static Object createRecord() {
		return new DownloadTask();
	}

	/**
	 * Fields are positional: url, file size, downloaded size, path, type. Both sizes pass through
	 * Long.parseLong, so they must be decimal integers. The finished flag is only ever set to true
	 * here, never cleared.
	 */
	public static void fillRecord(Object task, String[] fields, boolean flag) {
		if (task instanceof DownloadTask) {
			if (fields != null && fields.length > 0) {
				DownloadTask downloadTask = (DownloadTask) task;
				downloadTask.setUrl(fields[0]);
				downloadTask.setFileSize(Long.parseLong(fields[1]));
				downloadTask.setDownloadedSize(Long.parseLong(fields[2]));
				downloadTask.setFilePath(fields[3]);
				downloadTask.setFileType(fields[4]);
				if (flag) {
					downloadTask.setFinished(flag);
				}
			}
		}
	}

	public static String getRecordName(Object download) {
		if (download instanceof DownloadTask) {
			return ((DownloadTask) download).getUrl();
		}
		return null;
	}

	public static boolean isRecordFlag(Object flag) {
		if (flag instanceof DownloadTask) {
			return ((DownloadTask) flag).isFinished();
		}
		return false;
	}

	/**
	 * newIndex is stored as the task's state.
	 */
	public static void setRecordIndex(Object index, int newIndex) {
		if (index instanceof DownloadTask) {
			((DownloadTask) index).setState(newIndex);
		}
	}

	public static void setRecordSpeed(Object record, int speed) {
		if (record instanceof DownloadTask) {
			((DownloadTask) record).setSpeed(speed);
		}
	}

	/**
	 * The long is stored as the downloaded size.
	 */
	public static void setRecordTime(Object time, long downloadedBytes) {
		if (time instanceof DownloadTask) {
			((DownloadTask) time).setDownloadedSize(downloadedBytes);
		}
	}

	/**
	 * True only for a non-null handle whose onUnload is set; a non-null handle must be a
	 * NativeWebWindow.
	 */
	public static boolean hasUnloadHandler(Object handle) {
		if (handle != null) {
			if (((NativeWebWindow) handle).onUnload != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static Object createListener(Object scope, Object target,
			Object instance) {
		return new MapObject((JsObject)scope, target, instance);
	}

	/**
	 * Relies on the CoreCallback stored by setBridge.
	 */
	public static Object dispatchNative(int opcode, int id, Object source,
			Object target) {
		return bridge.invoke(opcode, id, source, target);
	}

	static CoreCallback bridge;
	public static com.calvolia.callback.CmdProcessor engine;
	private static Object cachedScope;
	public static boolean scriptLoaded;
	public static boolean scriptRunning;
	static private final String TAG_DHS = "dhs";
	/**
	 * CoreCallback is assignable to CmdProcessor, so bridge and engine end up holding the same
	 * object.
	 */
	public static void setBridge(CoreCallback coreCallback) {
		bridge = coreCallback;
		engine = coreCallback;
	}
	static{
		// Same values that resetState restores.
		cachedScope = null;
		scriptLoaded = false;
		scriptRunning = false;
	}
}
