/*
 * Bridges the main thread and the decode thread. The constructor starts a DecodeThread. decode
 * posts DECODE messages to that thread's handler. Results come back here as DECODE_SUCCEEDED or
 * DECODE_FAILED and are turned into handleDecode or requestFrame calls. quitSynchronously must run
 * before the activity releases the camera.
 */
package com.calvolia.adapter.barcode.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.barcode.view.ViewfinderResultPointCallback;

import java.util.Vector;

/**
 * The scanner's main-thread handler: starts the decode thread, passes it the frames the activity
 * takes, and hands a decoded code back to the activity (a failed frame asks for the next one).
 */
public final class CaptureActivityHandler extends Handler {

  private final CaptureActivity activity;
  private final DecodeThread decodeThread;

  public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
      String characterSet) {
    this.activity = activity;
    // decodeFormats is passed through as given; CaptureActivity passes null.
    decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
        new ViewfinderResultPointCallback(activity.getViewfinderView()));
    decodeThread.start();
  }

  /** Queues one preview frame for decoding. */
  public void decode(byte[] data, int width, int height) {
    // The width goes in arg1, the height in arg2 and the frame bytes in obj, which is the layout
    // DecodeHandler reads.
    decodeThread.getHandler().obtainMessage(DecodeHandler.DECODE, width, height, data).sendToTarget();
  }

  @Override
  public void handleMessage(Message message) {
    // Runs on the thread whose looper this handler was built on; CaptureActivity builds it in
    // onResume, on the main thread.
    if (message.what == DecodeHandler.DECODE_SUCCEEDED) {
      activity.handleDecode((Result) message.obj);
    } else if (message.what == DecodeHandler.DECODE_FAILED) {
      activity.requestFrame();
    }
  }

  public void quitSynchronously() {
    // QUIT is sent and then joined, so once this returns no decode is running. An interrupted join
    // carries on without waiting.
    Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
    try {
      decodeThread.join();
    } catch (InterruptedException e) {
      // continue
    }
    // Results posted before the thread ended are dropped, so a paused screen gets neither
    // handleDecode nor requestFrame.
    removeMessages(DecodeHandler.DECODE_SUCCEEDED);
    removeMessages(DecodeHandler.DECODE_FAILED);
  }

}
