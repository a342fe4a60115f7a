/*
 * Implements a container widget that scrolls its children vertically through offsetY and
 * horizontally through offsetX. It keeps the content height in fixedWidth, the content width in
 * fixedHeight, and one Scroller2 bar per axis: bottomAnimator for vertical and topAnimator for
 * horizontal. A touch gesture starts in onTouchDown, which stops a running fling and records
 * baselines. onTouchMove then drags the offsets, samples speed into six-entry histories and
 * updates the pull indicators, and onTouchUp with handleRelease either snaps a paged container to
 * a page offset or starts fling and bounce-back threads. Those threads share the offsets, speeds
 * and flags with the touch handlers and with each other, and ask InputEventManager for repaints as
 * they move. A bounce that crosses an armed pull indicator calls compare with the pending pair and
 * blocks in waitForRefresh until notifyRefreshDone is called.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.DHHorizontalScrollView;
import com.calvolia.adapter.ui.androidLayout.RefreshScrollView;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.settings.AppSettings;

/**
 * A container that scrolls its children vertically and horizontally, with
 * optional paging and pull-to-refresh indicators.
 */
public class PagedScrollContainer extends Container2 implements Scrollable, ListScrollListener, ScrollListener, Task {
    /**
     * True while a native pager drag is moving this container itself rather than its pages;
     * setDragOffset and setDragging write it and isDragging reads it.
     */
    public boolean dragging = false;

    /**
     * The native pager reports how far the finger has dragged the pages since the press; that
     * drags the container itself only when it can be dragged, otherwise the pages scroll.
     */
    public void setDragOffset(int offset) {
        // Both conditions are needed: an offset of 0 ends the drag even for a draggable container,
        // and a container that cannot be dragged never enters it.
        dragging = offset != 0 && isDraggable();
    }
    public final int pageCountStep = 1;
    public final int noPage = -1;
    /**
     * Page the container was on when the last snap started, read from getCurrentPage at the start
     * of snapToPage.
     */
    private int snapIndex = 0;
    /**
     * Together with paged, makes a release snap to a page in handleRelease, and makes
     * hasHorizontalScroll report true even without a horizontal bar.
     */
    public boolean snapEnabled = true;
    /**
     * Height of the radio background image; getScrollableHeight and setScrollableHeight reserve
     * this many pixels of view height when the container is paged, page aligned and not inner.
     */
    public final int pageWidth = Resources.getRadioBgImage().getHeight();
    /**
     * Vertical overscroll allowance: offsetY may go this far above 0 or below the content end.
     * updateHorizontalSlack sets it to half the view height when fixedTop is on and a vertical bar
     * exists, otherwise to 0.
     */
    public int horizontalSlack;
    /**
     * Flag behind setSnapEnabled and isSnapEnabled; it is separate from the public snapEnabled
     * field, which is the one handleRelease and hasHorizontalScroll read.
     */
    private boolean snapAllowed = true;
    private boolean scrollEnabled = true;
    /**
     * The current page index when it's paged
     */
    public int currentPage = 0;
    /**
     * Cleared by triggerTopRelease when a drag pulls past the top indicator's height, and set
     * again when the drag comes back; bounceBackY starts a top refresh only while it is false.
     */
    private boolean topEnabled = true;
    /**
     * When true, the fling steps let the offsets pass the content edges and bounce back, and the
     * slack values are non-zero; when false the steps clamp to the edges and stop the fling.
     */
    private boolean fixedTop = true;
    /**
     * Whether the pull-down indicator above the content is active; changed through setTopPulling,
     * which returns whether it changed.
     */
    private boolean topPulling = false;
    /**
     * Cleared by triggerBottomRelease when a drag pulls past the bottom indicator's height;
     * bounceBackY starts a bottom refresh only while it is false.
     */
    private boolean bottomEnabled = true;
    private boolean scrollable = true;
    /**
     * Whether the push-up indicator below the content is active; changed through setBottomPulling.
     */
    private boolean bottomPulling = false;
    public boolean pullingTop = false;
    /**
     * Condition for a horizontal bar: updateHorizontalScroller builds topAnimator only when the
     * content is wider than the view and this is set, and updateVerticalScroller then shortens the
     * vertical track by one bar thickness.
     */
    public boolean pullingBottom = false;
    /**
     * updateVerticalScroller builds the vertical bar only while this is set; setTopPulling and
     * setBottomPulling set it when turning an indicator on.
     */
    public boolean overscrolled = false;
    /**
     * this container is paged or not
     */
    public boolean paged = false;
    /**
     * "inner" when the container is nested in another container.
     */
    private String label = "outer";
    /**
     * If the container is paged, pageStep is the size of one page.
     */
    public int pageStep = -1;
    /**
     * Page size in percent of the view width. When it's set, pageStep will be
     * computed when refreshing.
     */
    public float pageRatio = -1;
    /**
     * With paged and a container that is not inner, reserves pageWidth pixels of view height in
     * getScrollableHeight.
     */
    public boolean pageAligned = true;
    /**
     * Page count computed by updatePages; getPageCount reports it only while paged, and showPage
     * clamps requested pages to below it.
     */
    int pageTotal = 0;
    /**
     * Width and height of the radio background image, read again by updatePages; the width times
     * pageTotal gives pageSpan.
     */
    int pageStepSize = Resources.getRadioBgImage().getWidth();
    int pageStepSizeB = Resources.getRadioBgImage().getHeight();
    /**
     * Length of pageTotal image-width slots; pageStart is where that span begins when centred in
     * getHeight(). For example a height of 300, 4 pages and a 20 pixel image give a span of 80 and
     * a start of 110.
     */
    int pageSpan = 0;
    int pageStart = 0;
    int pageEnd = 0;
    public int pageIndex = 0;
    /**
     * Horizontal offset at which each page starts: i * pageStep, capped at the last scrollable
     * position. Built by updatePages and searched by computeSnapTarget and getTargetPageIndex; it
     * stays null until updatePages has run.
     */
    public int[] pageOffsets;
    /**
     * Horizontal scroll bar.
     */
    public Scroller2 topAnimator = null;
    /**
     * Vertical scroll bar.
     */
    public Scroller2 bottomAnimator = null;
    /**
     * Must be true for isVerticallyScrollable and canScroll to hold; the constructor sets it from
     * aFixLayout and disableScrolling clears it.
     */
    public boolean enabled4 = true;
    long lastTime = 0;
    /**
     * When set, the next addOrReplaceChild makes its element the only child instead of appending
     * it, then clears the flag.
     */
    boolean resetPending = false;
    /**
     * startFling sets it and onTouchDown clears it; the fling threads keep looping while their
     * speed is non-zero but only move the offsets while this is true.
     */
    public boolean animating = false;
    /**
     * How far past a vertical edge a fling may carry before it is cut off. It starts at 40 percent
     * of the width at field initialisation, and stepScrollY resets it on the first step past an
     * edge.
     */
    public int horizontalBounce = getWidth() * 40 / 100;
    /**
     * Makes stepScrollY compute horizontalBounce only on the first step past an edge in a fling;
     * startFling clears it.
     */
    boolean horizontalStopped = false;
    /**
     * Horizontal counterpart of horizontalBounce: how far past a horizontal edge a fling may
     * carry, reset by stepScrollX on the first step past an edge.
     */
    public int verticalBounce = getHeight() * 40 / 100;
    boolean verticalStopped = false;
    /**
     * Speed of the vertical bounce back. stepScrollY sets it to half the fling speed when the
     * fling passes the bounce limit, handleRelease raises it to flingCap in a bounce zone, and
     * bounceBackY counts it down.
     */
    public int horizontalFling = 0;
    /**
     * Speed of the horizontal bounce back and of the page snap approach; handleRelease starts a
     * snap at flingBase, and bounceBackX and snapToPage count it down.
     */
    public int verticalFling = 0;
    /**
     * Distance in pixels from a target within which bounce and snap motion switches from the
     * running speed to a slow final approach.
     */
    int snapThreshold = 36;
    /**
     * Speed that bounce or snap motion is reset to when it first enters the snapThreshold band; it
     * then drops by one per step.
     */
    int snapDecay = 9;
    /**
     * Lock used to wait for a refresh to finish.
     */
    Object lock = new Object();
    /**
     * Set when a refresh action has been fired and not yet waited for.
     */
    boolean refreshDone = false;
    /**
     * The target offset to snap to.
     */
    public int snapTarget = 0;
    /**
     * Set the first time a vertical bounce enters the snapThreshold band, so the offset is pinned
     * to the band edge and the speed reset only once per bounce; bounceBackY clears it.
     */
    boolean flingHorizontal = false;
    /**
     * Same one-time pin flag for the horizontal bounce and the page snap; bounceBackX and
     * snapToPage clear it.
     */
    boolean flingVertical = false;
    public boolean scrollLocked = false;
    /**
     * Its sign picks the horizontal direction reported while the container has a native layout:
     * positive gives 4, zero or negative gives 5.
     */
    int gravity = 0;
    protected boolean handled = false;

    /**
     * Pointer y at the last applied vertical drag step; each step moves the content by startY
     * minus the new y.
     */
    private int startY = 0;
    /**
     * Latest pointer y that passed the vertical drag threshold.
     */
    private int lastPointerY = 0;
    /**
     * Pointer x at the press; onTouchMove measures the horizontal threshold and compares the
     * horizontal and vertical movement against it.
     */
    private int lastPointerX = 0;
    /**
     * Pointer x at the last applied horizontal drag step; each step moves the content by startX
     * minus the new x.
     */
    private int startX = 0;
    /**
     * Latest pointer x that passed the horizontal drag threshold.
     */
    private int pointerX = 0;
    /**
     * Holds the vertical offset (getOffsetY) before the current drag step; onTouchDown, onScroll
     * and handleRelease load it, and the pull state checks compare against it to detect edge
     * crossings.
     */
    private int prevX;
    /**
     * Holds the horizontal offset (getOffsetX) before the current drag step; the horizontal drag
     * adds the pointer movement to it.
     */
    private int prevY;
    /**
     * Pointer y at the press; the vertical threshold and the direction test use it for the whole
     * gesture.
     */
    private int startYAnchor = 0;
    /**
     * Set while the pointer is dragged, so the fling steps are skipped.
     */
    private boolean inputLocked = false;
    /**
     * Bounce speed that handleRelease uses when a release in a bounce zone finds the stored speed
     * below snapDecay; 56 + 12 gives 68.
     */
    public int flingCap = 56 + 12;
    /**
     * Starting speed of a page snap after release.
     */
    public int flingBase = 16;

    public int horizontalSlackB = 0;
    /**
     * Horizontal overscroll allowance: half the view width when fixedTop is on, otherwise 0. It
     * bounds offsetX while dragging and scales the horizontal thumb during a bounce.
     */
    public int verticalSlack;
    /**
     * Vertical fling speed in pixels per step, computed by computeVelocity over the y history;
     * stepScrollY moves offsetY by it and lowers it by the friction on each step.
     */
    public int horizontalVelocity = 0;
    /**
     * Horizontal fling speed, from the x history; stepScrollX moves offsetX by it.
     */
    public int verticalVelocity = 0;
    /**
     * Pull-down indicator above the content; setTopPulling builds one when none is set.
     */
    private ToggleAnimPanel topIndicator;
    /**
     * Push-up indicator below the content; setBottomPulling builds one when none is set.
     */
    private ToggleAnimPanelAlt bottomIndicator;

