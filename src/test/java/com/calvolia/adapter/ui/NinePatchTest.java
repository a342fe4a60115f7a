package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.calvolia.device.Config;
import com.calvolia.widget.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/**
 * The skin's nine- and three-part slicing: the corners keep their size, the edges and the centre
 * stretch to fill the box the widget draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchTest {
	private static final int[] COLORS = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff,
			0xffff00ff, 0xff800000, 0xff008000, 0xff000080 };

	/** A 30x30 image of nine 10x10 bands, each in its own colour. */
	private static Object bands() {
		int[] px = new int[30 * 30];
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 30; x++) {
				px[y * 30 + x] = COLORS[(y / 10) * 3 + x / 10];
			}
		}
		return GraphicsUtil.createBitmapFromPixels(px, 30, 30);
	}

	@Test
	public void nineSlicesStretchToTheBox() {
		Object[] cells = ImageUtil.sliceNinePatch(bands(), new int[] { 10, 10, 10, 10 });
		Bitmap out = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		ImageUtil.drawNinePatch(new Canvas(out), cells, 0, 0, 100, 80);
		int[][] probes = { { 5, 5 }, { 50, 5 }, { 95, 5 }, { 5, 40 }, { 50, 40 }, { 95, 40 }, { 5, 75 },
				{ 50, 75 }, { 95, 75 } };
		for (int i = 0; i < probes.length; i++) {
			assertEquals("band " + i, COLORS[i], out.getPixel(probes[i][0], probes[i][1]));
		}
	}

	@Test
	public void threePartKeepsBothEnds() {
		Object[] cells = ImageUtil.sliceThreePart(bands(), 10);
		Bitmap out = Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_8888);
		ImageUtil.drawThreePart(new Canvas(out), cells, 0, 0, 120, 30);
		assertEquals(COLORS[0], out.getPixel(2, 2));
		assertEquals(COLORS[1], out.getPixel(60, 2));
		assertEquals(COLORS[2], out.getPixel(117, 2));
		assertEquals(COLORS[8], out.getPixel(117, 27));
	}

	/** A scaled copy of a saved copy is a file of its own: the saved one stays. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to Robolectric
	public void copiesGetNamesOfTheirOwn() throws Exception {
		String cacheDir = Config.cacheDir;
		Config.cacheDir = Files.createTempDirectory("cache") + "/";
		String saved = GraphicsUtil.saveBitmapCopy(bands());
		String scaled = GraphicsUtil.scaleImageToFile(saved, 10, 10);
		assertNotNull(scaled);
		assertNotEquals(saved, scaled);
		Config.cacheDir = cacheDir;
	}

	/** A compressed copy keeps the picture's shape within the largest width and height asked for. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void compressedCopiesKeepTheirShape() throws Exception {
		String cacheDir = Config.cacheDir;
		Config.cacheDir = Files.createTempDirectory("cache") + "/";
		String wide = GraphicsUtil.saveBitmapCopy(GraphicsUtil.createBitmapFromPixels(new int[60 * 30], 60, 30));
		String tall = GraphicsUtil.saveBitmapCopy(GraphicsUtil.createBitmapFromPixels(new int[30 * 60], 30, 60));
		String out = Config.cacheDir + "out.jpg";
		// as the picture viewer's 134x70 thumbnails; before: each came out 134x70, squeezed or stretched
		assertEquals(1, GraphicsUtil.compressImageFile(wide, out, 134, 70, 50));
		assertEquals("134x67", size(out));
		assertEquals(1, GraphicsUtil.compressImageFile(tall, out, 134, 70, 50));
		assertEquals("35x70", size(out));
		Config.cacheDir = cacheDir;
	}

	private static String size(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth + "x" + opts.outHeight;
	}
}
