package com.lansalix.record;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tracelog.FontScope;
import com.d.speech.RecognitionCallback;
import waveform.WaveFormView;
import waveform.WaveSamples;

/**
 * Popup record window that shows the recording state and forwards
 * recognizer events to a RecordListener.
 */
public class RecordView extends View {
	private TextView promptText;
	private ImageView volumeImage;
	private WaveFormView waveForm;
	private Button stopButton;
	private View stopAndRetryView;
	private Button noSpeechStopButton; 
	private Button noSpeechRetryButton;
	private ProgressBar parseProgress;
	private RecordListener listener = null;
	private boolean recording = false;
	private boolean retried = false;
	private RecognitionCallback recognizer = null;

	private int sizeMode = 0;
	private String backgroundImageName = "";
	private View mainView = null;
	private PopupWindow mainWindow = null;
	private View backgroundView = null;
	private PopupWindow backgroundWindow = null;
	private RelativeLayout container = null;
	private final String[] micLevelImages = {
		"mic_level0.png",
		"mic_level1.png",
		"mic_level2.png",
		"mic_level3.png",
		"mic_level4.png",
		"mic_level5.png",
		"mic_level6.png"};
	private Bitmap[] micLevelBitmaps = null;
	private Bitmap backgroundBitmap = null;

    public static FontScope traceLog     = null;
    public static boolean logEnabled    = false;
    public static WaveSamples waveBuffer    = new WaveSamples();
    static int counter                 = 0;
    static String timestamp             = "";

    static public long startTime        = 12345678;

	/**
	 * init must run before the recognizer is created, since it loads the bitmaps and popup windows
	 * that later handler messages use.
	 */
	public RecordView(Context context) {
		super(context);
		init(context);
		retried = false;
		recognizer = new RecognitionCallback(context,this);
	}
    
    /* ***************************
     * MVCView initialization.
     * ****************************/
	private void init(Context context) {
		// The array index is the volume level, so setVolumeLevel clamps to the range 0 to 6.
		micLevelBitmaps = new Bitmap[micLevelImages.length];
		for (int i = 0; i < micLevelBitmaps.length; i++) {
			micLevelBitmaps[i] = loadBitmap(context, micLevelImages[i]);
		}
		
		// Any tier outside 0 to 2 would leave backgroundImageName empty, and loadMainView would
		// then fail on the bitmap load.
		sizeMode = getScreenTier(context);
		switch (sizeMode) {
		case 0: {
			backgroundImageName = "record_back_s.png"; break; }
		case 1: {
			backgroundImageName = "record_back_m.png"; break; }
		case 2: {
			backgroundImageName = "record_back_b.png"; break; }
		default: break;
		}
				
		// Each load method returns an error code that is ignored here; on failure mainView stays
		// null and show returns -103.
		loadBackground(context);
		loadMainView(context);
	}
	
    /* **********************************************
     * Start the trace log and reset the wave buffer
     * **********************************************/
    private void prepareRecording() {
        startTrace();
        // A fresh sample array each recording, so the waveform drawn on message 2 shows only the
        // current utterance.
        waveBuffer.values    = new short[2048];
        waveBuffer.length    = 0;
    }

    /* ***********************************************
     * UI related APIs
     * ***********************************************/
	private void bindViews(View container) {
		// Each lookup below expects its tag in the record layout; a missing tag returns null and
		// the next call throws.
		if (container == null) { return; }

		volumeImage = (ImageView) container.findViewWithTag("ImageViewVolume");
		volumeImage.setImageBitmap(micLevelBitmaps[0]);
		volumeImage.setVisibility(View.VISIBLE);

		promptText = (TextView) container.findViewWithTag("TextViewPrompt");
		promptText.setText(Prompts.startPrompt);
		
		parseProgress = (ProgressBar) container.findViewWithTag("ProgressBarParse");
		parseProgress.setVisibility(View.INVISIBLE);
		waveForm = (WaveFormView) container.findViewWithTag("SurfaceViewWaveForm");
		waveForm.setVisibility(View.INVISIBLE);
	
		stopButton = (Button) container.findViewWithTag("btn_stop");
		stopButton.setOnClickListener(stopClickListener);
    	stopButton.setEnabled(true);

		stopAndRetryView = container.findViewWithTag("btn_stop_and_retry");

		noSpeechStopButton = (Button) container.findViewWithTag("btn_nospeech_stop");
		noSpeechStopButton.setOnClickListener(stopClickListener);
    	noSpeechStopButton.setEnabled(true);
		
		noSpeechRetryButton = (Button) container.findViewWithTag("btn_nospeech_retry");
		noSpeechRetryButton.setOnClickListener(retryClickListener);
    	noSpeechRetryButton.setEnabled(true);
    	
    	stopButton.setVisibility(View.VISIBLE);
    	stopAndRetryView.setVisibility(View.GONE);
    	
		noSpeechStopButton.setVisibility(View.GONE); 
		noSpeechRetryButton.setVisibility(View.GONE);
	}

