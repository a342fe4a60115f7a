/*
 * A horizontal scroll view wraps a vertical ScrollView whose AbsoluteLayout holds a single view
 * painted by the PagedScrollContainer model, giving two-axis scrolling over a model-drawn canvas.
 * Each level intercepts touches on its own axis. A horizontal move beyond lineSpacing that is
 * wider than it is tall sets dragging here, while a vertical move beyond lineSpacingB sets moving
 * in the inner view; a nested scroll view of the same kind under the finger vetoes either. While
 * dragging or moving, that level scrolls by hand and clamps to the content size; otherwise the
 * platform's own scrolling handles the event. Touch-downs and short taps are reported to the model
 * in content coordinates, and the model's order and priority values act as one-shot scroll
 * positions applied at the next layout.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.PagedScrollContainer;

public class TreeScrollView extends HorizontalScrollView implements AbsoluteLayoutProvider

{
    /**
     * Holds the single drawn content view; its size sets the bounds for manual scrolling.
     */
    private AbsoluteLayout contentLayout;
    private Context context;
    private final String tag = "DHTreeView";
    /**
     * Touch-down point saved by onInterceptTouchEvent; the inner view also compares its moves
     * against these values.
     */
    private int downX;
    private int downY;

    /**
     * Starts at -1 and is set at touch-down and when a drag starts; horizontal drag steps are
     * measured against it.
     */
    private int lastDragX;
    /**
     * Fling limits in pixels per second, scaled for the display and read once in init.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private PagedScrollContainer model;
    int initialOffsetX = 0;
    int initialOffsetY = 0;
    /**
     * Inner vertical scroller; its scroll Y is added to touch positions before they reach the
     * model.
     */
    ScrollView scrollView;
    int pendingTouchY = 0;
    /**
     * Obtained on the first tracked event and recycled when a drag is released.
     */
    VelocityTracker velocityTracker;
    /**
     * Set only by onInterceptTouchEvent after a horizontal move; while true, onTouchEvent scrolls
     * by hand and keeps events from the base class.
     */
    public boolean dragging = false;

    public TreeScrollView(Context context, PagedScrollContainer m)
    {
        super(context);
        lastDragX = -1;
        setModel(m);
        init(context);
    }

    public void setModel(BaseWidget model)
    {

        // The cast throws ClassCastException for a widget that is not a PagedScrollContainer.
        this.model = (PagedScrollContainer) model;

    }

    public BaseWidget getModel()
    {
        return model;
    }

    /**
     * Gives callers the layout inside the inner scroller, so anything added to it scrolls with the
     * drawn content.
     */
    @Override
    public AbsoluteLayout asAbsoluteLayout()
    {
        return contentLayout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        super.onLayout(changed, l, t, r, b);
        // A value other than -1 is a pending horizontal position, applied after the base layout
        // and then reset, so it takes effect once: order 300 scrolls to x 300 a single time.
        if (getModel().getOrder() != -1)
        {
            this.scrollTo(getModel().getOrder(), this.getScrollY());
            getModel().setOrder(-1);
        }

    }

    public void init(Context context)
    {
        this.context = context;

        Logger2.log(tag, "----init DHTreeView--");

        // Scroll bars overlay the content and fading edges are off; the inner view repeats the
        // same settings below.
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setFadingEdgeLength(0);
        setScrollbarFadingEnabled(true);
        setSmoothScrollingEnabled(true);
        setHorizontalFadingEdgeEnabled(false);
        ViewConfiguration configuration = ViewConfiguration.get(this.context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        scrollView = new ScrollView(context)
        {
            private boolean moving = false;
            private int lastY = -1, pressY, pressX;

            // Returns moving, so the inner view takes the gesture only when three things hold: the
            // finger has moved vertically more than lineSpacingB since its own press, the move
            // from the outer touch-down is more vertical than horizontal, and no nested ScrollView
            // lies under the raw point. A later horizontal drift beyond lineSpacing gives the
            // gesture up again.
            public boolean onInterceptTouchEvent(MotionEvent ev)
            {

                int action = ev.getAction();
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        pressY = y;
                        pressX = x;
                        lastY = y;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {

                        if ((Math.abs(y - pressY) > GraphicsUtil.lineSpacingB) && (Math.abs(y - downY) > Math.abs(x - downX))
                                && !hitTestVertical(scrollView, (int) ev.getRawX(), (int) ev.getRawY()))
                        {
                            moving = true;
                            lastY = y;
                        }
                        if (Math.abs(x - pressX) > GraphicsUtil.lineSpacing)
                        {
                            moving = false;
                        }
                    }

                }
                return moving;
            }

            public boolean onTouchEvent(MotionEvent event)
            {

                boolean res = false;
                // While input is locked every event is refused.
                if (InputEventManager.isEventLocked())
                {
                    return false;
                }
                // handleTouch runs for every unlocked event so the model still hears of it; the
                // base ScrollView gets the event only when no manual drag is active, and any
                // exception it throws is printed rather than passed on.
                handleTouch(event.getAction(), (int) event.getX(), (int) event.getY());
                if (!moving)
                {
                    try
                    {
                        res = super.onTouchEvent(event);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                return res;
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b)
            {
                super.onLayout(changed, l, t, r, b);
                // Priority is a one-shot vertical scroll position, the counterpart of order on the
                // outer view.
                if (getModel().getPriority() != -1)
                {
                    scrollTo(scrollView.getScrollX(), getModel().getPriority());
                    getModel().setPriority(-1);
                }
            }

            private boolean handleTouch(int action, int x, int y)
            {

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        pressY = y;
                        // Reported in content coordinates by adding the inner scroll offsets.
                        model.onTouchDown(scrollView.getScrollX() + x, scrollView.getScrollY() + y);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if (Math.abs(y - pressY) > GraphicsUtil.lineSpacingB)
                        {
                            model.setLayoutDirty(false);
                        }
                        if (moving)
                        {
                            try
                            {

                                // Scrolls by the finger's movement since the last event and clamps
                                // to the range from 0 to the content height: scrollY 50 with the
                                // finger rising from 200 to 180 gives 70.
                                int scrollY = scrollView.getScrollY();
                                int dY = lastY - y;
                                lastY = y;
                                scrollY = scrollY + dY;
                                if (scrollY <= 0)
                                {
                                    scrollY = 0;
                                }
                                else if (scrollY > contentLayout.getHeight())
                                {
                                    scrollY = contentLayout.getHeight();
                                }
                                scrollView.scrollTo(getScrollX(), scrollY);
                                scrollView.postInvalidate();
                            }
                            catch (Throwable e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        moving = false;// 释放锁定
                        // A release within lineSpacingB of the press counts as a tap, and
                        // onTouchUp is posted rather than called directly, with content
                        // coordinates.
                        if (Math.abs(y - pressY) < GraphicsUtil.lineSpacingB)
                        {
                            StringUtil.postRunnable(new Runnable()
                            {
                                public void run()
                                {
                                    model.onTouchUp(x + scrollView.getScrollX(), y + scrollView.getScrollY());
                                }
                            });
                        }

                        model.setLayoutDirty(false);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                return true;
            }
        };
        scrollView.setScrollbarFadingEnabled(true);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        scrollView.setFadingEdgeLength(0);

        contentLayout = new AbsoluteLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        updateContent();
        scrollView.addView(contentLayout);
        this.addView(scrollView);
        this.invalidate();
    }

    /**
     * Outer counterpart of the inner handler, called by onTouchEvent for each unlocked event; it
     * always returns true.
     */
    public boolean handleTouch(int action, int x, int y)
    {

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Only downY is reset here; downX and lastDragX come from onInterceptTouchEvent.
                downY = y;
                model.onTouchDown(getScrollX() + x, getScrollY() + y);
                break;
            case MotionEvent.ACTION_UP:

                // After a drag, velocity is measured per 1000 ms and capped at maxFlingVelocity. A
                // speed above minFlingVelocity flings against the finger's direction: a swipe at
                // -2000 flings with 2000, towards larger scroll offsets.
                if (dragging)
                {

                    VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityX = (int) tracker.getXVelocity();
                    if ((Math.abs(velocityX) > minFlingVelocity) && (getChildCount() > 0))
                    {
                        fling(-velocityX);
                    }
                    releaseVelocityTracker();
                }
                dragging = false;
                // A release within lineSpacing of the horizontal press point counts as a tap and
                // posts onTouchUp.
                if (Math.abs(x - downX) < GraphicsUtil.lineSpacing)
                {
                    StringUtil.postRunnable(new Runnable()
                    {
                        public void run()
                        {

                            // The x offset comes from this view and the y offset from the inner
                            // one, so the model gets content coordinates.
                            model.onTouchUp(x + getScrollX(), y + scrollView.getScrollY());
                        }
                    });
                }

                model.setLayoutDirty(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > GraphicsUtil.lineSpacing)
                {
                    model.setLayoutDirty(false);
                }
                if (dragging)
                {

                    try
                    {

                        // Same step-and-clamp as the inner view, but on x and bounded by the
                        // content width.
                        int scrollX = getScrollX();
                        int dX = lastDragX - x;

                        lastDragX = x;
                        scrollX = scrollX + dX;
                        if (scrollX <= 0)
                        {
                            scrollX = 0;
                        }
                        else if (scrollX > contentLayout.getWidth())
                        {
                            scrollX = contentLayout.getWidth();
                        }
                        scrollTo(scrollX, this.getScrollY());
                        postInvalidate();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            // Cancel ends a drag without any fling or tap handling.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the content view, going through a callback when not on the main thread.
     */
    public void updateContent()
    {
        if (!PlatformUtil2.isMainThread())
        {
            Converter r = new Converter()
            {
                public Object convert(Object arg)
                {
                    renderContent();
                    return null;
                }
            };
            PlatformUtil2.postCallback(r, null);
        }
        else
        {
            renderContent();
        }
    }

    private void renderContent()
    {
        // Height grows to the model's outer height when that exceeds its fixed height, so taller
        // content can scroll; width stays fixed.
        int width = model.fixedWidth;
        int height = model.fixedHeight;
        if (model.getOuterHeight() > model.fixedHeight)
        {
            height = model.getOuterHeight();
        }

        // Each call replaces the previous drawing view rather than stacking another on top.
        contentLayout.removeAllViews();
        View newContentView = new View(context)
        {

            protected void onDraw(Canvas canvas)
            {
                // The model paints itself onto the canvas
                model.drawToCanvas(canvas);

            }
        };
        contentLayout.addView(newContentView, new AbsoluteLayout.LayoutParams(height, width, 0, 0));
        contentLayout.postInvalidate();
    }

    public void trackVelocity(MotionEvent event)
    {

        // Obtained lazily; onTouchEvent adds every unlocked event, so a release sees the whole
        // movement.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

    }

    private void releaseVelocityTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            // A recycled tracker cannot be reused, so the field is cleared and the next tracked
            // event obtains a new one.
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returns dragging, so the outer view takes the gesture only once a horizontal drag
        // qualifies. A vertical move beyond lineSpacingB clears the flag, but a wider horizontal
        // move in the same or a later event can set it again.
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                downY = y;
                downX = x;
                lastDragX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (Math.abs(y - downY) > GraphicsUtil.lineSpacingB)
                {
                    dragging = false;
                }
                if (Math.abs(x - downX) > GraphicsUtil.lineSpacing && Math.abs(x - downX) > Math.abs(y - downY))
                {
                    // Filter a nested horizontal scroll container and check for dragging
                    if (!hitTestHorizontal(this, (int) ev.getRawX(), (int) ev.getRawY()))
                    {
                        dragging = true;
                        // Resetting the anchor when the drag starts measures the first manual
                        // scroll step from this point, not from the touch-down.
                        lastDragX = x;
                    }
                }
                break;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every unlocked event is fed to the velocity tracker before handling, so UP sees the full
        // movement.
        if (InputEventManager.isEventLocked())
        {
            return false;
        }
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        trackVelocity(event);

        handleTouch(action, x, y);

        boolean res = false;
        // While dragging, the manual scroll in handleTouch replaces the base class's handling.
        if (!dragging)
        {
            try
            {
                res = super.onTouchEvent(event);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return res;

    }

    public int getInnerScrollY()
    {
        return scrollView != null ? scrollView.getScrollY() : 0;
    }

    public int getOuterScrollX()
    {
        return getScrollX();
    }

    /**
     * Depth-first search of descendant ViewGroups for a HorizontalScrollView whose on-screen
     * bounds contain the raw point. The region itself is never tested, ScrollViews are searched
     * through but not counted, and once a hit is found the result stays true.
     */
    private boolean hitTestHorizontal(ViewGroup region, int x, int y)
    {
        int count = region.getChildCount();
        boolean isIn = false;
        for (int i = 0; i < count; i++)
        {
            if (region.getChildAt(i) instanceof ViewGroup)
            {
                ViewGroup child = (ViewGroup) region.getChildAt(i);
                if (child instanceof HorizontalScrollView && child != null)
                {
                    int[] locArray = new int[2];
                    child.getLocationOnScreen(locArray);
                    if (StringUtil.isPointInRect(x, y, locArray[0], locArray[1], child.getWidth(), child.getHeight()))
                    {
                        isIn = true;
                    }
                }
                if (child.getChildCount() > 0 && !isIn)
                {
                    isIn = hitTestHorizontal(child, x, y);
                }
            }
        }
        return isIn;
    }

    /**
     * Same search for ScrollView descendants; called with the inner scroller, so only scroll views
     * nested inside its content count.
     */
    private boolean hitTestVertical(ViewGroup region, int x, int y)
    {
        int count = region.getChildCount();
        boolean isIn = false;
        for (int i = 0; i < count; i++)
        {
            if (region.getChildAt(i) instanceof ViewGroup)
            {
                ViewGroup child = (ViewGroup) region.getChildAt(i);
                if (child instanceof ScrollView && child != null)
                {
                    int[] locArray = new int[2];
                    child.getLocationOnScreen(locArray);
                    if (StringUtil.isPointInRect(x, y, locArray[0], locArray[1], child.getWidth(), child.getHeight()))
                    {
                        isIn = true;
                    }
                }
                if (child.getChildCount() > 0 && !isIn)
                {
                    isIn = hitTestVertical(child, x, y);
                }
            }
        }
        return isIn;
    }

}
