/*
 * onCreate reads the file path and the size, format and encoder strings from the intent and shows
 * a full-screen landscape preview. Taps go to onClick, which starts recording while no recorder
 * exists and otherwise stops and closes. Every exit path, whether a second tap, back, the surface
 * going away or onDestroy, goes through stopRecording, which does nothing once the recorder is
 * released. saved is set only by a stop that succeeded, and onDestroy reports the file only then.
 * captureState is static and is reset to 0 on each new screen.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;

/**
 * Video capture screen that PlatformInfo.startCame starts for "videoCapture": a camera preview
 * where a tap starts recording to the given file and the next tap stops it. As with PhotoActivity,
 * the recorded file goes back to callback as a file:// path when the screen closes.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	public static Converter callback;
	/** 0 idle, 1 recording, -1 the camera or recorder failed. */
	public static int captureState = 0;

	private String filePath;
	private String videoSize;
	private String videoFormat;
	private String videoEncoder;
	private SurfaceView preview;
	private Camera camera;
	private MediaRecorder recorder;
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		filePath = extras.getString(PlatformInfo.FILE_NAME);
		videoSize = extras.getString("videoSize");
		videoFormat = extras.getString("videoFormat");
		videoEncoder = extras.getString("videoEncoder");
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		preview = new SurfaceView(this);
		preview.setBackgroundColor(Color.BLACK);
		preview.getHolder().addCallback(this);
		preview.setOnClickListener(this);
		setContentView(preview);
		captureState = 0;
	}

	public void onClick(View view) {
		// After a failed start the recorder is null again, so the next tap tries again.
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
			finish();
		}
	}

	/** Format "3gp" records 3GPP, anything else MPEG-4; encoder "h263", "mpeg4" or H.264; size "W*H". */
	public void startRecording() {
		try {
			camera = PlatformUtil2.openCamera();
			// The camera has to be unlocked before MediaRecorder can take it over.
			camera.unlock();
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: camera and sources first, then output format, then
			// encoders, size and file, then prepare and start.
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat("3gp".equalsIgnoreCase(videoFormat) ? MediaRecorder.OutputFormat.THREE_GPP
					: MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setVideoEncoder("h263".equalsIgnoreCase(videoEncoder) ? MediaRecorder.VideoEncoder.H263
					: "mpeg4".equalsIgnoreCase(videoEncoder) ? MediaRecorder.VideoEncoder.MPEG_4_SP
							: MediaRecorder.VideoEncoder.H264);
			// "640*480" gives star 3 and a size of 640 by 480. With no "*" the recorder keeps its
			// default size, and a part that is not a number throws into the catch.
			int star = videoSize != null ? videoSize.indexOf('*') : -1;
			if (star != -1) {
				recorder.setVideoSize(Integer.parseInt(videoSize.substring(0, star)),
						Integer.parseInt(videoSize.substring(star + 1)));
			}
			recorder.setOutputFile(filePath);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			captureState = 1;
		} catch (Exception e) {
			Logger2.log("VIDEO", "record failed: " + e);
			captureState = -1;
			releaseRecorder();
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				// stop throws when nothing valid was recorded; saved then stays false and the file
				// is not reported.
				recorder.stop();
				saved = true;
			} catch (RuntimeException e) {
				Logger2.log("VIDEO", "stop failed: " + e);
			}
			// Released even after a failed stop.
			releaseRecorder();
			captureState = 0;
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// The camera is released through PlatformUtil2, which opened it.
			PlatformUtil2.releaseCamera();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Recording stops when the preview surface goes, since the recorder draws its preview on
		// it.
		stopRecording();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopRecording();
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Ends a recording still running when the screen closes, so the file is finished before it
		// is reported.
		stopRecording();
		super.onDestroy();
		if (saved && callback != null) {
			callback.convert("file://" + filePath);
			// The callback serves one capture only.
			callback = null;
		}
	}
}
