/*
 * Full-screen player for the URL passed in the "url" extra. It shows a surface, a seek bar,
 * position and duration labels, a play/pause button, and bars that hide 5 seconds after creation
 * or after a touch. Playback starts when the surface is created. surfaceDestroyed stores the
 * position in resumePosition, and the next surfaceCreated restarts from that point. The playing
 * flag is shared with ProgressRunnable, which runs on another thread and sends message 1 every
 * second. progressHandler receives it on the UI thread and updates the label and the seek bar.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;

public class VideoViewActivity extends Activity {
	private MediaPlayer mediaPlayer; //视频
	private SurfaceView surfaceView; //际频播放窗口
	private SurfaceHolder surfaceHolder;
	private TextView durationText;
	private TextView positionText;
	private SeekBar seekBar;
	private ProgressBar loadingBar; //视频准备…
	
	private View bottomBar; //底部视频条
	private View topBar;	//上面的背景条
	private String videoUrl;	//视频路径
	private ImageButton playButton; //播放按钮
	private ProgressRunnable progressRunnable;
	/**
	 * Only runs posted runnables such as hideControlsTask; its handleMessage adds nothing.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private WindowManager windowManager = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ensureLandscape compares the screen size, so the size must be read first.
		readScreenSize();
		ensureLandscape();
		setContentView(ResourceIds.videoViewLayout);
		topBar = findViewById(ResourceIds.videoTopBar);
		seekBar = (SeekBar) findViewById(ResourceIds.videoSeekBar);
		bottomBar = findViewById(ResourceIds.videoBottomBar);
		positionText = (TextView) findViewById(ResourceIds.videoPositionText);
		durationText = (TextView) findViewById(ResourceIds.videoDurationText);
		loadingBar = (ProgressBar) findViewById(ResourceIds.videoLoadingBar);
		// Every startPlayback uses this URL as its data source.
		videoUrl = (String) getIntent().getExtras().get("url");
		// The player gets its data only once the surface exists, because setDisplay needs the
		// holder.
		mediaPlayer = new MediaPlayer();
		playButton = (ImageButton) findViewById(ResourceIds.videoPlayButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayback();
			}
		});
		surfaceView = (SurfaceView) findViewById(ResourceIds.videoSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new SurfaceCallback());
		seekBar.setOnSeekBarChangeListener(new SeekListener());
		seekBar.setProgress(0);
		positionText.setText(formatTime(0));
		progressRunnable = new ProgressRunnable();
		// Hides the bars 5000 ms after the activity is created.
		uiHandler.postDelayed(hideControlsTask, 5000);
	};
	//重定向屏幕为横屏
	public void ensureLandscape(){
		// Switches to landscape only when portrait is requested and the screen is narrower than it
		// is tall.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenWidth < screenHeight) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};
	private void readScreenSize(){
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	};
	protected void hideControls() {
		seekBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
	};
	protected void onDestroy(){
		super.onDestroy();
		// Frees the native player; the other fields are then set to null.
		mediaPlayer.release();
		mediaPlayer = null;
		uiHandler.removeCallbacks(hideControlsTask);
		uiHandler = null;
		playing = false;
		windowManager = null;
		surfaceView = null;
		surfaceHolder = null;
		durationText = null;
		positionText = null;
		progressRunnable = null;
		bottomBar = null;
		topBar = null;
		// Clearing a bitmap background drops the button's reference to the bitmap.
		if (playButton.getBackground() instanceof BitmapDrawable) {
			playButton.setBackgroundResource(0);
		}
		playButton = null;
		videoUrl = null;
	}
	private void togglePlayback(){
		// Pausing sets playing to false, so the progress loop stops within about a second.
		// Starting sets it to true and starts a new progress thread.
		if (mediaPlayer.isPlaying()) {
			playButton.setBackgroundResource(ResourceIds.videoPlayIcon);
			mediaPlayer.pause();
			playing = false;
		} else {
			playButton.setBackgroundResource(ResourceIds.videoPauseIcon);
			mediaPlayer.start();
			playing = true;
			StringUtil.startThread(progressRunnable);
		}
	};
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// While playing, the player is reset and prepared again at the current position; the
		// surface is then set to fill its parent.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			resumePosition = mediaPlayer.getCurrentPosition();
			startPlayback(resumePosition);
		}
		surfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	};
	public boolean onTouchEvent(MotionEvent event){
		showControls();
        return super.onTouchEvent(event);
	};
	private void showControls(){
		seekBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
		// Each touch posts another hide task 5000 ms ahead.
		uiHandler.postDelayed(hideControlsTask, 5000);
	};
	private void startPlayback(int position) {
		try {
			// reset returns the player to its idle state, which setDataSource needs on a player
			// that was used before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			// Carries the position in ms to seek to once the player is ready; 0 starts from the
			// beginning.
			PreparedListener preparedListener = new PreparedListener(position);
			mediaPlayer.setOnPreparedListener(preparedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setVideoUrl(String url){
		if (!mediaPlayer.isPlaying()) {
			// Shows the pause icon because startPlayback will begin playing.
			playButton.setBackgroundResource(ResourceIds.videoPauseIcon);
		}
		videoUrl = url;
		startPlayback(0);
	}
	
	/**
	 * For 125000 ms: 125 s, giving 2 min 5 s, so "02:05". minutes % 60 drops whole hours, so
	 * 3725000 ms also gives "02:05".
	 */
	public String formatTime(int length){
		int totalSeconds = length / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", minutes % 60, seconds);
	}
	/**
	 * Position in ms to resume from after the surface is recreated; 0 means no resume is pending.
	 */
	private int resumePosition;	
	/**
	 * Read by the ProgressRunnable thread; setting it to false ends that loop.
	 */
	private boolean playing = false;
	Runnable hideControlsTask = new Runnable() {
		public void run() {
			hideControls();
		}
	};
	//顯示播放進度
	Handler progressHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is the only message ProgressRunnable sends.
			if (msg.what == 1) {
				// Errors, for example after onDestroy has set the player to null, are printed and
				// the update is skipped.
				try {
					positionText.setText(formatTime(mediaPlayer.getCurrentPosition()));
					// The seek bar's max is the duration in ms, so progress is also in ms.
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
	};
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		//播放窗口創建時...
		public void surfaceCreated(SurfaceHolder holder) {
			// Resumes when a position was saved at surfaceDestroyed; otherwise it starts the
			// progress loop and plays from 0 through setVideoUrl.
			if (resumePosition > 0 && videoUrl != null) {
				startPlayback(resumePosition);
				resumePosition = 0;
			} else {
				playButton.setBackgroundResource(ResourceIds.videoPauseIcon);
				playing = true;
				StringUtil.startThread(progressRunnable);
				setVideoUrl(videoUrl);
			}
		}
		//播放窗口改變時
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
		//播放窗口銷毀時
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Saves the position before stopping, so the next surfaceCreated can resume from it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				resumePosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int startPosition;
		public PreparedListener(int start) {
			this.startPosition = start;
		}
		public void onPrepared(MediaPlayer arg0) {
			//視頻準備完成後
			mediaPlayer.start();	//播放
			durationText.setText(formatTime(mediaPlayer.getDuration()));		//設置總時間
			seekBar.setMax(mediaPlayer.getDuration());		//設置進度條滾動條的範圍
			loadingBar.setVisibility(View.GONE);	//去掉準備的畫面view
			// Seeks after start, so a resumed video continues where it stopped.
			if (this.startPosition > 0)
				mediaPlayer.seekTo(this.startPosition);
		}
	}
	//進度條滑動
	private class SeekListener implements SeekBar.OnSeekBarChangeListener { 
		public void onProgressChanged(android.widget.SeekBar seekbar, int progress, boolean change) {
			// change is true only for user drags, so setProgress calls from progressHandler do not
			// cause seeks.
			if (change)
				mediaPlayer.seekTo(progress);
		};
		public void onStartTrackingTouch(android.widget.SeekBar seekbar){
			// Pauses while the user drags; if not playing, it starts the progress loop instead.
			if (mediaPlayer.isPlaying() && mediaPlayer != null) {
				mediaPlayer.pause();
			} else {
				playing = true;
				StringUtil.startThread(progressRunnable);
			}
		};
		public void onStopTrackingTouch(android.widget.SeekBar seekbar){
			// Playback resumes when the drag ends, whatever the state was before.
			mediaPlayer.start();
		};
	}
	
	//每秒刷新一次播放進度
	private class ProgressRunnable implements Runnable{
		/**
		 * Sends an update every second for as long as playing is true, on the thread
		 * StringUtil.startThread provides.
		 */
		public void run(){
			while (playing) {
				progressHandler.sendEmptyMessage(1);
				SystemClock.sleep(1000);
			}
		}	
	}
}
