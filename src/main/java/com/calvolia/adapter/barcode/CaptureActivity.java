/*
 * Runs the scanner screen as a loop between the camera and a decode thread. onResume opens the
 * camera and builds a CaptureActivityHandler, which starts the thread. requestFrame asks the
 * camera for a single preview frame, and onPreviewFrame passes that frame to the handler. The
 * handler either calls handleDecode with a code or calls requestFrame again for another try.
 * onPause must undo this in order: the handler and its thread go first, then the camera. The
 * static callBack and instance are shared with code outside the screen.
 */
package com.calvolia.adapter.barcode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.Result;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.barcode.decoding.CaptureActivityHandler;
import com.calvolia.adapter.barcode.view.ViewfinderView;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;

import java.io.IOException;

/**
 * The barcode scanner screen started by PlatformInfo.startScan: the camera preview under the scan
 * frame, with the scan, manual input and cancel buttons. Preview frames are decoded on the decode
 * thread; the first code found is handed to the script's Barcode object (onBarcodeMarked), and
 * cancel or back hands it onBarcodeCanceled.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Filled in onCreate before ViewfinderView.initArea() is called. These are static, so they
	 * hold the size seen by the last screen created.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Static, so one setCallBack covers every later scanner screen. While it is null, codes and
	 * cancels are not reported to anyone.
	 */
	private static DHS_Barcode callBack;
	/**
	 * Cleared in onDestroy only while it still points to this screen, so a screen that is closing
	 * does not wipe the reference of a newer one.
	 */
	private static CaptureActivity instance;

	private ViewfinderView viewfinderView;
	private CaptureActivityHandler handler;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private String characterSet;
	private String inputUrl;

	public static void setCallBack(DHS_Barcode barcode) {
		callBack = barcode;
	}

	public static CaptureActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (getIntent().getBooleanExtra(PlatformInfo.HIDE_TITLE, false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// GBK_DECODE: the text of the code is read as GBK.
		characterSet = getIntent().getBooleanExtra(PlatformInfo.GBK_DECODE, false) ? "GBK" : null;
		inputUrl = getIntent().getStringExtra(PlatformInfo.EXTRA_URL);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		ViewfinderView.initArea();

		setContentView(ResourceIds.barcodeLayout);
		viewfinderView = (ViewfinderView) findViewById(ResourceIds.viewfinderViewId);
		((SurfaceView) findViewById(ResourceIds.previewViewId)).getHolder().addCallback(this);

		findViewById(ResourceIds.btnScanId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestFrame();
			}
		});
		findViewById(ResourceIds.btnCancelId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(CaptureActivity.this);
			}
		});
		// Manual input: only offered when the script gave a page for it.
		if (StringUtil.isEmpty((Object) inputUrl)) {
			findViewById(ResourceIds.llInputId).setVisibility(View.GONE);
		} else {
			findViewById(ResourceIds.btnInputId).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					PlatformUtil2.openHttpWebView(inputUrl);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The camera is opened on every resume and released in onPause. When the surface
			// already exists (a resume after a pause), it is attached here; otherwise
			// surfaceCreated attaches it later.
			camera = Camera.open();
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
		} catch (Exception e) {
			// no camera to scan with
			close(this);
			// Returning early leaves handler null, so no decode thread is started and requestFrame
			// does nothing; close has already reported onBarcodeCanceled.
			return;
		}
		// Built after the camera is open so that the guard in requestFrame passes; each resume
		// starts a fresh decode thread.
		handler = new CaptureActivityHandler(this, null, characterSet);
		requestFrame();
	}

	@Override
	protected void onPause() {
		// The handler goes first: quitSynchronously waits for the decode thread and drops its
		// queued results. Setting handler to null then makes requestFrame and onPreviewFrame do
		// nothing.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (camera != null) {
			// The callback is removed before the preview stops, so no frame is delivered for a
			// camera that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		close(this);
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/** Takes the next preview frame for the decoder. */
	public void requestFrame() {
		// Each call yields at most one onPreviewFrame. The automatic loop asks for the next frame
		// only when DECODE_FAILED comes back, so it keeps one frame in decoding at a time; the
		// scan button can queue one more.
		if (camera != null && handler != null) {
			camera.setOneShotPreviewCallback(this);
			viewfinderView.drawViewfinder();
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Read from the camera for every frame, so the decoder gets the width and height of the
		// frame actually delivered.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (handler != null && data != null && size != null) {
			handler.decode(data, size.width, size.height);
		}
	}

	/** A code was found: the scanner closes and the script gets its type and text. */
	public void handleDecode(Result result) {
		// Called on the main thread from CaptureActivityHandler. The format reaches the script as
		// its enum name, for example "QR_CODE".
		finish();
		if (callBack != null) {
			callBack.processScan("onBarcodeMarked", result.getBarcodeFormat().toString(), result.getText());
		}
	}

	/** Closes the scanner without a code (cancel button, back key, or the script's cancel). */
	public void close(Object obj) {
		finish();
		if (callBack != null) {
			callBack.processScan("onBarcodeCanceled", null, null);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so that a camera opened later in onResume can attach to it. An IOException is only
		// logged, and the preview then has no display.
		surfaceHolder = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}
}
