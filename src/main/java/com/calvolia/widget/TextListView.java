/*
 * Wraps a string into lines with the widget's font and draws them. Mode 1 draws only the first
 * line, and mode 2 draws every line in rows rowHeight apart and sizes the widget to fit them all.
 * The wrap limit is this.height, and the stacked extent of the rows is set through setWidth.
 * readByte and setContent recompute rowHeight from the font before wrapping, and normalizeUrl does
 * the wrapping for every text change.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;

public class TextListView extends BaseWidget{
    /**
     * Last text passed to normalizeUrl, kept so that a font change or reflow can wrap it again.
     */
    public String text12 = null;
    public String[] lines = null;
    boolean focused = false;
    int mode = 1;
    private int color = ColorTheme.fontColor;
    /**
     * Number of rows drawn in mode 2, only set there.
     */
    private int visibleCount = 0;
    int offsetX8 = 0;
    int offsetY7 = 3;
    private int rowHeight;
    public int selectedIndex = 0;

    /**
     * Uses the measured text width as the wrap limit and selects single-line mode 1.
     */
    public TextListView(String paramString) {
        this.setHeight(GraphicsUtil.measureTextWidth(this.font, paramString, this.renderContext));
        this.mode = 1;
        this.readByte(paramString);
    }

    public TextListView(String paramString, int paramInt1, int paramInt2) {
        this.setHeight(paramInt1);
        this.mode = paramInt2;
        this.readByte(paramString);
    }

    /**
     * Resets the font size code to 0 and computes rowHeight as font size plus twice the padding.
     * For example, a font size of 16 with a padding of 3 gives 22. The first row is offset by the
     * padding, and the widget is disabled through setEnabled2(false).
     */
    public void readByte(String paramString) {
        GraphicsUtil.setFontSizeCode(this.font, 0);
        this.rowHeight = GraphicsUtil.getFontSize(this.font) + Config.textPadding * 2;
        this.offsetY7 = Config.textPadding;
        this.setWidth(this.rowHeight);
        this.normalizeUrl(paramString);
        this.setEnabled2(false);
    }

    /**
     * A null font is ignored. Otherwise the stored text is wrapped again under the new font's row
     * height.
     */
    public void setContent(Object font) {
        if (font != null) {
            this.font = font;
            this.rowHeight = GraphicsUtil.getFontSize(this.font) + Config.textPadding * 2;
            this.setWidth(this.rowHeight);
            this.normalizeUrl(this.text12);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * An empty wrap result becomes a single "" line, so lines always has at least one entry. In
     * mode 2 the extent becomes rowHeight times the line count, for example 3 lines at 22 give 66.
     */
    public void normalizeUrl(String text) {
        this.text12 = text;
        ArrayList<String> tmp = new ArrayList<>();
        TextWrapper.create().wrap(tmp, text, this.height, this.height, this.font, 0, false,
                false, true, false, this.renderContext, -1);
        this.lines = new String[tmp.size()];
        if (tmp.size() == 0) {
            this.lines = new String[1];
            this.lines[0] = "";
        } else {
            this.lines = tmp.toArray(this.lines);
        }

        if (this.mode == 2) {
            this.setWidth(this.rowHeight * this.lines.length);
            this.visibleCount = this.lines.length;
        }
    }

    public void setOffsetX2(int offset) {
        this.offsetX8 = offset;
    }

    public void setOffsetY2(int offset) {
        this.offsetY7 = offset;
    }

    public void reflow() {
        this.normalizeUrl(this.text12);
    }

    /**
     * Wraps again only when StringUtil.isSame reports a different text.
     */
    public void updateText(String text) {
        if (!StringUtil.isSame(text, this.text12)) {
            this.normalizeUrl(text);
        }

    }

    @Override
    public void onDraw(Object canvas) {
        int x = this.getScreenX();
        int y = this.getScreenY();
        GraphicsUtil.applyTextStyle(canvas, this.font, this.renderContext);
        GraphicsUtil.setPaintColor(canvas, this.color, this.renderContext);
        int offsetY;
        if (this.mode == 2) {
            // Stops at the first row whose offset exceeds the widget width, so rows past that
            // extent are not drawn.
            for(int i = 0; i < this.visibleCount; ++i) {
                offsetY = this.rowHeight * i + this.offsetY7;
                if (offsetY > this.width) {
                    break;
                }

                GraphicsUtil.drawText(canvas, this.lines[i], this.offsetX8 + x, y + offsetY, 51, this.renderContext);
            }
        }

        if (this.mode == 1 && this.lines.length > 0) {
            GraphicsUtil.drawText(canvas, this.lines[0], x + this.offsetX8, y + this.offsetY7, 51, this.renderContext);
        }

        // The outline is drawn over the text when the focused flag is set.
        if (this.focused) {
            GraphicsUtil.drawRectOutline(canvas, x, y, this.getHeight(), this.getWidth() - 2, this.renderContext);
        }

    }
}