	private OnClickListener stopClickListener = new OnClickListener() {
		@Override
		public void onClick (View v) {
			onStopClicked();
		}	
	};
	
	/**
	 * Runs only once the main view exists. It stops the recognizer, restores the default buttons,
	 * sends event 6 and closes the popup, and dismissMain then sends event 6 a second time.
	 */
	private void onStopClicked() {
			if (mainView != null) {
				endRecording();

				stopButton.setVisibility(View.VISIBLE);
		    	stopAndRetryView.setVisibility(View.GONE);
		    	
				noSpeechStopButton.setVisibility(View.GONE); 
				noSpeechRetryButton.setVisibility(View.GONE);
					
				dispatch(6, null, null);
				dismissMain();
			}
	}

	private OnClickListener retryClickListener = new OnClickListener() {
		@Override
		public void onClick (View v) {
			// Allows one retry until endRecording clears the flag, so repeated clicks during a
			// retry are ignored.
			if (!retried) {
				retried = true;
				
				promptText.setText(Prompts.noSpeechPrompt);

				stopButton.setVisibility(View.VISIBLE);
		    	stopAndRetryView.setVisibility(View.GONE);
		    	
				noSpeechStopButton.setVisibility(View.GONE);
				noSpeechRetryButton.setVisibility(View.GONE);

				promptText.setText(Prompts.listeningPrompt);
				startRecording();
			    Log.e("MVCView","Retry");
			}
		}
	};

