/*
 * Exposes a download manager to scripts: each native call reads its arguments from the script call
 * frame, builds a DownloadTask, hands it to the engine under a command code and returns the task
 * in slot base. The only script-side state is a stored callback and a source context; convert
 * captures the script context into source and dispatches a notification, and fireStateChange later
 * calls the callback with that same source as its receiver, so source stays null until convert has
 * run.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.callback.Converter;
import com.calvolia.settings.AppSettings;

/**
 * 下载管理器对象
 */
public class Downloader extends JsObject implements Converter {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("download", 170001, 2)
			.addNative("onStateChange", 170003, -1)
			.addNative("showDownloadManager", 170002, 0)
			.addNative("downloadIncremental", 170005, 2)//增量下载
			.addNative("downloadFile", 170006, 1);//下载文件
	
	protected Object source = null;
	protected JsFunction callback = null;
	
	public Downloader() {
		super(prototype);
	}
	
	/**
	 * Arguments start at base+2 and the result goes into base; 170001 and 170006 share the url and
	 * fileName reads and differ only in the engine command and whether the task starts finished.
	 */
	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
		case 170006://下载文件
		case 170001: {
			String url = group.getString(base+2);
			String fileName = group.getString(base+3);
			
			DownloadTask dt = new DownloadTask();
			dt.setUrl(url);
			// Only 170001 runs convert first, so source is captured before command 40 is
			// processed.
			if (index == 170001) {
				convert(dt);
				ScriptBridge.engine.processCmd(null, (byte) 40, new Object[] { new String[] {url, fileName}, dt });
			} else {
				dt.setFinished(true);
				ScriptBridge.engine.processCmd(null, (byte) 94, new Object[] { new String[] {url, fileName}, dt });
			}
			
			group.set(base, dt);
			break;
		}
		case 170002: {
			ScriptBridge.engine.processCmd(null, (byte) 15, null);
			break;
		}
		case 170005: { // 增量下载
			String url = AppSettings.proxyName;
			
			DownloadTask dt = new DownloadTask();
			dt.setUrl("");
			dt.setFinished(true);
			
			// count is the number of arguments: with 0 the url stays AppSettings.proxyName and id
			// stays null; with 1 the url is read and id is null; with 2 or more id comes from the
			// second argument, and a null or empty url always falls back to proxyName, so ("",
			// "x") sends {proxyName, "x"}.
			String id = null;
			boolean idSet = false;
			if (count == 1) {
				id = null;
				idSet = true;
			} else if (count > 1) {
				id = group.getString(base+3);
				idSet = true;
			}
			
			if (idSet) {
				if ((url = group.getString(base+2)) == null || url.equals("")) {
					url = AppSettings.proxyName;
				}
			}
			
			ScriptBridge.engine.processCmd(null, (byte) 92, new Object[] { new String[] { url, id }, dt });
			group.set(base, dt);
			break;
		}
		case 170003: {
			group.set(base, callback);
			break;
		}
		case 170004: {
			callback = (JsFunction) group.getObject(base);
			break;
		}
		default: 
			super.evalNative(index, group, base, count);
		}
	}
	
	/**
	 * Calls the callback with arg as its single argument and source as this; does nothing if no
	 * callback has been stored.
	 */
	public void fireStateChange(Object arg) {
		if (callback != null) {
			JsArray group = new JsArray();
			group.set(0, source);
			group.set(1, source);
			group.set(2, callback);
			group.set(3, arg);
			callback.call(group, 1, 1);
		}
	}
	
	/**
	 * 通知下载任务
	 */
	@Override
	public Object convert(Object arg) {
		if (arg != null) {
			source = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
			ScriptBridge.dispatchCall(source
					, ApplicationObject.getDownloader()
					, 20
					, arg);
		}
		return null;
	}
	
	public String toString() {
		return "[object Downloader]";
	}
}
