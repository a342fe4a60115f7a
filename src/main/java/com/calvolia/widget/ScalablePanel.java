/*
 * Popup panel whose paddings come from margin constants, with a shared content size derived from
 * screen values. computeContentSize writes the static contentWidth and contentHeight from the
 * current percentages. It has to run again after widthPercent, heightPercent or the screen values
 * change, and its results are shared by every instance.
 */
package com.calvolia.widget;

import com.calvolia.device.Config;

/**
 * 弹出层Panel
 */
public class ScalablePanel extends Paragraph {
    /**
     * 主体宽度
     */
    public static int contentWidth;
    /**
     * 主体高度
     */
    public static int contentHeight;
    /**
     * 百分比
     */
    public static int widthPercent = 80;
    /**
     * 百分比
     */
    public static int heightPercent = 80;
    /**
     * 弹出层上下左右留白边距
     */
    public static final int padding = Config.unit * 6;
    /**
     * 头部的高度
     */
    public static final int headerHeight = Config.unit * 4;
    /**
     * 尾部的高度
     */
    public static final int footerHeight = Config.unit * 7;
    public static final int leftMargin = Config.unit * 0;
    public static final int rightMargin = Config.unit * 0;
    public static final int topMargin = Config.unit * 0;
    public static final int bottomMargin = Config.unit * 0;
    public static final int spacing = Config.unit * 20;
    /**
     * These are evaluated once when the class loads, from the margin, padding, header and footer
     * values declared above. computeContentSize does not update them.
     */
    public static int innerWidth = ScalablePanel.leftMargin
            + ScalablePanel.rightMargin - ScalablePanel.padding * 2;
    public static int innerHeight = ScalablePanel.topMargin
            + ScalablePanel.bottomMargin - (ScalablePanel.headerHeight - ScalablePanel.footerHeight);
    public int defaultPercent = 80;
    public boolean collapsed = false;
    public boolean autoSize = true;
    private boolean enabledFlag = true;
    private boolean scrollable = true;
    public boolean inDialog = false;

    public void setInDialog(boolean inDialog) {
        this.inDialog = inDialog;
    }

    public ScalablePanel(int a_width, int a_height) {
        super(a_width, a_height);
        applyMargins();
        setScrollable(true);
    }

    public boolean getScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setStyle(byte flag) {
    }

    @Override
    public void refresh() {
    }

    /** Lays the panel out again inside the size it has just been given. */
    public void relayout() {
        layout(getInnerWidth());
    }

    public static void computeContentSize() {
        int screenWidth = Config.screenWidth;
        int screenHeight = Config.getFontSize();
        // Example: screenWidth 1000 with widthPercent 80 gives 800, minus twice the padding (12
        // units). The height takes the value read into screenHeight, scales it by heightPercent
        // and subtracts header plus footer (11 units).
        contentWidth = (screenWidth * widthPercent) / 100 - ScalablePanel.padding * 2;
        contentHeight = (screenHeight * ScalablePanel.heightPercent) / 100
                - (ScalablePanel.headerHeight + ScalablePanel.footerHeight);

    }

    /**
     * All four margins are zero, so the panel starts with no padding on any side.
     */
    private void applyMargins() {
        setPaddingLeft(ScalablePanel.leftMargin);
        setPaddingRight(ScalablePanel.rightMargin);
        setPaddingTop(ScalablePanel.topMargin);
        setPaddingBottom(ScalablePanel.bottomMargin);

    }
}
