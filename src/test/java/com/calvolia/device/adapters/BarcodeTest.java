/*
 * Follows a scan from script to script. The script registers a callback, and Barcode.start
 * launches CaptureActivity through an intent the shadow application records. The test builds that
 * activity from the intent and takes its private camera. It then feeds the camera a generated QR
 * preview frame and runs the looper until the script variable holds the decoded result.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.device.adapters.support.Device;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The page's Barcode object opens the scanner; a QR code in the camera's frame reaches the script. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
	@Test
	public void scannedCodeIsHandedToTheScript() throws Exception {
		Device.activity();
		Device.engine();
		Device.run("var got = null; Barcode.onBarcodeMarked = function(type, text) { got = type + ':' + text; };"
				+ "Barcode.start(false);");
		// The next activity started by the application must be the scanner, launched by the
		// script's start call.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		// The camera is a private field of CaptureActivity, so it is read by reflection.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		int w = 240, h = 240;
		Camera.Parameters p = camera.getParameters();
		// The preview size is set to match the frame built below, so the frame is read as 240 by
		// 240.
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		// A preview frame (NV21): the QR code as the luminance plane, grey chroma.
		BitMatrix qr = new QRCodeWriter().encode("https://example.com/item/42", BarcodeFormat.QR_CODE, w, h);
		// An NV21 frame holds w*h luminance bytes followed by w*h/2 chroma bytes: 57600 plus
		// 28800, or 86400 in all.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The QR code is encoded at the frame's size, and each dark module becomes 0 and
				// each light one 255 in the luminance plane.
				frame[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		for (int i = w * h; i < frame.length; i++) {
			// Every chroma byte is set to 128, which leaves the frame grey.
			frame[i] = (byte) 128;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The loop idles the main looper until the script's got variable becomes a String. The
		// test fails after ten seconds.
		for (long end = System.currentTimeMillis() + 10000; !(Device.run("got") instanceof String); Thread.sleep(20)) {
			assertTrue("no code decoded", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		// The callback joins its type and text with a colon.
		assertEquals("1:https://example.com/item/42", Device.run("got"));
		// After a successful decode, the scanner activity finishes itself.
		assertTrue(capture.isFinishing());
	}
}
