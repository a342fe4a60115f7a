/*
 * A table cell label that strips marker characters from its text to choose which borders to draw,
 * then paints an optional focus background, its border lines and vertically centred text. Borders
 * form a four-bit mask: 8 left, 4 top, 2 right and 1 bottom, all set by default.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;

public class TextLabel extends RenderState {
	public int paddingLeft = 1;
	public int paddingTop = 1;
	public int offsetX4 = 0;
	public int offsetY4 = 0;
	public boolean shadowed = false;
	public String text = "";
	public boolean highlighted = false;
	/**
	 * After the first takeBorderFlags call, every later call reports 15 whatever masks were
	 * applied.
	 */
	boolean flagRead = false;
	int borderFlags = 15;
	public int textColor = ColorTheme.white;
	private int textPaddingX = Config.unit * 1;

	public int lineHeight;
	/** The cell's column offset, row offset and column width in the table grid (TableView). */
	public int cellX, cellY, cellWidth;
	/**
	 * A leading marker character is removed first. Then one trailing marker keeps the left, top
	 * and bottom borders (13), and another keeps the left, top and right borders (14).
	 */
	public TextLabel(String text) {
		super(text);
		if ((text != null) && (!text.equals(""))) {
			if (text.substring(0, 1).equals("\u91c5")) {
				setText(text.substring(1));
				text = text.substring(1);
			}
			if (text.endsWith("\u9f49")) {
				setText(text.substring(0, text.length() - 1));
				maskBorder(13);
			} else if (text.endsWith("\u9ea2")) {
				setText(text.substring(0, text.length() - 1));
				maskBorder(14);
			}
		}
	}

	@Override
	public int measure() {
		// Adds two units of padding and enforces a ten-unit minimum: with Config.unit 2 and a
		// measured 8, 8 + 4 = 12 is raised to 20.
		int v = super.measure() + Config.unit * 2;

		if (v <= Config.unit * 10) {
			v = Config.unit * 10;
		}

		return v;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight =lineHeight;
	}
	public void paint(Object canvas, int x, int y) {
		if (highlighted) {
			// The background is inset by one pixel so the border lines stay visible.
			GraphicsUtil.setPaintColor(canvas, ColorTheme.tableFocusBgColor, font);
			GraphicsUtil.fillRect(canvas, offsetX + x + 1, offsetY + y + 1, width - 1, lineHeight - 1, font);
		}

		GraphicsUtil.setPaintColor(canvas, ColorTheme.tableCutLine, font);

		if ((this.borderFlags & 8) == 8) {
			GraphicsUtil.drawLineSegment(canvas, x + offsetX, y + offsetY, x + offsetX, y + offsetY + lineHeight, font);
		}
		if ((this.borderFlags & 4) == 4) {
			GraphicsUtil.drawLineSegment(canvas, x + offsetX, y + offsetY, x + offsetX + width, y + offsetY, font);
		}
		if ((this.borderFlags & 2) == 2) {
			GraphicsUtil.drawLineSegment(canvas, x + offsetX + width, y + offsetY, x + offsetX + width,
					y + offsetY + lineHeight, font);
		}
		if ((this.borderFlags & 1) == 1) {
			GraphicsUtil.drawLineSegment(canvas, x + offsetX, y + offsetY + lineHeight, x + offsetX + width,
					y + offsetY + lineHeight, font);
		}
		// This colour is overwritten at once by the next call, so text is always drawn in
		// ColorTheme.fontColor.
		GraphicsUtil.setPaintColor(canvas, this.align, font);
		GraphicsUtil.setPaintColor(canvas, ColorTheme.fontColor, font);
		String s = this.getText();

		// Text starts textPaddingX in from the left and is centred vertically by (lineHeight -
		// ascent) / 2: lineHeight 30 and ascent 12 give 9.
		GraphicsUtil.drawText(canvas, s, x + offsetX + textPaddingX,
				y + offsetY + (lineHeight - ascent) / 2, 0, font);
	}

	public void maskBorder(int cmd) {
		// The mask only ever ANDs, so masks accumulate and a cleared border cannot be restored.
		this.borderFlags &= cmd;
	}

	public int takeBorderFlags() {
		int tmp = flagRead ? 15 : borderFlags;
		flagRead = true;
		return tmp;
	}
}
