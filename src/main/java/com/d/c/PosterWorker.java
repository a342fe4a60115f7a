/*
 * Runs on its own thread: run drains the front end's callback data into memory and an optional
 * spool file, then sends the whole utterance in one HTTP POST and hands the answer to the handler.
 * The setters must be called before the thread starts, because run opens tempFile at once and post
 * reads host, name, type and the server numbers. Another thread stops collection by clearing
 * running, and the value state holds when the loop ends decides whether anything is posted.
 */
package com.d.c;

import android.app.Activity;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.zalravan.libtmfe.test.JNI;

/**
 * The poster thread: collects the coded speech from the front end (also spooled to the temp file)
 * until the utterance is complete, posts it to the recognition server
 * (http://HOST/recognize?name=..&server=MODE-ID&type=..) and tells the recognizer 3 with the
 * recognised text, or 8 when the server can't be reached or the temp file can't be written.
 * Stopping while active (state set to finished) posts what was said so far; stopping otherwise
 * drops it.
 */
public class PosterWorker implements Runnable {
	static final int STATE_ACTIVE = 1;
	static final int STATE_FINISH_SUC = 3;

	/**
	 * Volatile because another thread clears it to stop the loop; run sets it at the start and
	 * clears it again in finally.
	 */
	public volatile boolean running = false;
	/**
	 * 1 while collecting, 3 once the engine reports the end or another thread marks it finished,
	 * and 0 after a spool write fails.
	 */
	public volatile int state = 0;
	private final Handler handler;
	private String tempFile;
	private int serverMode;
	private int serverId;
	private String host;
	private String name;
	private String type = "0";

	public PosterWorker(Handler handler, Activity activity) {
		this.handler = handler;
	}

	public void setTempFile(String path) {
		this.tempFile = path;
	}

	public void setServer(int mode, int id) {
		this.serverMode = mode;
		this.serverId = id;
	}

	public void setHostName(String host, String name) {
		this.host = host;
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void run() {
		running = true;
		state = STATE_ACTIVE;
		JNI engine = Recognizer.frontEnd();
		ByteArrayOutputStream speech = new ByteArrayOutputStream();
		OutputStream spool = openSpool();
		byte[] buf = new byte[3200];
		try {
			while (running) {
				int n;
				// under the engine's lock, which Recognizer.stop holds while it closes the engine
				synchronized (engine) {
					// Checked again inside the lock so that no read starts after a stop that came
					// while this thread waited for the lock.
					if (!running) {
						break;
					}
					// A positive count is the number of bytes copied into buf, a negative one
					// marks the end of the utterance, and zero means nothing yet, so the loop
					// sleeps 20 ms and polls again.
					n = engine.mfeGetCallbackData(buf, buf.length);
				}
				if (n > 0) {
					speech.write(buf, 0, n);
					if (spool != null) {
						spool.write(buf, 0, n);
					}
				} else if (n < 0) {
					state = STATE_FINISH_SUC;
					break;
				} else {
					Thread.sleep(20);
				}
			}
		} catch (IOException e) {
			// Only the spool can throw here, since writes to the ByteArrayOutputStream don't;
			// state 0 makes the check after the loop return without posting.
			spool = null;
			state = 0;
			handler.obtainMessage(8, e.toString()).sendToTarget();
		} catch (InterruptedException e) {
			return;
		} finally {
			running = false;
			if (spool != null) {
				try {
					spool.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing is posted after an interrupt, after a stop that left state at 1, or when no
		// bytes arrived.
		if (state != STATE_FINISH_SUC || speech.size() == 0) {
			return;
		}
		try {
			handler.obtainMessage(3, post(speech.toByteArray())).sendToTarget();
		} catch (IOException e) {
			handler.obtainMessage(8, e.toString()).sendToTarget();
		}
	}

	private OutputStream openSpool() {
		if (tempFile == null) {
			return null;
		}
		try {
			// Missing folders are created; if the file still can't be opened, the speech is
			// collected without a spool.
			new File(tempFile).getParentFile().mkdirs();
			return new FileOutputStream(tempFile);
		} catch (IOException e) {
			return null;
		}
	}

	private String post(byte[] speech) throws IOException {
		// String.valueOf turns a null name or type into the text null instead of failing in the
		// encoder.
		URL url = new URL("http://" + host + "/recognize?name=" + URLEncoder.encode(String.valueOf(name), "UTF-8")
				+ "&server=" + serverMode + "-" + serverId + "&type=" + URLEncoder.encode(String.valueOf(type), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends a Content-Length equal to the array's size and streams the body without
			// buffering it a second time.
			conn.setFixedLengthStreamingMode(speech.length);
			OutputStream out = conn.getOutputStream();
			out.write(speech);
			out.close();
			// Any other status becomes an IOException, which run reports to the handler as 8.
			if (conn.getResponseCode() != 200) {
				throw new IOException("recognition server answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				text.write(b, 0, n);
			}
			in.close();
			// The body is read to the end of the stream, decoded as UTF-8, and trimmed of
			// surrounding whitespace.
			return new String(text.toByteArray(), "UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}
}
