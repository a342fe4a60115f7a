/*
 * start and stop only post work to a main-thread handler, so they may be called from any thread.
 * The record view is created on the first start and reused afterwards. As its listener, this
 * object receives onResult and onEvent and forwards text or error codes to DHS_STT.callbackStt.
 */
package com.calvolia.adapter.speech;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.calvolia.adapter.dhs.DHS_STT;
import com.lansalix.record.RecordListener;
import com.lansalix.record.RecordView;
import com.lansalix.record.SpeechResult;

import java.io.UnsupportedEncodingException;

/**
 * The "msr" engine of the script's STT object: the record window (RecordView) with its
 * recognizer. start shows the window with the given grammar; the recognised text, or an error,
 * goes back to the script through DHS_STT.callbackStt. The window and its recognizer live on the
 * main thread.
 */
public class MsrRecognizer implements RecordListener {
	/** The recognition server (host:port) the recognizer posts speech to: this machine by default. */
	public static String recognitionServer = "127.0.0.1:8088";

	protected final Context context;
	protected RecordView recordView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MsrRecognizer(Context context) {
		this.context = context;
	}

	public void start(final String grammarPath) throws UnsupportedEncodingException {
		mainHandler.post(new Runnable() {
			public void run() {
				// Built once; later starts show the same view again.
				if (recordView == null) {
					recordView = new RecordView(context);
					recordView.setListener(MsrRecognizer.this);
					// the record window is shown over this view, so it has to be in the window
					if (context instanceof Activity) {
						((Activity) context).addContentView(recordView, new ViewGroup.LayoutParams(1, 1));
					}
				}
				// Set on every start, so a change to recognitionServer applies from the next
				// recording.
				recordView.setParam("Rec_IP", recognitionServer);
				if (grammarPath != null) {
					recordView.setParam("Grammar", grammarPath);
				}
				recordView.show();
			}
		});
	}

	public void stop() {
		mainHandler.post(new Runnable() {
			public void run() {
				// A stop before any start finds no view and does nothing.
				if (recordView != null) {
					recordView.stop();
				}
			}
		});
	}

	public void onResult(SpeechResult result) {
		if (result == null) {
			return;
		}
		// The first entry of the result list wins. The semantic text is used only when the list is
		// absent or empty, and with neither of them nothing is reported.
		if (result.recognizeResult != null && result.recognizeResult.resultList != null
				&& !result.recognizeResult.resultList.isEmpty()) {
			DHS_STT.callbackStt(result.recognizeResult.resultList.get(0), DHS_STT.STATE_OK);
		} else if (result.semanticResult != null) {
			DHS_STT.callbackStt(result.semanticResult.text, DHS_STT.STATE_OK);
		}
	}

	/** 8 connection error, 9 no speech, 11 speech not understood: each is an error for the script. */
	public void onEvent(int msg, Object param1, Object param2) {
		if (msg == 8 || msg == 9 || msg == 11) {
			// The event code itself, as text, is the error message. Other codes are ignored.
			DHS_STT.callbackStt(String.valueOf(msg), DHS_STT.STATE_ERROR);
		}
	}
}
