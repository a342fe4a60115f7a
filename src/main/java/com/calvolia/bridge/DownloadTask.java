/*
 * Script view of one download. The setters fill the fields, and scripts read them as properties
 * through evalNative. abort clears the view and asks DownloadManager's task queue to drop the
 * matching task, choosing a running or waiting lookup from the state.
 */
package com.calvolia.bridge;

import com.calvolia.download.DownloadManager;
import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class DownloadTask extends JsObject {
	public final static JsObject downloadTaskPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("fileSize", 0x64191, -1)
			.addNative("downloadedSize", 0x64192, -1)
			.addNative("state", 0x64193, -1).addNative("url", 0x64194, -1)
			.addNative("filePath", 0x64195, -1)
			.addNative("fileType", 0x64196, -1)
			.addNative("speed", 0x64198, -1)
			.addNative("abort", 0x64197, 0);

	private long fileSize;
	private long downloadedSize;
	private int state;
	private int speed;
	private boolean finished;
	private String url;
	private String filePath;

	private String fileType;

	public DownloadTask() {
		super(downloadTaskPrototype);
	}

	@Override
	public void evalNative(int i, JsArray v, int base, int n) {
		switch (i) {
		case 0x64191:
			v.set(base, fileSize);
			break;
		case 0x64192:
			v.set(base, downloadedSize);
			break;
		case 0x64193:
			v.set(base,state);
			break;
		case 0x64194:
			v.set(base,url);
			break;
		case 0x64195:
			v.set(base,filePath);
			break;
		case 0x64196:
			v.set(base,fileType);
			break;
		case 0x64197:
			abort();
			break;
		case 0x64198:
			v.set(base,speed);
			break;
		default:
			super.evalNative(i, v, base, n);
			break;
		}
	}

	/**
	 * Null url, filePath and fileType are ignored by their setters, so only reset clears them.
	 */
	public void setUrl(String url) {
		if (url != null) {
			this.url = url;
		}
	}

	public String getUrl() {
		return this.url;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setFilePath(String filePath) {
		if (filePath != null) {
			this.filePath = filePath;
		}
	}

	public void setFileType(String fileType) {
		if (fileType != null) {
			this.fileType = fileType;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean b) {
		finished = b;
	}

	private void reset() {
		fileSize = 0;
		downloadedSize = 0;
		url = null;
		filePath = null;
		fileType = null;
	}

	public void abort() {
		// State -3 makes abort do nothing. State 2 counts as running; that choice is passed to
		// findTaskByView and, negated, to removeItems.
		if (state != -3) {
			boolean isRunning = false;
			if (state == 2) {
				isRunning = true;
			}
			// Fields are cleared before the queue lookup, so findTaskByView gets this view already
			// reset. State, speed and finished are kept.
			reset();
			// With no queue or no matching task, only the reset takes effect.
			if (DownloadManager.getInstance().taskQueue != null) {
				com.calvolia.download.DownloadTask task = DownloadManager.getInstance().taskQueue
						.findTaskByView(isRunning, this);
				if (task != null) {
					DownloadManager.getInstance().taskQueue.removeItems(!isRunning, false,
							task);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "[object DownloadTask]";
	}
}
