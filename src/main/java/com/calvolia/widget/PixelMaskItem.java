/*
 * Shows a captured mask image as a scaled preview inside a framed box, or shows wrapped hint text
 * when no preview is pending, and serializes the black pixels of the full-size image as form data.
 * convert stores a new image, builds the preview and sets previewPending, while redraw blanks both
 * bitmaps. onDraw records bodyHeight, which rebuildPreview and convert use to size the preview, so
 * it stays 0 until the first draw. Touching below the label band opens a SignPage seeded with the
 * current image. getValue and getData run encodeMask and return raw bytes or a hex string
 * according to encoding.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.HexCodec;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 像素蒙版类
 */
public class PixelMaskItem extends BaseWidget implements Converter, Checkable {
	/**
	 * Scaled copy of image that is drawn in the box, set by convert and rebuildPreview.
	 */
	Object previewImage = null;
	/**
	 * Full-size image that encodeMask scans and that the sign page is given.
	 */
	Object image = null;
	/**
	 * True from convert until redraw; while it is true and a preview exists, onDraw shows the
	 * preview instead of the text lines.
	 */
	public boolean previewPending = false;
	private int bodyHeight = 0;
	public int searchWidth = 0;
	public int offset = 0;
	public String searchText = "";
	/**
	 * 0 makes getData return a hex string; any other value returns the raw bytes.
	 */
	private int encoding = 1;
	int margin = 1 * Config.densityScale;
	/**
	 * Height of the label band; the body starts margin plus this below the top.
	 */
	int labelWidth = GraphicsUtil.getFontSize(defaultTextStyle);
	
	public ArrayList<String> lines;

	/**
	 * The height is set from the width argument. The width is scaled by the smaller of Config.screenWidth
	 * and Config.screenHeight over the larger, so it never grows. For example, width 300 with a 3:4 ratio
	 * gives 300*3/4 = 225. Integer division truncates the result.
	 */
	public PixelMaskItem(int width, int height) {
		setHeight(width);
		if (Config.screenHeight > Config.screenWidth)
			setWidth(Config.screenWidth * width / Config.screenHeight);
		else
			setWidth(Config.screenHeight * width / Config.screenWidth);

		lines = new ArrayList<String>();
	}

	/**
	 * 设置数据编码
	 */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	/**
	 * 绘制画布
	 */
	public void onDraw(Object canvas) {
		if (!isEnabled())
			return;
		int screenX = getScreenX();
		int screenY = getScreenY();
		int height = getHeight();
		int width = getWidth();
		//绘制边框
		GraphicsUtil.setPaintColor(canvas, 0xcccccc,renderContext);
		// A false isEnabled2 selects the disabled look: nine-patch frames if any exist, otherwise
		// a flat background fill.
		if (!isEnabled2()) {
			Object[] imgs2 = Resources.getTextInputDisableFrames();
			if (imgs2 == null || imgs2.length == 0) {
				GraphicsUtil.setPaintColor(canvas, ColorTheme.textInputDisableBgColor,renderContext);
				GraphicsUtil.fillRect(canvas, screenX, screenY + margin + labelWidth, height, width - margin - labelWidth,renderContext);
			} else {
				ImageUtil.drawNinePatch(canvas, imgs2, screenX, screenY + margin + labelWidth, height, width - margin - labelWidth);
			}
		} else {
			Object[] imgs = Resources.getTextInputFrames();
			if (imgs == null || imgs.length == 0) {
				GraphicsUtil.drawRectOutline(canvas, screenX, screenY + margin + labelWidth, height, width - margin - labelWidth,renderContext);
			} else {
				ImageUtil.drawNinePatch(canvas, imgs, screenX, screenY + margin + labelWidth, height, width - margin - labelWidth);
			}
		}
		// Cached for rebuildPreview and convert; for example width 200, labelWidth 16 and margin 1
		// give 183.
		bodyHeight = width - labelWidth - margin;
		if (previewImage == null || !previewPending) {
			// Clipping to the body cuts off wrapped lines that run past its bottom; each line i is
			// shifted down by margin plus labelWidth times i.
			GraphicsUtil.clipCanvas(canvas, screenX, screenY + margin + labelWidth, height, width - margin - labelWidth);
			for (int i = 0; i < lines.size(); i++) {
				GraphicsUtil.drawText(canvas, lines.get(i), screenX + (height >> 1), screenY + ((width - margin) >> 1) + (margin + labelWidth) * i,  81,renderContext);
			}
			GraphicsUtil.restoreCanvas(canvas);
		} else {
			GraphicsUtil.drawImage(canvas, previewImage, screenX + 1, screenY + margin + labelWidth + 1,51);
		}
	}