    /**
     * Handler created without a Looper, so it binds to the constructing thread; the recognizer
     * posts states here so UI changes run on that thread.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
			Log.e("Call back Data","msg id "+msg.what);
            switch(msg.what){
				case 1:
					promptText.setText(Prompts.listeningPrompt);
					dispatch(1, null, null);
					break;
				case 2:
					promptText.setText(Prompts.processingPrompt);
					volumeImage.setVisibility(View.INVISIBLE);
					parseProgress.setVisibility(View.VISIBLE);
	
					/// paint wave form.
					waveForm.clearSamples();
					waveForm.setSamples(waveBuffer);
					// Maps a sample of 100 to half the view height; for example, a height of 202
					// gives 100 / 100 = 1.0. A height of 2 or 3 makes the divisor 0 and the scale
					// infinite.
					float scale = 100F / (waveForm.getHeight() / 2 - 1);
					waveForm.setBarWidthAndScale(6, scale);
					waveForm.renderWaveform(waveForm.getWidth()-5,volumeImage.getHeight(),0xCCCCCC);
					waveForm.setVisibility(View.VISIBLE);
					dispatch(2, null, null);
					break;
				case 3:
					endRecording();
					// An errorCode of -1 keeps the window open with retry buttons and reports
					// event 11; any other code delivers the result and closes the window.
					if (((SpeechResult) msg.obj).errorCode == -1) {
						promptText.setText(Prompts.unclearPrompt);
						showRetryButtons();		
						dispatch(11,msg.obj,null );
					} else {
						parseProgress.setVisibility(View.INVISIBLE);
						waveForm.setVisibility(View.INVISIBLE);
						
						dispatch(3, msg.obj, null);
						dismissMain();
					}
					break;
				case 4:
					// The message object must be an Integer volume level; a null value throws on
					// unboxing.
					setVolumeLevel((Integer)msg.obj);
					break;
              
				case 8:
					endRecording();
					promptText.setText(Prompts.connectionErrorPrompt);
					showRetryButtons();
					dispatch(8, msg.obj, null);
					break;
				case 9:
					endRecording();
					promptText.setText(Prompts.noSpeechPrompt);
					volumeImage.setImageBitmap(micLevelBitmaps[0]);
					volumeImage.setVisibility(View.VISIBLE);
					parseProgress.setVisibility(View.INVISIBLE);
	
					waveForm.clearSamples();
					waveForm.setVisibility(View.INVISIBLE);

					stopButton.setVisibility(View.GONE);
					stopAndRetryView.setVisibility(View.VISIBLE);
				
					noSpeechStopButton.setVisibility(View.VISIBLE); 
					noSpeechRetryButton.setVisibility(View.VISIBLE);
				
				    dispatch(9,msg.obj, null);
					break;
				// Message 100 delivers a result through onResult without stopping the recording or
				// closing the window.
				case 100:
					dispatch(3, msg.obj, null);
					break;
				case 111:
					dispatch(111, msg.obj, null);
					break;
				case 112:
					dispatch(112, msg.obj, null);
					break;
				default:
					super.handleMessage(msg);
            }

        }
    };

	public void showRetryButtons() {
    	volumeImage.setImageBitmap(micLevelBitmaps[0]);
		volumeImage.setVisibility(View.VISIBLE);
		parseProgress.setVisibility(View.INVISIBLE);

		waveForm.clearSamples();
		waveForm.setVisibility(View.INVISIBLE);

		stopButton.setVisibility(View.GONE);
		stopAndRetryView.setVisibility(View.VISIBLE);
    	
		noSpeechStopButton.setVisibility(View.VISIBLE);
		noSpeechRetryButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * While recording, BACK is consumed but ignored; otherwise it closes the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = false;

	    Log.e("MVC View2","Go here on back");
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		    if(recording) {
		    	result = true;
		    }else{
	    		dismissMain();
	    		result = true;
	    	}
	    }
	    return result;
	}
	
	private void setVolumeLevel(int level) {	         
		  // Clamps the level to the bitmap range: 9 becomes 6 and -2 becomes 0.
		  int tempLevel = (level > 6) ? 6 : level;
		  tempLevel = (tempLevel < 0) ? 0 : tempLevel;
		         
		  if (micLevelBitmaps[tempLevel] != null) {
		      volumeImage.setImageBitmap(micLevelBitmaps[tempLevel]);
		  } else {
		      Log.e("BMP ERROR", "BMP_VOLUME" + tempLevel + " is NULL!");
		  }
	}
	
    private void startRecording() {
    	long ts = Calendar.getInstance().getTimeInMillis();
        // Pattern MMdd-HHmmss; for example, March 5 at 14:07:09 gives "0305-140709".
        timestamp = new SimpleDateFormat("MMdd-HHmmss").format(ts);
    	prepareRecording();
    	if(null != recognizer) {
    		recognizer.start();
    	}
    	recording = true;
    }
    
    private void endRecording() {
    	endTrace();
    	// Clearing retried here allows a new retry after each finished attempt.
    	retried = false;
        if(null != recognizer) { recognizer.stop(); }
    	recording = false;
    }
    
    private void startTrace() {
        if (logEnabled)
        {
            // The trace file is created once and reused; endTrace closes it while the static
            // reference remains.
            if (traceLog == null) traceLog = new FontScope("/mnt/sdcard/mvc_trace_log.htm");
            traceLog.write("********Start*******");
        }
    }
    
    public static void trace(String msg) {
        if (logEnabled && traceLog != null) {
            long    t = Calendar.getInstance().getTimeInMillis();
            traceLog.log(t, msg);
        }
    }

    private void endTrace() {
        if (logEnabled && traceLog != null) traceLog.close();
    }
	
	/* ***********************************************
	 * External(App) API Interface
	 * ***********************************************/
	public int setParam(final String key, final Object value){
		// -103 is the shared error code for a missing recognizer, view or listener.
		if(recognizer == null) { return -103; }
		
		if (key.compareToIgnoreCase("logcat") == 0) {
			// The value must be a Boolean; any other type throws ClassCastException.
			logEnabled = (Boolean) value;
		}
			
		return recognizer.setParam(key, value);
	}
	
