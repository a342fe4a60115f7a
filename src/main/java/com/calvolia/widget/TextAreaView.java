/*
 * A multi-line text input widget that keeps its text in text6, breaks it into a fixed number of
 * lines with TextWrapper, and paints a nine-patch background followed by either the text or a
 * placeholder hint. Text arrives through setValue or setText5, or through onProgress with code 3,
 * which rewraps the text, stores the selection index and then runs notifyChanged. onDraw records
 * the canvas clip bounds in clipRect, and redraw later passes them to
 * GraphicsUtil.addLayoutElement as savedClip. wrappedLines and hintLines are built on the first
 * draw if they are still null; setText5 rewraps at once, but hintLines is built only once.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.ProgressListener;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

import java.util.ArrayList;

public class TextAreaView extends BaseWidget implements ProgressListener, Attributable {
	/**
	 * Assigned in the static block to twice Config.smallGap, before any instance exists, so the
	 * lineHeight initializer below can read it.
	 */
	private static int innerPadding;
	

	public boolean editable = true;

	private boolean fullWidth = false;

	public String placeholder = LanguageManager.inputHint;

	private int limit = 500;

	public int selectedIndex = -1;

	/**
	 * Overwritten on every onDraw with the current canvas clip bounds.
	 */
	private Rect clipRect = null;

	/**
	 * Updated only when clipRect has a nonzero top and bottom, so the last such clip is kept
	 * across redraws.
	 */
	private Rect savedClip = null;

	/**
	 * Cast to FontSizes wherever the default text size is read.
	 */
	private Object paint = GraphicsUtil.createTextStyle(0, 0, 0);

	/**
	 * Starting value only; onDraw replaces it with 1.2 times the text size when that size is at
	 * most the medium size.
	 */
	public int lineHeight = Config.baseHeight + innerPadding * 2;

	public String style = LanguageManager.noBorderKey;

	private int textX = 0, textY = 0;

	/**
	 * Its length is the row count from wrapText, and rows with no text hold a single space.
	 */
	private String[] wrappedLines;

	private String text6;

	private String[] hintLines;

	public boolean drawText = true;

	private String verticalAlign = "top";

	private String horizontalAlign = "left";

	public int textLength;

	private int padding = 3;

	public String caption;
	private String name3;
	/**
	 * The last size string passed to applySize, which updateSize uses to skip a repeated value.
	 */
	public String pendingValue = null;
	public String keepCursorMode = "tail";
	static {
		innerPadding = Config.smallGap * 2;
	}

	/**
	 * The width is derived from padding 3 and lineHeight. With lineHeight 30, full width gives
	 * 3*30+30 = 120; otherwise it is 3*30+2*3 = 96. The width is set before this.fullWidth is
	 * assigned.
	 */
	public TextAreaView(String name, String text, int widthHint, boolean fullWidth, int height, boolean editable) {
		this.marginBottom = Config.smallGap * 2;
		this.marginLeft = Config.smallGap * 2;
		this.marginRight = Config.smallGap * 2;
		this.marginTop = Config.smallGap * 2;
		tagName = "textarea";

		setOuterHeight(height);

		this.padding = 3;
		if (fullWidth) {
			setWidth(padding * lineHeight + lineHeight);
		} else {
			setWidth(padding * lineHeight + (padding - 1) * 3);
		}
		this.fullWidth = fullWidth;

		this.editable = editable;
		name3 = name;
		text6 = text;
		this.setListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget widget, int x, int y, int actionType) {
				redraw();
			}
		});
	}

	/**
	 * A null text becomes "" so that textLength and the layout call always receive a string.
	 */
	public void redraw() {
		if (text6 == null) {
			text6 = "";
		}
		textLength = text6.length();

		if (clipRect != null && clipRect.top != 0 && clipRect.bottom != 0) {
			savedClip = clipRect;
		}

		GraphicsUtil.addLayoutElement(savedClip, this, null, 0, text6, getScreenX(), getScreenY(), getInnerWidth(), getWidth(), this, true, isLocked(),
				textLength, false, ((FontSizes) paint).defaultTextSize);

	}

	public String getText4() {
		return text6;
	}

	/**
	 * wrapText and onDraw read style to choose the insets and the frame set.
	 */
	public void setStyle(String style2) {
		style = style2;
		setText(style);
	}

	/**
	 * Returns 1 only when the new text is non-null and differs, after rewrapping; null or equal
	 * text returns -1 and leaves the lines as they are.
	 */
	public byte setText5(String newText) {
		int result;
		if (newText != null && !newText.equals(text6)) {
			text6 = newText;
			wrapText();
			result = 1;
		} else {
			result = -1;
		}
		return (byte) result;
	}

	@Override
	public void onHoverChanged(boolean isHover) {
	}

	/**
	 * The row count is getWidth()/lineHeight; for example, 120/30 gives 4 rows. Empty text yields
	 * "" in the first row and " " in the rest. Otherwise tabs become spaces, TextWrapper fills a
	 * list, and only the first rows entries are copied, so with 6 wrapped lines and 4 rows the
	 * last 2 are dropped.
	 */
	void wrapText() {
		String newText = text6;
		String wrappedText;
		int rows = getWidth() / lineHeight;
		wrappedLines = new String[rows];
		for (int i = 0; i < rows; i++) {
			wrappedLines[i] = " ";
		}
		if (newText == null || newText.length() == 0) {
			wrappedLines[0] = "";
			for (int i = 1; i < rows; i++) {
				wrappedLines[i] = " ";
			}
		} else {
			ArrayList<String> lines = new ArrayList<>();

			wrappedText = newText.replace('\t', ' ');
			// The wrap width is taken from getHeight(), minus a medium inset on each side for the
			// round style and a small inset on each side for the others.
			int maxWidth = getHeight();

			if (style.equals(LanguageManager.roundKey)) {
				TextWrapper.create().wrap(lines, wrappedText, maxWidth - Resources.mediumInset * 2, maxWidth - Resources.mediumInset * 2, paint, 0, true, false, true, false, this.renderContext, padding);
			} else {
				TextWrapper.create().wrap(lines, wrappedText, maxWidth - Resources.smallInset * 2, maxWidth - Resources.smallInset * 2, paint, 0, true, false, true, false, this.renderContext, padding);
			}
			int textLines = lines.size();
			if (textLines <= rows) {
				for (int i = 0; i < textLines; i++) {
					wrappedLines[i] = lines.get(i);
				}
			} else {
				for (int i = 0; i < rows; i++) {
					wrappedLines[i] = lines.get(i);
				}
			}

		}
	}

	@Override
	public Object getValue() {
		return text6;
	}

	/**
	 * Any non-String value fails the cast with a ClassCastException.
	 */
	@Override
	public void setValue(Object value) {
		setText5((String) value);
	}

	public boolean hasPendingDraw(Object object) {
		return true;
	}

	public void setVerticalAlign(String align) {
		verticalAlign = align;
	}

	public void setHorizontalAlign(String align) {
		horizontalAlign = align;
	}

	/**
	 * The background is drawn inside a clip of the widget bounds. An enabled, layout-dirty widget
	 * uses the "down" frames and an enabled clean widget uses the normal frames. If it is also
	 * selected while focus is visible, the down frames are drawn over it. A disabled widget uses
	 * the disable frames. A null or empty frame array draws nothing.
	 */
	@Override
	public void onDraw(Object canvas) {
		int nx = getScreenX();
		int ny = getScreenY();
		int innerHeight = getHeight();
		int innerWidth = getWidth();

		GraphicsUtil.applyTextStyle(canvas, paint, this.renderContext);
		GraphicsUtil.clipCanvas(canvas, nx, ny, innerHeight, innerWidth);
		clipRect = ((Canvas) canvas).getClipBounds();

		if (this.isEnabled2()) {
			if (this.isLayoutDirty()) {
				if (style.equals(LanguageManager.noBorderKey)) {
					Object[] res = Resources.getTextInputDownFrames();
					if (res != null && res.length != 0) {
						ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
					}
				} else {
					if (style.equals(LanguageManager.borderKey)) {
						Object[] res = Resources.getTextInputBorderDownFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					} else {
						Object[] res = Resources.getRoundDownFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					}
				}
			} else {
				if (style.equals(LanguageManager.noBorderKey)) {
					Object[] res = Resources.getTextInputFrames();
					if (res != null && res.length != 0) {
						ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
					}
				} else {
					if (style.equals(LanguageManager.borderKey)) {
						Object[] res = Resources.getTextInputBorderFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					} else {
						Object[] res = Resources.getRoundFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					}
				}
			}

			if (this.selected && UiManager.focusVisible) {
				if (style.equals(LanguageManager.noBorderKey)) {
					Object[] res = Resources.getTextInputDownFrames();
					if (res != null && res.length != 0) {
						ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
					}
				} else {
					if (style.equals(LanguageManager.borderKey)) {
						Object[] res = Resources.getTextInputBorderDownFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					} else {
						Object[] res = Resources.getRoundDownFrames();
						if (res != null && res.length != 0) {
							ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
						}
					}
				}
			}
		} else {
			if (style.equals(LanguageManager.noBorderKey)) {
				Object[] res = Resources.getTextInputDisableFrames();
				if (res != null && res.length != 0) {
					ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
				}
			} else {
				if (style.equals(LanguageManager.borderKey)) {
					Object[] res = Resources.getTextInputBorderDisableFrames();
					if (res != null && res.length != 0) {
						ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
					}
				} else {
					Object[] res = Resources.getRoundDisableFrames();
					if (res != null && res.length != 0) {
						ImageUtil.drawNinePatch(canvas, res, nx, ny, innerHeight, innerWidth);
					}
				}
			}
		}
		// The clip is restored before the text is drawn, so the text is not limited to the
		// background clip.
		GraphicsUtil.restoreCanvas(canvas);

		// textX and textY are reset here on every draw because the alignment code below overwrites
		// them. The round style indents horizontally by the medium inset; all styles use the small
		// inset vertically.
		if (LanguageManager.roundKey.equals(style)) {
			textX = Resources.mediumInset + nx;
			textY = Resources.smallInset + ny;
		} else {
			textX = Resources.smallInset + nx;
			textY = Resources.smallInset + ny;
		}

		if (drawText) {
			// Text
			if (((FontSizes) paint).defaultTextSize <= FontSizes.getMediumSize()) {
				// For example, a text size of 20 gives a line height of 24.
				lineHeight = (int) (((FontSizes) paint).defaultTextSize * 1.2);
			}
			if (text6 != null && !text6.equals("")) {
				if (wrappedLines == null) {
					wrapText();
				}
				GraphicsUtil.setPaintColor(canvas, ColorTheme.fontColor, this.renderContext);
				for (int i = 0; i < wrappedLines.length; i++) {
					// In right-to-left mode each line is right-aligned on its own. An inner width
					// of 200, a line width of 80 and nx 10 give textX 130.
					if (StringUtil.isEqual("rtl", AppSettings.secondarySource)) {
						int w = GraphicsUtil.measureTextWidth(paint, wrappedLines[i], this.renderContext);
						textX = this.getInnerWidth() - w + nx;
					}
					GraphicsUtil.drawText(canvas, wrappedLines[i], this.textX, this.textY + lineHeight * i, 51, this.renderContext);
				}
			} else {
				GraphicsUtil.setPaintColor(canvas, ColorTheme.textInputAltFontColor, this.renderContext);
				if (hintLines == null) {
					layoutHint();
				}
				for (int i = 0; i < hintLines.length; i++) {
					String secondarySource = AppSettings.secondarySource;
					int textWidth = GraphicsUtil.measureTextWidth(paint, hintLines[i], this.renderContext);
					int fontHeight = GraphicsUtil.getFontHeight(paint, this.renderContext);

					// Center alignment is checked after right alignment, so it wins when both
					// apply. With an inner width of 200 and a line width of 80, centering gives
					// 60+nx. The vertical settings move the base line, and each later line is
					// still offset by lineHeight*i.
					if (StringUtil.isEqual("rtl", secondarySource) || StringUtil.isEqual("right", horizontalAlign)) {
						textX = this.getInnerWidth() - textWidth + nx;
					}

					if (StringUtil.isEqual("center", horizontalAlign)) {
						textX = (this.getInnerWidth() - textWidth) / 2 + nx;
					}

					if (StringUtil.isEqual("bottom", verticalAlign)) {
						textY = this.getInnerHeight() + ny - fontHeight;
					}

					if (StringUtil.isEqual("center", verticalAlign)) {
						textY = (this.getInnerHeight() - fontHeight) / 2 + ny;
					}
					GraphicsUtil.drawText(canvas, hintLines[i], this.textX, this.textY + lineHeight * i, 51, this.renderContext);
				}

			}
		}

	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	public void onProgress(String newValue, int length, int index) {
		// length acts as an event code. Codes 1 and 2 each compare one pair of inherited values.
		// Code 3 saves the old text before setText5, so that notifyChanged can compare the old
		// text with the new.
		if (length == 1) {
			if (styleSourceBackup != null || styleSourceBackupAlt != null) {
				this.compare(styleSourceBackup, styleSourceBackupAlt);
			}
		}
		if (length == 3) {
			String oldVal = text6;
			setText5(newValue);
			setSelectedIndex(index);
			notifyChanged(oldVal);
		}
		if (length == 2) {
			if (textA != null || textAAlt != null) {
				this.compare(textA, textAAlt);
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/**
	 * The compare runs when the old text was null and the new one is not blank, or when the old
	 * text is non-null and differs. The input update is requested in every case.
	 */
	public void notifyChanged(String oldVal) {
		if ((oldVal == null && text6 != null && !text6.trim().equals("")) || (oldVal != null && !oldVal.equals(text6))) {
			if (styleSourceCopy != null || styleOverride != null) {
				this.compare(styleSourceCopy, styleOverride);
			}
		}
		InputEventManager.requestUpdate();
	}

	@Override
	public void onFinished() {

	}

	/**
	 * When the placeholder's measured width is no larger than getHeight(), it stays one line.
	 * Otherwise it is wrapped to this.height minus the style's insets on both sides. hintLines is
	 * sized to the resulting list.
	 */
	public void layoutHint() {
		ArrayList<String> lines = new ArrayList<>();
		int textWidth = GraphicsUtil.measureTextWidth(paint, placeholder, this.renderContext);
		int maxWidth = this.getHeight();
		if (textWidth > maxWidth) {
			if (style.equals(LanguageManager.roundKey)) {
				TextWrapper.create().wrap(lines, placeholder, this.height - Resources.mediumInset * 2, this.height - Resources.mediumInset * 2, paint, 0, true, false, true, false,
						this.renderContext, padding);
			} else {
				TextWrapper.create().wrap(lines, placeholder, this.height - Resources.smallInset * 2, this.height - Resources.smallInset * 2, paint, 0, true, false, true, false,
						this.renderContext, padding);
			}
		} else {
			lines.add(0, placeholder);
		}
		hintLines = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			hintLines[i] = lines.get(i);
		}
	}

	public void setTextStyle(Object paint, Object renderContext) {

	}

	/**
	 * The value is recorded in pendingValue before the font size is applied, so that a later
	 * updateSize with the same value returns -1.
	 */
	public boolean applySize(String url) {
		pendingValue = url;
		ComponentBuilder.setFontSize(paint, url);
		setTextStyle(paint, renderContext);
		return true;
	}

	public void setFontColor(int index) {

	}

	public byte updateSize(String value) {
		// Returns -1 for null or for a value equal to pendingValue; otherwise it applies the size
		// and returns 1.
		return (byte) (value == null ? -1 : value.equals(pendingValue) ? -1 : (applySize(value)) ? 1 : -1);
	}
	public String getTooltip() {
		return null;
	}

	public int getCount() {
		return 0;
	}

	public Object getTag() {
		return null;
	}

	public String getError() {
		return null;
	}

	public String getIcon() {
		return null;
	}

	/**
	 * Acts only when font is non-empty and listed in AppManager.fontFiles. The file path comes
	 * from LanguageManager.languageNameCache, and each typeface is loaded once and then reused
	 * from GraphicsUtil.typefaceCache under the font name. The resulting typeface is applied to
	 * the render context.
	 */
	public void setFontName(String font) {
		if (AppManager.fontFiles != null && !StringUtil.isEmpty(font) && AppManager.fontFiles.contains(font)) {
			String fontPath = LanguageManager.languageNameCache.get(font);
			if (!GraphicsUtil.typefaceCache.containsKey(font)) {
				Typeface typeface = GraphicsUtil.loadTypefaceFile(fontPath);
				GraphicsUtil.typefaceCache.put(font, typeface);
				this.typeface = typeface;
				fontName = font;
			} else {
				typeface = GraphicsUtil.typefaceCache.get(font);
				fontName = font;
			}
			GraphicsUtil.setPaintTypeface(typeface, this.renderContext);
		}
	}

	public void setTypeface(Typeface typeface) {
		
	}

	public void setLanguage(String text) {
		
	}
}