    public BaseWidget focusedItem = null;
    /**
     * pendingName and pendingValue are the pair passed to compare when a top refresh starts;
     * pendingKey and pendingData serve a page change, and pendingTag with pendingPayload a bottom
     * refresh.
     */
    public String pendingName;
    public Object pendingValue;
    public String pendingKey;
    public Object pendingData;
    public Object pendingExtra;
    public String pendingTag;
    /** The script's ontouchmoveleft handler. */
    public Object onTouchMoveLeft;
    public Object pendingPayload;

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean flag) {
        this.dragging = flag;
    }

    public void setSnapEnabled(boolean flag) {
        snapAllowed = flag;
    }

    public boolean isSnapEnabled() {
        return snapAllowed;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    /**
     * Fires the pending page action after a page snap has finished.
     */
    public void firePageChanged() {
        // Runs only when at least one of the pair is set and currentPage indexes pageOffsets. A
        // failure in compare is printed and not rethrown, so the snap thread that calls this ends
        // normally.
        if ((pendingKey != null || pendingData != null) && hasValidPage()) {
            try {
                compare(pendingKey, (String) pendingData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true if the current page is a valid page.
     *
     * @return true if the current page is a valid page
     */
    private boolean hasValidPage() {
        // For example with 4 page offsets, pages 0 to 3 are valid and -1 or 4 are not; pageOffsets
        // must already have been built by updatePages.
        return (currentPage >= 0) && (currentPage <= (pageOffsets.length - 1));
    }

    /**
     * Scrolls the native horizontal view one page forward (1) or back (-1).
     *
     * @param direction 1 for next page, -1 for previous page
     */
    public void scrollPage(int direction) {
        // Acts only for a paged container backed by a native horizontal scroll view; otherwise
        // nothing is posted.
        if (paged && getLayout() instanceof DHHorizontalScrollView) {
            int pageStep = this.pageStep;
            // When the page is out of range or input events are locked, snapTarget keeps its
            // previous value, and the page scroll is still posted below.
            if (hasValidPage() && !InputEventManager.isEventLocked()) {
                int position = getScrollbarHeight();
                if (direction == 1) {
                    // Forward: position 300 with pageStep 300 gives 600. With a content width of
                    // 1200 the cap keeps the target at 1200 - 300 = 900 or less.
                    snapTarget = position + pageStep;
                    if (snapTarget > (fixedHeight - pageStep)) {
                        snapTarget = fixedHeight - pageStep;
                    }
                } else if (direction == -1) {
                    // Backward: position 300 gives 0, and anything below 0 is raised to 0.
                    snapTarget = position - pageStep;
                    if (snapTarget < 0) {
                        snapTarget = 0;
                    }
                }
            }
            // The posted converter calls startPageScroll on the layout after snapTarget has been
            // updated here.
            PlatformUtil2.post(new Converter() {
                public Object convert(Object object) {
                    ((DHHorizontalScrollView) getLayout()).startPageScroll();
                    return null;
                }
            }, (Object) null);
        }
    }

    /**
     * Returns the first index whose offset equals snapTarget. Because result also grows on each
     * miss, a target that matches no offset returns pageOffsets.length, for example 4 with four
     * pages, which setCurrentPage then clamps to pageTotal - 1.
     */
    public int getTargetPageIndex() {
        int result = 0;
        for (int i = 0; i >= 0 && i < pageOffsets.length; i++) {
            if (pageOffsets[i] == snapTarget) {
                result = i;
                break;
            }
            result++;
        }
        return result;
    }

    public void scrollToPage(final int page, final boolean animated) {
        // Does nothing unless the container is paged with a native horizontal view, the current
        // page is in range and input events are not locked.
        if (!paged || !(getLayout() instanceof DHHorizontalScrollView))
            return;
        if (!hasValidPage())
            return;
        if (InputEventManager.isEventLocked()) {
            return;
        }

        // The target is page times pageStep, clamped to 0..fixedHeight - pageStep; for example
        // page 5 with pageStep 300 and a content width of 1200 gives 1500, capped at 900.
        snapTarget = pageStep * page;
        if (snapTarget > (fixedHeight - pageStep)) {
            snapTarget = fixedHeight - pageStep;
        }
        if (snapTarget < 0) {
            snapTarget = 0;
        }
        // Animated mode leaves the motion to the native view. Otherwise the offset jumps to the
        // target and currentPage is set from the page offset that matches it.
        PlatformUtil2.postNow(new Converter() {
            public Object convert(Object object) {
                if (animated) {
                    ((DHHorizontalScrollView) getLayout()).startPageScroll();
                } else {
                    scrollTo(snapTarget, 0);
                    int targetPage = getTargetPageIndex();
                    setCurrentPage(targetPage);
                }
                return null;
            }
        }, (Object) null);

        return;
    }

    /**
     * Gets the total pages number of this container.
     *
     * @return the total pages number of this container
     */
    public int getPageCount() {
        // A container that is not paged reports 0 even if pageTotal still holds a count.
        return paged ? pageTotal : 0;
    }

    /**
     * Returns the page number currently shown in the container. If the current
     * container is not paged, returns 0.
     *
     * @return the page number currently shown in the container
     */
    public int getCurrentPage() {
        // Reading the page while not paged also resets the stored field to 0.
        if (!paged) {
            currentPage = 0;
        }
        return currentPage;
    }

    /**
     * Sets this container to display the specified page. This method does not
     * update the view after the current page is changed.
     *
     * @param newPage page to be displayed
     */
    public void setCurrentPage(int newPage) {
        // Goes through showPage, which clamps and stores the page.
        showPage(newPage, "noanimtion");
    }

    /**
     * Sets the current page, clamped to the valid page range.
     *
     * @param page      page to be displayed
     * @param animation name of the page switch animation
     */
    public void showPage(int page, String animation) {
        // Clamps to 0..pageTotal - 1: with 4 pages, 7 becomes 3 and -2 becomes 0. With pageTotal 0
        // the first branch gives -1 for any page of 0 or more.
        page = page >= pageTotal
                ? pageTotal - 1
                : page < 0 ? 0 : page;

        // The clamped value is stored only for a paged container; otherwise the call changes
        // nothing.
        if (paged) {
            currentPage = page;
        }
    }

    public ToggleAnimPanel getTopIndicator() {
        return topIndicator;
    }

    public void setTopIndicator(ToggleAnimPanel panel) {
        topIndicator = panel;
        // The parent and owner links and state 1 are applied only while top pulling is on;
        // otherwise the panel is only stored.
        if (isTopPulling()) {
            getTopIndicator().parent = this;
            getTopIndicator().owner = this;
            panel.setState(1);
        }
    }

    public ToggleAnimPanelAlt getBottomIndicator() {
        return bottomIndicator;
    }

    public void setBottomIndicator(ToggleAnimPanelAlt panel) {
        bottomIndicator = panel;
        if (isTopPulling()) {
            getBottomIndicator().parent = this;
            getBottomIndicator().owner = this;
            bottomIndicator.setState(1);
        }
    }

    public boolean isFixedTop() {
        return fixedTop;
    }

    public void setFixedTop(boolean flag) {
        fixedTop = flag;
    }

    /**
     * Setting it to true also runs bounceBackY through applyPulling; false only stores the flag.
     */
    public void setTopEnabled(boolean show) {
        topEnabled = show;
        applyPulling(show);
    }

    private void applyPulling(boolean enable) {
        if (enable) {
            bounceBackY();
        }
    }

    public boolean isTopPulling() {
        return topPulling;
    }

    public byte setTopPulling(boolean flag) {
        byte byte0;
        // Returns -1 when the flag already has this value and nothing changes, 1 when it changed.
        // Turning it on also sets overscrolled, so updateVerticalScroller will build a vertical
        // bar.
        if (topPulling == flag) {
            byte0 = -1;
        } else {
            topPulling = flag;
            if (flag) {
                overscrolled = true;
            }
            if (getTopIndicator() == null) {
                // The indicator is built at the current width with zero height under the parent of
                // lineLayout. topPulling is already assigned above, so setTopIndicator links it
                // when the flag is being turned on.
                setTopIndicator(ComponentBuilder.buildPullDownList(null, getWidth(), 0, lineLayout.parent));
            }
            // The indicator is shown or hidden to match the new flag on every change.
            getTopIndicator().setShown(flag);
            byte0 = 1;
        }
        return byte0;
    }

    public void setBottomEnabled(boolean show) {
        bottomEnabled = show;
        applyPulling(show);
    }

    public boolean isBottomPulling() {
        return bottomPulling;
    }

    public byte setBottomPulling(boolean flag) {
        byte byte0;
        // Same contract as setTopPulling: -1 for no change, 1 for a change, with overscrolled set
        // when turning on.
        if (bottomPulling == flag) {
            byte0 = -1;
        } else {
            bottomPulling = flag;
            if (flag) {
                overscrolled = true;
            }
            if (getBottomIndicator() == null) {
                // The push-up indicator is built the same way as the top one, at the current width
                // with zero height.
                setBottomIndicator(ComponentBuilder.buildPushUpList(null, getWidth(), 0, lineLayout.parent));
            }
            getBottomIndicator().setShown(flag);
            byte0 = 1;
        }
        return byte0;
    }

    public void setLabel(String nesting) {
        label = nesting;
    }

    /**
     * Only the exact label "inner" counts; the default "outer" and any other value do not.
     */
    public boolean isInner() {
        return StringUtil.isEqual((Object) "inner", (Object) label);
    }

    /**
     * Creates a PagedScrollContainer with the specified minimum width and
     * height.
     *
     * @param aMinimumWidth  minimum width of the container
     * @param aMinimumHeight minimum height of the container
     * @param aFixLayout     fix layout flag
     */
    public PagedScrollContainer(int aMinimumWidth, int aMinimumHeight, boolean aFixLayout) {
        // The base container gets the minimum size as given.
        super(aMinimumWidth, aMinimumHeight);
        enabled4 = aFixLayout;

        super.setHeight(aMinimumWidth);
        super.setWidth(aMinimumHeight);

        setFocusable(false);
        // With the backup setting on, fixedTop is set, which is also its initial value.
        if (AppSettings.enableBackup) {
            setFixedTop(true);
        }
        // Six-entry pointer histories for computeVelocity, which reads indices 0 to 5, so they
        // must keep this length.
        horizontalHistory = new int[6];
        verticalHistory = new int[6];
    }

    /**
     * Creates a PagedScrollContainer at the specified position with the
     * specified minimum width and height.
     *
     * @param x              x position of the container
     * @param y              y position of the container
     * @param aMinimumWidth  minimum width of the container
     * @param aMinimumHeight minimum height of the container
     * @param aFixLayout     fix layout flag
     */
    public PagedScrollContainer(int x, int y, int aMinimumWidth, int aMinimumHeight, boolean aFixLayout) {
        // The position is set after the three-argument constructor has sized the container.
        this(aMinimumWidth, aMinimumHeight, aFixLayout);
        super.setX(x);
        super.setY(y);
    }

    /**
     * Creates a PagedScrollContainer with the specified minimum width and
     * height, the fixLayout flag is true by default.
     *
     * @param aMinimumWidth  minimum width of the container
     * @param aMinimumHeight minimum height of the container
     */
    public PagedScrollContainer(int aMinimumWidth, int aMinimumHeight) {
        // aFixLayout true leaves enabled4 set, so vertical scrolling works once a bar exists.
        this(aMinimumWidth, aMinimumHeight, true);
    }

    /**
     * Adds the specified element as a child element of this container and
     * grows the content height if needed.
     *
     * @param e the child element to be added
     */
    @Override
    public void addChild(BaseWidget e, boolean updateScreen) {
        // fixedWidth holds the content height: it grows to the lowest child bottom edge and never
        // shrinks on an add. For example a child at y 400 with height 120 raises 450 to 520, and
        // refreshOffset then rebuilds the vertical bar when the screen is updated.
        super.addChild(e, updateScreen);
        int w = e.getY() + e.getHeight();
        if (w > fixedWidth) {
            fixedWidth = w;
            if (updateScreen) {
                refreshOffset();
            }
        }
    }

    /**
     * Inserts the specified element into this container and grows the content
     * height if needed.
     *
     * @param e the child element to be added
     * @return true if the element was successfully added
     */
    @Override
    public boolean insertChild(BaseWidget e, BaseWidget para, boolean updateScreen) {
        // After the base insert succeeds, the content height grows to para's bottom edge if that
        // is lower than the current content height.
        if (super.insertChild(e, para, updateScreen)) {
            int w = para.getY() + para.getHeight();
            if (w > fixedWidth) {
                fixedWidth = w;
                if (updateScreen) {
                    refreshOffset();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setWidth(int newWidth) {
        super.setWidth(newWidth);
    }

    public void scrollTo(int x, int y) {
        // Negative coordinates are raised to 0 before each axis is clamped to its own content end.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // Vertical part: needs a vertical bar. y is capped at content height minus view height,
        // for example 2000 - 800 = 1200; a native refresh view scrolls itself, otherwise the
        // offset and bar are set here.
        if (bottomAnimator != null && y >= 0) {
            final int nDelValueH = (fixedWidth - getViewHeight());
            if (y > nDelValueH) {
                y = nDelValueH;
            }
            if (hasLayout() && getLayout() instanceof RefreshScrollView) {
                ((RefreshScrollView) getLayout()).scrollTo(x, y);
            } else {
                setScrollOffset(y);
                updateVerticalScrollbar();
            }
        }
        // Horizontal part: needs a horizontal bar. x is capped at content width minus view width,
        // and a native horizontal view is given both coordinates.
        if (topAnimator != null && x >= 0) {
            final int nDelValueV = (fixedHeight - getViewWidth());
            if (x > nDelValueV) {
                x = nDelValueV;
            }
            if (hasLayout() && getLayout() instanceof DHHorizontalScrollView) {
                ((DHHorizontalScrollView) getLayout()).scrollTo(x, y);
            } else {
                setOffsetX(x);
                updateHorizontalScrollbar();
            }
        }
    }

    public void setScrollPosition(int x, int y, int direction) {
        // Records whether a step-wise scroll mode is set.
        if (scrollMode != 0) {
            scrollModeOn = true;
        } else {
            scrollModeOn = false;
        }
        // A zero step count with a non-zero direction stores the direction value itself as the
        // offset; otherwise the offset is x steps of Config.scrollStep. For example 5 steps of 40
        // with content 900 and width 800 give 200, then capped at 100.
        if (x == 0 && direction != 0) {
            offsetY = direction;
        } else {
            offsetY = Config.scrollStep * x;
        }
        if (offsetY > (fixedWidth - getWidth())) {
            offsetY = (fixedWidth - getWidth());
        }
    }

    @Override
    public boolean dispatchPointer(BaseWidget e, int x, int y) {
        boolean b;
        // The press is swallowed while the content sits in a vertical bounce zone with a bar,
        // unless it rests exactly at the top indicator's height. A rest at the bottom indicator's
        // position also lets the press through, unless a horizontal bounce or a fling outside a
        // SeekButton is under way.
        if (isInVerticalBounce() && bottomAnimator != null
                && (getTopIndicator() == null || offsetY != -getTopIndicator().getOffsetHeight())
                && (getBottomIndicator() == null
                || offsetY != getBottomIndicator().getOffsetHeight() + getOffsetHeight()
                || isInHorizontalBounce() && topAnimator != null
                || (horizontalVelocity != 0 || verticalVelocity != 0) && !(e instanceof SeekButton))) {
            e.setLayoutDirty(false);
            b = false;
        } else {
            b = super.dispatchPointer(e, x, y);
        }
        return b;
    }

    @Override
    public void clearChildList(boolean updateScreen) {
        // Removing all children resets the content height to 0; with an update, refreshOffset then
        // drops or rebuilds the vertical bar.
        super.clearChildList(updateScreen);
        fixedWidth = 0;
        if (updateScreen) {
            refreshOffset();
        }
    }

    /**
     * Creates or updates the vertical scroll bar after the content changed.
     *
     * @param updateScreen whether to grow the content when a pull indicator is on
     */
    public void updateVerticalScroller(boolean updateScreen) {
        // pageStep here is a local view length: the scrollable height, which excludes pageWidth
        // for a paged, aligned, outer container.
        int pageStep = getScrollableHeight();
        // A bar is needed only when the content is taller than the view and overscrolled is set.
        if (getViewHeight() < fixedWidth && overscrolled) {
            if (bottomAnimator == null) {
                // The bar is created once and reconfigured on every call, placed one bar thickness
                // in from the right edge.
                bottomAnimator = new Scroller2(0, pageStep);
            }
            bottomAnimator.setX(getWidth() - Config.scrollbarSize);
            bottomAnimator.setOwner((ScrollListener) this);
            bottomAnimator.setParent((Container2) this);
            bottomAnimator.setY(0);
            // The track is shortened by one bar thickness when a horizontal bar can also show:
            // content wider than the view, pullingBottom set and not paged.
            bottomAnimator.configure(getViewWidth() < fixedHeight && pullingBottom && !paged ? pageStep - Config.scrollbarSize : pageStep, fixedWidth);
            // baseThumbSize keeps the unshrunk thumb, so updateVerticalScrollbar can scale from it
            // during a bounce.
            bottomAnimator.baseThumbSize = bottomAnimator.thumbSize;
        } else {
            // With updateScreen and a pull indicator on, short content is padded to one pixel
            // taller than the view, for example a 300 pixel view makes it 301. refreshOffset then
            // runs again and the first branch builds the bar, so pulls work on short content.
            if (updateScreen) {
                if (isTopPulling() || isBottomPulling()) {
                    overscrolled = true;
                    pageStep++;
                    fixedWidth = getViewHeight() + 1;
                    refreshOffset();
                }
            } else {
                // Without updateScreen the offset returns to 0 and the bar is dropped, which turns
                // off vertical scrolling.
                offsetY = 0;
                bottomAnimator = null;
            }
        }
        // Slack is recomputed after the bar decision because updateHorizontalSlack depends on
        // whether a vertical bar exists.
        updateHorizontalSlack();
        // If the content has shrunk under the current offset, the offset moves back to the new
        // last position.
        if (bottomAnimator != null && isBelowBottom()) {
            offsetY = fixedWidth - getScrollableHeight();
        }
    }

    /**
     * Horizontal slack is half the view width with fixedTop, for example 240 for a 480 pixel wide
     * view, and 0 without it.
     */
    private void updateVerticalSlack() {
        if (isFixedTop()) {
            verticalSlack = getViewWidth() * 50 / 100;
        } else {
            verticalSlack = 0;
        }
    }

    /**
     * Vertical slack is half the view height, only with fixedTop and a vertical bar.
     */
    private void updateHorizontalSlack() {
        if (isFixedTop() && bottomAnimator != null) {
            horizontalSlack = getViewHeight() * 50 / 100;
        } else {
            horizontalSlack = 0;
        }
    }

    protected void updateHorizontalScroller() {
        // Called for its side effect: currentPage is reset to 0 when the container is not paged.
        getCurrentPage();
        // A horizontal bar is used only when the content is wider than the view and pullingBottom
        // is set; the container also becomes focusable.
        if (getViewWidth() < fixedHeight && pullingBottom) {
            setFocusable(true);
            if (topAnimator != null) {
                if (offsetX > (fixedHeight - getHeight())) {
                    setOffsetX(fixedHeight - getHeight());
                }
                topAnimator.setPosition(offsetX);
                layoutHorizontalScroller();
            } else {
                topAnimator = new Scroller2(getHeight(), fixedHeight, Scroller2.horizontalMode);
                topAnimator.setOwner((ScrollListener) this);
                topAnimator.setParent((Container2) this);
                layoutHorizontalScroller();
            }
            // Reapplying the current page clamps it to the page count that
            // layoutHorizontalScroller has just rebuilt.
            setCurrentPage(currentPage);
            updateVerticalSlack();
        } else if (paged && snapEnabled) {
            updateVerticalSlack();
            updatePages();
        } else {
            // Otherwise the horizontal offset returns to 0 and the bar is dropped.
            setOffsetX(0);
            topAnimator = null;
        }
    }

    /**
     * The track is shortened by one bar thickness when a vertical bar can also show, and the bar
     * sits one thickness above the bottom edge. updatePages runs last so the page table matches
     * the new content width.
     */
    private void layoutHorizontalScroller() {
        topAnimator.configure(getViewHeight() < fixedWidth && overscrolled ?
                        getViewWidth() - Config.scrollbarSize
                        : getViewWidth()
                , fixedHeight);

        topAnimator.setY(getHeight() - Config.scrollbarSize);
        topAnimator.baseThumbSize = topAnimator.thumbSize;
        updatePages();
    }

    /**
     * If the container is paged, update the page size, the page count and
     * the offset of each page.
     */
    private void updatePages() {
        // Does nothing for a container that is not paged.
        if (paged) {
            // pageRatio is a percentage of the view width: 50 with a 480 pixel wide view gives
            // pageStep 240.
            if (pageRatio != -1) {
                pageStep = (int) (pageRatio * getViewWidth() / 100.0f);
            }

            // Content narrower than one page is widened to a full page, so there is at least one
            // page.
            if (fixedHeight < pageStep) {
                fixedHeight = pageStep;
            }

            // The count rounds up: content 1000 with pageStep 240 gives 4 full pages plus a 40
            // pixel remainder, so 5 pages. A zero step or zero content gives 1, and a zero view
            // width leaves the old count.
            if (getViewWidth() != 0) {
                int divider = fixedHeight;
                if (pageStep == 0 || fixedHeight == 0) {
                    pageTotal = 1;
                } else {
                    pageTotal = (divider / pageStep) + ((divider % pageStep) != 0 ? 1 : 0);
                }
            }
            // No page starts past the last scrollable offset: with content 1000 and a 480 pixel
            // view, 0, 240, 480, 720, 960 become 0, 240, 480, 520, 520, so the last pages can
            // share an offset.
            pageOffsets = new int[pageTotal];
            for (int i = 0; i <= pageTotal - 1; i++) {
                pageOffsets[i] = i * pageStep;
                if (pageOffsets[i] > (fixedHeight - getViewWidth())) {
                    pageOffsets[i] = (fixedHeight - getViewWidth());
                }
            }

            // The image size is read again on each update.
            pageStepSize = Resources.getRadioBgImage().getWidth();
            pageStepSizeB = Resources.getRadioBgImage().getHeight();

            // A row of one image width per page is sized and centred within getHeight().
            pageSpan = pageStepSize * pageTotal;
            pageStart = (getHeight() - pageSpan) / 2;
        }
    }

    /**
     * For example a 600 pixel view with a 20 pixel pageWidth gives 580 for a paged, aligned, outer
     * container and 600 otherwise.
     */
    public int getScrollableHeight() {
        return (paged && pageAligned && !isInner())
                ? getViewHeight() - pageWidth
                : getViewHeight();
    }

    /**
     * Inverse of getScrollableHeight, except that clipContent must also be off for the band to be
     * added.
     */
    public void setScrollableHeight(int width) {
        if (paged && pageAligned && !clipContent && !isInner()) {
            setWidth(pageWidth + width);
        } else {
            setWidth(width);
        }
    }

    /**
     * With a pull indicator on, short content is padded instead of the bar being dropped; see
     * updateVerticalScroller.
     */
    public void refreshOffset() {
        updateVerticalScroller(topPulling || bottomPulling);
    }

    /**
     * The content height is kept in fixedWidth.
     */
    public int getContentHeight() {
        return fixedWidth;
    }

    public void disableScrolling() {
        enabled4 = false;
    }

    /**
     * Compares the content height with getHeight() rather than the view height, and needs
     * enabled4.
     */
    public boolean canScroll() {
        return ((getHeight() < fixedWidth) && enabled4);
    }

    /**
     * Reconfigures an existing bar with getHeight() as the view length; it does not create a bar.
     */
    public void setContentHeight(int newScrollTotal) {
        fixedWidth = newScrollTotal;
        if (this.canScroll() && bottomAnimator != null) {
            bottomAnimator.configure(getHeight(), fixedWidth);
        }
    }

    @Override
    public void onScroll(int yDelta) {
        super.onScroll(yDelta);
        prevX = getOffsetY();
        prevY = getOffsetX();
    }

    @Override
    public BaseWidget findNextFocusable(BaseWidget e, int direction) {
        return super.findNextFocusable(e, direction);
    }

    /**
     * Returns the valid element to be focused in this container.
     *
     * @param e         the element that current is focused.
     * @param direction the direction of changing focus on this container.
     */
    @Override
    protected BaseWidget adjustFocusTarget(BaseWidget e, int direction) {
        // Moving forward jumps to the last item of the StringItem's nextSibling chain; moving back
        // from an item whose focusPrev is a StringItem climbs the parent4 links to the top one.
        // Other widgets are returned unchanged.
        if (e instanceof StringItem) {
            StringItem item = (StringItem) e;
            if (direction >= 0) {
                while (item.nextSibling != null) {
                    item = item.nextSibling;
                }
                e = item;
            } else if (item.focusPrev instanceof StringItem) {
                while (item.parent4 != null) {
                    item = item.parent4;
                }
                e = item;
            }
        }
        return e;
    }

    /**
     * Bottom edges within 10 pixels count as close: bottoms at 200 and 208 are close, 200 and 215
     * are not. A null argument gives false.
     */
    public boolean isClose(BaseWidget e1, BaseWidget e2) {
        if (e1 == null || e2 == null) {
            return false;
        }
        return Math.abs(e1.getY() + e1.getHeight() - e2.getY() - e2.getHeight()) <= 10;
    }

    @Override
    public BaseWidget findNextFocusableWrapped(BaseWidget current, int direction) {
        BaseWidget result;
        // focusResult records why no element was returned: 2 when leaving backward past the first
        // child, 1 when leaving forward past the last child, and 1 or 2 by direction when there is
        // no current element.
        if (current != null && current == firstChild && direction < 0) {
            focusResult = 2;
            result = null;
        } else if (current != null && current == lastChild && direction > 0) {
            focusResult = 1;
            result = null;
        } else if (current == null) {
            focusResult = direction > 0 ? 1 : 2;
            result = null;
        } else {
            // The reference is the focused element, widened to its StringItem chain; the candidate
            // is found by stepping from the current element.
            result = focused;
            if (focused instanceof StringItem) {
                result = adjustFocusTarget(focused, direction);
            }
            BaseWidget nextElement = adjustFocusTarget(current, direction);
            // The candidate steps |direction| links, for example 2 follows focusNext twice; a null
            // link stops the walk and ends the search.
            for (int i = 0; i < Math.abs(direction) && nextElement != null; i++) {
                if (direction < 0) {
                    nextElement = nextElement.focusPrev;
                } else {
                    nextElement = nextElement.focusNext;
                }
            }

            if (nextElement != null) {
                // element cannot take focus, keep going
                if (!nextElement.isFocusable()) {
                    return findNextFocusableWrapped(nextElement, direction);
                }
                // element is too close to the focused one
                if (isClose(result, nextElement)) {
                    // A multi-line StringItem is accepted even when its bottom is close to the
                    // reference; other close elements are skipped by searching on from them.
                    if (nextElement != null && (nextElement instanceof StringItem)
                            && (((StringItem) nextElement).getLineCount() > 1)) {
                        return nextElement;
                    }
                    return findNextFocusableWrapped(nextElement, direction);
                }
                // Without a reference, the first focusable candidate wins; with one,
                // findClosestFocus looks along the same row for a better horizontal match.
                if (result == null) {
                    if (nextElement != null && nextElement.isFocusable()) {
                        return nextElement;
                    }
                } else {
                    nextElement = findClosestFocus(nextElement, result, direction);
                }

                if (nextElement != null) {
                    result = nextElement;
                } else if (result == null || !result.isFocusable()) {
                    result = null;
                }
            } else {
                result = nextElement;
            }

            // A null result ends with a boundary code, a focusable plain widget ends with 0, and
            // anything else starts another round from that element.
            if (result == null) {
                focusResult = direction > 0 ? 1 : 2;
                result = null;
            } else if (result.isFocusable() && !(result instanceof Container2)) {
                focusResult = 0;
            } else {
                focusResult = 0;
                result = findNextFocusableWrapped(result, direction);
            }
        }

        return result;
    }

    /**
     * Walks on from nextElement in the same direction while focusable elements stay close to the
     * last accepted one and get nearer in horizontal centre to currentElement. For example centres
     * at 100 for current, 40 for nextElement and 90 for the next one give distances 60 then 10, so
     * the walk moves on.
     */
    private BaseWidget findClosestFocus(BaseWidget nextElement, BaseWidget currentElement, int direction) {
        BaseWidget finalElement = null;
        BaseWidget element = null;
        int distance = Math.abs((currentElement.getX() + currentElement.getWidth() / 2) - (nextElement.getX() + nextElement.getWidth() / 2));

        if (direction < 0) {
            element = nextElement.focusPrev;
            finalElement = nextElement;
        } else {
            element = nextElement.focusNext;
            finalElement = nextElement;
        }
        while (element != null) {
            if (element.isFocusable()) {
                int newDistance = Math.abs((currentElement.getX() + currentElement.getWidth() / 2) - (element.getX() + element.getWidth() / 2));
                if (newDistance >= distance || !isClose(finalElement, element)) {
                    return finalElement;
                }
                distance = newDistance;
                finalElement = element;
            }

            if (direction < 0) {
                element = element.focusPrev;
            } else {
                element = element.focusNext;
            }
        }

        return finalElement;
    }

    @Override
    public boolean moveFocus(int direction) {
        return super.moveFocus(direction);
    }

    @Override
    public void notifyParent(boolean up) {
        // up adds one Config.scrollStep to the effective offset and down subtracts one; setOffsetY
        // clamps the result to the content, and the bar is moved to match.
        setOffsetY(up ? getLayoutOffset() + Config.scrollStep : getLayoutOffset() - Config.scrollStep);
        updateScrollbar(getLayoutOffset());
    }

    @Override
    public void onFocusChanged(boolean fromUp, BaseWidget aElement) {
        // Same single step as notifyParent, triggered by a focus change.
        setOffsetY(fromUp ? getLayoutOffset() + Config.scrollStep : getLayoutOffset() - Config.scrollStep);
        updateScrollbar(getLayoutOffset());
    }

    /**
     * Scroll to keep the focused item visible
     */
    @Override
    public void updateScroll() {
        // With nothing focused, delta stays 0 and the content returns to the top.
        int delta = 0;
        if (focused != null) {
            int focusStart = focused.getAbsoluteY();
            int spot = getViewportStart();
            int sHei = getViewportLength();
            int width = focused.getHeight();
            // When the parent clips its children, only the visible part of the focused item
            // counts: a 100 pixel item at y 250 in a 300 pixel parent counts as 50.
            if (focused.parent2.clipChildren) {
                if (focused.getY() + focused.getHeight() > focused.parent2.getHeight()) {
                    width = focused.parent2.getHeight() - focused.getY();
                }
            }
            // A StringItem counts as its height times its line count and starts at its
            // getAbsoluteX2 value.
            if (focused instanceof StringItem) {
                width *= ((StringItem) focused).getLineCount();
                focusStart = ((StringItem) focused).getAbsoluteX2();
            }

            // partialVisible aligns the item's start with the viewport start; otherwise the item's
            // end is aligned with the viewport end. For example start 900, viewport start 100,
            // length 600, item 50 and offset 0 give 900 - (700 - 50) + 0 = 250.
            delta = partialVisible ?
                    getLayoutOffset() - (spot - focusStart) :
                    (focusStart - ((spot + sHei) - width) + getLayoutOffset());
        }
        // The new offset may go into the bounce slack because setScrollOffset is used rather than
        // setOffsetY.
        setScrollOffset(delta);

        updateScrollbar(getLayoutOffset());
    }

    /**
     * Falls back to the vertical bar of an enclosing scrolling container when this one has none.
     */
    public void updateScrollbar(int pos) {
        if (bottomAnimator != null) {
            bottomAnimator.computeOffset(pos, fixedWidth);
        } else {
            Scroller2 s = getVerticalScroller();
            if (s != null) {
                s.computeOffset(pos, getScrollContentHeight());
            }
        }
    }

    /**
     * Returns the vertical scroll offset of this container or of its outer
     * container.
     */
    @Override
    public int getLayoutOffset() {
        // Climbs the parent2 chain until a vertically scrollable container is found; a chain with
        // none gives 0.
        if (isVerticallyScrollable()) {
            return offsetY;
        }
        return parent2 != null ? parent2.getLayoutOffset() : 0;
    }

    /**
     * Returns the vertical scroller of this container or of its outer
     * container.
     *
     * @return the vertical scroller
     */
    public Scroller2 getVerticalScroller() {
        // The outer container is found through parent, and only PagedScrollContainer parents are
        // followed.
        if (isVerticallyScrollable()) {
            return bottomAnimator;
        }
        PagedScrollContainer container = getOuterContainer();
        if (container != null) {
            return container.getVerticalScroller();
        }
        return null;
    }

    @Override
    public void focusNext() {
        // With a bar, the offset is reset through setScrollPosition with zero steps and the bar
        // moved to the top before the first element is focused.
        if (firstChild != null) {
            if (bottomAnimator != null) {
                setScrollPosition(0, Scroller2.defaultOrientation, 0);
                bottomAnimator.setPosition(0);
            }
            super.focusNext();
        }
    }

    @Override
    protected void focusPrevious() {
        // Jumps to the last position, content height minus getHeight(); a result within 4 pixels
        // of 0 either way counts as 0, for example -3 becomes 0.
        if (bottomAnimator != null) {
            offsetY = (fixedWidth - getHeight());
            if (Math.abs(offsetY) < 4) {
                offsetY = 0;
            }
            bottomAnimator.computeOffset(offsetY, getContentHeight());
        }
        super.focusPrevious();
    }

    /**
     * Stacks the children vertically and updates the content height.
     */
    public void layout(int i) {
        // Children are stacked in focusNext order from y 0, overwriting their own y values, and
        // the total becomes the content height. For example heights 100, 40 and 60 give y 0, 100,
        // 140 and content 200.
        BaseWidget element = firstChild;
        int width = 0;
        while (element != null) {
            element.setY(width);
            width += element.getHeight();
            element = element.focusNext;
        }
        fixedWidth = width;
        refreshOffset();
        // Expects at least one child, since lastChild is read here even when the loop found none.
        setWidth(lastChild.getY() + lastChild.getHeight());
    }

    @Override
    public void onFocusGained(boolean fromUp) {
        // Acts only in navigation mode 2, for a non-empty container with a parent, when focus did
        // not come from above.
        if (navMode != 1 && navMode == 2 && !isEmpty()
                && !fromUp && parent != null) {
            BaseWidget newFocusPos = null;
            if (isForwardDirection()) {
                newFocusPos = findNextFocusable(null, 1);
            } else {
                newFocusPos = findNextFocusable(null, -1);
            }
            // When getFocusState gives neither 1 nor 2, the new item is selected and the view
            // moved to the top or the bottom; otherwise the item is selected without moving the
            // view.
            int result = getFocusState(newFocusPos);
            if (result != 1 &&
                    result != 2) {
                focused = newFocusPos;
                if (focused != null) {
                    if (focused.isFocusable()) {
                        focused.updateSelected(true, false);
                    }
                    // With the parent not at its top, the offset becomes content height minus
                    // height plus 5, for example 1000 - 400 + 5 = 605; without a vertical bar it
                    // is forced back to 0.
                    if (!parent.atTop) {
                        offsetY = getContentHeight() - getHeight() + 5;
                    } else {
                        offsetY = 0;
                    }
                    if (bottomAnimator != null) {
                        bottomAnimator.computeOffset(offsetY, getContentHeight());
                    } else {
                        offsetY = 0;
                    }
                }
            } else {
                focused = newFocusPos;
                if (focused != null && focused.isFocusable()) {
                    focused.updateSelected(true, false);
                }
            }
        }
    }

    /**
     * Starts the fling animation threads after the pointer is released.
     */
    public void startFling() {
        // Two threads run at once, one per axis; each loops while its speed is non-zero and ends
        // when friction, onTouchDown or onSignal brings the speed to 0.
        animating = true;
        horizontalStopped = false;
        verticalStopped = false;

        new Thread() {
            public void run() {
                while (horizontalVelocity != 0) {
                    try {
                        // While animating is false after a new press, the offset stays put but the
                        // loop keeps sleeping until the speed is cleared.
                        if (animating) {
                            stepScrollY();
                        }
                        // Frames are timed only while a vertical bar exists. On the step where
                        // stepScrollY brings the speed to 0 the thread waits 90 and fades the bar,
                        // unless the content is in a bounce zone, where bounceBackY takes over.
                        if (bottomAnimator != null) {
                            // slower speeds get longer frames
                            if (horizontalVelocity >= 15) {
                                Thread.sleep(15);
                            } else if (horizontalVelocity >= 12) {
                                Thread.sleep(18);
                            } else if (horizontalVelocity >= 9) {
                                Thread.sleep(19);
                            } else if (horizontalVelocity >= 7) {
                                Thread.sleep(20);
                            } else if (horizontalVelocity == 6) {
                                Thread.sleep(30);
                            } else if (horizontalVelocity == 5) {
                                Thread.sleep(40);
                            } else if (horizontalVelocity == 4) {
                                Thread.sleep(50);
                            } else if (horizontalVelocity == 3) {
                                Thread.sleep(60);
                            } else if (horizontalVelocity == 2) {
                                Thread.sleep(70);
                            } else if (horizontalVelocity == 1) {
                                Thread.sleep(80);
                            } else if (horizontalVelocity == 0) {
                                Thread.sleep(90);
                                if (!isInVerticalBounce()) {
                                    fadeVerticalScrollbar();
                                }
                            } else {
                                Thread.sleep(10);
                            }
                        }
                        // Inside a dialog the repaint is posted for this container; otherwise a
                        // general update is requested.
                        if (UiManager.getCurrentContainer() instanceof DialogPanel) {
                            InputEventManager.postEvent(PagedScrollContainer.this);
                        } else {
                            InputEventManager.requestUpdate();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }.start();

        // Mirror of the vertical thread for offsetX, driven by verticalVelocity and the horizontal
        // bar; it always requests a general update.
        new Thread() {
            public void run() {
                while (verticalVelocity != 0) {
                    try {
                        if (animating) {
                            stepScrollX();
                        }
                        if (topAnimator != null) {
                            // slower speeds get longer frames
                            if (verticalVelocity >= 15) {
                                Thread.sleep(15);
                            } else if (verticalVelocity >= 12) {
                                Thread.sleep(18);
                            } else if (verticalVelocity >= 9) {
                                Thread.sleep(19);
                            } else if (verticalVelocity >= 7) {
                                Thread.sleep(20);
                            } else if (verticalVelocity == 6) {
                                Thread.sleep(30);
                            } else if (verticalVelocity == 5) {
                                Thread.sleep(40);
                            } else if (verticalVelocity == 4) {
                                Thread.sleep(50);
                            } else if (verticalVelocity == 3) {
                                Thread.sleep(60);
                            } else if (verticalVelocity == 2) {
                                Thread.sleep(70);
                            } else if (verticalVelocity == 1) {
                                Thread.sleep(80);
                            } else if (verticalVelocity == 0) {
                                Thread.sleep(90);
                                if (!isInHorizontalBounce()) {
                                    fadeHorizontalScrollbar();
                                }
                            } else {
                                Thread.sleep(10);
                            }
                        }
                        InputEventManager.requestUpdate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * These four helpers pass 500 to the bar's setDelay; the fade and release names lead to the
     * same call.
     */
    public void fadeVerticalScrollbar() {
        hideVerticalScrollbar(500);
    }

    public void releaseVerticalScrollbar() {
        hideVerticalScrollbar(500);
    }

    public void fadeHorizontalScrollbar() {
        hideHorizontalScrollbar(500);
    }

    public void releaseHorizontalScrollbar() {
        hideHorizontalScrollbar(500);
    }

    /**
     * Shift content vertically, allowing the bounce slack.
     *
     * @param scrollValue new scroll value to the origin point
     */
    @Override
    public void setScrollOffset(int scrollValue) {
        // Without vertical scrolling of its own, the call goes to parent2.
        if (isVerticallyScrollable()) {
            offsetY = scrollValue;

            // Bounds are minus the slack and content height plus slack minus getHeight(): with
            // content 1000, height 400 and slack 200 the range is -200 to 800.
            if (offsetY < -horizontalSlack) {
                offsetY = -horizontalSlack;
            } else if ((offsetY + getHeight()) > fixedWidth + horizontalSlack) {
                offsetY = (fixedWidth + horizontalSlack - getHeight());
            }
        } else if (parent != null) {
            parent2.setScrollOffset(scrollValue);
        }
    }

    /**
     * Shift content vertically, clamped to the content.
     *
     * @param scrollValue new scroll value to the origin point
     */
    @Override
    public void setOffsetY(int scrollValue) {
        // Bounded without slack: with content 1000 and height 400 the range is 0 to 600. If the
        // content is shorter than the height, the upper bound is negative and wins for any value
        // of 0 or more.
        if (isVerticallyScrollable()) {
            offsetY = scrollValue;
            if (offsetY < 0) {
                offsetY = 0;
            } else if ((offsetY + getHeight()) > fixedWidth) {
                offsetY = (fixedWidth - getHeight());
            }
        } else if (parent != null) {
            parent2.setOffsetY(scrollValue);
        }
    }

    /**
     * Delegates to the outer container when this one does not scroll vertically, and gives 0 when
     * there is none.
     */
    public int getScrollContentHeight() {
        if (isVerticallyScrollable()) {
            return fixedWidth;
        }
        PagedScrollContainer container = getOuterContainer();
        if (container != null) {
            return container.getScrollContentHeight();
        }
        return 0;
    }

    /**
     * Indicates whether the current container is scrollable vertically.
     *
     * @return true if container is scrollable, otherwise return false
     */
    public boolean isVerticallyScrollable() {
        // Needs both enabled4 and a vertical bar; several methods delegate to an outer container
        // when this is false.
        if (!enabled4 || bottomAnimator == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the outer container (if there is one) of this container.
     *
     * @return the outer container of this container
     */
    public PagedScrollContainer getOuterContainer() {
        if (parent instanceof PagedScrollContainer) {
            return (PagedScrollContainer) parent;
        } else
            return null;
    }

    /**
     * Sets the enabled state of this container and all its children.
     *
     * @param enabled true if this element is enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Applied to the direct children along the focusNext chain.
        super.setEnabled(enabled);
        for (BaseWidget e = firstChild; e != null; e = e.focusNext) {
            e.setEnabled(enabled);
        }
    }

    /**
     * Replaces the children by the given element when a reset is pending,
     * otherwise appends it.
     */
    public void addOrReplaceChild(BaseWidget element) {
        // A null element is ignored in both modes.
        if (element != null) {
            if (resetPending) {
                resetPending = false;
                // The container becomes focusable if the new element is. The previous children are
                // dropped by overwriting firstChild and lastChild with the new element, whose own
                // links are cleared.
                if (element.isFocusable()) {
                    setFocusable(true);
                }
                if (element != null) {
                    element.setParent(this);
                    element.focusNext = null;
                    element.focusPrev = null;
                    firstChild = element;
                    lastChild = firstChild;
                    // onAttachedTo is called only after the element has been linked in.
                    element.onAttachedTo(this);
                }
            } else {
                super.appendChild(element);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (firstChild != null) {
            BaseWidget e = firstChild;
            BaseWidget next = null;
            // Each child is unlinked in turn; focusNext is read before it is cleared so the walk
            // can continue.
            while (e != null) {
                next = e.focusNext;
                e.focusPrev = null;
                e.focusNext = null;
                e.parent2 = null;
                e = next;
            }
        }

        firstChild = null;
        lastChild = null;
        focused = null;
        parent2 = null;
        bottomAnimator = null;

        // Listeners that are Disposable are disposed before the list is released.
        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                Object obj = listeners.elementAt(i);
                if (obj != null && obj instanceof Disposable) {
                    Disposable d = (Disposable) obj;
                    d.dispose();
                }
            }
        }

        listeners = null;
    }

    /**
     * Handle pointer pressed event.
     */
    @Override
    public void onTouchDown(int x, int y) {
        super.setLayoutDirty(true);
        // The scroll handling runs only when no drag listener is set and textD and textC are
        // empty. Otherwise the press is timed, and this container is queued as a background task
        // with its absolute press point.
        if (getDragListener() == null && StringUtil.isEmpty(textD) && StringUtil.isEmptyValue(textC)) {
            // A pending task for this container is cancelled by the new press.
            if (TaskEngine.getInstance().hasTask(this)) {
                TaskEngine.getInstance().removeTask(this);
            }

            if (!UiManager.focusVisible) {
                setLayoutDirty(true);
            }
            // Clearing animating freezes any running fling, and the press point and current
            // offsets become the baselines for onTouchMove.
            animating = false;
            startY = y;
            startX = x;
            lastPointerX = x;
            startYAnchor = y;
            prevX = getOffsetY();
            prevY = getOffsetX();

            if (getDragListener() == null) {
                // A running vertical fling is stopped at once, and its bar is given a delay of 1.
                if (horizontalVelocity != 0) {
                    horizontalVelocity = 0;
                    hideVerticalScrollbar(1);
                }
                // The press is forwarded in content coordinates: x 50 with a horizontal offset of
                // 200 becomes 250.
                pointerPressed(getOffsetX() + x, offsetY + y);
                // The fling steps are allowed again until the next move sets inputLocked.
                inputLocked = false;
            }

        } else {
            lastTouchTime = System.currentTimeMillis();
            TaskEngine.getBackgroundInstance().addTask(this);
            downX = getAbsoluteX() + x;
            downY = getAbsoluteY() + y;
        }
    }

    /**
     * One step of the vertical fling animation.
     */
    public synchronized void stepScrollY() {
        // Does nothing while a drag is in progress.
        if (inputLocked) {
            return;
        }
        if (bottomAnimator != null) {
            // Friction is subtracted on each step and the speed floored at 0; for example 20 with
            // a friction of 2 reaches 0 in 10 steps.
            horizontalVelocity -= GraphicsUtil.scrollFriction;
            if (horizontalVelocity < 0) {
                horizontalVelocity = 0;
            }

            // On the first step past an edge, the bounce limit becomes twice the remaining speed
            // capped at the slack: speed 30 with slack 200 gives 60.
            if ((isBelowBottom() || isAboveTop()) && !horizontalStopped) {
                horizontalBounce = horizontalVelocity * 2;
                if (horizontalBounce > horizontalSlack) {
                    horizontalBounce = horizontalSlack;
                }
                horizontalStopped = true;
            }
            // Past the bounce limit the fling stops, and half its speed becomes the bounce-back
            // speed; for example 18 gives 9.
            if (isBeyondBottomBounce() || isBeyondTopBounce()) {
                horizontalFling = horizontalVelocity / 2;
                horizontalVelocity = 0;
            }

            // Direction 2, where the newest y sample is larger, lowers the offset, so the content
            // follows a finger moving down.
            if (getVerticalDirection() == 2) {
                offsetY -= horizontalVelocity;
            } else {
                offsetY += horizontalVelocity;
            }
            // Without fixedTop there is no overscroll: the offset is clamped to the edges and the
            // fling stops.
            if (!isFixedTop()) {
                if (isAboveTop()) {
                    offsetY = 0;
                    horizontalVelocity = 0;
                }
                if (isBelowBottom()) {
                    offsetY = fixedWidth - getViewHeight();
                    horizontalVelocity = 0;
                }
            }
            updateVerticalScrollbar();
        }

        // Once the speed is 0 with a bar, bounceBackY runs; its threads move the offset only while
        // it is outside the content range.
        if ((bottomAnimator == null || horizontalVelocity == 0) && bottomAnimator != null) {
            bounceBackY();
        }
    }

    /**
     * With content 1000, a 400 pixel view and a bounce of 60, a fling may range from -60 to 660
     * before it is cut off.
     */
    private boolean isBeyondTopBounce() {
        return (offsetY < -horizontalBounce);
    }

    private boolean isBeyondBottomBounce() {
        return (offsetY > fixedWidth + horizontalBounce - getViewHeight());
    }

    private boolean isAboveTop() {
        return (offsetY < 0);
    }

    /**
     * The last position is content height minus the scrollable height.
     */
    private boolean isBelowBottom() {
        return (offsetY > (fixedWidth - getScrollableHeight()));
    }

    /**
     * One step of the horizontal fling animation.
     */
    public synchronized void stepScrollX() {
        // Does nothing while a drag is in progress.
        if (inputLocked) {
            return;
        }
        if (topAnimator != null) {
            // Mirrors stepScrollY for offsetX; here the bounce limit is twice the speed with no
            // slack cap.
            verticalVelocity -= GraphicsUtil.scrollFriction;
            if (verticalVelocity < 0) {
                verticalVelocity = 0;
            }
            if ((isPastRight() || isPastLeft()) && !verticalStopped) {
                verticalBounce = verticalVelocity * 2;
                verticalStopped = true;
            }
            if (isBeyondRightBounce() || isBeyondLeftBounce()) {
                verticalFling = verticalVelocity / 2;
                verticalVelocity = 0;
            }

            // Direction 4 subtracts, so the content follows a finger moving right or, with a
            // native layout, a positive gravity.
            if (getHorizontalDirection() == 4) {
                setOffsetX(offsetX - verticalVelocity);
            } else {
                setOffsetX(offsetX + verticalVelocity);
            }
            if (!isFixedTop()) {
                if (isPastLeft()) {
                    setOffsetX(0);
                    verticalVelocity = 0;
                }
                if (isPastRight()) {
                    setOffsetX(fixedHeight - getViewWidth());
                    verticalVelocity = 0;
                }
            }
            updateHorizontalScrollbar();
        }
        if ((topAnimator == null || verticalVelocity == 0) && topAnimator != null) {
            bounceBackX();
        }
    }

    /**
     * Shrinks the horizontal scroll thumb while bouncing and moves it to the
     * current position.
     */
    private void updateHorizontalScrollbar() {
        // In a bounce zone the thumb shrinks with the slack that is left: slack 200 and offset -50
        // give 75 percent of the base size. With zero slack both zones are empty, so the division
        // never sees 0.
        if (isInLeftBounce()) {
            topAnimator.thumbSize = topAnimator.baseThumbSize
                    * (((verticalSlack - Math.abs(getOffsetX())) * 100) / verticalSlack) / 100;
        }
        // At the right edge the overshoot is the offset past the last position: 40 past with slack
        // 200 gives 80 percent.
        if (isInRightBounce()) {
            topAnimator.thumbSize = topAnimator.baseThumbSize
                    * (((verticalSlack - (getOffsetX() - fixedHeight + getViewWidth())) * 100) / verticalSlack)
                    / 100;
        }
        // The thumb never drops below the bar thickness.
        if (topAnimator.thumbSize < Config.scrollbarSize) {
            topAnimator.thumbSize = Config.scrollbarSize;
        }

        topAnimator.setPosition(getOffsetX());
    }

    private boolean isBeyondLeftBounce() {
        return (offsetX < -verticalBounce);
    }

    private boolean isBeyondRightBounce() {
        return (offsetX > fixedHeight + verticalBounce - getViewWidth());
    }

    /**
     * The last horizontal position is content width minus view width.
     */
    private boolean isPastRight() {
        return (offsetX > (fixedHeight - getViewWidth()));
    }

    private boolean isPastLeft() {
        return (offsetX < 0);
    }

    /**
     * Blocks the calling thread until the refresh has finished.
     */
    private void waitForRefresh() {
        // Blocks the bounce thread until a refresh action has been fired. The wait has no timeout,
        // so it returns once a notify has been recorded, even one made before the wait.
        synchronized (lock) {
            try {
                while (!refreshDone) {
                    lock.wait();
                }
                // The flag is consumed, so the next wait blocks until a new refresh is recorded.
                refreshDone = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes a thread waiting in waitForRefresh.
     */
    private void notifyRefreshDone() {
        // Called by the refresh starters once compare has returned.
        synchronized (lock) {
            refreshDone = true;
            lock.notify();
        }
    }

    /**
     * Starts the vertical bounce-back animation threads.
     */
    public synchronized void bounceBackY() {

        try {
            // Cleared so that each bounce pins to the snapThreshold band once.
            flingHorizontal = false;

            // An offset no more than snapThreshold above the top creeps back 3 pixels per step;
            // for example -30 takes 10 steps. The thread ends at once if the offset is not above
            // the top.
            if (offsetY >= -snapThreshold) {
                new Thread() {
                    public void run() {
                        while (isAboveTop()) {
                            try {
                                offsetY += 3;
                                if (offsetY >= 0) {
                                    offsetY = 0;
                                    releaseVerticalScrollbar();
                                }
                                updateVerticalScrollbar();
                                Thread.sleep(1);
                                InputEventManager.requestUpdate();
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            } else if (isAboveTop()) {
                // Further above the top, the offset closes at horizontalFling per step, with a top
                // pull check first.
                new Thread() {
                    public void run() {
                        while (isAboveTop()) {
                            try {
                                if (topPulling) {
                                    // A refresh starts when the step would carry the offset past
                                    // the indicator's height while the indicator is armed. For
                                    // example height 80, offset -100 and speed 25 give -75, which
                                    // crosses -80; the offset is parked at -80 and the thread
                                    // waits for the refresh.
                                    if (offsetY <= -topIndicator.getOffsetHeight() &&
                                            (offsetY + horizontalFling) > -topIndicator.getOffsetHeight()
                                            && !topEnabled) {
                                        startTopRefresh();
                                        offsetY = -topIndicator.getOffsetHeight();
                                        releaseVerticalScrollbar();
                                        waitForRefresh();
                                        InputEventManager.requestUpdate();
                                        break;
                                    }
                                    // At low speed the indicator returns to state 1.
                                    if (horizontalFling <= 2) {
                                        restoreTopIndicator();
                                    }
                                }
                                if (horizontalFling > 0) {
                                    offsetY = offsetY + horizontalFling;
                                    // On first reaching the band the offset is pinned at
                                    // -snapThreshold and the speed set to snapDecay, then lowered
                                    // by one per step. With 36 and 9 the steps are 8, 7 down to 1,
                                    // which add to exactly 36 and land on 0.
                                    if (offsetY >= -snapThreshold && !flingHorizontal) {
                                        offsetY = -snapThreshold;
                                        horizontalFling = snapDecay;
                                        flingHorizontal = true;
                                    }
                                    if (offsetY >= -snapThreshold) {
                                        horizontalFling--;
                                    }

                                    updateVerticalScrollbar();

                                    // Frame lengths follow the fling table; at speed 0 the bar is
                                    // released. If the speed runs out before the top, the next
                                    // pass leaves the loop.
                                    if (horizontalFling >= 15) {
                                        Thread.sleep(15);
                                    } else if (horizontalFling >= 12) {
                                        Thread.sleep(18);
                                    } else if (horizontalFling >= 9) {
                                        Thread.sleep(19);
                                    } else if (horizontalFling >= 7) {
                                        Thread.sleep(20);
                                    } else if (horizontalFling == 6) {
                                        Thread.sleep(30);
                                    } else if (horizontalFling == 5) {
                                        Thread.sleep(40);
                                    } else if (horizontalFling == 4) {
                                        Thread.sleep(50);
                                    } else if (horizontalFling == 3) {
                                        Thread.sleep(60);
                                    } else if (horizontalFling == 2) {
                                        Thread.sleep(70);
                                    } else if (horizontalFling == 1) {
                                        Thread.sleep(80);
                                    } else if (horizontalFling == 0) {
                                        Thread.sleep(90);
                                        releaseVerticalScrollbar();
                                    } else {
                                        Thread.sleep(10);
                                    }

                                    InputEventManager.requestUpdate();
                                } else {
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            }

            // Bottom side: within snapThreshold past the last position the offset creeps back 3
            // pixels per step; further past, the speed, band pinning and pull check mirror the top
            // side.
            if (offsetY <= (fixedWidth - getScrollableHeight() + snapThreshold)) {
                if (isBelowBottom()) {
                    new Thread() {
                        public void run() {
                            while (isBelowBottom()) {
                                try {
                                    offsetY -= 3;
                                    if (offsetY <= (fixedWidth - getScrollableHeight())) {
                                        offsetY = fixedWidth - getScrollableHeight();
                                        releaseVerticalScrollbar();
                                    }
                                    updateVerticalScrollbar();
                                    Thread.sleep(1);
                                    InputEventManager.requestUpdate();
                                } catch (Throwable t) {
                                    Logger2.printError(t);
                                    t.printStackTrace();
                                    break;
                                }

                            }
                        }
                    }.start();
                }
            } else if (isBelowBottom()) {
                new Thread() {
                    public void run() {
                        while (isBelowBottom()) {
                            try {
                                if (bottomPulling) {
                                    // The bottom refresh fires when the step would cross the
                                    // indicator's height below the last position while the bottom
                                    // indicator is armed.
                                    if (offsetY >= fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight() &&
                                            offsetY - horizontalFling < fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight()
                                            && !bottomEnabled) {
                                        startBottomRefresh();
                                        offsetY = fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight();
                                        releaseVerticalScrollbar();
                                        waitForRefresh();
                                        InputEventManager.requestUpdate();
                                        break;
                                    }
                                    if (horizontalFling <= 2) {
                                        restoreBottomIndicator();
                                    }
                                }
                                if (horizontalFling > 0) {
                                    offsetY = offsetY - horizontalFling;
                                    if (offsetY <= fixedWidth - getScrollableHeight() + snapThreshold && !flingHorizontal) {
                                        offsetY = fixedWidth - getScrollableHeight() + snapThreshold;
                                        horizontalFling = snapDecay;
                                        flingHorizontal = true;
                                    }

                                    if (offsetY <= fixedWidth - getScrollableHeight() + snapThreshold) {
                                        horizontalFling--;
                                    }
                                    updateVerticalScrollbar();

                                    if (horizontalFling >= 15) {
                                        Thread.sleep(15);
                                    } else if (horizontalFling >= 12) {
                                        Thread.sleep(18);
                                    } else if (horizontalFling >= 9) {
                                        Thread.sleep(19);
                                    } else if (horizontalFling >= 7) {
                                        Thread.sleep(20);
                                    } else if (horizontalFling == 6) {
                                        Thread.sleep(30);
                                    } else if (horizontalFling == 5) {
                                        Thread.sleep(40);
                                    } else if (horizontalFling == 4) {
                                        Thread.sleep(50);
                                    } else if (horizontalFling == 3) {
                                        Thread.sleep(60);
                                    } else if (horizontalFling == 2) {
                                        Thread.sleep(70);
                                    } else if (horizontalFling == 1) {
                                        Thread.sleep(80);
                                    } else if (horizontalFling == 0) {
                                        Thread.sleep(90);
                                        releaseVerticalScrollbar();
                                    } else {
                                        Thread.sleep(10);
                                    }

                                    InputEventManager.requestUpdate();
                                } else {
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            }
        } catch (Throwable t) {
            // Errors while starting the threads are logged and not rethrown.
            Logger2.printError(t);
            t.printStackTrace();
        }
    }

    public void removeListener(StyledElement lis) {
        if (lis != null && listeners != null) {
            listeners.removeElement(lis);
        }

    }

    /**
     * Starts the horizontal bounce-back animation threads.
     */
    private void bounceBackX() {

        try {
            // Both sides move at verticalFling per step with the same one-time band pinning as
            // bounceBackY; there is no pull check and no 3 pixel creep here.
            flingVertical = false;

            if (isPastRight()) {
                new Thread() {
                    public void run() {

                        while (isPastRight()) {
                            try {
                                if (verticalFling > 0) {
                                    setOffsetX(offsetX - verticalFling);
                                    if (offsetX <= fixedHeight - getViewWidth() + snapThreshold && !flingVertical) {
                                        setOffsetX(fixedHeight - getViewWidth() + snapThreshold);
                                        verticalFling = snapDecay;
                                        flingVertical = true;
                                    }

                                    if (offsetX <= fixedHeight - getViewWidth() + snapThreshold) {
                                        verticalFling--;
                                    }

                                    updateHorizontalScrollbar();

                                    // One Config.platform value uses a fixed 8 ms frame; the
                                    // others use the speed table and release the bar at speed 2.
                                    if (Config.platform == "BlackBerry") {
                                        Thread.sleep(8);
                                    } else {
                                        if (verticalFling >= 15) {
                                            Thread.sleep(15);
                                        } else if (verticalFling >= 12) {
                                            Thread.sleep(18);
                                        } else if (verticalFling >= 9) {
                                            Thread.sleep(19);
                                        } else if (verticalFling >= 7) {
                                            Thread.sleep(20);
                                        } else if (verticalFling == 6) {
                                            Thread.sleep(30);
                                        } else if (verticalFling == 5) {
                                            Thread.sleep(40);
                                        } else if (verticalFling == 4) {
                                            Thread.sleep(50);
                                        } else if (verticalFling == 3) {
                                            Thread.sleep(60);
                                        } else if (verticalFling == 2) {
                                            releaseHorizontalScrollbar();
                                            Thread.sleep(70);
                                        } else if (verticalFling == 1) {
                                            Thread.sleep(80);
                                        } else if (verticalFling == 0) {
                                            Thread.sleep(90);
                                        } else {
                                            Thread.sleep(10);
                                        }
                                    }
                                    InputEventManager.requestUpdate();
                                } else {
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }

                        }
                    }
                }.start();

            }
            if (isPastLeft()) {
                new Thread() {
                    public void run() {
                        // Left side: moves right by verticalFling per step while the offset is
                        // below 0, and releases the bar at speed 3.
                        while (isPastLeft()) {
                            try {
                                if (verticalFling > 0) {
                                    setOffsetX(offsetX + verticalFling);
                                    if (offsetX >= -snapThreshold && !flingVertical) {
                                        setOffsetX(offsetX - snapThreshold);
                                        verticalFling = snapDecay;
                                        flingVertical = true;
                                    }
                                    if (offsetX >= -snapThreshold) {
                                        verticalFling--;
                                    }
                                    updateHorizontalScrollbar();

                                    if (Config.platform == "BlackBerry") {
                                        Thread.sleep(8);
                                    } else {
                                        if (verticalFling >= 15) {
                                            Thread.sleep(15);
                                        } else if (verticalFling >= 12) {
                                            Thread.sleep(18);
                                        } else if (verticalFling >= 9) {
                                            Thread.sleep(19);
                                        } else if (verticalFling >= 7) {
                                            Thread.sleep(20);
                                        } else if (verticalFling == 6) {
                                            Thread.sleep(30);
                                        } else if (verticalFling == 5) {
                                            Thread.sleep(40);
                                        } else if (verticalFling == 4) {
                                            Thread.sleep(50);
                                        } else if (verticalFling == 3) {
                                            Thread.sleep(60);
                                            releaseHorizontalScrollbar();
                                        } else if (verticalFling == 2) {
                                            Thread.sleep(70);
                                        } else if (verticalFling == 1) {
                                            Thread.sleep(80);
                                        } else if (verticalFling == 0) {
                                            Thread.sleep(90);
                                        } else {
                                            Thread.sleep(10);
                                        }
                                    }
                                    InputEventManager.requestUpdate();
                                } else {
                                    break;
                                }

                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            }
        } catch (Throwable t) {
            Logger2.printError(t);
            t.printStackTrace();
        }
    }

    /**
     * Starts the threads that snap the horizontal offset to snapTarget.
     */
    synchronized void snapToPage() {

        // The page at the start of the snap is recorded before the threads start.
        snapIndex = getCurrentPage();

        try {
            flingVertical = false;

            // Four cases by where offsetX lies relative to snapTarget: close above uses a short
            // correction thread, further above a decaying approach at verticalFling, and the same
            // two cases below. For example with target 480 and threshold 36, 500 is close and 700
            // is far.
            if (offsetX > snapTarget && offsetX <= (snapTarget + snapThreshold)) {
                new Thread() {
                    public void run() {
                        while (offsetX > snapTarget) {
                            try {
                                setOffsetX(offsetX - 3);
                                if (offsetX >= snapTarget) {
                                    setOffsetX(snapTarget);
                                }
                                Thread.sleep(1);
                                InputEventManager.requestUpdate();
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            } else if (offsetX > snapTarget) {
                new Thread() {
                    public void run() {
                        // The approach ends when the speed runs out or the target is reached;
                        // reaching or passing it sets the offset to the target exactly and fires
                        // the page action.
                        while (offsetX > snapTarget && verticalFling > 0) {

                            try {
                                setOffsetX(offsetX - verticalFling);
                                if (offsetX <= snapTarget + snapThreshold && !flingVertical) {
                                    setOffsetX(snapTarget + snapThreshold);
                                    verticalFling = snapDecay;
                                    flingVertical = true;
                                }

                                if (offsetX <= snapTarget + snapThreshold) {
                                    verticalFling--;
                                }
                                // Snap frames are 1 to 4 ms, much shorter than the bounce frames.
                                if (offsetX > snapTarget) {
                                    if (verticalFling >= 15) {
                                        Thread.sleep(1);
                                    } else if (verticalFling >= 12) {
                                        Thread.sleep(2);
                                    } else if (verticalFling >= 9) {
                                        Thread.sleep(2);
                                    } else if (verticalFling >= 7) {
                                        Thread.sleep(2);
                                    } else if (verticalFling == 6) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 5) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 4) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 3) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 2) {
                                        Thread.sleep(4);
                                    } else if (verticalFling == 1) {
                                        Thread.sleep(4);
                                    } else if (verticalFling == 0) {
                                        Thread.sleep(4);
                                    } else {
                                        Thread.sleep(1);
                                    }
                                    InputEventManager.requestUpdate();
                                } else {
                                    setOffsetX(snapTarget);
                                    firePageChanged();
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            }

            // Close below the target the offset rises 3 pixels per step and is set to the target
            // on reaching or passing it: 470 goes 473, 476, 479, then 482 is set to 480.
            if (offsetX < snapTarget && offsetX >= (snapTarget - snapThreshold)) {
                new Thread() {
                    public void run() {
                        while (offsetX < snapTarget) {
                            try {
                                setOffsetX(offsetX + 3);
                                if (offsetX < snapTarget) {
                                    Thread.sleep(1);
                                    InputEventManager.requestUpdate();
                                } else {
                                    setOffsetX(snapTarget);
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            } else if (offsetX < snapTarget) {
                // Further below, the mirrored approach runs; only the two approach threads fire
                // the page action.
                new Thread() {
                    public void run() {
                        while (offsetX < snapTarget && verticalFling > 0) {
                            try {
                                setOffsetX(offsetX + verticalFling);
                                if (offsetX >= (snapTarget - snapThreshold) && !flingVertical) {
                                    setOffsetX((snapTarget - snapThreshold));
                                    verticalFling = snapDecay;
                                    flingVertical = true;
                                }

                                if (offsetX >= (snapTarget - snapThreshold)) {
                                    verticalFling--;
                                }
                                if (offsetX < snapTarget) {
                                    if (verticalFling >= 15) {
                                        Thread.sleep(1);
                                    } else if (verticalFling >= 12) {
                                        Thread.sleep(2);
                                    } else if (verticalFling >= 9) {
                                        Thread.sleep(2);
                                    } else if (verticalFling >= 7) {
                                        Thread.sleep(2);
                                    } else if (verticalFling == 6) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 5) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 4) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 3) {
                                        Thread.sleep(3);
                                    } else if (verticalFling == 2) {
                                        Thread.sleep(4);
                                    } else if (verticalFling == 1) {
                                        Thread.sleep(4);
                                    } else if (verticalFling == 0) {
                                        Thread.sleep(4);
                                    } else {
                                        Thread.sleep(1);
                                    }
                                    InputEventManager.requestUpdate();
                                } else {
                                    setOffsetX(snapTarget);
                                    firePageChanged();
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.printError(t);
                                t.printStackTrace();
                                break;
                            }
                        }
                    }
                }.start();
            }
        } catch (Throwable t) {
            Logger2.printError(t);
            t.printStackTrace();
        }
    }

    /**
     * Compares the last two y samples: 2 when the newest is larger, 3 otherwise, including a tie.
     */
    public byte getVerticalDirection() {
        if (horizontalHistory[horizontalHistory.length - 1] > horizontalHistory[horizontalHistory.length - 2]) {
            return 2;
        } else {
            return 3;
        }
    }

    public void setGravity(int g) {
        gravity = g;
    }

    public byte getGravityDirection() {
        if (gravity > 0) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * With a native layout, gravity decides; otherwise the last two x samples do, giving 4 when
     * the newest is larger.
     */
    public byte getHorizontalDirection() {
        if (hasLayout()) {
            return getGravityDirection();
        }

        if (verticalHistory[verticalHistory.length - 1] > verticalHistory[verticalHistory.length - 2]) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Returns true if this is the focused container of the main screen.
     */
    private boolean isFocusedContainer() {
        // Compares with the focused item of the current container through equals.
        return equals(UiManager.getCurrentContainer().getFocusedItem());
    }

    /**
     * horizontalHistory holds the last six y samples and verticalHistory the last six x samples,
     * both filled by computeVelocity in onTouchMove.
     */
    int[] horizontalHistory;
    int[] verticalHistory;

    /**
     * The new sample is shifted into the last slot after the older ones move down by one.
     */
    protected int computeVelocity(int value, int[] queue) {
        for (int i = 0; i < queue.length - 1; i++) {
            queue[i] = queue[i + 1];
        }
        queue[queue.length - 1] = value;
        // Averages the four two-step differences: samples 0, 10, 20, 30, 40, 50 give (20 + 20 + 20
        // + 20) / 8 = 10, times velocityFactor.
        int velocity =
                (Math.abs(queue[5] - queue[3])
                        + Math.abs(queue[4] - queue[2])
                        + Math.abs(queue[3] - queue[1])
                        + Math.abs(queue[2] - queue[0]))
                        / 8 * GraphicsUtil.velocityFactor;
        // Inside a bounce zone on either axis the speed is 0, so a release there bounces back
        // instead of flinging. Elsewhere it is two thirds, at least 1: 10 gives 6 and 1 gives 1.
        if ((bottomAnimator != null && ((
                offsetY >= -horizontalSlack
                        && offsetY < 0)
                || (offsetY <= fixedWidth
                + horizontalSlack
                - getHeight() && isBelowBottom())))
                || (topAnimator != null && (
                (offsetX <= fixedHeight
                        + verticalSlack - getHeight()
                        && offsetX > fixedHeight - getHeight())
                        || (offsetX >= -verticalSlack && isPastLeft())))) {
            velocity = 0;
        } else {
            if (velocity / 3 * 2 == 0) {
                velocity = 1;
            } else {
                velocity = velocity / 3 * 2;
            }
        }
        return velocity;
    }

    protected int computeRawVelocity(int value, int[] queue) {
        for (int i = 0; i < queue.length - 1; i++) {
            queue[i] = queue[i + 1];
        }
        queue[queue.length - 1] = value;
        int velocity =
                (Math.abs(queue[5] - queue[3])
                        + Math.abs(queue[4] - queue[2])
                        + Math.abs(queue[3] - queue[1])
                        + Math.abs(queue[2] - queue[0]))
                        / 8 * GraphicsUtil.velocityFactor;
        // Same average without the bounce test, scaled to one third: 10 gives 3, and anything
        // under 3 gives 1.
        if (velocity / 3 * 2 == 0) {
            velocity = 1;
        } else {
            velocity = velocity / 3 * 1;
        }
        return velocity;
    }

    /**
     * Handle pointer dragged events.
     */
    @Override
    public boolean[] onTouchMove(int x, int y) {
        // The base class sees the pointer in content coordinates; its two flags show whether
        // something inside already took the drag, which blocks scrolling here.
        boolean[] dragStatus = super.onTouchMove(getOffsetX() + x, getOffsetY() + y);
        // {horizontal scrolled, vertical scrolled}
        boolean[] retdragStatus = new boolean[2];
        // Marks a drag in progress so the fling steps pause.
        inputLocked = true;

        // vertical drag
        if (hasVerticalScroller() && Math.abs(y - startYAnchor) > GraphicsUtil.dragThresholdY) {
            lastPointerY = y;
            // A vertical scroll needs no inner drag and either no focused item with a mostly
            // vertical movement, or this container already being the focused item.
            if (!dragStatus[0] && !dragStatus[1]
                    && ((UiManager.getCurrentContainer().getFocusedItem() == null
                    && Math.abs(y - startYAnchor) > Math.abs(x - lastPointerX))
                    || isFocusedContainer())) {

                if (bottomAnimator != null) {
                    // Speed is sampled on every move, so the release can fling with the latest
                    // value.
                    horizontalVelocity = computeVelocity(y, horizontalHistory);
                } else {
                    horizontalVelocity = 0;
                }

                if (Math.abs(startY - lastPointerY) > 0) {
                    // In a bounce zone the drag is damped by view height over slack: an 800 pixel
                    // view with 400 slack halves the movement.
                    if (isInVerticalBounce()) {
                        offsetY = prevX + ((startY - lastPointerY) / (getViewHeight() / horizontalSlack));
                    } else {
                        offsetY = prevX + (startY - lastPointerY);
                    }

                    // The result stays within the slack above the top and below the end.
                    if (offsetY < -horizontalSlack) {
                        offsetY = -horizontalSlack;
                    }
                    if (offsetY > fixedWidth + horizontalSlack - getViewHeight()) {
                        offsetY = fixedWidth + horizontalSlack - getViewHeight();
                    }

                    // Pull states are checked against prevX, the offset before this step, to catch
                    // edge crossings.
                    updateTopPullState();
                    updateBottomPullState();

                    updateVerticalScrollbar();
                    // Baselines move to this step, so the next move is relative to it.
                    startY = lastPointerY;
                    prevX = getOffsetY();

                    retdragStatus[1] = true;
                    bottomAnimator.changeState(0);
                }
            } else if (Math.abs(startY - lastPointerY) > 0) {
                startY = lastPointerY;
            }
        }

        // horizontal drag
        if (hasHorizontalScroll() && Math.abs(x - lastPointerX) > GraphicsUtil.dragThresholdX) {
            pointerX = x;
            // Mirror test for a horizontal scroll, with the horizontal movement dominant.
            if (!dragStatus[0] && !dragStatus[1]
                    && ((UiManager.getCurrentContainer().getFocusedItem() == null
                    && Math.abs(y - startYAnchor) < Math.abs(x - lastPointerX))
                    || isFocusedContainer())) {

                if (topAnimator != null) {
                    verticalVelocity = computeVelocity(x, verticalHistory);
                } else {
                    verticalVelocity = 0;
                }

                if (Math.abs(startX - pointerX) > 0) {
                    if (isInHorizontalBounce()) {
                        // Damped the same way, by view width over verticalSlack.
                        setOffsetX(prevY + ((startX - pointerX) / (getViewWidth() / verticalSlack)));
                    } else {
                        setOffsetX(prevY + startX - pointerX);
                    }

                    startX = pointerX;

                    if (topAnimator != null) {
                        topAnimator.setPosition(getOffsetX());
                    }

                    prevY = getOffsetX();
                    // The horizontal offset is held within verticalSlack of both edges.
                    if (getOffsetX() <= (-verticalSlack)) {
                        setOffsetX(-verticalSlack);
                    }
                    if (getOffsetX() > fixedHeight - getViewWidth() + verticalSlack) {
                        setOffsetX(fixedHeight - getViewWidth() + verticalSlack);
                    }

                    if (topAnimator != null) {
                        updateHorizontalScrollbar();
                        topAnimator.changeState(0);
                    }

                    retdragStatus[0] = true;
                }
            } else if (Math.abs(startX - pointerX) > 0) {
                startX = pointerX;
            }
        }

        // If either axis scrolled, setLayoutDirty(false) is called when focused, and this
        // container becomes the focused item of the current container.
        if (retdragStatus[0] || retdragStatus[1]) {
            if (isFocused()) {
                setLayoutDirty(false);
            }
            UiManager.getCurrentContainer().setFocusedItem(this);
        }

        return retdragStatus;
    }

    public boolean hasVerticalScroller() {
        return bottomAnimator != null;
    }

    public boolean hasHorizontalScroll() {
        // Paged, snapping containers count even without a bar, so they can be swiped.
        return (topAnimator != null || (paged && snapEnabled));
    }

    /**
     * Shrinks the vertical scroll thumb while bouncing and moves it to the
     * current position.
     */
    public void updateVerticalScrollbar() {
        if (bottomAnimator != null) {
            // Same shrink as the horizontal bar, using horizontalSlack: slack 200 and offset -100
            // give half the base thumb. With zero slack both zones are empty.
            if (isInTopBounce()) {
                bottomAnimator.thumbSize = bottomAnimator.baseThumbSize * (((horizontalSlack - Math.abs(getOffsetY())) * 100) / horizontalSlack) / 100;
            } else if (isInBottomBounce()) {
                bottomAnimator.thumbSize = bottomAnimator.baseThumbSize * (((horizontalSlack - (getOffsetY() - fixedWidth + getScrollableHeight())) * 100) / horizontalSlack) / 100;

                if (bottomAnimator.thumbSize < Config.scrollbarSize) {
                    bottomAnimator.thumbSize = Config.scrollbarSize;
                }
                bottomAnimator.thumbTravel = (bottomAnimator.getHeight() - bottomAnimator.thumbSize) * 1000;
            }

            bottomAnimator.setPosition(offsetY);
        }
    }

    private boolean isInHorizontalBounce() {
        return isInLeftBounce() || isInRightBounce();
    }

    private boolean isInRightBounce() {
        return (offsetX <= fixedHeight - getViewWidth() + verticalSlack && offsetX > fixedHeight - getViewWidth());
    }

    private boolean isInLeftBounce() {
        return (offsetX > -verticalSlack && offsetX < 0);
    }

    /**
     * Acts only above the top with top pulling on. Entering above 0 resets the indicator, crossing
     * below -height arms it, and crossing back re-enables the pull; for example height 80 and a
     * step from -70 to -90 arms it.
     */
    private void updateTopPullState() {
        if (offsetY < 0) {
            if (topPulling) {
                if (offsetY <= 0 && prevX >= 0) {
                    resetTopIndicator();
                }
                if (offsetY < -topIndicator.getOffsetHeight() && prevX >= -topIndicator.getOffsetHeight()) {
                    triggerTopRelease();
                }
                if (offsetY >= -topIndicator.getOffsetHeight() && prevX < -topIndicator.getOffsetHeight()) {
                    setTopEnabled(true);
                }
            }
        }
    }

    /**
     * Mirror for the bottom, with the indicator height measured below the last position.
     */
    private void updateBottomPullState() {
        if (isBelowBottom()) {
            if (bottomPulling) {
                if (offsetY >= fixedWidth - getScrollableHeight()
                        && prevX <= fixedWidth - getScrollableHeight()) {
                    resetBottomIndicator();
                }
                if (offsetY > fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight()
                        && prevX <= fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight()) {
                    triggerBottomRelease();
                }
                if (offsetY <= fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight()
                        && prevX > fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight()) {
                    setBottomEnabled(true);
                }
            }
        }
    }

    private boolean isInVerticalBounce() {
        return isInTopBounce() || isInBottomBounce();
    }

    /**
     * Above the top by at most the slack.
     */
    public boolean isInTopBounce() {
        return offsetY >= -horizontalSlack && offsetY < 0;
    }

    /**
     * Past the end by at most the slack, measured with the full view height.
     */
    private boolean isInBottomBounce() {
        return offsetY <= fixedWidth + horizontalSlack - getViewHeight()
                && offsetY > fixedWidth - getViewHeight();
    }

    /**
     * State 2 with the pull disabled marks the indicator as armed; bounceBackY fires a refresh
     * only in this state.
     */
    private void triggerBottomRelease() {
        bottomIndicator.setState(2);
        setBottomEnabled(false);
    }

    private void triggerTopRelease() {
        topIndicator.setState(2);
        setTopEnabled(false);
    }

    private void resetBottomIndicator() {
        bottomIndicator.setState(1);
    }

    private void resetTopIndicator() {
        topIndicator.setState(1);
    }

    private void restoreBottomIndicator() {
        bottomIndicator.setState(1);
    }

    private void restoreTopIndicator() {
        topIndicator.setState(1);
    }

    /**
     * State 4 blocks a second start. The indicator is set to 4 before compare runs with the top
     * pair, and the bounce thread waiting in waitForRefresh is released after it.
     */
    public void startTopRefresh() {
        if (topIndicator.getState() == 4) {
            return;
        }
        topIndicator.setState(4);
        try {
            compare(pendingName, (String) pendingValue);
            notifyRefreshDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same for the bottom, with the pendingTag and pendingPayload pair.
     */
    public void startBottomRefresh() {
        if (bottomIndicator.getState() == 4) {
            return;
        }
        bottomIndicator.setState(4);
        try {
            compare(pendingTag, (String) pendingPayload);
            notifyRefreshDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle pointer released event.
     */
    @Override
    public void onTouchUp(int x, int y) {
        // With a native layout, the release is reported as a long press with code 12 and as a
        // click with code 11 to the listener.
        if (hasLayout()) {
            onLongPress(x, y, 12);

            if (getListener() != null) {
                getListener().componentClick(this, x, y, 11);
            }
        }

        super.onTouchUp(x, y);

        // The release logic of this class runs only without a native layout.
        if (!hasLayout()) {
            handleRelease();
        }
    }

    /**
     * A vertical fling or bounce counts as running while either of its speeds is non-zero.
     */
    public boolean isVerticalFlinging() {
        return horizontalVelocity != 0 || horizontalFling != 0;
    }

    public boolean isHorizontalFlinging() {
        return verticalVelocity != 0 || verticalFling != 0;
    }

    public void handleRelease() {
        // Baselines are refreshed from the current offsets.
        prevX = getOffsetY();
        prevY = getOffsetX();

        // A paged, snapping container snaps on release: it starts at flingBase toward the nearest
        // page, or one page further for a fast swipe.
        if (paged && snapEnabled) {
            verticalFling = flingBase;
            computeSnapTarget(offsetX);
            snapToPage();
            verticalVelocity = 0;
        } else if (topAnimator != null) {
            if (paged) {
                verticalFling = flingBase;
                computeSnapTarget(offsetX);
                snapToPage();
                verticalVelocity = 0;
            } else {
                // Without paging, the horizontal axis flings while it has speed; otherwise it
                // bounces back, with flingCap as the speed for a release in a bounce zone with
                // little stored speed.
                if (verticalVelocity != 0) {
                    if (topAnimator != null) {
                        startFling();
                    }
                } else {
                    if ((offsetX <= fixedHeight + verticalSlack - getHeight() && offsetX > fixedHeight - getHeight()) || (offsetX >= -verticalSlack && isPastLeft())) {
                        // Don't change the value of the verticalFling which
                        // will be used as the gain if it's large enough.
                        if (verticalFling < snapDecay) {
                            verticalFling = flingCap;
                        }
                    }
                    bounceBackX();
                }
            }
        }

        // The vertical axis is handled independently of the horizontal one.
        if (bottomAnimator != null) {
            if (horizontalVelocity != 0) {
                if (horizontalVelocity != 0) {
                    startFling();
                }
            } else {
                // A release in a bounce zone with little stored speed gets flingCap as the bounce
                // speed.
                if (isInVerticalBounce()) {
                    // Don't change the value of the horizontalFling which
                    // will be used as the gain if it's large enough.
                    if (horizontalFling < snapDecay) {
                        horizontalFling = flingCap;
                    }
                }

                // && binds before ||, so each side needs its own pulling flag, an armed indicator
                // and that indicator in view; in that case the offset is left where it is.
                if (topPulling && !topEnabled && isTopRefreshVisible() || (bottomPulling && !bottomEnabled && isBottomRefreshVisible())) {
                    // a refresh indicator is showing: keep the position
                    Logger2.log("height", "" + (topIndicator != null ? -topIndicator.getOffsetHeight() : 0));
                } else {
                    bounceBackY();
                }
            }
        }
        // Cleared last, so the fling steps may run.
        inputLocked = false;
    }

    /**
     * True between the top and the indicator's height above it: a height of 80 gives -80 <= offset
     * < 0.
     */
    public boolean isTopRefreshVisible() {
        return topIndicator != null ? offsetY < 0 && offsetY >= -topIndicator.getOffsetHeight() : false;

    }

    /**
     * True between the last position and the indicator's height below it.
     */
    public boolean isBottomRefreshVisible() {
        return bottomIndicator != null ? offsetY > fixedWidth - getScrollableHeight() && offsetY <= fixedWidth - getScrollableHeight() + bottomIndicator.getOffsetHeight() : false;
    }

    /**
     * Picks the page offset to snap to for the given horizontal offset.
     */
    public void computeSnapTarget(int destY) {
        // Picks the nearest page offset within one pageStep: with offsets 0, 240, 480 and destY
        // 300, 240 is 60 away and wins. If none is closer than pageStep, the previous snapTarget
        // stays.
        int diff = pageStep;
        for (int i = 0; i < pageOffsets.length; i++) {
            if (Math.abs(destY - pageOffsets[i]) < diff) {
                diff = Math.abs(destY - pageOffsets[i]);
                snapTarget = pageOffsets[i];
            }
        }

        // a fast swipe moves one page further in the swipe direction
        if (verticalVelocity > 10) {
            // Direction 4 steps back one page and 5 forward; for example 240 chosen from 300 with
            // direction 5 becomes 480.
            if (getHorizontalDirection() == 4) {
                snapTarget -= pageStep;
            } else {
                snapTarget += pageStep;
            }
            // A target more than a page away from destY is pulled back one page; 480 against 300
            // is 180 away, so it stays.
            if (snapTarget - destY > pageStep) {
                snapTarget -= pageStep;
            } else if (destY - snapTarget > pageStep) {
                snapTarget += pageStep;
            }

            // The target is then clamped to the first and last page offsets.
            if (snapTarget < pageOffsets[0]) {
                snapTarget = pageOffsets[0];
            } else if (snapTarget > pageOffsets[pageOffsets.length - 1]) {
                snapTarget = pageOffsets[pageOffsets.length - 1];
            }
        }

        // An offset past either content edge overrides everything with that edge: destY -20 gives
        // 0.
        if (destY < 0) {
            snapTarget = 0;
        } else if (destY > fixedHeight - getViewWidth()) {
            snapTarget = fixedHeight - getViewWidth();
        }
    }

    @Override
    public void onSignal(byte key) {
        // The signal goes to the base class, to listeners that are UiElements and to each active
        // pull indicator.
        super.onSignal(key);

        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                StyledElement listener = listeners.get(i);
                if (listener instanceof UiElement) {
                    listener.onSignal(key);
                }
            }
        }

        if (topPulling && getTopIndicator() != null) {
            getTopIndicator().onSignal(key);
        }

        if (bottomPulling && getBottomIndicator() != null) {
            getBottomIndicator().onSignal(key);
        }

        // Clearing both speeds ends the fling threads at their next loop test.
        if (verticalVelocity != 0 || horizontalVelocity != 0) {
            horizontalVelocity = 0;
            verticalVelocity = 0;
        }
    }

    @Override
    public void onStart() {
        // Start is forwarded the same way as signals: base class, UiElement listeners, then active
        // pull indicators.
        super.onStart();

        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                Object obj = listeners.elementAt(i);
                if (obj instanceof UiElement) {
                    ((UiElement) obj).onStart();
                }
            }
        }

        if (topPulling && getTopIndicator() != null) {
            getTopIndicator().onStart();
        }

        if (bottomPulling && getBottomIndicator() != null) {
            getBottomIndicator().onStart();
        }
    }

    @Override
    public boolean handleEnter(boolean willwin, Page nextpage) {
        // Each UiElement listener gets the result of the previous one, so any of them can change
        // the verdict and the last value is returned; with no listeners the input comes back
        // unchanged.
        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                Object obj = listeners.elementAt(i);
                willwin = obj instanceof UiElement ? ((UiElement) obj).handleEnter(willwin, nextpage) : willwin;
            }
        }

        return willwin;

    }

    @Override
    public void onListScrolled(ListContainer list, ListCell cell, int first, int visible, int total) {
    }

    @Override
    public void setOffsetX(int x) {
        // Unlike setOffsetY, no bounds are applied; callers clamp the value themselves.
        offsetX = x;
    }

    /**
     * Does nothing without a vertical bar; the time is passed to the bar's setDelay.
     */
    public void hideVerticalScrollbar(int time) {
        if (bottomAnimator != null) {
            bottomAnimator.setDelay(time);
        }
    }

    /**
     * Does nothing without a horizontal bar.
     */
    public void hideHorizontalScrollbar(int time) {
        if (topAnimator != null) {
            topAnimator.setDelay(time);
        }
    }

    @Override
    public void setLayoutDirty(boolean hasFocus) {
        super.setLayoutDirty(hasFocus);
        // On false, idle bars get a delay of 500: the vertical bar when it is not flinging or a
        // top refresh is in view, the horizontal bar when it is not flinging.
        if (!hasFocus) {
            if (bottomAnimator != null) {
                if (!isVerticalFlinging() || isTopRefreshVisible()) {
                    hideVerticalScrollbar(500);
                }
            }
            if (topAnimator != null) {
                if (!isHorizontalFlinging()) {
                    hideHorizontalScrollbar(500);
                }
            }
        }
    }

    @Override
    public void applyAlignment() {
        // Scrollable containers and these list-like types catch touches so that drags reach them
        // before their children; a dial and a pdr keep the views LayoutManager.attachView makes them.
        if (hasVerticalScroller() || hasHorizontalScroll() || (this instanceof TreeView)
                || (this instanceof BackgroundLayout) || (this instanceof PdrComponent)) {
            setHasLayout(true);
        } else {
            setHasLayout(false);
        }

        super.applyAlignment();
    }

    /**
     * Sets the indicator to state 5 and re-enables the bottom pull, which also starts a bounce
     * back; a native refresh view is told to return to its bottom.
     */
    public void finishBottomRefresh() {
        if (isBottomPulling() && getBottomIndicator() != null) {
            getBottomIndicator().setState(5);
            setBottomEnabled(true);
            if (getLayout() instanceof RefreshScrollView) {
                RefreshScrollView.BottomView bottomView = ((RefreshScrollView) getLayout()).getBottomView();
                Logger2.logWithLevel("goback", "----test- changePushtoreState is == " + getBottomIndicator().getState(), "E");
                bottomView.goBackToBottom();
            }
        }
    }

    /**
     * Same for the top; the native head view is told to return only when it exists.
     */
    public void finishTopRefresh() {
        if (isTopPulling() && getTopIndicator() != null) {
            getTopIndicator().setState(5);
            setTopEnabled(true);

            if (getLayout() instanceof RefreshScrollView) {
                RefreshScrollView.HeadView headView = ((RefreshScrollView) getLayout()).getHeadView();
                Logger2.logWithLevel("goback", "----test- changePulltoreState is == " + getTopIndicator().getState(), "E");
                if (headView != null) {
                    headView.goBackToHead();
                }
            }
        }
    }

    /**
     * Starts a top refresh from code: switches the indicator to state 4 if it is not already
     * there, then scrolls to the top.
     */
    public void refreshTop() {
        if (isTopPulling() && getTopIndicator() != null) {
            if (topIndicator.getState() != 4) {
                topIndicator.switchState(4);
            }
            scrollTo(0, 0);
        }
    }

    /**
     * scrollTo caps fixedWidth at the last position, so this scrolls to the bottom.
     */
    public void refreshBottom() {
        if (isBottomPulling() && getBottomIndicator() != null) {
            if (bottomIndicator.getState() != 4) {
                bottomIndicator.switchState(4);
            }
            scrollTo(0, fixedWidth);
        }
    }

    public boolean flagCh = false;

    /** Set by the page for a step-wise scroll mode; setScrollPosition records whether it is on. */
    public int scrollMode = 0;
    public boolean scrollModeOn = false;

    public boolean isFlagCh() {
        return flagCh;
    }

    public void setFlagCh(boolean flag) {
        flagCh = flag;
    }
}