	public Object getParam(final String key) {
		if(recognizer == null) { return Integer.valueOf(-103); }
		
		return recognizer.getParam(key);	
	}
	
	/**
	 * Show the main view, which is a record window.
	 * 
	 * @return int Return 0 if the main view is showed.
	 * Else return -103.
	 */
    public int show(){
		int err = 0;
    	
		Log.i("Click Info","Show MVC View");
    	if (mainView == null) {
    		err = -103;
    	} else {
    		 // Every show call turns on recognizer logging, separate from the logcat parameter.
    		 recognizer.setLogEnabled(true);

    		 bindViews(mainView);
    		 showMainView(this);
    		 // Taken before recording starts, so elapsed times are measured from the moment the
    		 // window appears.
    		 startTime = SystemClock.elapsedRealtime();
    		 startRecording();
    	}
    	return err;
    }
    
    public void stop() {
    	onStopClicked();
    }
    
    /**
     * Set the event handler to the main record view.
     * 
     * @param listener The implementation of callback class optionally handles
     * possible events.  Details can be found by <b>RecordListener</b>
     * interface. 
     * For example, it handles <b>onResult</b> events to process the recognition
     * result.
     * 
     * @return int error code. The listener == null, return -103.
     */
	public int setListener(RecordListener listener) {
		int err = 0;
		
		if (listener != null) {
			this.listener = listener;
		} else {
			err = -103;
		}	
		
		return err;
	}
    
	/* ***********************************************
	 * Internal Resources Management
	 * ***********************************************/
    /**
     * Inflate the layout resource from the specified path and to the given root.
     * 
     * @param context The Context in which system services are obtained.
     * @param filename Layout source file name.
     * @param root Root layout to attach the inflated layout to.
     * 
     * @return The inflated view. Throws when the layout can't be opened.
     */
	public static View inflateLayout(Context context,String filename,ViewGroup root) throws Exception {
		// For example, "record" resolves to "assets/layout/record.xml".
		String assetPath = "assets/layout/"+filename+".xml";
		XmlResourceParser parser = context.getAssets().openXmlResourceParser(assetPath);	
		
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(parser, root);
	}

	/**
	 * Load the bitmap from the specified file in assets.
	 * 
	 * @param context The Context in which system services are obtained.
	 * @param imageName Bitmap file name which is located in the assets/skin dir.
	 * 
	 *@return The loaded bitmap, or null when loading fails.
	 */
	public Bitmap loadBitmap(Context context, String imageName) {
		String filepath = "skin/"+imageName;
		InputStream inputStream = null;
		Bitmap image = null;
		
		try {
			inputStream = context.getAssets().open(filepath);
			image = BitmapFactory.decodeStream(inputStream);
			// If decoding throws, the stream is never closed; any failure returns null.
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		return image;
	}
	
	/**
	 * Dispatch the event message to listener and handle it.
	 * 
     * @param msg Message ID; 3 goes to <b>onResult</b>, all others to <b>onEvent</b>.
     * 
     * @param param1 For a recognition result, it's <b>SpeechResult</b> type.
     *  For the other messages, it's the message object or null.
     *  
     * @param param2 Currently, it's null.
	 */
    private void dispatch(int msg, Object param1, Object param2){
        if (listener == null) {
        	Log.e("MFE Error", "Get MSG " + msg + ", But not Set Listener yet!");
        } else {	
        	switch(msg){
        		case 3:
        			listener.onResult((SpeechResult) param1);
        			break;
        		default:
        			listener.onEvent(msg, param1, param2);
        			break;
        	}
        }
    }
    
	/**
	 * Get the current screen size tier.
	 * 
	 * @param context The Context in which system services are obtained.
	 * 
	 * @return return current screen tier, which value is between 0 and 2.
	 */
	private int getScreenTier(Context context) {
		int mode = 0;
		
		// Get screen size
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		Log.i("Screen Info", "Height = "+ screenHeight);
		Log.i("Screen Info", "Width = "+ screenWidth);
		
		// Orientation-independent check: a 1280x720 screen in either orientation is tier 2,
		// 480x320 is tier 0, and anything else is tier 1.
		if ((screenWidth >= 1200 && screenHeight >= 700)
				|| (screenHeight >= 1200 && screenWidth >= 700)) {
			mode = 2;
		} else if ((screenWidth < 600 && screenHeight < 400)
				|| (screenHeight < 600 && screenWidth < 400)) {
			mode = 0;
		} else {
			mode = 1;
		}
		
		return mode;
	}
	
	/**
	 * Inflate the record layout and create its popup window.
	 * 
	 * @param context The Context in which system services are obtained.
	 * @return 0 on success, else a negative error code.
	 */
	int loadMainView(Context context) {
		RelativeLayout container = new RelativeLayout(context);
		View view = null;
		
		try {
			view = inflateLayout(context,"record",null);
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		if (view != null) {
		    Log.e("MVC View1","ok");
			view.setFocusable(true);
	    	view.setFocusableInTouchMode(true);
	    	view.setOnKeyListener(new OnKeyListener() {
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
				    boolean result = false;
	
				    Log.e("MVC View1","Go here on back");
					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
					    // BACK while the popup is showing stops the session; BACK is consumed
					    // whether or not it is showing.
					    if(mainWindow.isShowing()) {
					        onStopClicked();
					    }
					    result = true;
					}
					return result;
				}
			});
		} else {
			Log.e("MVC View1","error");
		}
	
		if (view != null) {
			backgroundBitmap	= loadBitmap(context, backgroundImageName);
			// The record window needs its skin background; without it, mainView stays null and
			// show returns -103.
			if (backgroundBitmap == null) { 
				return -1; 
			}
			view.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));

			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			PopupWindow pop = new PopupWindow(view, width, height, true);
			// A constructor never returns null, so this branch never runs.
			if (pop == null) { 
				return -3;
			}
			