	/**
	 * 按下事件
	 */
	public void onTouchDown(int x,int y) {
	}

	/**
	 * 抬起事件
	 */
	public void onTouchUp(int x,int y) {
		// Only an enabled box responds, and only to touches below the label band.
		if (isEnabled2()) {
			// 创建新的页面
			if(y>margin+labelWidth){
				SignPage page = new SignPage(previewImage, this);
				// The sign pad gets the full-size image, not the preview, and starts with drawing
				// turned off.
				page.signPad.setImage(image, false);
				page.signPad.stopDrawing();
				UiManager.openFrame(page, "_blank");
			}
		}
	}

	/**
	 * 移动事件
	 */
	public boolean[] onTouchMove(int x,int y) {
		return new boolean[2];
	}

	/**
	 * 重新绘制画布
	 */
	public void redraw() {
		// Both bitmaps are filled white, so a later encodeMask finds no black pixels and emits no
		// points.
		previewPending = false;
		if (previewImage != null) {
			Object canvas = GraphicsUtil.createCanvas(previewImage);
			GraphicsUtil.setPaintColor(canvas, 0xffffff,renderContext);
			GraphicsUtil.fillRect(canvas, 0, 0,
					GraphicsUtil.getDrawableWidth(previewImage),
					GraphicsUtil.getDrawableHeight(previewImage),renderContext);
		}
		if (image != null) {
			Object canvas = GraphicsUtil.createCanvas(image);
			GraphicsUtil.setPaintColor(canvas, 0xffffff,renderContext);
			GraphicsUtil.fillRect(canvas, 0, 0,
					GraphicsUtil.getDrawableWidth(image),
					GraphicsUtil.getDrawableHeight(image),renderContext);
		}
	}
	
	/**
	 * 面具编码
	 */
	public byte[] encodeMask() { 
		int[] npoints = null;
		int javakao = 0;
		int hgte = GraphicsUtil.getDrawableHeight(image);
		int posgte = GraphicsUtil.getDrawableWidth(image);
		// Without an image, npoints stays null and the result is the 8-byte header with four zero
		// size bytes.
		if (image != null) {
			npoints = new int[100];
			javakao = 0;
			int[] rgbdatak = new int[posgte];
			for (int i = 0; i < hgte - 1; i++) {
				GraphicsUtil.readPixels(image, rgbdatak, 0, posgte, 0, i, posgte, 1);
				for (int j = 0; j < rgbdatak.length; j++) {
					// Only fully opaque black, ARGB 0xFF000000, counts as a mask pixel.
					if (Integer.toHexString(rgbdatak[j]).equals("ff000000")) {
						// javakao stays even and the capacity grows from 100 in steps of 100, so
						// the two writes after this check always fit.
						if (javakao >= npoints.length) {
							int[] orig = npoints;
							npoints = new int[javakao + 100];
							System.arraycopy(orig, 0, npoints, 0, orig.length);
						}
						// Each hit stores x then y, so javakao counts ints, which is twice the
						// pixel count.
						npoints[javakao++] = j;
						npoints[javakao++] = i;
					}
				}
			}
			// Trimming to the used length makes the encode loop below write only real points.
			if(javakao != npoints.length){
				int npoint[] = new int[javakao];
				System.arraycopy(npoints, 0, npoint, 0, javakao);
				npoints = npoint;
			}
		}

		// The header holds 4 marker bytes plus 2 width bytes and 2 height bytes, followed by 2
		// bytes per int; three black pixels give javakao 6 and 8 + 12 = 20 bytes.
		byte[] encode = new byte[ 8 + javakao * 2];
		int ptr = 0;
		encode[ptr++] = 'M';
		encode[ptr++] = 'S';
		encode[ptr++] = 0x01;
		encode[ptr++] = 0x10;

		if (npoints != null) {
			// Only the first two bytes of the converted width and height are copied.
			byte[] wb = StringUtil.toBytes(posgte);
			encode[ptr++] = wb[0];
			encode[ptr++] = wb[1];
			byte[] hb = StringUtil.toBytes(hgte);
			encode[ptr++] = hb[0];
			encode[ptr++] = hb[1];
			int v;
			for (int i = 0; i < npoints.length; i++) {
				v = npoints[i];
				// Written as big-endian 16-bit values, so coordinates above 65535 lose their high
				// bits.
				encode[ptr++] = (byte) (v >> 8 & 0xff);
				encode[ptr++] = (byte) (v & 0xff);
			}
		} else {
			encode[ptr++] = 0;
			encode[ptr++] = 0;
			encode[ptr++] = 0;
			encode[ptr++] = 0;
		}
		return encode;
	}

