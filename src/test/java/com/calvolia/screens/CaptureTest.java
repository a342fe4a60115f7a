package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.ui.MediaCaptureHelper;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.screens.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaRecorder;

/** A script's video capture starts the capture screen; the recorded file goes back to the callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void videoCaptureRecordsAndHandsBackTheFile() throws Exception {
		App.start();
		final Object[] result = new Object[1];
		// The one-slot array lets the lambda keep the value; the arguments ask for 320*240, 3gp
		// and h263.
		MediaCaptureHelper.captureMedia(value -> result[0] = value, "videoCapture", new String[] {"320*240", "3gp", "h263"});
		VideoActivity camera = App.started(VideoActivity.class);
		String file = camera.getIntent().getStringExtra("filename");
		assertTrue(file, file.endsWith(".3gp"));

		View preview = ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		preview.performClick();
		assertEquals("recording", 1, VideoActivity.captureState);
		// The recorder is a private field read through App.field; its shadow keeps the output path
		// and video size that were set on it.
		ShadowMediaRecorder recorder = Shadows.shadowOf((MediaRecorder) App.field(camera, "recorder"));
		assertEquals(file, recorder.getOutputPath());
		assertEquals(320, recorder.getVideoWidth());

		preview.performClick();
		assertTrue(camera.isFinishing());
		App.controller.destroy();
		assertEquals("file://" + file, result[0]);
	}
}
