/*
 * Drawing helpers for the widget layer, all routed through GraphicsUtil: vertical colour
 * gradients, image loading with a cache check in front, tiling a bitmap across a clipped region,
 * solid-colour bitmaps, arrow triangles, and nine-part and three-part slicing and drawing of
 * stretchable images. The slice methods return arrays with slot 0 unused, and the matching draw
 * methods expect that layout. They tile each edge and middle cell with tileArea, which tiles each
 * row with tileHorizontal. Checkbox, radio and toggle icons are chosen from Resources images by
 * checked, hover and focus state and drawn offset by half the icon size.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.ImageLoader;
import com.calvolia.app2.MainApplication;

import java.io.InputStream;

public class ImageUtil {

	public static void drawGradient(Object g, int x, int y, int width,
			int height, int colorA, int colorB, Object paint) {
		// A colorA of -1 draws nothing at all, not even the fill.
		if (colorA == -1)
			return;
		if (colorA == colorB) {
			GraphicsUtil.setPaintColor(g, colorA, paint);
			GraphicsUtil.fillRect(g, x, y, width, height, paint);
		} else {
			// The whole rectangle is first filled with colorA, then every row is drawn over it
			// with its own interpolated colour.
			GraphicsUtil.setPaintColor(g, colorA, paint);
			GraphicsUtil.fillRect(g, x, y, width, height, paint);
			int ra, ga, ba;
			// Only the red, green and blue bytes are used; the alpha bytes of both colours are
			// ignored.
			ra = (colorA) >>> 16 & 0xff;
			ga = (colorA) >>> 8 & 0xff;
			ba = (colorA) >>> 0 & 0xff;
			int kr = ((colorB >>> 16 & 0xff) - ra);
			int kg = ((colorB >>> 8 & 0xff) - ga);
			int kb = ((colorB >>> 0 & 0xff) - ba);
			int i;
			int r, gg, b;
			for (i = 0; i < height; ++i) {
				// Row i gets colorA plus i/height of the difference, so the last row stays one
				// step short of colorB. Example: red 200 to 100 over height 4 gives kr = -100; row
				// 2 is (20000 - 5000) / 100 = 150 and row 3 is 125.
				r = (ra * 100 + kr * 100 * i / height) / 100;
				gg = (ga * 100 + kg * 100 * i / height) / 100;
				b = (ba * 100 + kb * 100 * i / height) / 100;
				GraphicsUtil.setPaintArgb(g, r, gg, b, paint);
				GraphicsUtil.drawLineSegment(g, x, y + i, x + width, y + i,
						paint);
			}
		}
	}

	public static Object loadImage(String url) {
		// The URL is the cache key, so a second call with the same URL returns the cached object
		// without loading again.
		Object image = ImageLoader.getCachedDrawable(url);
		if (image == null) {
			image = GraphicsUtil.loadImage(url);
			// A failed load is not cached, so the next call with that URL tries again.
			if (image != null)
				ImageLoader.cacheImage(url, MainApplication.lastAppName, image);
		}
		return image;
	}

	public static Object loadImage(InputStream in, String url) {
		Object image = ImageLoader.getCachedDrawable(url);
		if (image == null) {
			// The GIF flag is set only when the URL ends in ".gif", in any letter case; a null URL
			// gives false.
			image = GraphicsUtil.decodeStream(in,
					url != null && url.toLowerCase().endsWith(".gif"), url, 0);
			if (image != null)
				ImageLoader.cacheImage(url, MainApplication.lastAppName, image);
		}
		return image;
	}

	public static void tileVertical(Object g, Object bmp, int x, int y, int w,
			int h) {
		int hh = GraphicsUtil.getDrawableHeight(bmp);
		// Each tile starts one tile height below the last one; the clip set here trims the last
		// tile where it runs past the area, and it is undone at the end.
		GraphicsUtil.clipCanvas(g, x, y, w, h);
		int i;
		for (i = 0; i < h; i += hh) {
			GraphicsUtil.drawImage(g, bmp, x, y + i, 0);
		}
		GraphicsUtil.restoreCanvas(g);
	}

	public static void tileHorizontal(Object g, Object bmp, int x, int y, int w,
			int h) {

		// Unlike tileVertical, this method returns before touching the clip when either argument
		// is null.
		if (g == null || bmp == null)
			return;
		int ww = GraphicsUtil.getDrawableWidth(bmp);
		GraphicsUtil.clipCanvas(g, x, y, w, h);
		int i;
		for (i = 0; i < w; i += ww) {
			// Tiles outside the current clip are skipped, which saves draws when an enclosing clip
			// is smaller than this strip.
			if (GraphicsUtil.clipIntersects(g, x + i, y, ww, h))
				GraphicsUtil.drawImage(g, bmp, x + i, y, 0);
		}
		GraphicsUtil.restoreCanvas(g);
	}

	public static Object createColorImage(int alpha, int color, int w, int h) {
		Object imgToTile = null;
		// The pixel array holds w * h entries, one per pixel, filled row by row.
		int[] pixels = new int[w * h];
		if (w > 0 && h > 0) {
			// Alpha goes into the top byte and the low 24 bits of color into the rest. Example:
			// alpha 0x80 with color 0x123456 gives 0x80123456.
			int rgb = (alpha << 24) | (color & 0xffffff);
			int i;
			for (i = 0; i < w * h; ++i) {
				pixels[i] = rgb;
			}
			imgToTile = GraphicsUtil.createBitmapFromPixels(pixels, w, h);
		}
		// Null when w or h is zero or negative.
		return imgToTile;
	}

	public static void tileArea(Object g, Object bmp, int x, int y, int w, int h) {
		// The clip is set and restored even when bmp is null, so a null cell draws nothing but
		// leaves the clip state balanced.
		GraphicsUtil.clipCanvas(g, x, y, w, h);
		if (bmp != null) {
			int hh = GraphicsUtil.getDrawableHeight(bmp);
			int i;
			for (i = 0; i < h; i += hh) {
				// Each band is one bitmap height tall and is tiled across the full width; bands
				// wholly outside the clip are skipped.
				if (GraphicsUtil.clipIntersects(g, x, y + i, w, hh))
					tileHorizontal(g, bmp, x, y + i, w, hh);
			}
		}
		GraphicsUtil.restoreCanvas(g);
	}

	public static final Object scaleImage(Object image, int width, int height) {
		// A zero or negative size returns the input object itself, not a copy.
		if (width <= 0 || height <= 0)
			return image;
		return GraphicsUtil.cloneDrawableWithState(image, width, height);
	}

	public static void drawStateIcon(Object g, int x, int y, int w, int h,
			boolean mouseOn, boolean checked, boolean isSet, Object paint,
			int iconSize) {
		drawStateIconAligned(g, x, y, w, h, mouseOn, checked, isSet, paint,
				iconSize, 17);
	}

	public static void drawStateIconAligned(Object g, int x, int y, int w,
			int h, boolean mouseOn, boolean checked, boolean isSet,
			Object paint, int iconSize, int align) {
		// A checked box that is set while focus is visible, and a checked box under the mouse,
		// both use the focus-down image. The image is drawn half an icon size right and down from
		// x, y, with align passed to drawImage as its last argument.
		if (checked) {
			if (isSet && UiManager.focusVisible) {
				GraphicsUtil.drawImage(g, Resources.getCheckBoxBgFocusDownImage().getImage(),
						x + (iconSize >> 1), y + (iconSize >> 1), align);
			} else if (mouseOn) {
				GraphicsUtil.drawImage(g, Resources.getCheckBoxBgFocusDownImage()
						.getImage(), x + (iconSize >> 1), y + (iconSize >> 1),
						align);
			} else {
				GraphicsUtil.drawImage(g, Resources.getCheckBoxBgDownImage().getImage(),
						x + (iconSize >> 1), y + (iconSize >> 1), align);
			}
		} else {
			if (mouseOn)
				GraphicsUtil.drawImage(g, Resources.getCheckBoxBgFocusImage().getImage(),
						x + (iconSize >> 1), y + (iconSize >> 1), align);
			else
				GraphicsUtil.drawImage(g, Resources.getCheckBoxBgImage()
						.getImage(), x + (iconSize >> 1), y + (iconSize >> 1),
						align);
		}
	}

	public static void drawSwitchIcon(Object g, int x, int y, int w, int h,
			boolean mouseOn, boolean checked, boolean isSet, Object paint,
			int iconSize, int style, boolean isMouseSet) {
		// Style 1 selects from the checkbox images and every other style from the radio images.
		// Within each group the choice follows drawStateIconAligned, except that isMouseSet counts
		// as well as a visible focus.
		GraphicsUtil.drawImage(
				g,
				style == 1 ? checked ? isSet && (UiManager.focusVisible || isMouseSet) ? Resources
						.getCheckBoxBgFocusDownImage().getImage()
						: mouseOn ? Resources.getCheckBoxBgFocusDownImage().getImage()
								: Resources.getCheckBoxBgDownImage().getImage()
						: mouseOn ? Resources.getCheckBoxBgFocusImage().getImage()
								: Resources.getCheckBoxBgImage().getImage()
						: checked ? isSet && (UiManager.focusVisible || isMouseSet) ? Resources
								.getRadioBgFocusDownImage().getImage()
								: mouseOn ? Resources.getRadioBgFocusDownImage()
										.getImage() : Resources
										.getRadioBgDownImage().getImage()
								: mouseOn ? Resources.getRadioBgFocusImage()
										.getImage() : Resources
										.getRadioBgImage().getImage(),
				x + (iconSize >> 1), y + (iconSize >> 1),
				17);
	}

	public static void drawToggleIcon(Object g, int x, int y, int w, int h,
			boolean mouseOn, boolean checked, boolean isSet, Object paint,
			int iconSize, int style, boolean isMouseSet) {
		// Same selection as drawSwitchIcon, but it picks from the Android-named checkbox and radio
		// images.
		GraphicsUtil.drawImage(
				g,
				style == 1 ? checked ? isSet && (UiManager.focusVisible || isMouseSet) ? Resources
						.getAndroidCheckBoxBgFocusDownImage().getImage()
						: mouseOn ? Resources.getAndroidCheckBoxBgFocusDownImage().getImage()
								: Resources.getAndroidCheckBoxBgDownImage().getImage()
						: mouseOn ? Resources.getAndroidCheckBoxBgFocusImage().getImage()
								: Resources.getAndroidCheckBoxBgImage().getImage()
						: checked ? isSet && (UiManager.focusVisible || isMouseSet) ? Resources
								.getAndroidRadioBgFocusDownImage().getImage()
								: mouseOn ? Resources
										.getAndroidRadioBgFocusDownImage().getImage()
										: Resources.getAndroidRadioBgDownImage()
												.getImage()
								: mouseOn ? Resources.getAndroidRadioBgFocusImage()
										.getImage() : Resources
										.getAndroidRadioBgImage().getImage(),
				x + (iconSize >> 1), y + (iconSize >> 1),
				17);
	}

	public static Object rotateImage(int fgColor, int arrowColor,
			int arrowAngle, Object paint) {
		Object result = null;
		try {

			// Angles 0 and 180 give a tall bitmap and every other angle a wide one. Example:
			// Config.unit 4 gives 10 by 20 for 0 and 180, and 20 by 10 otherwise.
			if (arrowAngle == 0 || arrowAngle == 180)
				result = GraphicsUtil.createEmptyBitmap(Config.unit * 5 / 2,
						Config.unit * 5);
			else
				result = GraphicsUtil.createEmptyBitmap(Config.unit * 5, Config.unit * 5 / 2);
			Object g = GraphicsUtil.createCanvas(result);
			if (g == null)
				return null;
			GraphicsUtil.setPaintColor(g, fgColor, paint);
			// The whole bitmap is filled with fgColor so that only the triangle shows in
			// arrowColor. An angle other than 0, 90, 180 or 270 matches no case and returns just
			// this filled bitmap.
			GraphicsUtil.fillRect(g, 0, 0, GraphicsUtil.getDrawableWidth(result), GraphicsUtil.getDrawableHeight(result), paint);
			GraphicsUtil.setPaintColor(g, arrowColor, paint);
			switch (arrowAngle) {
			case 90:
				// Top edge to bottom middle, so the point faces down.
				GraphicsUtil.fillTriangle(g, 0, 0, GraphicsUtil.getDrawableWidth(result) - 1, 0,
						GraphicsUtil.getDrawableWidth(result) / 2 - 1, GraphicsUtil.getDrawableHeight(result) - 1, paint);
				break;
			case 0:
				// Left edge to middle right, so the point faces right.
				GraphicsUtil.fillTriangle(g, 0, 0, GraphicsUtil.getDrawableWidth(result) - 1,
						GraphicsUtil.getDrawableHeight(result) / 2 - 1, 0, GraphicsUtil.getDrawableHeight(result) - 1, paint);
				break;
			case 180:
				// Right edge to middle left, so the point faces left.
				GraphicsUtil.fillTriangle(g, GraphicsUtil.getDrawableWidth(result) - 1, 0, 0,
						GraphicsUtil.getDrawableHeight(result) / 2 - 1, GraphicsUtil.getDrawableWidth(result) - 1, GraphicsUtil.getDrawableHeight(result) - 1,
						paint);
				break;
			case 270:
				// Bottom edge to top middle, so the point faces up.
				GraphicsUtil.fillTriangle(g, 0, GraphicsUtil.getDrawableHeight(result) - 1,
						GraphicsUtil.getDrawableWidth(result) - 1, GraphicsUtil.getDrawableHeight(result) - 1, GraphicsUtil
								.getDrawableWidth(result) / 2 - 1, 0, paint);
				break;
			}
		} catch (Throwable t) {
			// Any error while creating or drawing, including running out of memory, gives null
			// instead of a partial bitmap.
			result = null;
		}
		return result;
	}

	/**
	 * padding is read as left, top, right, bottom. The cells fill slots 1 to 9 as three rows: 1 2
	 * 3 across the top, 4 5 6 across the middle and 7 8 9 across the bottom.
	 */
	public static Object[] sliceNinePatch(Object image, int[] padding) {
		if (image == null)
			return null;
		int width = GraphicsUtil.getDrawableWidth(image);
		int height = GraphicsUtil.getDrawableHeight(image);
		// slot 0 is unused; slots 1-9 hold the nine cells row by row
		Object[] result = new Object[10];
		result[0] = null;
		// Corner sizes are clamped to the image size and their origins to zero, so padding larger
		// than the image still gives in-bounds crops.
		int left = Math.min(width, padding[0]);
		int top = Math.min(height, padding[1]);
		result[1] = GraphicsUtil.rotateCropBitmap(image, 0, 0, left, top, 0);
		int right = Math.min(width, padding[2]);
		result[3] = GraphicsUtil.rotateCropBitmap(image, Math.max(0, width
				- padding[2]), 0, right, top, 0);
		int bottom = Math.min(height, padding[3]);
		result[9] = GraphicsUtil.rotateCropBitmap(image, Math.max(0, width
				- padding[2]), Math.max(0, height - padding[3]), right, bottom,
				0);
		int left2 = Math.min(width, padding[0]);
		result[7] = GraphicsUtil.rotateCropBitmap(image, 0, Math.max(0, height - padding[3]), left2,
				bottom, 0);

		int cw = width - padding[0] - padding[2];
		// The top and bottom edge cells exist only when the paddings leave some width; otherwise
		// slots 2 and 8 stay null.
		if (cw > 0) {
			result[2] = GraphicsUtil.rotateCropBitmap(image, padding[0], 0, cw, GraphicsUtil
					.getDrawableHeight(result[1]), 0);
			result[8] = GraphicsUtil.rotateCropBitmap(image, padding[0], Math.max(0, height
					- GraphicsUtil.getDrawableHeight(result[9])), cw, GraphicsUtil
					.getDrawableHeight(result[9]), 0);
		}
		int ch = height - padding[1] - padding[3];
		// Side cells start below the top corners and need some height left over; otherwise slots 4
		// and 6 stay null.
		if (ch > 0) {
			result[4] = GraphicsUtil.rotateCropBitmap(image, 0, GraphicsUtil.getDrawableHeight(result[1]), GraphicsUtil
					.getDrawableWidth(result[1]), ch, 0);
			result[6] = GraphicsUtil.rotateCropBitmap(image, Math.max(0, width
					- GraphicsUtil.getDrawableWidth(result[3])), GraphicsUtil.getDrawableHeight(result[3]), GraphicsUtil
					.getDrawableWidth(result[3]), ch, 0);
		}
		if (cw > 0 && ch > 0) {
			// Example: a 30 by 20 image with padding {5, 4, 6, 3} gives cw 19 and ch 13, so the
			// centre is the 19 by 13 crop at (5, 4).
			result[5] = GraphicsUtil.rotateCropBitmap(image, GraphicsUtil.getDrawableWidth(result[1]), GraphicsUtil
					.getDrawableHeight(result[1]), cw, ch, 0);
		}
		return result;
	}

	public static Object[] sliceNinePatchRect(Object image, int left, int top,
			int width, int height, int bottom, int right) {
		return sliceNinePatch(image, new int[] { left, height, width, right });
	}

	public static void drawNinePatchOffset(Object g, Object[] cells, int x,
			int y, int w, int h, int bevel) {
		if (g == null)
			return;
		// Only arrays laid out by sliceNinePatch, with exactly 10 slots, are drawn.
		if (cells == null || cells.length != 10)
			return;
		// bevel moves the left corners right. The right corners still end at x + w: with w 100, a
		// 6-wide corner and bevel 2, the corner is drawn at x + 92 + 2 = x + 94.
		GraphicsUtil.drawImage(g, cells[1], bevel + x, y, 0);
		// Edge and centre sizes are the target size minus the corner sizes, so the middle cells
		// are tiled to fill the space left by the corners.
		tileArea(g, cells[2], x + GraphicsUtil.getDrawableWidth(cells[1]), y, w
				- GraphicsUtil.getDrawableWidth(cells[1])
				- GraphicsUtil.getDrawableWidth(cells[3]), GraphicsUtil.getDrawableHeight(cells[2]));
		GraphicsUtil.drawImage(g, cells[3],
				Math.max(0, w - GraphicsUtil.getDrawableWidth(cells[3]) - bevel)
						+ x + bevel, y, 0);
		tileArea(g, cells[4], x, y + GraphicsUtil.getDrawableHeight(cells[1]), GraphicsUtil
				.getDrawableWidth(cells[4]), h - GraphicsUtil.getDrawableHeight(cells[1])
				- GraphicsUtil.getDrawableHeight(cells[7]));
		tileArea(g, cells[5], x + GraphicsUtil.getDrawableWidth(cells[1]), y + GraphicsUtil.getDrawableHeight(cells[1]), w
				- GraphicsUtil.getDrawableWidth(cells[1])
				- GraphicsUtil.getDrawableWidth(cells[3]), h - GraphicsUtil.getDrawableHeight(cells[3])
				- GraphicsUtil.getDrawableHeight(cells[9]));
		tileArea(g, cells[6], x + w - GraphicsUtil.getDrawableWidth(cells[6]), y + GraphicsUtil.getDrawableHeight(cells[3]),
				GraphicsUtil.getDrawableWidth(cells[6]), h - GraphicsUtil.getDrawableHeight(cells[3])
						- GraphicsUtil.getDrawableHeight(cells[9]));
		GraphicsUtil.drawImage(g, cells[7], x + bevel,
				Math.max(0, h - GraphicsUtil.getDrawableHeight(cells[7]) - bevel) + y, 0);
		tileArea(g, cells[8], x + GraphicsUtil.getDrawableWidth(cells[7]), y + h
				- GraphicsUtil.getDrawableHeight(cells[8]), w
				- GraphicsUtil.getDrawableWidth(cells[7])
				- GraphicsUtil.getDrawableWidth(cells[9]), GraphicsUtil.getDrawableHeight(cells[8]));
		GraphicsUtil.drawImage(
				g,
				cells[9],
				x
						+ Math.max(0, w - GraphicsUtil.getDrawableWidth(cells[9]) - bevel)
						+ bevel,
				Math.max(0, h - GraphicsUtil.getDrawableHeight(cells[7]) - bevel)
						+ y, 0);
	}

	public static void drawNinePatch(Object g, Object[] cells, int x, int y,
			int w, int h) {
		if (g == null)
			return;
		if (cells == null || cells.length != 10)
			return;
		// Same as drawNinePatchOffset with no bevel.
		drawNinePatchOffset(g, cells, x, y, w, h, 0);
	}

	public static Object[] sliceThreePart(Object image, int edgeSize) {
		// Both ends get the same inset width.
		return sliceThreePartInsets(image, new int[] { edgeSize, edgeSize });
	}

	/**
	 * insets is read as left, right; the cells fill slots 1 (left), 2 (middle) and 3 (right), and
	 * each has the full image height.
	 */
	public static Object[] sliceThreePartInsets(Object image, int[] insets) {
		if (image == null)
			return null;
		int width = GraphicsUtil.getDrawableWidth(image);
		int height = GraphicsUtil.getDrawableHeight(image);
		int left = Math.min(width, insets[0]);
		// slot 0 is unused; 1 = left, 2 = middle, 3 = right
		Object[] result = new Object[4];
		result[0] = null;
		result[1] = GraphicsUtil.rotateCropBitmap(image, 0, 0, left, height, 0);
		int right = Math.min(width, insets[1]);
		result[3] = GraphicsUtil.rotateCropBitmap(image, Math.max(0, width - insets[1]),
				0, right, height, 0);
		int cw = width - insets[0] - insets[1];
		// The middle cell starts right after the left cell and exists only when the insets leave
		// some width; otherwise slot 2 stays null.
		if (cw > 0) {
			result[2] = GraphicsUtil.rotateCropBitmap(image, GraphicsUtil.getDrawableWidth(result[1]), 0, cw,
					height, 0);
		}
		return result;
	}

	public static void drawThreePartOffset(Object g, Object[] cells, int x,
			int y, int w, int h, int o) {
		drawThreePart(g, cells, x, y, w, h);
	}

	public static void drawThreePart(Object g, Object[] cells, int x, int y,
			int w, int h) {
		if (cells == null || cells.length == 0)
			return;
		// The ends are drawn at their own width and the middle is tiled across what remains of w,
		// at the left cell's height.
		int left = GraphicsUtil.getDrawableWidth(cells[1]), right = GraphicsUtil
				.getDrawableWidth(cells[3]);
		GraphicsUtil.drawImage(g, cells[1], x, y, 0);
		tileArea(g, cells[2], x + left, y, w - left - right, GraphicsUtil.getDrawableHeight(cells[1]));
		GraphicsUtil.drawImage(g, cells[3], x + w - right, y, 0);
	}
}
