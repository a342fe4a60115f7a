/*
 * Decodes frames on the decode thread. Each DECODE message is one frame, decoded with a single
 * MultiFormatReader set up once with the hints. The outcome goes back to the activity's current
 * handler. QUIT ends the thread's looper, which lets CaptureActivityHandler.quitSynchronously
 * finish its join.
 */
package com.calvolia.adapter.barcode.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.calvolia.adapter.barcode.CaptureActivity;

import java.util.Hashtable;

/**
 * Runs on the decode thread: decodes one camera preview frame (message DECODE, obj = the YUV bytes,
 * arg1 x arg2 = its size) and tells the activity's handler DECODE_SUCCEEDED (obj = the Result) or
 * DECODE_FAILED. QUIT ends the thread.
 */
public final class DecodeHandler extends Handler {

  /**
   * DECODE and QUIT are received here. DECODE_SUCCEEDED and DECODE_FAILED are sent to
   * CaptureActivityHandler, so all four need distinct numbers.
   */
  public static final int DECODE = 1;
  public static final int QUIT = 2;
  public static final int DECODE_SUCCEEDED = 3;
  public static final int DECODE_FAILED = 4;

  private final CaptureActivity activity;
  private final MultiFormatReader multiFormatReader;

  /**
   * Package-private; the hints are set once and reused for every frame.
   */
  DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
    this.activity = activity;
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == DECODE) {
      decode((byte[]) message.obj, message.arg1, message.arg2);
    } else if (message.what == QUIT) {
      // Quits the looper of the decode thread, because this handler runs there; the thread's loop
      // then returns.
      Looper.myLooper().quit();
    }
  }

  private void decode(byte[] data, int width, int height) {
    Result rawResult = null;
    try {
      // The Y plane of the frame is its luminance; the whole frame is searched.
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
      rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException re) {
      // no code in this frame
    } finally {
      // Reset after every frame, whether it decoded or not, so nothing from one frame carries into
      // the next.
      multiFormatReader.reset();
    }
    // After onPause the activity's handler is null, and this result is dropped.
    Handler target = activity.getHandler();
    if (target != null) {
      if (rawResult != null) {
        Message.obtain(target, DECODE_SUCCEEDED, rawResult).sendToTarget();
      } else {
        Message.obtain(target, DECODE_FAILED).sendToTarget();
      }
    }
  }

}