	/**
	 *获取画布数据
	 */
	public Object getValue() {
		Vector v = new Vector();
		// A single entry holding the name, a type tag, a flag and the encoded mask data.
		v.addElement(new Object[] { name,"picbox","true",getData() });
		return v;
	}

	/**
	 * 获取数据
	 */
	public Object getData() {
		byte[] encode = encodeMask();
		return encoding == 0 ? HexCodec.encode(encode) : (Object)encode;
	}

	/**
	 * 设置数据数据
	 */
	public void setValue(Object value) {
	}

	/**
	 * 数据格式
	 */
	public String getFormat() {
		return "binary";
	}

	public void onShow() {
	}
	/**
	 * 保存当前状态
	 */
	public void saveState(Object data){
		
	}

	/**
	 * 重置面板高度
	 */
	public void updateHeight(int width) {
		setHeight(width);
		// The wrap width is the given width plus twice the screen X position.
		searchWidth = getScreenX() * 2 + width ;
		
		// Clearing first makes the wrap replace the previous lines instead of adding to them.
		lines.clear();
		TextWrapper line = TextWrapper.create();
		Object font = GraphicsUtil.createDefaultTextStyle();
		line.wrap(lines, searchText, searchWidth, searchWidth, font, 0, false, true, false, false, renderContext, -1);
	}
	
	/**
	 * 按当前尺寸重新生成预览图
	 */
	public void rebuildPreview() {
		if (image != null) {
			// The preview is one density unit smaller than the box width and the body height;
			// onDraw places it one pixel in from the frame.
			int w = getHeight() - 1 * Config.densityScale;
			int h = bodyHeight - 1 * Config.densityScale;
			previewImage = GraphicsUtil.cloneDrawableWithState(image, w, h);
		}

	}

	/**
	 * 转换功能
	 */
	public Object convert(Object obj) {
		// A non-null image replaces both bitmaps and turns the preview on; null blanks the
		// existing bitmaps instead of dropping them. The argument is returned unchanged.
		if (obj != null) {
			previewImage = GraphicsUtil.cloneDrawableWithState(obj, getHeight() - 1 * Config.densityScale ,bodyHeight - 1 * Config.densityScale);
			image = obj;
			previewPending = true;
		} else {
			redraw();
		}

		return obj;
	}
	
	public void dispose() {
		super.dispose();
		// The bitmaps are recycled before the references are dropped, so neither may be used after
		// dispose.
		GraphicsUtil.recycleBitmaps(previewImage);
		GraphicsUtil.recycleBitmaps(image);
		previewImage = null;
		image = null;
	}
}
