/*
 * Provides a freehand drawing pad. A press records the pen position, and each move while pressed
 * draws a black line segment from the previous point into the bitmap canvas; onDraw then blits
 * that bitmap inside a one-pixel border. An overlay bitmap of the same size is blanked by clear
 * and receives images passed to setImage. encodeData scans the bitmap for opaque black pixels and
 * packs their coordinates after a size header, and getData returns the result as bytes or hex
 * according to encoding.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.HexCodec;

import java.util.Vector;

/**
 * 绘制画布
 */
public class StrokeCanvasItem extends BaseWidget implements Checkable {
	int prevX, prevY, penX, penY;
	Object canvas = null;
	Object overlay = null;
	public boolean drawing = false;
	private boolean pressed4 = false;
	/**
	 * The insets position the pad inside its parent; widthInset and heightInset are subtracted
	 * from the size arguments.
	 */
	int w = 0, h = 0, leftInset = Config.densityScale*2, topInset = Config.densityScale*2,widthInset=Config.densityScale*5,heightInset=Config.densityScale*5;
	private int encoding = 1;
	int strokeWidth = Config.densityScale * 2;
	/**
	 * The height comes from width minus widthInset and the width from height minus heightInset; w
	 * and h copy them, and the bitmaps are two pixels smaller to leave a border. With densityScale
	 * 1 and width 300, height is 295 and the bitmap is 293 wide. A failure is only printed, which
	 * leaves later fields unset.
	 */
	public StrokeCanvasItem(int width, int height) {
		try {
			setLeft(leftInset);
			setTop(topInset);
			setHeight(width - widthInset);
			setWidth(height - heightInset);
			w = this.height;
			h = this.width;
			//创建画布相关对象
			canvas = GraphicsUtil.createEmptyBitmap(w - 2, h - 2);
			overlay = GraphicsUtil.createEmptyBitmap(w - 2, h - 2);
			// The new bitmaps are filled white, so encodeData starts with no black pixels.
			clear();
			setHasLayout(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resize(int width, int height) {
		setLeft(leftInset);
		setTop(topInset);
		setHeight(width - widthInset);
		setWidth(height - heightInset);
		w = this.height;
		h = this.width;
		// The scaled copies keep existing strokes at the new size.
		canvas = GraphicsUtil.cloneDrawableWithState(canvas, w - 2, h - 2);
		overlay = GraphicsUtil.cloneDrawableWithState(overlay, w - 2, h - 2);
	}

	public void setImage(Object image, boolean cs) {
		if (image != null) {
			canvas = image;
			// The image is used directly when its width plus the border equals height; otherwise a
			// copy scaled to the bitmap size is used.
			if (GraphicsUtil.getDrawableWidth(canvas) + 2 != height) {
				canvas = GraphicsUtil.cloneDrawableWithState(image, w - 2, h - 2);
			}
			GraphicsUtil.drawImage(GraphicsUtil.createCanvas(overlay), image, 0, 0, 0);
		}
	}

	public void onDraw(Object canvas) {
		int screenX = getScreenX();
		int screenY = getScreenY();
		//设置画笔颜色
		GraphicsUtil.setPaintColor(canvas, 0xcccccc,renderContext);
		//绘制画布图像
		GraphicsUtil.drawImage(canvas, this.canvas, screenX + 1, screenY + 1, 51);
	}

	/**
	 * 按下事件
	 */
	public void onTouchDown(int x,int y) {
		drawing = true;
		pressed4 = true;
		// The previous point equals the pen point, so the first move draws from the press
		// location.
		penX = x ;
		penY = y;
		prevX = penX;
		prevY = penY;
	}

	/**
	 * 抬起事件
	 */
	public void onTouchUp(int x,int y) {
		pressed4 = false;
		penX = x;
		penY = y;
		// Zero previous values fail the strictly-positive bounds test in drawStroke.
		prevX = prevY = 0;
	}

	/**
	 * 移动事件
	 */
	public boolean[] onTouchMove(int x,int y) {
		// Moves after a release draw nothing because pressed4 is false.
		if (pressed4) {
			penX = x;
			penY = y;
				drawing = true;
				Object canvas = GraphicsUtil.createCanvas(this.canvas);
				drawStroke(canvas);
		}
		return new boolean[2];
	}

	//不绘制
	public void stopDrawing() {
		drawing = false;
	}

	/**
	 * 画布内容清空
	 */
	public void clear() {
		drawing = false;
		if (canvas != null) {
			Object cans = GraphicsUtil.createCanvas(canvas);
			GraphicsUtil.setPaintColor(cans, 0xffffff,renderContext);
			GraphicsUtil.fillRect(cans, 0, 0, GraphicsUtil.getDrawableWidth(canvas),
					GraphicsUtil.getDrawableHeight(canvas),renderContext);
		}
		if (overlay != null) {
			Object cans = GraphicsUtil.createCanvas(overlay);
			GraphicsUtil.setPaintColor(cans, 0xffffff,renderContext);
			GraphicsUtil.fillRect(cans, 0, 0, GraphicsUtil.getDrawableWidth(overlay),
					GraphicsUtil.getDrawableHeight(overlay),renderContext);
		}
	}

	/**
	 * 绘制
	 */
	private void drawStroke(Object canvas) {
		GraphicsUtil.setPaintColor(canvas, 0x000000,renderContext);
		int maxw = GraphicsUtil.getDrawableWidth(this.canvas);
		int maxh = GraphicsUtil.getDrawableHeight(this.canvas);
		// A segment is drawn only if both ends lie strictly inside the bitmap. The previous point
		// still advances, so after the pen leaves and re-enters, the first segment back inside is
		// skipped.
		if (penX > 0 && penX < maxw && prevX > 0 && prevX < maxw && penY > 0
				&& penY < maxh && prevY > 0 && prevY < maxh){
			GraphicsUtil.drawLineWithWidth(canvas, prevX, prevY, penX, penY, strokeWidth,renderContext);
		}
		prevX = penX;
		prevY = penY;
	}

	/**
	 * 数据编码
	 */
	public byte[] encodeData() {
		byte[] data = new byte[100];
		int i = 0;
		data[i++] = 'M';
		data[i++] = 'S';
		data[i++] = 0x01;
		data[i++] = 0x10;
		//将画布数据转换成数组
		int h = GraphicsUtil.getDrawableHeight(canvas);
		int w = GraphicsUtil.getDrawableWidth(canvas);
		// Width and height are written as big-endian 16-bit values.
		data[i++] = (byte) (w >>> 0x08);
		data[i++] = (byte) (w);
		data[i++] = (byte) (h >>> 0x08);
		data[i++] = (byte) (h);
		int[] rgbdata = new int[w];
		for (int j = 0; j < h - 1; j++) {
			GraphicsUtil.readPixels(canvas, rgbdata, 0, w, 0, j, w, 1);
			for (int k = 0; k < rgbdata.length; k++) {
				if (Integer.toHexString(rgbdata[k]).equals("ff000000")) {
					// i and the capacity are both multiples of 4, so the four writes fit whenever
					// i is below capacity; when i reaches capacity the array grows by 100.
					if (i >= data.length) {
						byte[] orig = data;
						data = new byte[i + 100];
						System.arraycopy(orig, 0, data, 0, orig.length);
					}
					// Each black pixel adds x then y as 16-bit values; two pixels give 8 + 8 = 16
					// bytes.
					data[i++] = (byte) (k >>> 0x08);
					data[i++] = (byte) (k);
					data[i++] = (byte) (j >>> 0x08);
					data[i++] = (byte) (j);
				}
			}
		}
		byte[] encoded;
		// Trimming to i drops the unused tail of the growth buffer.
		if (i != data.length) {
			encoded = new byte[i];
			System.arraycopy(data, 0, encoded, 0, i);
		} else {
			encoded = data;
		}
		return encoded;
	}

	/**
	 * 获取数据
	 */
	public Object getValue() {
		Vector v = new Vector();
		v.addElement(new Object[] { name, "picbox", "true", getData() });
		return v;
	}
	/**
	 * 获取数据
	 */
	public Object getData(){
		byte[] encoded = encodeData();
		// Encoding 0 returns a hex string; the default of 1 returns raw bytes.
		return encoding == 0 ? HexCodec.encode(encoded) : (Object)encoded;
	}

	/**
	 * 设置数据
	 */
	public void setValue(Object value) {

	}

	/**
	 * 数据格式
	 */
	public String getFormat() {
		return "txt";
	}

	public void onShow() {

	}
	/**
	 * 保存当前状态
	 */
	public void saveState(Object data){
		
	}
	/**
	 * 销毁
	 */
	public void dispose() {
		super.dispose();
		canvas = null;
		overlay = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