			mainView = view;
			mainWindow = pop;
			return 0;			
		} else {
			return -2;
		}
	}

	/**
	 * Show the main view of recognizer.
	 * The main view is include recording view and background view. 
	 * 
     * @param parent The view the popup windows are shown on.
     * 
	 * @return If showing the main view success, return 0,
	 * else return the error code.
	 */
	int showMainView(View parent) {
		if (mainWindow == null || parent == null) {
			Log.e("Show Error", "No Content Resources!");
			return -1;
		} 

		Log.e("MainActivity", parent.toString());
		// The background popup is shown first so the record popup appears above it.
		setBackgroundVisible(parent, false);		
		mainWindow.showAtLocation(parent, Gravity.CENTER, 0,0);

		return 0;
	}
	
	/**
	 * Dismiss the main view of recognizer. This is equal to exit the recognizer.
	 * The main view is include recording view and background view. 
	 * 
	 * @return If dismissing the main view success, return 0,
	 * else return the error code.
	 */
	int dismissMain() {
		if (mainWindow == null) {
			Log.e("Show Error", "No Content Resources!");
			return -1;
		}
		
		mainWindow.dismiss();
		if( null != listener ) {
            // Sends event 6 on every dismissal, including the result path of message 3.
            listener.onEvent(6, null, null );
        }
		setBackgroundVisible(null, true);
		return 0;
	}
	
	/**
	 * Inflate the background layout and create its popup window.
	 * 
	 * @param context The Context in which system services are obtained.
	 * @return 0 on success, else a negative error code.
	 */
	int loadBackground(Context context) {
		View view = null;
		try {
			 view = inflateLayout(context, "backgnd", null );
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		PopupWindow pop = new PopupWindow(view,width, height, true);
			pop.setFocusable(true);
		if (pop == null) { 
			return -2;
		}
		
		pop.update();
		backgroundWindow	= pop;
		backgroundView		= view;
		
		return 0;
	}
	
	void setBackgroundVisible(View parent, boolean bHide) {
		if (backgroundWindow == null) {
			Log.e("Show Error", "No Background Resources!");
			return;
		} 
	
		// A false bHide shows the background popup, but only when a parent view is given.
		if (bHide == false) {
			if (parent != null) {
				backgroundWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		} else {
			backgroundWindow.dismiss();
		}
	}	
}
