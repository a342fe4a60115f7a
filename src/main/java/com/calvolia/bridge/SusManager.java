/*
 * Drives a script-visible update check and file download through a single numeric state field.
 * update fetches a descriptor over HTTP into an in-memory buffer, and processReceiveOver parses it
 * as XML; applyUpdateInfo then sets state 11 (with updateURL), 12 or 19. download streams a file
 * to AppSettings.downloadPath through processReceiveCmd and processReceiveData, ending in 22 on
 * completion or 23 on error. install hands the finished file to the engine on a background thread.
 * convert sets state from a numeric string. Each change calls notifyEngine, and scripts read
 * state, sizes and errors through the native getters; cancel sets 99, which every receive callback
 * checks before doing anything.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.callback.Converter;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringCodec;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.b.a.b.JsArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SusManager extends JsObject implements Converter, ReceiveListener,
		NetStateListener {

	public final static JsObject nativeProto = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative(
			"onstatechange", 260001, -1)
			.addNative("update", 260005, 1).addNative(
					"download", 260006, 1)
			.addNative("checkType", 260007, 0)
			.addNative("install", 260008, 2)
			.addNative("cancel", 260009, 2).addNative(
					"state", 260003, -1).addNative(
					"errorCode", 260010, -1)
			.addNative("errorMessage", 260011,
					-1)
			.addNative("download_currentSize",
					260013, -1)
			.addNative("download_totalSize",
					260012, -1);
	/**
	 * Selects where received bytes go (file stream or buffer); applyUpdateInfo sets it when an
	 * update exists so download can run without a URL.
	 */
	private boolean downloading = false;
	private Object scope = null;
	private JsFunction callback = null;

	/**
	 * Values set here: 10 check requested, 11 update available, 12 none needed, 19 check failed,
	 * 21 receiving file, 22 file complete, 23 download error, 30 install started, 99 cancelled;
	 * convert may store any parsed integer.
	 */
	private int state = 0;

	private int errorCode = -1;
	/**
	 * -1 means unknown; it is reset to -1 after each transfer and to 0 by closeStream.
	 */
	private long totalSize = -1;
	private int currentSize = 0;
	private String errorMessage = "";

	private HttpRequest request = null;

	private Object fileHandle = null;

	private String remotePath = null;
	private String fileType = null;
	/**
	 * Set only by applyUpdateInfo; download falls back to it when called without an argument.
	 */
	private String updateUrl = null;

	private String localPath = null;

	// 接收集
	ByteArrayOutputStream buffer = null;

	OutputStream outputStream = null;

	MessageBox progressView = null;

	@Override
	public void evalNative(int id, JsArray mg, int funcArgsPC, int resultPC) {
		switch (id) {

		// 构造
		case 260000: {
			// Kept for fireCallback and notifyEngine; until this case runs, scope is null.
			scope = ScriptBridge.engine.processSrc((byte) 42, null,
					null, this, null);
			break;
		}
		// onstatechange 读取
		case 260001: {
			mg.set(funcArgsPC, callback);
			break;
		}
		// onstatechange 赋值
		case 260002: {
			callback = (JsFunction) mg.getObject(funcArgsPC);
			break;
		}
		// state
		case 260003: {
			mg.set(funcArgsPC, state);
			break;
		}

		// update
		case 260005: {
			// A new check: with downloading false, the response goes into buffer for XML parsing
			// rather than to a file.
			state = 10;
			downloading = false;
			String url = mg.getString(funcArgsPC + 2);
			request = CommandFactory.createRequest(AppSettings.proxyName);
			request.setCacheable(false);
			request.setUrl(url);
			request.setCallback((ReceiveListener) this);
			// The overloaded setCallback registers this object both as ReceiveListener and as
			// Converter.
			request.setCallback((Converter) this);
			request.setNetStateListener((NetStateListener) this);
			request.streaming = true;
			ScriptBridge.engine.processHref(request);
			notifyEngine();
			break;
		}
		// checkType
		case 260007: {
			// The file type is exposed only after a complete download (state 22); otherwise the
			// script gets null.
			if (state == 22) {
				mg.set(funcArgsPC, fileType);
			} else {
				mg.set(funcArgsPC, null);
			}
			break;
		}
		// install
		case 260008: {
			// 先判断是否有更新内容,不直接得到最后下载的内容
			if (state == 22) {
				// Moves to 30 before the thread starts, so a cancel during installation sends the
				// localPath command instead of cancelling the request.
				state = 30;
				// Arguments are captured before the thread starts: the password at +2 for cer, p12
				// and pfx (null if undefined), and alias and alias password at +3 and +4 only for
				// p12 and pfx; e.g. install("pw","a","ap") passes all three for a pfx file but
				// only "pw" for a cer file.
				final boolean keyStore = "p12".equals(fileType.toLowerCase())
						|| "pfx".equals(fileType.toLowerCase());
				final String argPass = (keyStore || "cer".equals(fileType.toLowerCase()))
						&& !mg.isUndefined(funcArgsPC + 2) ? mg.getString(funcArgsPC + 2) : null;
				final String argAlias = keyStore ? mg.getString(funcArgsPC + 3) : null;
				final String argAliasPassword = keyStore ? mg.getString(funcArgsPC + 4) : null;
				// Every branch installs downloadPath + remotePath; other file types are only
				// logged.
				new Thread() {

					@Override
					public void run() {
						// mscp文件安装
						if ("mscp".equals(fileType.toLowerCase())) {
							String fileName = AppSettings.downloadPath
									+ remotePath;
							UiManager.getInstance().commandProcessor
									.processCmd(
											null,
											(byte) 20,
											new String[] { fileName, "true" });

						} else if ("apk".equals(fileType.toLowerCase())) {
							String fileName = AppSettings.downloadPath
									+ remotePath;
							ScriptBridge.engine.processCmd(null,
									(byte) 63, new Object[] {
											SusManager.this, fileName });

						} else if ("cer".equals(fileType.toLowerCase())) {

							String userPass = argPass;
							String fileName = AppSettings.downloadPath
									+ remotePath;
							ScriptBridge.engine.processCmd(null,
									(byte) 63,
									new Object[] {
											SusManager.this,
											fileName,
											userPass
									});

						} else if ("p12".equals(fileType.toLowerCase())
								|| "pfx".equals(fileType.toLowerCase())) {
							String userPass = argPass;
							String alias = argAlias;
							String aliasPassword = argAliasPassword;
							String fileName = AppSettings.downloadPath
									+ remotePath;
							ScriptBridge.engine.processCmd(null,
									(byte) 63,
									new Object[] {
											SusManager.this,
											fileName,
											userPass,
											alias,
											aliasPassword
									});
						}

						Logger2.logMsc("susManager install end:" + fileType);

					}

				}.start();

			} else {
				// 更新失败
				convert("0");
			}
			break;
		}
		// cancel
		case 260009: {
			// Ranges 1-19 and 20-23 abort the pending request, and 30 sends localPath to the
			// engine; in every case state becomes 99 and cancelDownload closes and deletes any
			// open file.
			if (state > 0 && state <= 19) {
				// 取消请求更新, 停止解析
				ScriptBridge.engine.processCmd(null,
						(byte) 11,
						request);
				request = null;

			} else if (state >= 20
					&& state <= 23) {
				// 取消请求更新, 停止解析
				ScriptBridge.engine.processCmd(null,
						(byte) 11,
						request);
				request = null;
			} else if (state == 30) {
				ScriptBridge.engine.processCmd(null,
						(byte) 64, localPath);
			}
			// 状态变成取消
			state = 99;
			this.cancelDownload();
			notifyEngine();
			break;
		}

		// errorCode
		case 260010: {
			mg.set(funcArgsPC, errorCode);
			break;
		}
		// errorMessage
		case 260011: {
			mg.set(funcArgsPC, errorMessage);
			break;
		}
		// download
		case 260006: {
			// An explicit URL switches to download mode; with no argument, updateURL is used only
			// when downloading is already true, e.g. after an update reply with state "0".
			String fileName = (mg.isUndefined(funcArgsPC + 2)) ? null : mg
					.getString(funcArgsPC + 2);

			if (fileName != null) {
				downloading = true;
			}
			if ((downloading && (updateUrl != null && !updateUrl.equals("")))
					|| (fileName != null && !fileName.equals(""))) {
				if (fileName == null) {
					fileName = updateUrl;
				}
				request = null;
				request = CommandFactory.createRequest(AppSettings.proxyName);
				request.setCacheable(false);
				request.setUrl(fileName);
				request.setCallback((ReceiveListener) this);
				request.setCallback((Converter) this);
				request.setNetStateListener((NetStateListener) this);
				request.streaming = true;
				ScriptBridge.engine.processHref(request);
			}
			break;
		}
		// download_currentSize
		case 260013: {
			mg.set(funcArgsPC, (double) currentSize);
			break;
		}
		// download_totalSize
		case 260012: {
			mg.set(funcArgsPC, totalSize);
			break;
		}
		default: {
			super.evalNative(id, mg, funcArgsPC, resultPC);
			break;
		}
		}

	}

	public void fireCallback() {
		if (callback != null) {
			JsArray arguments = new JsArray();
			arguments.set(0, scope);
			arguments.set(1, scope); // this
			arguments.set(2, callback); // callee

			callback.invoke(arguments, 1, 0);
		}
	}

	public SusManager() {
		super(nativeProto);
	}

	private static boolean showProgress = false;

	@Override
	public void netState(byte type, HttpRequest e) {
		// Request states 1, 2, 10 and 11 end the transfer: during a download the partial file is
		// closed and deleted and state becomes 23; during a check state becomes 19.
		byte eventcode = e.getState();
		if (eventcode == 2
				|| eventcode == 1
				|| eventcode == 10
				|| eventcode == 11) {

			if (downloading) {
				state = 23;
				errorMessage = LanguageManager.downloadErrorText;

				try {
					if (outputStream != null) {
						outputStream.close();
					}

					FileUtil.delete(fileHandle);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				notifyEngine();
				Logger2.logMsc("download error");
			} else {
				state = 19;
				Logger2.logMsc("update fail or conn server error");
				notifyEngine();
			}
		}
	}

	@Override
	public void processReceiveCmd(String[] keys, String[] values, int attsize,
			int eventCode, HttpRequest h) {
		if (state == 99) {
			hideProgress();
			return;
		}
		// In check mode a header event only prepares a fresh buffer; in download mode the headers
		// must name a file, otherwise state 23 ends the download.
		if (!downloading) {
			buffer = new ByteArrayOutputStream();
		} else {
			state = 21;
			totalSize = h.contentLength;
			if (keys != null && values != null) {
				StringUtil.parseHeaders(h, keys, values);
				if (h.fileName == null) {
					// 不是下载内文件
					state = 23;
					notifyEngine();
					return;
				}
				parsePath(h.fileName, h.fileNameDecoded);

				// The file is created only when no bytes have arrived yet; later header events
				// keep the existing stream.
				if (h.receivedBytes == 0) {
					startDownload();
				}
			}

			if (currentSize != h.receivedBytes) {
				currentSize = (int) h.receivedBytes;
			}
			notifyEngine();
		}
	}

	@Override
	public void processReceiveData(byte[] data, int length) {
		if (state == 23 || state == 99) {
			hideProgress();
			return;
		}
		if (downloading) {
			// Adds length, then takes the request's own byte count whenever the two differ.
			currentSize += length;
			if (request.receivedBytes != currentSize) {
				currentSize = (int) request.receivedBytes;
			}
			// If startDownload failed to open the file, bytes are counted but not written.
			if (outputStream == null) {
				return;
			}
			// write file
			try {
				outputStream.write(data, 0, length);
				outputStream.flush();
				if (showProgress) {
					updateProgress();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			notifyEngine();
		} else {
			// Data arriving before the header event, or after parsing cleared buffer, is dropped.
			if (buffer != null) {
				buffer.write(data, 0, length);
			}
		}
	}

	@Override
	public void processReceiveOver(Object object) {
		if (state == 23 || state == 99) {
			hideProgress();
			return;
		}
		try {
			if (!downloading) {
				// No parsing if netState already marked the check failed; XML that cannot be
				// parsed also gives 19.
				if (state != 19) {
					if (buffer != null) {
						Object e = StringUtil.parseXml(buffer.toByteArray());

						if (e != null) {
							this.applyUpdateInfo(e);
							buffer = null;
						} else {
							state = 19;
						}
					}
				}
			} else {
				// Only a download that reached 21 is marked complete and its file closed;
				// downloading is cleared either way.
				if (state == 21) {
					state = 22;
					closeStream();
				}

				downloading = false;
			}

			// Sizes are reset for the next transfer before the final notification.
			currentSize = 0;
			totalSize = -1;
			notifyEngine();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 需要根据base64改变，将路径转型
	 * 
	 * @param name
	 */
	private void parsePath(String name, boolean flag) {
		if (name != null) {
			remotePath = name;
			int index = 0;
			// Keeps only the text after the first '=', e.g. "file=app.apk" becomes "app.apk" and
			// fileType becomes "apk"; the extension is taken before decoding and before
			// directories are stripped.
			if ((index = remotePath.indexOf("=")) > 0) {
				remotePath = remotePath.substring(index + 1);
			}
			index = remotePath.lastIndexOf('.');
			if (index != -1 || index != remotePath.length()) {
				fileType = remotePath.substring(index + 1);
			}

			// A name not already decoded goes through StringCodec.decode; if decoding throws, the
			// raw header name is restored, including any prefix before '='.
			if (!flag) {
				try {
					remotePath = StringCodec.decode(remotePath);
				} catch (Exception e) {
					remotePath = name;
				}
			}
			remotePath = baseName(remotePath);
		}
	}

	private static String baseName(String path) {
		// Cuts after the last slash or backslash, e.g. "a/b/c.apk" gives "c.apk"; a name with
		// neither is returned whole.
		int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return cut >= 0 ? path.substring(cut + 1) : path;
	}

	/**
	 * 升级信息处理
	 * 
	 * @param data
	 */
	public void applyUpdateInfo(Object data) {
		// 是否有升级系统标记
		String result = XmlHelper.getAttrOr(data, "type", "");
		// type defaults to empty, so a missing type fails the same way as a wrong one; the
		// comparison ignores case.
		if (!"sus_update".equals(result.toLowerCase())) {
			state = 19;
			Logger2.logMsc("update fail");
		} else {
			result = XmlHelper.getAttr(data, "state");
			// "0" means an update is at updateURL and "-1" means none is needed; any other value
			// counts as failure.
			if ("0".equals(result)) {
				state = 11;
				downloading = true;
				updateUrl = XmlHelper.getAttr(data, "updateURL");
				Logger2.logMsc("need update;Url:" + updateUrl);
			} else if ("-1".equals(result)) {
				state = 12;
				Logger2.logMsc("needn't update");
			} else {
				state = 19;
				Logger2.logMsc("update fail");
			}
		}
	}

	@Override
	public String toString() {
		return "[object SUSManager]";
	}

	@Override
	public Object convert(Object st) {
		// The input must be a decimal String; anything else throws before any notification is
		// sent.
		state = Integer.parseInt((String) st);

		switch (state) {
		// 32 and 39 both delete downloadPath + remotePath; 39 also sets the install-failed
		// message.
		case 32: {
			// 下载失败,删除文件
			try {
				FileUtil.delete(AppSettings.downloadPath + remotePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case 39: {
			errorMessage = LanguageManager.appInstallFailedText;
			// 删除文件
			try {
				FileUtil.delete(AppSettings.downloadPath + remotePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		default: {
			break;
		}
		}
		notifyEngine();
		return null;
	}

	private void notifyEngine() {
		ScriptBridge.dispatchCall(scope, this,
				10, null);
	}

	private void startDownload() {
		try {
			if (state != 99) {
				// 对请求属性进行设定，必须在请求引擎前设置
				request.setCacheable(false);
				UiManager.flushPending();
				try {
					localPath = AppSettings.downloadPath + remotePath;
					fileHandle = FileUtil.open(localPath);
					// An existing file with the same name is deleted and recreated, so each
					// download starts from an empty file.
					if (FileUtil.exists(fileHandle)) {
						FileUtil.delete(fileHandle);
						FileUtil.create(fileHandle);
					} else {
						FileUtil.create(fileHandle);
					}

					outputStream = FileUtil.openOutputStream(fileHandle);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentSize = 0;
				if (showProgress) {
					progressView = new MessageBox(1);
					progressView.addClickListener(new ClickListener() {
						@Override
						public void componentClick(
								BaseWidget widget,
								int x,
								int y,
								int metaState) {
							ScriptBridge.engine.processCmd(null,
									(byte) 11,
									request);
							SusManager.this.cancelDownload();
						}

					});
					UiManager.showMessage(progressView,
							MessageBox.title,
							LanguageManager.downloadingText + remotePath,
							"", 8,
							(byte) 6, false, false,
							new TextItem[] { progressView.getSecondButton() });

					if (state == 99) {
						hideProgress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateProgress() {
		if (progressView != null) {

			synchronized (progressView) {
				// Shown in KiB by shifting right 10, with the current size capped at the total,
				// e.g. 5000 of 3000 bytes shows [2K/2K]; an unknown total of -1 shows both as -1K.
				long c = currentSize >> 10;
				long t = totalSize >> 10;
				if (c >= t) {
					c = t;
				}
				StringBuffer sb = new StringBuffer();
				sb.append("[").append(c).append("K/").append(t).append("K]");
				progressView.updateMessage(sb.toString());
			}
		}
	}

	public void hideProgress() {
		if (showProgress) {
			if (progressView != null) {
				synchronized (progressView) {
					if (progressView != null) {
						progressView.hide();
					}
				}
				progressView = null;

			}
		}
	}

	private void closeStream() {
		hideProgress();
		// If any step fails, including the sleep, flush and close are tried once more; the handle
		// and stream are dropped and the sizes reset to 0 either way.
		if (this.outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();

				FileUtil.close(fileHandle);
				// 写完后短暂等待
				Thread.sleep(500);
			} catch (Exception ex) {
				ex.printStackTrace();

				try {
					outputStream.flush();
					outputStream.close();

					FileUtil.close(fileHandle);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			fileHandle = null;

			outputStream = null;
		}
		downloading = false;

		totalSize = 0;
		currentSize = 0;
	}

	public void cancelDownload() {

		try {
			// The handle is saved first because closeStream clears fileHandle before the delete.
			Object file = fileHandle;
			closeStream();

			FileUtil.delete(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
