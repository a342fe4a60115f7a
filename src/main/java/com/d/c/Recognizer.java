/*
 * Copies a native speech front end out of the app assets, loads it, and builds a static front end
 * with default parameters when constructed. start() initializes and opens that engine, starts a
 * PosterWorker thread, then starts a RecognitionWorker thread and blocks until it reports ready.
 * Messages from the workers arrive at the internal handler, which relays them to the callback's
 * handler; code 4 is rewritten to carry a clamped volume. stop() flags both workers to stop, waits
 * for the recorder thread, then releases the engine while holding the engine's lock. Because the
 * engine is static, every instance shares it, and each new Recognizer replaces it.
 */
package com.d.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalravan.libtmfe.test.JNI;
import com.d.speech.RecognitionCallback;
import cn.zalravan.libtmfe.test.MfeFrontEnd;
import tracelog.FontScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Recognizer
{
	/**
	 * stopPoster uses these states: a poster still in STATE_ACTIVE is moved to STATE_FINISH_SUC
	 * before its running flag is cleared.
	 */
	private final int STATE_ACTIVE = 1;
	private final int STATE_FINISH_SUC = 3;
	
	/**
	 * Static, so all instances share it; each constructor replaces it, and frontEnd() hands the
	 * current one to the workers.
	 */
	private static JNI engine = null;
	
	RecognitionWorker recorder = null;
	PosterWorker poster = null;
	Thread recorderThread;
	Thread posterThread;
	
	/**
	 * Static even though setParam sets it through an instance, so the setting reaches every
	 * Recognizer.
	 */
	public static boolean otherResultEnabled = false;
	
	private Activity activity = null;
	
	private RecognitionCallback listener = null;
	
	private int recServerMode = 0;
	private int recServerId = 88;
	private String recHost = "recog.zalravan.cn";
	private String recName = "zalravan";
	private int codingFormat = 0;
	private String recType = "0";
	
	/**
	 * Appended to the recording file name and incremented, so successive starts write
	 * MFE_Record0.pcm, then MFE_Record1.pcm, and so on.
	 */
	private int recordCount = 0;
	
	/**
	 * Null means never set, and startRecorder then leaves the worker's own default in place.
	 */
	private Boolean volumeSetting = null;
	
	/**
	 * Both lists are emptied at every startPoster.
	 */
	static List<FontScope> pendingListeners = new ArrayList<FontScope>();
	static List<FontScope> retainedListeners = new ArrayList<FontScope>();
	
	public Recognizer(Context context, RecognitionCallback listener)
	{
		// A failed copy or load is only printed, and construction still goes on to create the
		// front end.
		try {
			loadEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The three default parameters are set once here; setParam("Offset") changes parameter 8
		// later.
		engine = new MfeFrontEnd();
		engine.mfeSetParam(8, 2);
		engine.mfeSetParam(3, 20);
		engine.mfeSetParam(11, 1600);
		this.listener = listener;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}
	
	public void setVolumeEnabled(boolean enabled) {
		volumeSetting = Boolean.valueOf(enabled);
		// Reaches a recorder that is already running; recorders created later read volumeSetting
		// instead.
		if (recorder != null) {
			recorder.volumeEnabled = enabled;
		}
	}
	
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that constructs
	 * the Recognizer, so relaying happens on that thread.
	 */
	private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
						default:
							super.handleMessage(msg);
							// unknown messages are forwarded to the listener as well
					case 1:
					case 2:
					case 3:
					case 5:
					case 8:
					case 9:
						if(listener != null) {
							Message msg2 = listener.handler.obtainMessage(msg.what, msg.obj);
							listener.handler.sendMessage(msg2);
						}
						break;
					case 4:
						if (listener != null) {
							// The worker's payload is dropped, and the volume is read when the
							// message is handled.
							Message msg2 = listener.handler.obtainMessage(msg.what, Integer.valueOf(currentVolume()));
							listener.handler.sendMessage(msg2);
						}
						break;
				}
            }

        };
	
	/** The name SpeechEngine starts the recognizer by. */
	public int start() {
		return start2();
	}
	
	/** The front end the recorder feeds and the poster reads the coded speech from. */
	static JNI frontEnd() {
		return engine;
	}
	
	/**
	 * The engine is opened before either worker starts so that both find it ready. The method
	 * returns 0 even when init or open fails.
	 */
	public int start2() {
		initEngine();
		startPoster();
		startRecorder();
		return 0;
	}
	
	@SuppressLint("DefaultLocale")
	public int setParam(String name, Object value) {
		// Before any Recognizer has been constructed there is no engine, and every key fails with
		// ERR.
		if(engine==null) return ERR;
		Log.e("THINKREC", "key = " + name + " ,val = " + value);
		// These keys are accepted and ignored, and they return OK.
		if(name.compareToIgnoreCase("EngineType")==0||
			name.compareToIgnoreCase("SampleRage")==0||
			name.compareToIgnoreCase("EncMode")==0||
			name.compareToIgnoreCase("Grammar")==0||
			name.compareToIgnoreCase("LogLevel")==0) {
		} else
		if(name.compareToIgnoreCase("Offset")==0) {
			// A value of the wrong type makes these casts throw instead of returning ERR.
			return engine.mfeSetParam(8, ((Integer) value).intValue());
		} else
		if(name.compareToIgnoreCase("SpeechMode")==0) {
			return engine.mfeSetParam(10, ((Integer) value).intValue());
		} else
		if(name.compareToIgnoreCase("OpenExFunction")==0) {
			return engine.mfeEnableNoiseDetection(((Boolean)value).booleanValue());
		} else
		if(name.compareToIgnoreCase("RecSvrID")==0) {
			// 1001 selects server mode 1 and anything else selects mode 0, but only 0..1000
			// replaces the id. For example, 5 gives mode 0 with id 5, while 1001 gives mode 1 and
			// keeps the previous id.
			int idx = ((Integer) value).intValue();
			if(idx == 1001) {
				setServerMode(1);
			}
			else {
				setServerMode(0);
			}
			if(idx>=0 && idx<=1000) {
				setServerId(idx);
			}
		}
		else if (name.compareToIgnoreCase("Rec_IP")==0) {
			this.setHost((String) value);
		}
		else if (name.compareToIgnoreCase("Rec_Name")==0) {
			this.setName((String) value);
		}
		else if (name.compareToIgnoreCase("CodingFormat")==0) {
			// Takes effect at the next start, where initEngine and the new recorder read it.
			this.codingFormat = ((Integer)value).intValue();
		}
		else if (name.compareToIgnoreCase("Rec_Type")==0) {
			this.recType = (String) value;
		} else if (name.compareToIgnoreCase("Rec_OtherResult")==0) {
		   this.otherResultEnabled = ((Boolean)value).booleanValue();
		}
		else
		{
			Log.e("Set Param Error", "No Such Key" + name);
			return ERR;
		}
		return OK;
	}
	
	@SuppressLint("DefaultLocale")
	public Object getParam(String name) {
		if(engine==null) return null;
		// Only "Offset" returns a value; the other accepted keys return null, the same as unknown
		// keys.
		if(name.compareToIgnoreCase("EngineType")==0||
			name.compareToIgnoreCase("SampleRage")==0||
			name.compareToIgnoreCase("EncMode")==0||
			name.compareToIgnoreCase("Grammar")==0) {
		} else
		if(name.compareToIgnoreCase("Offset")==0) {
			return engine.mfeGetParam(8);
		} else
		if(name.compareToIgnoreCase("SpeechMode")==0) {

		}
		else
		{
			Log.e("Set Param Error", "No Such Key" + name);
			return null;
		}
		return null;
	}
	
	public int stop() {
		stopPoster();
		stopRecorder();
		joinThread(recorderThread);
		// the poster reads the engine under its lock, and only while running; it is not waited
		// for, as after its last read it posts the speech to the server
		synchronized (engine) {
			releaseEngine();
		}
		return 0;
	}
	
	/**
	 * Skips null and the calling thread itself, since joining oneself would never return. If
	 * interrupted, it restores the interrupt flag instead of swallowing it.
	 */
	private static void joinThread(Thread t) {
		if (t == null || t == Thread.currentThread()) return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	private void startRecorder() {
		// A new worker is built on every start, with the codingFormat that is current at that
		// time.
		recorder = new RecognitionWorker(activity, handler, engine, codingFormat);
		if (volumeSetting != null) {
			recorder.volumeEnabled = volumeSetting.booleanValue();
		}
		recorder.setRecording(true);
		recorder.setReady(false);
		recorderThread = new Thread(recorder);

		// With no external storage the path stays null and is passed to the worker as-is.
		File sDir = Environment.getExternalStorageDirectory();
		String path = null;
		if(sDir!=null) {
			path = sDir.toString() + "/";
			path += "MFE_Record";
			path += (recordCount++) + ".pcm";
		}
		recorder.setOutputPath(path);
		
		recorderThread.start();
		
		System.out.println("start recorder thread");
		Message mg;
		
		// Blocks the caller, polling every 50 ms until the worker sets ready, then waits another
		// 80 ms before sending message 111.
		do
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while(recorder.isReady() == false);


		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mg = handler.obtainMessage(111, Integer.valueOf(0));
		handler.sendMessage(mg);
		if(recorder.volumeEnabled) {
			// Posts code 4 every 100 ms. It rereads the recorder field on each pass and stops once
			// that recorder is null or no longer recording.
			Thread volThread = new Thread() {
				public void run() {
					System.out.println("recordvolume start");

					while (true) {
						if(recorder==null) break;
						if(recorder.isRecording()==false) break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						Message mg = handler.obtainMessage(4, Integer.valueOf(0));
						handler.sendMessage(mg);
					}

				}
			};
			volThread.start();
		}
	}
	
	private void startPoster() {
		pendingListeners.clear();
		retainedListeners.clear();
		// An old poster that is still running is only flagged to stop; it is not joined.
		if (poster != null && posterThread != null && poster.running) {
			poster.running = false;
		}
		poster = new PosterWorker(handler, activity);

		posterThread = new Thread(poster);
		poster.setTempFile("/mnt/sdcard/zalravan/temp.dat");
		poster.setServer(recServerMode, recServerId);
		poster.setHostName(recHost, recName);
		poster.setType(this.recType);
		posterThread.start();
		System.out.println("start poster thread");
	}
	
	/**
	 * Synchronized across instances. The copy is deleted and recreated empty first because
	 * copyAsset opens the file in append mode, which would otherwise add to old content.
	 * System.load then takes the absolute path.
	 */
	static public synchronized void loadEngine(Context mContext) throws IOException {
		String cacheDirPath = getEngineDir(mContext);

		String libPath = cacheDirPath + "libmfe.so";
		File f = new File(libPath);

		if (f.exists())
			f.delete();
		f.createNewFile();

		String ls = "lib/mfe.client";
		copyAsset(mContext, ls, libPath);
		System.load(libPath);
	}

	/**
	 * Returns <filesDir>/mfelib/ with a trailing slash, creating the directory if it is missing.
	 */
	static public String getEngineDir(Context mContext) {
		String p = mContext.getFilesDir().getAbsolutePath();
		if (!p.endsWith("/"))
			p += "/";
		String cacheDirPath = p + "mfelib/";
		File f = new File(cacheDirPath);
		if (!f.exists())
			f.mkdirs();
		return cacheDirPath;
	}

	private static void copyAsset(Context mContext, String assetPath,
			String locPath) throws IOException {

		InputStream is = null;
		FileOutputStream fos = null;
		int size = 0;
		is = mContext.getAssets().open(assetPath);
		fos = new FileOutputStream(locPath, true);
		byte[] buffer = new byte[2048];
		
		while ((size = is.read(buffer)) > 0)
			fos.write(buffer, 0, size);
		
		if (is != null)
			is.close();
		if (fos != null)
			fos.close();

		if (is != null)
			is.close();
		if (fos != null)
			fos.close();
	}

	/**
	 * Does nothing unless the poster is still running.
	 */
	private void stopPoster() {
		if (poster != null && poster.running)
		{
			if (poster.state == STATE_ACTIVE)
			{
				poster.state = STATE_FINISH_SUC;
			}
			poster.running = false;
		}
	}
	
	private void stopRecorder() {
		if (recorder != null)
		{
			recorder.setRecording(false);
		}
	}
	
	/**
	 * Formats 0..2 use 8000 Hz and 4..6 use 16000 Hz; 3, negative values and values above 6 fall
	 * back to 8000. For example, codingFormat 5 calls mfeInit(16000, 5). mfeOpen then runs
	 * whatever mfeInit returned.
	 */
	private void initEngine() {
		if(this.codingFormat>=0 && this.codingFormat < 3) {
			engine.mfeInit(8000, this.codingFormat);
		}
		else if(this.codingFormat > 3 && this.codingFormat <= 6) {
			engine.mfeInit(16000, this.codingFormat);
		}
		else {
			engine.mfeInit(8000, this.codingFormat);
		}
		int ret = 0;
		if(ret != 0)
		{
			System.out.println("MFE Engine Init failed. Error code is " + ret);
		}
		else
		{
			ret = engine.mfeOpen();
			if(ret != 0) {
				System.out.println("MFE Engine Open failed. Error code is " + ret);
			}
		}
	}
	
	/**
	 * Runs stop, close and exit in that order; a failing step is printed and the next step still
	 * runs.
	 */
	private void releaseEngine() 
	{
		
		engine.mfeStop();
		int ret = engine.mfeClose();
		if(ret != 0) {
			System.out.println("MFE Engine close failed. Error code is " + ret);
		}
		
		ret = engine.mfeExit();
		if(ret != 0) {
			System.out.println("MFE Engine exit failed. Error code is " + ret);
		}
		
	}
	
	/**
	 * Reports 0 when no recorder is recording, and clamps the recorder's value to 0..6, so a raw 9
	 * becomes 6.
	 */
	private int currentVolume() {
		int vol = 0;
		if (recorder != null && recorder.isRecording()) {
			vol = recorder.volume;
		}
		if (vol > 6) {
			vol = 6;
		}
		if (vol < 0) {
			vol = 0;
		}
		return vol;
	}
	
	/**
	 * The return codes of setParam.
	 */
	final static int OK = 0;
	final static int ERR = -200;

	void setHost(String host)
	{
		recHost = host;
	}
	
	void setName(String name)
	{
		recName = name;
	}
	
	void setServerMode(int mode)
	{
		recServerMode = mode;
	}
	
	void setServerId(int id)
	{
		recServerId = id;
	}

}
