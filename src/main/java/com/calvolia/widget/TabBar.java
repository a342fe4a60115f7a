/*
 * Shows a row of tab buttons inside a scrolling Paragraph panel, styled for a "top" or a "bottom"
 * position. addTab puts each TabBarButton in this container's listeners and in the panel's
 * listeners, and the panel also gets a Paragraph separator between neighbouring tabs, so its
 * entries alternate tab, separator, tab. updateHeight sizes the bar and calls hitTestChild to fit
 * the tabs into columnCount columns. Touch and key handlers choose a tab through selectTab. On a
 * bottom bar with animation on, the switch is queued instead, and a worker thread slides the
 * indicator to the new tab before marking it pressed.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

public class TabBar extends Container2 {

    /**
     * This field is static, so every TabBar shares it. Each constructor overwrites it with the
     * height of tabFrameBottom, and updateHeight uses it as the outer size of bars whose height is
     * not a percentage.
     */
    public static int tabHeight = 0;
    /**
     * Config.densityScale times 0 is 0 on any screen, so this and the other zero-scaled offsets
     * and paddings below add no space wherever configureLabels applies them.
     */
    public static final int leftPadding = Config.densityScale * 0;

    public static final int topLabelOffsetY = Config.densityScale * 0;

    public static final int topTextOffsetY = Config.densityScale * 0;

    public static final int topTextOffsetX = Config.densityScale * 0;

    public static final int bottomTextOffsetY = Config.densityScale * 0;

    /**
     * The dividerHeight specifies the height of the divider line at the tab bar's bottom.
     */
    public static final int dividerHeight = Config.screenWidth * 1 / 100;

    /**
     * One density unit. configureLabels applies it as the padding on every side of a bottom bar.
     */
    public static final int indicatorHeight = Config.densityScale * 1;

    public static final int bottomLabelOffsetX = Config.densityScale * 0;

    public static final int bottomIconOffsetX = Config.densityScale * 0;

    public static final int bottomLabelPadding = Config.densityScale * 0;

    public static final int bottomLabelPaddingY = Config.densityScale * 0;

    public static final int bottomPadding = Config.densityScale * 0;

    /**
     * The tabFrameBottom is the default background image of a bottom tab bar.
     */
    public static final CachedImage tabFrameBottom = CachedImageFactory.loadImage(Config.imagePath + "tab-bottom.png");

    /**
     * The defaultBottomImage is the default indicator image drawn under the selected tab.
     */
    public static final CachedImage defaultBottomImage = TabBarButton.TAB_BOTTOM_FOCUS;

    /**
     * On a bottom bar the path of this image becomes the value of topLabel, and bottomRightImage
     * feeds bottomLabel in the same way.
     */
    public static final CachedImage bottomLeftImage = CachedImageFactory.loadImage(Config.imagePath + "tab-bottom-left.png");

    public static final CachedImage bottomRightImage = CachedImageFactory.loadImage(Config.imagePath + "tab-bottom-right.png");

    /**
     * The tabColors is an array of colors preset to be used for the tabs of a top tab bar.
     */
    public static final int[] tabColors = {
        0x37a2d5, 0x0264ab, 0xc64830, 0xdb9318, 0x799929
    };
    /**
     * Passed to GraphicsUtil.recycleBitmaps in dispose; nothing in this class fills it.
     */
    Object[] cachedImages;
    /**
     * onTouchDown stores the press point so that onTouchUp can require the press and the release
     * to fall on the same tab.
     */
    private int lastX;
    private int lastY;
    public String topText = null;
    public String bottomText = null;
    /**
     * On a top bar configureLabels uses this as the colour of the bar's bottom border.
     */
    public int selectedColor = 0xdbdbdb;
    /**
     * Background colour for separators, both new ones in insertSeparator and existing ones when
     * setNormalColor runs.
     */
    public int normalColor = 0xcccccc;
    /**
     * Width of each separator and of the space between columns. It is derived from the screen
     * width while dividers are on, and refreshEnabled(false) sets it to 0.
     */
    public int tabGap = 0;
    public boolean dividersEnabled = true;
    /**
     * Private and changed only through setColumnCount, which replaces zero or negative counts with
     * 5, so the divisions in hitTestChild never divide by zero.
     */
    private int columnCount = 5;
    /**
     * onTouchUp stores a position among enabled tabs here, while selectTabIndex stores a position
     * among all tabs. updateScrollPosition scrolls from this value.
     */
    int selectedIndex = 0;
    boolean animated = true;
    String position = "bottom";
    ValueField topLabel = null;
    ValueField bottomLabel = null;
    Paragraph scrollPanel = null;
    String title = null;
    /**
     * Panel index at which the next tab must land for insertSeparator to put a separator before
     * it. It starts at 1, grows by 2 per tab added after the first, and shrinks by 2 when
     * removeTab drops a separator.
     */
    int nextSeparatorIndex = 1;
    /**
     * Set by selectTabIndex and cleared by onTouchDown. While it is set, hitTestChild scrolls the
     * panel back to the selected column after each layout.
     */
    private boolean dirty = false;
    /**
     * Keyboard focus position in getTabs(). focusPrevious and focusNext move it and clamp it to
     * 0..tabCount-1.
     */
    private int navIndex = 0;
    /**
     * Count of enabled tabs, refreshed on every hitTestChild. It decides whether the panel pages
     * and sets the upper bound for navIndex.
     */
    private int tabCount = 0;
    /**
     * Column width from the last hitTestChild; together with tabGap it makes one scroll step.
     */
    int tabWidth = 0;
    /**
     * Indicator image that drawArrow draws on bottom bars. hitTestChild resets it to
     * defaultBottomImage, selectTab swaps it for the tab's focus background, and dispose releases
     * it.
     */
    CachedImage bottomIcon = null;
    /**
     * The first tab added takes this role. When the chosen tab is removed, removeTab hands the
     * role to the panel's first entry.
     */
    TabBarButton selectedTab = null;
    /**
     * Left edge, in panel coordinates, where drawArrow places the indicator. It stays -1 until
     * hitTestChild or drawArrow first reads it from a tab, and animateScroll then moves it step by
     * step.
     */
    int scrollPosition = -1;
    /**
     * Animation requests, each {tab, Boolean loadPage, Boolean hasFocus}. The list's monitor also
     * guards the worker's wait and notify. enqueueAnimation creates it on first use and
     * stopSyncThread drops it.
     */
    ArrayList<Object[]> pendingQueue = null;
    /**
     * Worker started by startSyncThread. Setting this field to null is the signal for its loop to
     * exit.
     */
    Thread syncThread = null;
    /**
     * Target of the latest selection request. animateScroll compares against it to decide whether
     * to finish or change target, and drawArrow sizes the indicator from it.
     */
    TabBarButton pendingTab = null;

    /**
     * Creates the inner panel, appends it as a child, and makes neither the bar nor the panel
     * focusable.
     */
    public TabBar(int pWidth, int pHeight) {
        super(pWidth, pHeight);
        // The panel paints its own contents first and then calls layoutLabels, so the edge labels
        // are drawn over the tabs.
        scrollPanel = new Paragraph(pWidth, pHeight) {
            @Override
            public void onDraw(Object g) {
                super.onDraw(g);
                layoutLabels(g);
            }
        };
        appendChild(scrollPanel);
        scrollPanel.setFocusable(false);
        setFocusable(false);
        // Because tabHeight is static, creating any TabBar resets it for all bars. The frame image
        // height also becomes this bar's first size through setWidth.
        tabHeight = tabFrameBottom.getHeight();
        setWidth(tabHeight);
    }

    /**
     * Called from the panel's onDraw after the tabs are painted. The panel's getScrollbarHeight
     * value picks the labels: topLabel is drawn only when the value is above zero, and bottomLabel
     * only while it is below scrollPanel.fixedHeight minus the panel's inner width. Each label is
     * centred by half of the spare room, e.g. getWidth() of 60 and a label outer width of 20 give
     * an inner top of 20.
     */
    public void layoutLabels(Object g) {
        int offY = scrollPanel.getScrollbarHeight();
        if (offY > 0 && topLabel != null) {
            topLabel.setInnerLeft(offY);
            topLabel.setInnerTop((getWidth() - topLabel.getOuterWidth()) / 2);
            topLabel.paint(g);
        }
        if (offY < scrollPanel.fixedHeight - scrollPanel.getInnerWidth() && bottomLabel != null) {
            bottomLabel.setInnerLeft(offY + getHeight() - bottomLabel.getOuterHeight());
            bottomLabel.setInnerTop((getWidth() - bottomLabel.getOuterWidth()) / 2);
            bottomLabel.paint(g);
        }
    }

    /**
     * Only stores the text. configureLabels builds topLabel from it on its next run, and only on a
     * top bar.
     */
    public void readByte(String top) {
        topText = top;
    }

    /**
     * Only stores the text. configureLabels builds bottomLabel from it on its next run, and only
     * on a top bar.
     */
    public void normalizeUrl(String bottom) {
        bottomText = bottom;
    }

    public void setScrollEnabled(boolean hScrollEnabled) {
        this.scrollPanel.setScrollEnabled(hScrollEnabled);
    }

    /**
     * Integer.toHexString drops leading zeros and adds no prefix, so a normalColor of 0x00ff00
     * comes back as "ff00".
     */
    public String getNormalColorHex() {
        return Integer.toHexString(this.normalColor);
    }

    /**
     * Only strings starting with "#" or "0x" are parsed; any other string falls back to #cccccc,
     * and null throws at startsWith. The new colour is pushed to all three background states of
     * every Paragraph entry, so existing separators match new ones.
     */
    public void setNormalColor(String normalColor) {
        if (normalColor.startsWith("#") || normalColor.startsWith("0x")) {
            this.normalColor = StringUtil.parseColor(normalColor);
        } else {
            this.normalColor = StringUtil.parseColor("#cccccc");
        }
        Vector<BaseWidget> tvec = getScrollTabs();
        if (tvec != null) {
            for (int i = 0; i < tvec.size(); ++i) {
                BaseWidget t2 = tvec.get(i);
                t2.focusBackgroundColor = this.normalColor;
                t2.pressedBackgroundColor = this.normalColor;
                t2.backgroundColor = this.normalColor;
            }
        }
    }

    public boolean isDividersEnabled() {
        return this.dividersEnabled;
    }

    public void setDividersEnabled(boolean dividersEnabled) {
        this.dividersEnabled = dividersEnabled;
    }

    /**
     * The divider gap is 0.2% of Config.screenWidth and never less than 1 px when positive. A value of
     * exactly 1 leaves tabGap unchanged. The gap and visibility are pushed to every existing
     * separator.
     */
    public void refreshEnabled(boolean enabled, Object foo) {
        setDividersEnabled(enabled);
        float f = 0.0f;
        if (isDividersEnabled()) {
            // This is 0.2% of the screen width: 720 px gives 1.44, so tabGap becomes 1, and 1080
            // px gives 2.16, truncated to 2.
            f = (float) (Config.screenWidth * 0.20d / 100d);
            if (f > 0 && f < 1) {
                tabGap = 1;
            } else if (f > 1) {
                tabGap = (int) f;
            }
        } else {
            tabGap = 0;
        }
        // The new gap and the enabled flag go to each Paragraph entry, so separators already in
        // the panel change width and visibility at once. A null vector means the panel is empty.
        Vector<BaseWidget> tvec = getScrollTabs();
        if (tvec != null) {
            for (int i = 0; i < tvec.size(); ++i) {
                BaseWidget t2 = tvec.get(i);
                t2.widthValue = tabGap;
                if (!enabled) {
                    t2.setVisible(false);
                } else {
                    t2.setVisible(true);
                }
            }
        }
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String align) {
        this.position = align;
    }

    /**
     * Re-applies everything that depends on position, in this order: labels and borders via
     * configureLabels, each tab's style set, separator visibility and the cyclic top colours.
     * Separators show only on a top bar with dividers on. foo is cast to BaseWindow.
     */
    public void applyPosition(String pos, Object foo) {
        setPosition(pos);
        BaseWindow baseWin = (BaseWindow) foo;
        this.configureLabels(baseWin);
        for (int i = 0; i < this.listeners.size(); ++i) {
            TabBarButton t = (TabBarButton) this.listeners.elementAt(i);
            t.applyStyleSet(baseWin);
        }
        Vector<BaseWidget> tvec = getScrollTabs();
        if (tvec != null) {
            for (int i = 0; i < tvec.size(); ++i) {
                BaseWidget t2 = tvec.get(i);
                if (isTopPosition() && this.isDividersEnabled()) {
                    t2.setVisible(true);
                } else {
                    t2.setVisible(false);
                }
            }
        }
        this.updateTabColors();
    }

    public boolean isTopPosition() {
        // Only "top" gets top styling; every other value, including the default "bottom", is
        // treated as a bottom bar.
        return StringUtil.isEqual((Object) this.getPosition(), (Object) "top");
    }

    /**
     * Returns null rather than an empty vector when the panel has no entries, so callers check for
     * null. Only Paragraph instances are kept, and these include the separators made by
     * insertSeparator.
     */
    public Vector<BaseWidget> getScrollTabs() {
        Vector<BaseWidget> tvec = null;
        if (this.scrollPanel.listeners.size() > 0) {
            tvec = new Vector<BaseWidget>();
            for (int i = 0; i < this.scrollPanel.listeners.size(); ++i) {
                BaseWidget tmp = (BaseWidget) this.scrollPanel.listeners.get(i);
                if (tmp instanceof Paragraph) {
                    tvec.add(tmp);
                }
            }
        }
        return tvec;
    }

    public Vector<StyledElement> getTabs() {
        return this.listeners;
    }

    /**
     * Returns null when there are no tabs at all; otherwise it returns the enabled tabs in order,
     * which may be an empty vector. Every entry of listeners is cast to TabBarButton here.
     */
    private Vector<StyledElement> getVisibleTabs() {
        Vector<StyledElement> tvec = null;
        if (this.listeners.size() > 0) {
            tvec = new Vector<StyledElement>();
        }
        for (int i = 0; i < this.listeners.size(); ++i) {
            StyledElement t = this.listeners.get(i);
            if (((TabBarButton) this.listeners.get(i)).isEnabled()) {
                tvec.add(t);
            }
        }
        return tvec;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * The first tab added becomes both selectedTab and pendingTab and is left unpressed. The tab
     * must be in the panel before insertSeparator runs, because insertSeparator looks up its panel
     * index to place the separator.
     */
    public void addTab(TabBarButton t, BaseWindow baseWin) {
        if (selectedTab == null) {
            selectedTab = t;
            setPendingTab(selectedTab);
            selectedTab.setPressed(false);
        }
        t.parent = this;
        this.scrollPanel.listeners.addElement(t);
        this.listeners.add(t);
        this.insertSeparator(t);
    }

    /**
     * Keeps the panel alternating. The first tab gives [t0] and adds no separator. The second
     * gives [t0, t1]; t1 sits at index 1, which equals nextSeparatorIndex, so a separator is
     * inserted at 1, giving [t0, p, t1], and the counter becomes 3. The third tab lands at 3 and
     * gives [t0, p, t1, p, t2]. A new separator is visible only on a top bar.
     */
    protected void insertSeparator(TabBarButton t) {

        Vector<StyledElement> vecTabs = scrollPanel.listeners;
        if (vecTabs != null && vecTabs.size() > 1) {
            Paragraph p = new Paragraph(this.tabGap, 0);
            p.widthIsPercent = true;
            p.heightIsPercent = true;
            p.widthValue = this.tabGap;
            p.widthPercentValue = -1;
            p.focusBackgroundColor = normalColor;
            p.pressedBackgroundColor = normalColor;
            p.backgroundColor = normalColor;
            int n = vecTabs.indexOf(t);
            if (this.nextSeparatorIndex == n) {
                this.scrollPanel.listeners.add(n, p);
                if (isTopPosition()) {
                    p.setVisible(true);
                } else {
                    p.setVisible(false);
                }
            }
            // This advances even when the index did not match, so the counter tracks where the
            // next tab is expected to land.
            this.nextSeparatorIndex += 2;
        }
    }

    /**
     * Only top bars are coloured. Tab i gets tabColors[i % 5] as its border and bottom border
     * colour, so the sixth tab reuses the first colour. A tab is skipped only when its borderColor
     * is set (not -1) and colorsLocked is true.
     */
    protected void updateTabColors() {

        if (isTopPosition()) {
            int size = this.listeners.size();
            for (int i = 0; i < size; ++i) {
                TabBarButton tab = (TabBarButton) this.listeners.get(i);
                if (tab.borderColor == -1 || !tab.colorsLocked) {
                    int ci = i % tabColors.length;
                    tab.borderBottomColor = tab.borderColor = tabColors[ci];
                }
            }
        }
    }

    /**
     * foo is cast to BaseWindow. Cyclic colours are assigned before the tab's style set is
     * applied, so values from the style set are applied last. A non-empty styleSource is installed
     * first so that applyStyleSet reads it.
     */
    public void addTabWithTheme(TabBarButton t, Object foo) {
        BaseWindow baseWin = (BaseWindow) foo;
        // Add the tab
        addTab(t, baseWin);
        // Apply default Tab colors, if needed
        updateTabColors();

        // Apply style then
        if (!StringUtil.isEmpty((Object) t.styleSource)) {
            t.setStyleSource(t.styleSource);
            t.applyStyleSet(baseWin);
        } else {
            t.applyStyleSet(baseWin);
        }
    }

    /**
     * Removal keeps the alternating tab and separator layout. It drops the separator after the
     * tab, or the one before it when the tab is last. With fewer than three entries there is no
     * separator to drop. Separators exist on every bar, so other bars drop the neighbouring
     * separator in the same way.
     */
    public void removeTab(TabBarButton t) {

        int idx = scrollPanel.listeners.indexOf(t);
        if (t != null) {
            if (isTopPosition() && this.isDividersEnabled()) {
                // Fewer than three entries means one tab and no separator, so only the tab is
                // removed and the separator counter restarts at 1.
                if (scrollPanel.listeners.size() < 3) {
                    scrollPanel.listeners.removeElement(t);
                    scrollPanel.removeChild(t);
                    this.listeners.remove(t);
                    this.nextSeparatorIndex = 1;
                } else if (!t.equals(scrollPanel.listeners.lastElement())) {
                    // Removing twice at idx drops the tab and then the separator that slid into
                    // its place. For example, removing t1 at index 2 from [t0, p, t1, p, t2]
                    // leaves [t0, p, t2], and nextSeparatorIndex drops from 5 to 3.
                    Paragraph p = (Paragraph) scrollPanel.listeners.get(idx + 1);
                    scrollPanel.listeners.remove(idx);
                    scrollPanel.listeners.remove(idx);
                    scrollPanel.removeChild(t);
                    scrollPanel.removeChild(p);
                    this.listeners.remove(t);
                    this.nextSeparatorIndex = this.nextSeparatorIndex - 2;
                    this.updateTabColors();
                } else {
                    // For the last tab, the separator before it goes: removing t2 at index 4
                    // removes index 4 and then 3, leaving [t0, p, t1].
                    Paragraph p = (Paragraph) scrollPanel.listeners.get(idx - 1);
                    scrollPanel.listeners.remove(idx);
                    scrollPanel.listeners.remove(idx - 1);
                    scrollPanel.removeChild(t);
                    scrollPanel.removeChild(p);
                    this.listeners.remove(t);
                    nextSeparatorIndex = nextSeparatorIndex - 2;
                }
            } else {
                if (scrollPanel.listeners.size() > 2) {
                    Paragraph p = (Paragraph) scrollPanel.listeners.get(t.equals(scrollPanel.listeners.lastElement()) ? idx - 1 : idx + 1);
                    scrollPanel.listeners.removeElement(p);
                    scrollPanel.removeChild(p);
                    this.nextSeparatorIndex = this.nextSeparatorIndex - 2;
                }
                scrollPanel.listeners.removeElement(t);
                scrollPanel.removeChild(t);
                this.listeners.remove(t);
            }
            // The tab is disposed only after it has left both vectors and the panel's children.
            t.dispose();

            // When the removed tab was selected, panel entry 0 takes over. Under the alternating
            // layout that entry is a tab, and it is left unpressed. An emptied panel leaves
            // selectedTab null.
            if (this.selectedTab.equals(t)) {
                if (!scrollPanel.listeners.isEmpty()) {
                    this.selectedTab = (TabBarButton) scrollPanel.listeners.elementAt(0);
                    this.selectedTab.setPressed(false);
                } else {
                    this.selectedTab = null;
                }
            }
        }
    }

    @Override
    public boolean handleEnter(boolean up, Page foo) {
        this.updateScrollPosition();
        return super.handleEnter(up, foo);
    }

    /**
     * Lays out the panel for the current width and enabled-tab count; the width comes from
     * getInnerWidth().
     */
    public void hitTestChild(int pWidth, int pHeight) {

        scrollPanel.setInnerTop(getOuterTop() - getTop());
        scrollPanel.setInnerLeft(getOuterLeft() - getLeft());
        scrollPanel.setOuterWidth(getInnerHeight());
        int w2 = getInnerWidth();
        Vector<StyledElement> tvec = this.getVisibleTabs();
        this.tabCount = tvec == null ? 0 : tvec.size();
        if (isTopPosition()) {
            if (tabCount > 0 && this.columnCount > 0) {
                // The bar fits columnCount columns plus the gaps between them, then shrinks to the
                // width those columns use. For example, 1000 px, 5 columns and a gap of 2 give
                // (1000 - 8) / 5 = 198 px tabs and a 998 px panel. With no enabled tabs, tabWidth
                // keeps its previous value.
                this.tabWidth = (w2 - (this.columnCount - 1) * tabGap) / this.columnCount;
                w2 = this.tabWidth * this.columnCount + (this.columnCount - 1) * tabGap;
            }
            scrollPanel.setInnerWidth(w2);
        } else {
            // Bottom bars leave no gaps: 1003 px over 5 columns gives 200 px tabs and a 1000 px
            // panel.
            this.tabWidth = w2 / this.columnCount;
            w2 = this.tabWidth * this.columnCount;
            scrollPanel.setInnerWidth(w2);
        }

        scrollPanel.verticalScrollEnabled = false;
        scrollPanel.horizontalScrollEnabled = true;
        scrollPanel.setWrapped(true);
        // One page step moves exactly one column plus its gap, the same unit updateScrollPosition
        // uses.
        scrollPanel.pageStep = this.tabWidth + tabGap;
        scrollPanel.widthValue = w2;
        scrollPanel.heightValue = getInnerHeight();
        if (isTopPosition()) {
            scrollPanel.widthIsPercent = true;
            scrollPanel.heightIsPercent = heightIsPercent;
        } else {
            scrollPanel.widthIsPercent = true;
            scrollPanel.heightIsPercent = true;
        }
        // When all visible tabs fit within columnCount, alignment 0x02 is used. Otherwise
        // alignment 0 is used and the row scrolls: it is paged, a page step at a time, in a view
        // that keeps no band for page dots.
        scrollPanel.paged = this.tabCount > this.columnCount;
        scrollPanel.pageAligned = false;
        if (this.tabCount <= this.columnCount) {
            scrollPanel.setAlignment(0x02);
        } else {
            scrollPanel.setAlignment(0);
        }
        scrollPanel.toggleVerticalAlign((byte) 1);
        scrollPanel.toggleHorizontalAlign((byte) 1);
        scrollPanel.layout(w2);
        scrollPanel.applyAlignment();

        // After layout, scrollPosition snaps to the selected tab's new left edge, and a bottom bar
        // resets its indicator image to the default. The panel is re-scrolled only while a
        // programmatic selection has left the bar dirty.
        if (this.selectedTab != null) {
            if (!isTopPosition()) {
                this.bottomIcon = defaultBottomImage;
            }
            this.scrollPosition = this.selectedTab.getLeft();
            if (this.isDirty()) {
                this.updateScrollPosition();
            }
        }
    }

    /**
     * The position comes from scrollPosition and the size from pendingTab. xs turns the
     * panel-space scrollPosition into screen space by adding the panel's screen x and subtracting
     * its scroll offset. The image is then centred using the tab's getOuterHeight(). For example,
     * scrollPosition 200, screen x 0, offset 100, tab outer height 200 and a 40 px image give x =
     * 100 + 80 = 180.
     */
    public void drawArrow(Object g, TabBarButton t) {

        TabBarButton tab = this.pendingTab;
        if (this.scrollPosition == -1) {
            this.scrollPosition = tab.getLeft();
        }
        // The indicator image is drawn only when the tab bar is not at the top
        if (!isTopPosition() && bottomIcon != null) {
            int xs = this.scrollPosition + this.scrollPanel.getScreenX() - this.scrollPanel.getOffsetX();
            int x = xs + (tab.getOuterHeight() - bottomIcon.getWidth()) / 2;
            int y = getWidth() - bottomIcon.getHeight() + getScreenY();
            GraphicsUtil.drawImage(g, bottomIcon.getImage(), x, scrollPanel.hasLayout() ? 0x00 : y, 0x00);
        }
    }

    @Override
    public void onDraw(Object g) {
        super.onDraw(g);
    }

    @Override
    public void dispose() {
        // The base class is disposed first. Then the labels, the indicator image and cachedImages
        // are released, and the animation worker is stopped so its thread can end.
        super.dispose();

        if (this.topLabel != null) {
            this.topLabel.dispose();
        }
        if (this.bottomLabel != null) {
            this.bottomLabel.dispose();
        }
        CachedImageFactory.releaseImage(this.bottomIcon);
        GraphicsUtil.recycleBitmaps(this.cachedImages);
        stopSyncThread();
    }

    @Override
    public void applyStyleSet(BaseWindow baseWin) {
        // configureLabels runs first, so the position defaults are in place before the base class
        // applies the style set's own values.
        this.configureLabels(baseWin);
        if (this.styleSet != null) {
            String height = this.styleSet.getProperty("height");
            if (height != null) {
                // When height is an image URL, the bar takes the image's height. The image is
                // loaded only to read that height and is released at once, and a zero height keeps
                // the current width. heightPercentValue -1 with heightIsPercent true makes
                // updateHeight keep this size instead of taking a percentage of the content
                // height.
                if (StringUtil.isImageUrl(height)) {
                    CachedImage ci = CachedImageFactory.loadImage(height);
                    if (ci != null) {
                        int h = ci.getHeight();
                        CachedImageFactory.releaseImage(ci);
                        this.setWidth(h == 0 ? width : h);
                        this.heightIsPercent = true;
                        this.heightValue = getWidth();
                        this.heightPercentValue = (float) -1.0;
                    } else {
                        this.heightIsPercent = false;
                    }
                } else {
                    ComponentBuilder.parseHeight(height, this);
                }

            }
            // Scrolling is turned on only for the value "show", compared without regard to case;
            // any other value turns it off.
            String isBottomViewVisible = this.styleSet.getProperty("scroll");
            setScrollEnabled(StringUtil.equalsIgnoreCase("show", isBottomViewVisible));
        }

        super.applyStyleSet(baseWin);
        // A bottom bar that got no background colour, focus colour or image from its style set
        // falls back to a fresh load of the bottom frame image.
        if (!isTopPosition() && this.backgroundColor == -1 && this.focusBackgroundColor == -1 && this.background == null) {
            this.background = CachedImageFactory.loadImage(TabBar.tabFrameBottom.getPath());
        }
    }

    /**
     * Recomputes tabGap with the same 0.2% rule as refreshEnabled, but leaves it untouched when
     * dividers are off. A top bar drops its background image and gets a dividerHeight bottom
     * border in selectedColor, with bottom padding pulled in by the same amount; it gets labels
     * only when topText or bottomText is set. A bottom bar always gets fresh labels for the two
     * edge images, and the frame image if it has no background. Each call assigns new ValueField
     * objects to the labels it builds.
     */
    public void configureLabels(BaseWindow baseWin) {
        if (isDividersEnabled()) {
            float f = (float) (Config.screenWidth * 0.20d / 100d);
            if (f > 0 && f < 1) {
                tabGap = 1;
            } else if (f > 1) {
                tabGap = (int) f;
            }
        }
        // adjust all the properties of the TabBar to look in accordance with the TabBar's position

        if (isTopPosition()) {

            this.background = null;
            this.backgroundRepeat = LanguageManager.repeatKey;
            this.borderBottom = dividerHeight;
            this.setBorderBottom(borderBottom);
            this.borderBottomColor = this.borderColor = this.selectedColor;
            this.setPaddingBottom(-(this.borderBottom));

            // Apply labels
            if (this.topText != null) {
                this.topLabel = new ValueField();
                this.topLabel.setPaddingAll(topLabelOffsetY);
                this.topLabel.setMarginAll(topTextOffsetX);
                this.topLabel.readByte(this.topText);
            }
            if (this.bottomText != null) {
                this.bottomLabel = new ValueField();
                this.bottomLabel.setPaddingAll(topTextOffsetY);
                this.bottomLabel.setMarginAll(bottomTextOffsetY);
                this.bottomLabel.readByte(this.bottomText);
            }

        } else {
            this.topLabel = new ValueField();
            this.topLabel.setPaddingAll(bottomLabelOffsetX);
            this.topLabel.setMarginAll(bottomLabelPadding);
            this.topLabel.updateValue(TabBar.bottomLeftImage.getPath(), false);

            this.bottomLabel = new ValueField();
            this.bottomLabel.setPaddingAll(bottomIconOffsetX);
            this.bottomLabel.setMarginAll(bottomLabelPaddingY);
            this.bottomLabel.updateValue(TabBar.bottomRightImage.getPath(), false);

            this.backgroundRepeat = LanguageManager.repeatKey;
            this.setBorderBottom(TabBar.bottomPadding);
            this.setPaddingBottom(bottomPadding);
            this.setPaddingAll(indicatorHeight);

            if (this.background == null) {
                this.background = CachedImageFactory.loadImage(TabBar.tabFrameBottom.getPath());
            }
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        // The base class and the hit tests get x shifted by the panel's scroll offset. Clearing
        // dirty keeps the next layout from scrolling back to the selected column. Only the first
        // enabled tab under the point is pressed; the selected tab is released first when it is a
        // different one.
        super.onTouchDown(getScrollOffset() + x, y);
        this.setDirty(false);
        lastX = x;
        lastY = y;
        Vector<StyledElement> tabs = getVisibleTabs();
        if (tabs != null) {
            int size = tabs.size();
            for (int i = 0; i < size; i++) {
                TabBarButton tab = (TabBarButton) tabs.get(i);
                if (ComponentBuilder.isWithinBounds(getScrollOffset() + x, y, tab)
                        && ComponentBuilder.isWithinBounds(lastX + getScrollOffset(), lastY, tab)) {
                    if (selectedTab != tab) {
                        selectedTab.release();
                    }
                    tab.press();
                    break;
                }
            }
        }
    }

    @Override
    public void onTouchUp(int x, int y) {
        // A tab is selected only when both the release point and the stored press point fall
        // inside it, so sliding from one tab to another selects nothing. Every other enabled tab
        // is released. selectTab gets focus and activation on, so tapping the selected tab again
        // clicks it.
        super.onTouchUp(getScrollOffset() + x, y);
        Vector<StyledElement> tabs = getVisibleTabs();
        if (tabs != null) {
            int size = tabs.size();
            for (int i = 0; i < size; i++) {
                TabBarButton tab = (TabBarButton) tabs.get(i);
                int tx = getScrollOffset();
                if (ComponentBuilder.isWithinBounds(x + tx, y, tab)
                        && ComponentBuilder.isWithinBounds(tx + lastX, lastY, tab)) {
                    tab.release();
                    this.selectedIndex = i;
                    this.selectTab(tab, false, true, true);
                } else {
                    tab.release();
                }
            }
        }
    }

    private int getScrollOffset() {
        // Reads getScrollbarHeight when the panel has a layout and getOffsetX otherwise, the same
        // split updateScrollPosition uses when writing.
        return this.scrollPanel.hasLayout() ? this.scrollPanel.getScrollbarHeight() : this.scrollPanel.getOffsetX();
    }

    /**
     * Synchronized on the bar. Reselecting the current tab with focus only clicks it. Otherwise a
     * top bar switches at once: it releases the old tab, moves scrollPosition to the new tab,
     * presses it and clicks it if hasFocus. A bottom bar does the same when animation is off or
     * activateTab is false. An animated bottom switch only sets pendingTab and queues the request
     * for the worker.
     */
    private synchronized void selectTab(TabBarButton tab, boolean loadPage, boolean hasFocus, boolean activateTab) {
        if (this.selectedTab == tab && hasFocus == true) {
            this.selectedTab.performClick();
        } else {
            if (!isTopPosition()) {
                // The indicator image is swapped for the new tab's focus background before any
                // bottom switch, including an animated one.
                this.bottomIcon = CachedImageFactory.reuseImage(this.bottomIcon, tab.backgroundFocus.getPath());
            }
            if (isTopPosition()) {
                if (this.selectedTab != tab) {
                    this.selectedTab.release();
                    this.selectedTab = tab;
                    this.scrollPosition = this.selectedTab.getLeft();
                    this.selectedTab.setPressed(true);
                }
                if (hasFocus) {
                    this.selectedTab.performClick();
                }
            } else {
                if (this.isAnimated() && activateTab) {
                    setPendingTab(tab);
                    this.enqueueAnimation(new Object[]{tab,
                        PlatformUtil2.boxBoolean(loadPage), PlatformUtil2.boxBoolean(hasFocus),});
                } else {
                    if (this.selectedTab != tab) {
                        this.selectedTab.release();
                        this.selectedTab = tab;
                        this.scrollPosition = this.selectedTab.getLeft();
                        this.selectedTab.setPressed(true);
                    }
                    if (hasFocus) {
                        this.selectedTab.performClick();
                    }
                }
            }
        }
    }

    /**
     * The worker waits on pendingQueue while it is empty and otherwise runs animateScroll while
     * holding the queue's monitor, so a synchronized add in enqueueAnimation waits until the
     * current animation returns. pendingQueue must exist first, and enqueueAnimation creates it
     * before starting the thread. Exceptions are printed and the loop continues.
     */
    final void startSyncThread() {
        this.syncThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Checked on every pass. stopSyncThread nulls the field and notifies, so a
                        // waiting worker wakes, returns here and ends.
                        if (syncThread == null) {
                            break;
                        }
                        synchronized (pendingQueue) {
                            if (pendingQueue.isEmpty()) {
                                pendingQueue.wait();
                            } else {
                                animateScroll();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        syncThread.start();
    }

    /**
     * Clears outstanding requests before waking the worker, so it finds no work, then drops the
     * queue. The next enqueueAnimation creates a new queue and a new thread.
     */
    final void stopSyncThread() {
        if (this.pendingQueue != null) {
            synchronized (pendingQueue) {
                try {
                    pendingQueue.clear();
                    syncThread = null;
                    pendingQueue.notify();
                    pendingQueue = null;
                } catch (Throwable e) {
                    Logger2.logExceptionTagged(
                            "disponseSyncThread", e);
                }
            }
        }
    }

    /**
     * Moves scrollPosition from the selected tab toward the queued tab in steps of 16% of the
     * start-to-target distance, one step per 15 ms with a redraw request each time. From 0 to 400
     * the step is 64, giving 64, 128, 192, 256, 320 and then 400, because 384 plus half a step
     * would pass the target, so it snaps there. The panel offset moves by the same step only when
     * the request's loadPage flag is true.
     */
    protected void animateScroll() {
        TabBarButton tb = null;

        this.selectedTab.release();
        int scrollStart = this.scrollPosition = this.selectedTab.getLeft();
        int scrollEnd = -1000;
        boolean s = true;
        boolean updateStatus = false;
        while (true) {
            if (this.scrollPosition == scrollEnd) {
                break;
            }
            if (!this.pendingQueue.isEmpty()) {
                Object[] nextInfo = this.pendingQueue.get(0);
                tb = (TabBarButton) nextInfo[0];
                scrollEnd = tb.getLeft();
                s = ((Boolean) nextInfo[1]).booleanValue();
                updateStatus = ((Boolean) nextInfo[2]).booleanValue();
                // Each pass takes the oldest request as the target and removes it from the queue.
                this.pendingQueue.remove(nextInfo);
            }
            // the step size is derived from the distance between the start and the target
            int startE = Math.abs(scrollEnd - scrollStart);
            int speed = 15 + 1;
            // The distance is measured from the initial start, so the step size stays the same
            // after a change of target. A zero distance gives a step of 0, and the loop ends as
            // soon as the positions match.
            int incUnit = (startE * 16) / 100;
            try {
                if (this.scrollPosition < scrollEnd) {
                    scrollPosition += incUnit;
                    if (scrollPosition > scrollEnd || scrollPosition + incUnit / 2 > scrollEnd) {
                        scrollPosition = scrollEnd;
                    }
                    if (s) {
                        scrollPanel.setOffsetX(incUnit + scrollPanel.getOffsetX());
                    }
                } else if (this.scrollPosition > scrollEnd) {
                    scrollPosition -= incUnit;
                    if (scrollPosition < scrollEnd || scrollPosition - incUnit / 2 < scrollEnd) {
                        scrollPosition = scrollEnd;
                    }
                    if (s) {
                        scrollPanel.setOffsetX(scrollPanel.getOffsetX() - incUnit);
                    }
                }
                // On arrival the switch is committed only if tb is still pendingTab: it becomes
                // selectedTab, is pressed and redrawn, and is clicked when the request's hasFocus
                // flag was set. If another tab has since been chosen, the target moves to
                // pendingTab's left edge and the loop goes on.
                if (scrollPosition == scrollEnd) {
                    if (tb.equals(this.pendingTab)) {
                        this.selectedTab = tb;

                        this.selectedTab.setPressed(true);
                        InputEventManager.requestUpdate();
                        Thread.sleep(15);
                        if (updateStatus) {
                            this.selectedTab.performClick();
                        }
                        break;
                    }
                    // pending tab changed
                    tb = this.pendingTab;
                    scrollEnd = tb.getLeft();
                }
                InputEventManager.requestUpdate();
                Thread.sleep(15);
            } catch (Throwable e) {
                // Any error, including an interrupted sleep, ends the animation without committing
                // the selection.
                Logger2.logException(e);
                e.printStackTrace();
                break;
            }

        }
    }

    protected void enqueueAnimation(Object[] props) {
        try {
            // Creates the queue and starts the worker on first use, then adds the request and
            // wakes the waiting worker.
            if (this.pendingQueue == null) {
                this.pendingQueue = new ArrayList<Object[]>();
            }
            if (this.syncThread == null) {
                this.startSyncThread();
            }
            synchronized (pendingQueue) {
                pendingQueue.add(props);
                pendingQueue.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean[] onTouchMove(int x, int y) {
        return super.onTouchMove(x, y);
    }

    public void focusPrevious() {
        // decrease the focus index by 1 and update focus
        navIndex--;
        if (navIndex < 0) {
            navIndex = 0;
        } else {
            TabBarButton tbPrev = (TabBarButton) this.getTabs().elementAt(navIndex + 1);
            tbPrev.blur(false);
            TabBarButton tb = (TabBarButton) this.getTabs().elementAt(navIndex);
            tb.setSelected(false);
            updateScrollPosition();
        }
    }

    public void focusNext() {
        // increase the focus index by 1 and update focus
        navIndex++;
        if (navIndex >= (this.tabCount - 1)) {
            navIndex = this.tabCount - 1;
        } else {
            TabBarButton tbPrev = (TabBarButton) this.getTabs().elementAt(navIndex - 1);
            tbPrev.blur(false);
            TabBarButton tb = (TabBarButton) this.getTabs().elementAt(navIndex);
            tb.setSelected(false);
            updateScrollPosition();
        }
    }

    @Override
    public void handleKeyAction(int keyCode) {

        super.handleKeyAction(keyCode);
    }

    @Override
    public void dispatchKeyToChild(int action) {
        // Action -3 moves focus back, -4 moves it forward and -5 long-presses the focused tab; any
        // other action is ignored.
        if (action == -3) {
            this.focusPrevious();
        } else if (action == -4) {
            this.focusNext();
        } else if (action == -5) {
            TabBarButton b = (TabBarButton) this.getTabs().elementAt(navIndex);
            b.onLongPress(0, 0, 0);
        }
    }

    /**
     * Update the width and height of this container and all its children.
     *
     * @param pWidth the available width
     */
    @Override
    public void updateHeight(int pWidth) {

        // A percentage width is resolved against the parent. A widthPercentValue of -1 means no
        // percentage, so pWidth is used as given.
        if (widthIsPercent && widthPercentValue != -1) {
            pWidth = ComponentBuilder.parseSize(this.parent, this.widthPercentValue + "%", pWidth);
        }
        setOuterHeight(pWidth);

        // A percentage height is taken from the content height and rounded up, e.g. 7.5% of 800
        // gives 60. A value of -1, which applyStyleSet sets for image heights, keeps the current
        // size. A fixed height uses the shared tabHeight.
        if (heightIsPercent) {
            if (heightPercentValue != -1) {
                setWidth((int) Math.ceil((ComponentBuilder.getContentHeight(this) * heightPercentValue) / 100.0F));
            }
        } else {
            setOuterWidth(tabHeight);
        }
        // Layout must run before the inner size is read back from the panel below.
        hitTestChild(getInnerWidth(), getInnerHeight());

        if (!heightIsPercent) {
            setInnerHeight(scrollPanel.getOuterWidth());
        }

        // With more than two entries at least one separator exists. Each Paragraph entry is sized
        // to 70% of getWidth() and offset by half the rest: 60 gives 42 with an offset of 9.
        if (isTopPosition() && isDividersEnabled()) {

            if (scrollPanel.listeners != null) {
                int size = scrollPanel.listeners.size();

                if (size > 2) {
                    int pixWidth = getWidth();
                    int indicatorWidth = (pixWidth * 70) / 100;
                    int marginDiff = (pixWidth - indicatorWidth) / 2;
                    for (int i = 0; i < size; i++) {
                        StyledElement obj = scrollPanel.listeners.get(i);
                        if (obj instanceof Paragraph) {
                            ((Paragraph) obj).setWidth(indicatorWidth);
                            ((Paragraph) obj).setTop(marginDiff);
                        }
                    }
                }
            }


        }

        Logger2.log("tab", "resetwidth pWidth:" + pWidth);
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public byte setColumnCount(int columnCount) {
        // The comparison uses the requested value before any replacement, so asking for 0 when the
        // count is 5 returns 1 even though the count stays 5.
        boolean result = this.columnCount == columnCount;
        if (columnCount <= 0) {
            this.columnCount = 5;
        } else {
            this.columnCount = columnCount;
        }
        // -1 when the count was already set, 1 when it changed
        return result ? (byte) -1 : 1;
    }

    private void updateScrollPosition() {
        // Once the selected column lies beyond the first columnCount, the panel scrolls so that
        // column is the last visible one. With 198 px tabs, a gap of 2, 5 columns and
        // selectedIndex 6, the offset is 200 * 2 = 400; indices below 5 give 0.
        int offset = (tabWidth + tabGap) * Math.max(0, this.selectedIndex + 1 - this.columnCount);
        if (scrollPanel.hasLayout()) {
            scrollPanel.setOrder(offset);
        } else {
            scrollPanel.setOffsetX(offset);
        }
    }

    /**
     * Always marks the bar dirty, so the next layout scrolls to the selection. The index is
     * compared before clamping: with 5 tabs and selectedIndex 4, asking for 99 clamps to 4, still
     * calls selectTab and returns 1, while asking for 4 returns -1 at once. Without a selected
     * tab, the clamped tab is only stored. selectTab runs without focus or activation, so the
     * switch is immediate and nothing is clicked.
     */
    public byte selectTabIndex(int index) {
        this.setDirty(true);
        Vector<StyledElement> tabs = this.getTabs();
        if (tabs != null) {
            int size = tabs.size();
            if (size > 0) {
                if (index != this.selectedIndex) {
                    this.selectedIndex = index;
                    if (index > size - 1) {
                        this.selectedIndex = size - 1;
                    } else if (index < 0) {
                        this.selectedIndex = 0;
                    }

                    TabBarButton t = (TabBarButton) tabs.elementAt(this.selectedIndex);
                    if (this.selectedTab == null) {
                        this.selectedTab = t;
                        return -1;
                    }
                    this.selectTab(t, false, false, false);
                    return 1;
                }
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    private void setPendingTab(TabBarButton pendingTab) {
        this.pendingTab = pendingTab;
    }
}
