/*
 * Draws into an offscreen bitmap of the given size and copies that bitmap onto the screen in
 * onDraw at the widget's screen position. The string setters parse hex colours and a line width
 * into fields. Every drawing method sets the paint colour from those fields before calling
 * GraphicsUtil, so a later style change affects only later drawing. Paths are built by
 * startSegment, addPoint and closeSegment, which keep point arrays in pendingPoints and segments;
 * paintSegments strokes and paintPolylines fills the stored segments. onTouchUp stores the last
 * release position, which getX and getY return.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import java.util.Vector;

// canvas
public class Canvas2 extends BaseWidget {

	public Canvas2(int height, int width, int color) {
		// canvas的使用就两种模式，一种路径模式，一种是绘图模式
		this.height = height;
		this.width = width;
		this.backgroundColor = color;
		image = GraphicsUtil.createEmptyBitmap(height, width);
		graphics = GraphicsUtil.createCanvas(image);
		// The background fill is widened by borderWidth + 1 on each axis, so with the default
		// width of 1 it covers two extra pixels past the bitmap edge.
		fillBackground(0, 0, height, width);
	}

	public int backgroundColor = 0xFFFFFF; // 背景色
	public int foregroundColor = 0xFFFFFF; // 前景色

	/** 以下为canvas上绘制涉及到的所需 */
	public int borderColor = 0x000000; // 边框颜色，绘制开始时候的颜色
	public int borderWidth = 1; // 边框大小，绘制开始时候的值
	public int offsetX = 0; // 点击坐标X，用此属性作为获取改坐标的通道
	public int offsetY = 0; // 点击坐标Y，用此属性作为获取改坐标的通道

	// 以下两个属性配合数据来做绘制
	public Vector pendingPoints = new Vector();
	public Vector segments = new Vector();

	boolean dirty = false;

	Object image;
	Object graphics;

	public int getX() {
		return offsetX;
	}

	public int getY() {
		return offsetY;
	}

	// fillStyle
	public void readByte(String var) {
		// "#FF0000" and "0xFF0000" both give 0xFF0000, and any other non-empty text gives white. A
		// parse failure is printed and leaves the previous colour.
		if (!var.equals("")) {
			try {
				if (var.startsWith("#")) {
					this.foregroundColor = Integer
							.parseInt(var.substring(1), 16);
				} else if (var.startsWith("0x")) {
					this.foregroundColor = Integer.parseInt(var.substring(2),
							16);
				} else {
					this.foregroundColor = Integer.parseInt(
							"#FFFFFF".substring(1), 16);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// strokeStyle
	public void normalizeUrl(String var) {
		// Unlike the fill colour, text without a "#" or "0x" prefix leaves borderColor unchanged.
		if (!("".equals(var))) {
			try {
				if (var.startsWith("#")) {
					this.borderColor = Integer.parseInt(var.substring(1), 16);
				} else if (var.startsWith("0x")) {
					this.borderColor = Integer.parseInt(var.substring(2), 16);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// lineWidth
	public void setBorderWidth(String width) {
		// Empty text keeps the current width, and non-numeric text resets it to 1.
		if (!"".equals(width)) {
			try {
				this.borderWidth = Integer.parseInt(width);
			} catch (NumberFormatException e) {
				borderWidth = 1;
			}
		}
	}

	// 绘制直线
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Rounds the width up to an odd number (1 gives 1, 2 or 3 give 3, 4 gives 5), so the line
		// can be centred on the coordinate.
		int lineWidth = (borderWidth / 2) * 2 + 1;
		GraphicsUtil.setPaintColor(graphics, borderColor, renderContext);
		GraphicsUtil.drawLineWithWidth(graphics, x1, y1, x2, y2, lineWidth,
				renderContext);
	}

	// 绘制边框
	public void drawBorder(int x, int y, int w, int h) {
		GraphicsUtil.setPaintColor(graphics, borderColor, renderContext);
		int lineWidth = (borderWidth / 2) * 2 + 1;
		// 上
		GraphicsUtil.fillRect(graphics, x - lineWidth / 2, y - lineWidth / 2, w
				+ lineWidth, lineWidth, renderContext);
		// 左
		GraphicsUtil.fillRect(graphics, x - lineWidth / 2, y + lineWidth / 2,
				lineWidth, h + 1, renderContext);
		// 下
		GraphicsUtil.fillRect(graphics, lineWidth / 2 + x, y + h - lineWidth
				/ 2, w + 1, lineWidth, renderContext);
		// 右
		GraphicsUtil.fillRect(graphics, x + w - lineWidth / 2, y, lineWidth, h,
				renderContext);
	}

	// 填充矩形
	public void fillRectangle(int x, int y, int w, int h) {
		GraphicsUtil.setPaintColor(graphics, foregroundColor, renderContext);
		GraphicsUtil.fillRect(graphics, x, y, w, h, renderContext);
	}

	// 绘制点
	public void drawPoint(int x, int y) {
		GraphicsUtil.setPaintColor(graphics, borderColor, renderContext);
		GraphicsUtil.drawRectOutline(graphics, x, y, 1, 1, renderContext);
	}

	// 绘制文字
	public void drawTextAt(String text, int x, int y) {
		GraphicsUtil.setPaintColor(graphics, this.foregroundColor,
				renderContext);
		drawTextAligned(text, x, y, 51);
	}

	// 对齐方式参数未使用，固定为51
	private void drawTextAligned(String text, int x, int y, int alignment) {
		GraphicsUtil.drawText(graphics, text, x, y, 51,
				renderContext);
	}

	// 绘制图片并刷屏
	public void drawImageFromUrl(String url, int x, int y, int w, int h) {
		CachedImage cachedImage = CachedImageFactory.loadImage(url);
		// Nothing is drawn or refreshed when the image could not be loaded. Otherwise a copy
		// scaled to w by h is drawn, the cached image is released, and a screen update is
		// requested.
		if (cachedImage.image != null) {
			Object drawable = GraphicsUtil.cloneDrawableWithState(
					cachedImage.image, w, h);
			GraphicsUtil.drawImage(graphics, drawable, x, y, 51);
			cachedImage.dispose();
			InputEventManager.requestUpdate();
		}
	}

	// 用背景色填充某一个范围
	public void fillBackground(int x, int y, int w, int h) {
		int lineWidth = ((borderWidth * 2) / 2) + 1;
		GraphicsUtil.setPaintColor(graphics, backgroundColor, renderContext);
		GraphicsUtil.fillRect(graphics, x, y, w + lineWidth, h + lineWidth,
				renderContext);
	}

	// 清除点集合
	public void clearPoints() {
		// Discards both the pending path and every stored segment.
		if (pendingPoints != null)
			pendingPoints.removeAllElements();
		segments.removeAllElements();
	}

	// begin
	public void startSegment(int x, int y) {
		// A non-empty pending path is saved as a copy before the buffer is reused for the new
		// segment starting at (x, y).
		if (pendingPoints.size() > 0) {
			Vector temp = GraphicsUtil.cloneVector(pendingPoints);
			segments.addElement(temp);
		}
		pendingPoints.removeAllElements();
		int[] newPointArr = new int[] { x, y };
		pendingPoints.addElement(newPointArr);
	}

	// -->
	public void addPoint(int x, int y) {
		int[] newPointArr = new int[] { x, y };
		pendingPoints.addElement(newPointArr);
	}

	// close
	public void closeSegment() {
		int[] pointA = null;
		if (pendingPoints.size() > 0) {
			pointA = (int[]) pendingPoints.elementAt(0);
		} else {
			return;
		}
		// contains compares with equals, so a stored segment with the same points also counts as
		// present. The "1" string appended after the points marks the segment as closed for the
		// paint methods.
		if (!segments.contains(pendingPoints)) {
			Vector temp = GraphicsUtil.cloneVector(pendingPoints);
			temp.addElement("1");
			segments.addElement(temp);
		} else {
			pendingPoints.addElement("1");
			pendingPoints = new Vector();
		}
		// When pendingPoints was itself stored in segments by a paint call, a new buffer replaces
		// it, so that stored entry keeps its points.
		pendingPoints.removeAllElements();
	}

	// 进行路径的绘制
	public void paintSegments() {
		// Stores the pending buffer itself rather than a copy, so later addPoint calls would
		// change this stored entry.
		if (!segments.contains(pendingPoints)) {
			segments.addElement(pendingPoints);
		}
		if (Config.platform == "Android") {

			// Stops at the first empty segment. A single point becomes a one-pixel dot, and longer
			// segments go to strokePolygon.
			for (int i = 0; i < segments.size(); i++) {
				Vector aSegment = (Vector) segments.elementAt(i);
				if (aSegment.size() == 0) {
					return;
				}
				if (aSegment.size() == 1) {// 绘制一个点
					int[] pointA = (int[]) aSegment.elementAt(0);
					drawPoint(pointA[0], pointA[1]);
					continue;
				} else if (aSegment.size() > 1) {
					Object lastPt = aSegment.elementAt(aSegment.size() - 1);
					if (!(lastPt instanceof int[])) {
						// Unlike paintPolylines, this removes the close marker from the stored
						// segment itself, so a later paint no longer sees the segment as closed.
						aSegment.removeElementAt(aSegment.size() - 1);
					}

					GraphicsUtil.setPaintColor(graphics, foregroundColor, renderContext);
					GraphicsUtil.strokePolygon(graphics, aSegment,
							renderContext, borderColor, borderWidth);
				}
			}

			return;
		}
		for (int i = 0; i < segments.size(); i++) {
			Vector aSegment = (Vector) segments.elementAt(i);
			if (aSegment.size() == 0)
				break;
			if (aSegment.size() == 1) {// 绘制一个点
				int[] pointA = (int[]) aSegment.elementAt(0);
				drawPoint(pointA[0], pointA[1]);
			} else {
				if (aSegment.size() > 1) {
					// Joins consecutive points with lines, and a close marker at index j draws
					// back to the first point. Points A, B, C plus "1" give the lines AB, BC and
					// CA.
					for (int j = 1; j < aSegment.size(); j++) {
						if (aSegment.elementAt(j) instanceof int[]) {
							int[] pointA = (int[]) aSegment.elementAt(j - 1);
							int[] pointB = (int[]) aSegment.elementAt(j);
							drawLine(pointA[0], pointA[1], pointB[0],
									pointB[1]);
						} else {// 闭合
							int[] pointA = (int[]) aSegment.elementAt(j - 1);
							int[] pointB = (int[]) aSegment.elementAt(0);
							drawLine(pointA[0], pointA[1], pointB[0],
									pointB[1]);
						}
					}
				}
			}
		}

	}

	// 进行路径的填充绘制
	public void paintPolylines() {
		if (!segments.contains(pendingPoints)) {
			segments.addElement(pendingPoints);
		}
		for (int i = 0; i < segments.size(); i++) {
			Vector aSegment = (Vector) segments.elementAt(i);
			if (aSegment.size() == 0)
				break;
			// The polygon call takes only point arrays, so a closed path is filled from a copy
			// without its close marker, which stays for a later stroke.
			Object lastPt = aSegment.elementAt(aSegment.size() - 1);
			if (!(lastPt instanceof int[])) {
				aSegment = GraphicsUtil.cloneVector(aSegment);
				aSegment.removeElementAt(aSegment.size() - 1);
			}

			GraphicsUtil.setPaintColor(graphics, foregroundColor, renderContext);
			GraphicsUtil.fillPolygon(graphics, aSegment, renderContext);

		}

	}

	@Override
	public void onTouchDown(int x, int y) {
	}

	@Override
	public void onTouchUp(int x, int y) {
		// Only the release position is kept, and getX/getY read it back.
		offsetX = x;
		offsetY = y;
	}

	@Override
	public void onDraw(Object draw) {
		if (isDisplayed()) {
			int screenX = getScreenX();
			int screenY = getScreenY();
			GraphicsUtil.drawImage(draw, this.image, screenX, screenY, 0);
		}
	}

	@Override
	public void onLongPress(int x, int y, int type) {
		if (this.textB != null || this.textBAlt != null) {
			compare(this.textB, this.textBAlt);
		}
	}

	@Override
	public void dispose() {
		// Drops the bitmap reference after the superclass cleanup, so onDraw should not run
		// afterwards.
		super.dispose();
		this.image = null;
	}
}
