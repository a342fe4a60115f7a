/*
 * Keeps the root layouts of two windows and moves from one to the other by scrolling, scaling or
 * fading. switchPages places the two layouts as children one page width apart, and the Scroller
 * started by slideTo then drives computeScroll across them. stackPages and fadePages instead nest
 * one layout inside the other and animate the inner one, and on animation end completeSwapA or
 * completeSwapB rebuilds the two-child arrangement. Direction and transition type are shared
 * fields, set before each transition and read by computeScroll, which clears the type and stops
 * the transition effect when scrolling ends. On the main thread showPage reorders the children;
 * from any other thread it posts a message so that UiHandler repeats the call on the UI thread.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.ui.AnimationHelper;
import com.calvolia.callback.Marker;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.CommandHandler;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.UiManager;

/**
 * The constructor is private, so getInstance is the only way to obtain this view.
 */
public class PageSwitcher extends ViewGroup implements Marker
{

    /**
     * Bound to the main looper, so its handleMessage always runs on the UI thread; showPage uses
     * it when called from another thread.
     */
    public UiHandler handler; // 处理handler Message
    // 当前页面
    BaseWindow currentPage;
    /**
     * Created lazily by getInstance; showPage works through this field, which is the same object
     * as this once it exists.
     */
    private static PageSwitcher instance;
    /**
     * Cleared by applyDisplayMetrics when a stored status bar height preference overrides the
     * default.
     */
    public boolean adaptiveSizing = true;
    Scroller scroller;
    /**
     * Read by computeScroll and switchPages: the value 2 without the glide:left type keeps the
     * forward page order, and any other combination swaps the pages and mirrors the scroll.
     */
    private int direction = 2; // 方向
    /**
     * Null when idle; computeScroll sets it back to null once the scroller finishes.
     */
    private String transitionType; // 动画类型

    // 得到自己的Instance
    public static PageSwitcher getInstance()
    {

        // Not synchronized; the first call uses the controller's current activity as context, and
        // later calls return the same view.
        if (instance == null)
            instance = new PageSwitcher(MscAppController.getActivity());

        return instance;
    }

    protected void init(Context aContext)
    {

        // Created before the display metrics are read; computeScroll and both slide methods use it
        // on every call.
        this.scroller = new Scroller(aContext);
        applyDisplayMetrics();
    }

    // 构造函数
    private PageSwitcher(Context aContext)
    {

        super(aContext);
        transitionType = null;
        // Tying the handler to the main looper lets showPage be called from worker threads.
        handler = new UiHandler(Looper.getMainLooper());
        init(aContext);
    }

    public void applyDisplayMetrics()
    {
        // Reset to 25 on every call, so a removed preference falls back to the default and not to
        // an earlier value.
        Config.statusBarHeight = 25;
        // 获取当前窗口的实际大小
        DisplayMetrics dm = MscAppController.getActivity().getResources().getDisplayMetrics();
        // Screens of at least 480 by 730 pixels with density below 2 get a fixed font density of
        // 1.5; for example 480x800 at density 1.0 yields 1.5, while 320x480 at 1.0 keeps 1.0.
        if (dm.widthPixels >= 480 && dm.heightPixels >= 730 && dm.density < 2.0f)
        {
            PlatformInfo.fontDensity = 1.5f;
        }
        else
        {
            PlatformInfo.fontDensity = dm.density; // 0.75 for QVGA, 1 for HVGA
        }

        // A non-empty stored value replaces the status bar height, keeping 25 if it does not
        // parse, and turns adaptive sizing off.
        String statusBarHeight = PlatformUtil2.getPreferenceString(MscAppController.getActivity(), "statusBarHeight");
        if (!StringUtil.isEmptyObject(statusBarHeight))
        {
            Config.statusBarHeight = StringUtil.parseIntOr(statusBarHeight, Config.statusBarHeight);
            adaptiveSizing = false;
        }

        // 使用屏幕的实际尺寸
        int pageWidth = dm.widthPixels;
        // The page height leaves out the bottom reserve, while the full screen height is passed to
        // the config separately.
        int pageHeight = dm.heightPixels - Config.bottomReserve;
        FontSizes.initSizes(dm.widthPixels, dm.heightPixels);
        Config.applyScreenMetrics(pageWidth, pageHeight, dm.heightPixels, true);
    }

    public void onReady()
    {

    }

    @Override
    public void computeScroll()
    {
        // computeScrollOffset is true only while the scroller is running, so nothing happens once
        // it has stopped.
        if (scroller.computeScrollOffset())
        {
            // A forward transition scrolls from 0 to the page width and reveals the second child.
            // A reversed one maps the same offset to width minus offset: with width 480 and the
            // scroller at 120 the view sits at 360, so the motion runs right to left.
            if (getDirection() == 2 && !isLeftGlide(getTransitionType()))
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            else
                scrollTo(getWidth() - scroller.getCurrX(), scroller.getCurrY());

            // On the last frame the effect is stopped and the type cleared, so any further
            // computeScroll with a stopped scroller does nothing.
            if (scroller.isFinished())
            {
                TransitionManager.getInstance().stopDazzle(); // 滑动结束
                this.setTransitionType((String)null);
            }
            // Requests another draw, which calls computeScroll again for the next frame.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size from both specs whatever their mode, and hands each child the same
        // specs so every page fills the switcher.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void showPage(BaseWindow window)
    {
        if (window == null)
        {
            return;
        }
        // Stored before the thread check because the main-thread message carries no payload and
        // the handler reads the window back from this field.
        currentPage = window;
        // Off the main thread only a WHAT_SHOW_PAGE message is sent; UiHandler then calls showPage
        // again on the UI thread with currentPage.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread()))
        { // 切换到主线程
            Message message = Message.obtain();
            message.what = UiHandler.WHAT_SHOW_PAGE;
            handler.sendMessage(message);
        }
        else
        {

            // 判断界面是否更换了
            BaseTouchLayout rootLayout = (BaseTouchLayout) window.getRootLayout();
            if (rootLayout == null)
            { // 获取不到任何窗口
                return;
            }
            // Rearranges only when both slots are filled. If the window is linked to the first
            // slot, its new root layout replaces that slot and the view scrolls to 0. If it is
            // linked to the second, the layout replaces the second slot and the view scrolls one
            // page width right. With any other child count, or no match, only a redraw is
            // requested.
            if (instance.getChildCount() == 2)
            {
                BaseTouchLayout source = (BaseTouchLayout) instance.getChildAt(0);
                BaseTouchLayout target = (BaseTouchLayout) instance.getChildAt(1);
                BaseWindow linkedWindow = (BaseWindow) source.getTarget();
                BaseWindow linkedNext = (BaseWindow) target.getTarget();
                if (source != null && target != null)
                {
                    if (linkedWindow != null && linkedWindow.equals(window))
                    {
                        instance.removeAllViews();
                        instance.addView(rootLayout, 0);
                        instance.addView(target, 1);
                        this.scrollTo(0, 0);
                    }
                    else if (linkedNext != null && linkedNext.equals(window))
                    {
                        instance.removeAllViews();
                        instance.addView(source, 0);
                        instance.addView(rootLayout, 1);
                        this.scrollTo(Config.pageWidth, 0);
                    }
                }
            }

            instance.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are placed one switcher width apart from left to right, so child 1 starts at x
        // = getWidth() and a scroll of one page width reveals it; GONE children take no slot.
        int childLeft = 0;
        int childTop = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            final View v = getChildAt(i);
            if (v.getVisibility() != View.GONE)
            {
                final int childWidth = v.getMeasuredWidth();
                v.layout(childLeft, childTop, childLeft + childWidth, childTop + v.getMeasuredHeight());
                childLeft += this.getWidth();
            }
        }
    }

    public int getDirection()
    {
        return direction;
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    public String getTransitionType()
    {
        return transitionType;
    }

    public void setTransitionType(String transitionType)
    {
        this.transitionType = transitionType;
    }

    public void switchPages(BaseWindow pageA, BaseWindow pageB, int direction, String transitionType)
    {
        // Direction and type are stored even when the null check below returns early.
        setDirection(direction);
        setTransitionType(transitionType);
        BaseTouchLayout layoutA, layoutB;
        // Order is pageA then pageB for direction 2 without glide:left, otherwise pageB then
        // pageA.
        if (direction == 2 && !isLeftGlide(transitionType))
        {
            layoutA = (BaseTouchLayout) pageA.getRootLayout();
            layoutB = (BaseTouchLayout) pageB.getRootLayout();
        }
        else
        {
            layoutA = (BaseTouchLayout) pageB.getRootLayout();
            layoutB = (BaseTouchLayout) pageA.getRootLayout();
        }
        if (layoutA == null || layoutB == null)
        {
            return;
        }
        removeAllViews();
        // Each layout is first removed from any parent it still has, because the platform rejects
        // adding a view that already has a parent.
        if (layoutA.getParent() instanceof ViewGroup)
        {
            ViewGroup layoutAParent = (ViewGroup) layoutA.getParent();
            layoutAParent.removeView(layoutA);
        }
        removeView(layoutA);
        this.addView(layoutA);
        if (layoutB.getParent() instanceof ViewGroup)
        {
            ViewGroup layoutBParent = (ViewGroup) layoutB.getParent();
            layoutBParent.removeView(layoutB);
        }
        removeView(layoutB);
        this.addView(layoutB);
    }

    private boolean isLeftGlide(String transitionType){
        return "glide:left".equals(transitionType);
    }
    public boolean isPageInvalid(final BaseWindow pageA, final BaseWindow pageB)
    {
        return pageA == null ||
        pageA.getRootLayout() == null ||
        pageB == null ||
        pageB.getRootLayout() == null;
    }

    // 滑动
    public void slideTo(final BaseWindow pageA, final BaseWindow pageB, int direction, String transitionType)
    {
        if (isPageInvalid(pageA, pageB))
        {
            return;
        }
        switchPages(pageA, pageB, direction, transitionType);
        // The same window on both sides ends at offset 0 and unlocks input at once, since no
        // scroll will run.
        if (pageA.equals(pageB))
        {
            this.scrollTo(0, 0);
            InputEventManager.setEventLocked(false);
        }
        else
        {
            // Scrolls one page width, with the duration parsed from pageB's getWidth2 string; a
            // non-numeric value throws NumberFormatException.
            this.scroller.startScroll(0, 0, Config.pageWidth, 0, Integer.parseInt(pageB.getWidth2()));
        }
        postInvalidate(); // enable animation
    }

    public void slideToNoAnimation(final BaseWindow pageA, final BaseWindow pageB, int direction, String transitionType)
    {
        if (isPageInvalid(pageA, pageB))
        {
            return;
        }
        switchPages(pageA, pageB, direction, transitionType);
        if (pageA.equals(pageB))
        {
            this.scrollTo(0, 0);
            InputEventManager.setEventLocked(false);
        }
        else
        {
            // Zero duration makes the next computeScroll jump straight to the end offset and run
            // the finishing steps in that single call.
            this.scroller.startScroll(0, 0, Config.pageWidth, 0, 0);
        }
        postInvalidate(); // enable animation
    }

    public void stackPages(final BaseWindow pageA, final BaseWindow pageB, int direction, String transitionType)
    {
        if (isPageInvalid(pageA, pageB))
        {
            return;
        }
        // Unlike switchPages, the transition type is not stored here.
        this.setDirection(direction);
        final BaseTouchLayout layoutA = (BaseTouchLayout) pageA.getRootLayout();
        final BaseTouchLayout layoutB = (BaseTouchLayout) pageB.getRootLayout();

        // Both layouts are detached from this view and from any other parent before being nested
        // again.
        detachPages(layoutA, layoutB);
        this.scrollTo(0, 0);
        postInvalidate();
        final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(// 按满
        Config.pageWidth, Config.pageHeight, 0, 0);
        // With direction 2, pageB sits full size inside pageA and is scaled; otherwise pageA sits
        // inside pageB, which becomes the only child, and pageA is scaled.
        if (this.direction == 2)
        {
            this.addView(layoutA, 0);
            layoutA.addView(layoutB, lp);
            animateScaleOut(layoutA, layoutB);
        }
        else
        {
            this.addView(layoutB, 0);
            layoutB.addView(layoutA, lp);
            animateScaleIn(layoutA, layoutB);
        }
    }

    private void animateScaleIn(final ViewGroup pageA, final ViewGroup pageB)
    {

        // The animation runs on pageA, which stackPages nested inside pageB; when it ends,
        // completeSwapA undoes the nesting.
        Animation a = AnimationHelper.createScaleOut(0.0f, 0.0f, 0.5f, 0.5f);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation a)
            {
                completeSwapA(pageA, pageB);

            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        if (pageA != null)
        {
            pageA.setAnimation(a);
            pageA.startAnimation(a);
        }
    }

    private void completeSwapA(final ViewGroup pageA, final ViewGroup pageB)
    {

        // Un-nests both pages and re-adds pageB first and pageA second at offset 0, so pageB is
        // the one visible after the animation.
        detachPages(pageA, pageB);
        pageA.clearAnimation();
        pageB.clearAnimation();
        this.addView(pageB, 0);
        this.addView(pageA, 1);
        pageB.invalidate();
        pageA.invalidate();
        this.scrollTo(0, 0);
        this.postInvalidate();
        TransitionManager.getInstance().stopDazzle(); // 滑动结束
    }

    private void animateScaleOut(final ViewGroup pageA, final ViewGroup pageB)
    {
        // The animation runs on pageB, the inner page for direction 2; when it ends, completeSwapB
        // undoes the nesting.
        Animation a = AnimationHelper.createScaleIn(1.0f, 1.0f, 0.5f, 0.5f);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation a)
            {
                completeSwapB(pageA, pageB);
            }
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        if (pageB != null)
        {
            pageB.setAnimation(a);
            pageB.startAnimation(a);
        }
    }

    private void completeSwapB(final ViewGroup pageA, final ViewGroup pageB)
    {
        // Re-adds pageA then pageB and scrolls one width right, leaving pageB visible, which is
        // the same end state a forward slide reaches.
        detachPages(pageA, pageB);
        pageA.clearAnimation();
        pageB.clearAnimation();
        this.addView(pageA, 0);
        this.addView(pageB, 1);
        pageA.invalidate();
        pageB.invalidate();
        this.scrollTo(getWidth(), 0);
        this.invalidate();
        TransitionManager.getInstance().stopDazzle(); // 滑动结束
    }

    public void fadePages(final BaseWindow pageA, final BaseWindow pageB, int direction, String transitionType)
    {
        if (isPageInvalid(pageA, pageB))
        {
            return;
        }
        // Same nesting as stackPages, but the inner page fades with duration argument 600: pageB
        // from 0 to 1 for direction 2, otherwise pageA from 1 to 0.
        this.setDirection(direction);

        final BaseTouchLayout layoutA = (BaseTouchLayout) pageA.getRootLayout();
        final BaseTouchLayout layoutB = (BaseTouchLayout) pageB.getRootLayout();

        detachPages(layoutA, layoutB);
        this.scrollTo(0, 0);
        postInvalidate();
        // 绘制动画效果
        final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Config.pageWidth, Config.pageHeight, 0, 0);
        if (direction == 2)
        {
            this.addView(layoutA, 0);
            layoutA.addView(layoutB, lp);
            animateFadeIn(layoutA, layoutB);
        }
        else
        {
            this.addView(layoutB, 0);
            layoutB.addView(layoutA, lp);
            animateFadeOut(layoutA, layoutB);
        }
    }

    /**
     * <p>
     * Fade animation.
     * </p>
     */
    private void animateFadeOut(final ViewGroup pageA, final ViewGroup pageB)
    {
        if (pageA == null || pageB == null || pageB == null || pageA == null)
        {
            return;
        }
        Animation a = AnimationHelper.createFade(1, 0, 600);
        // The completion swap is scheduled only when the helper returns an animation; otherwise
        // the nested arrangement stays in place.
        if (a != null)
        {
            a.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation _a)
                {
                    completeSwapA(pageA, pageB);
                }

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationStart(Animation animation) {}
            });
            if (pageA != null)
            {
                pageA.setAnimation(a);
                pageA.startAnimation(a);
            }
        }
    }

    /**
     * Fade animation.
     */
    private void animateFadeIn(final BaseTouchLayout pageA, final BaseTouchLayout pageB)
    {
        if (pageA == null || pageB == null)
        {
            return;
        }
        // The fade runs on the inner pageB and ends in completeSwapB, like the scale path for
        // direction 2.
        Animation a = AnimationHelper.createFade(0, 1, 600);
        if (a != null)
        {
            a.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation _a)
                {
                    completeSwapB(pageA, pageB);
                }

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationStart(Animation animation) {}
            });
            if (pageB != null)
            {
                pageB.setAnimation(a);
                pageB.startAnimation(a);
            }
        }
    }

    /**
     * 分离父模型
     */
    private void detachPages(final ViewGroup parentA, final ViewGroup parentB)
    {
        // Empties this view first, then pulls each given layout out of whatever parent still holds
        // it, including a layout nested inside the other; null arguments are skipped.
        this.removeAllViews();
        if (parentA != null)
        {
            if (parentA.getParent() != null)
            {
                ViewGroup oldParent = (ViewGroup) parentA.getParent();
                oldParent.removeView(parentA);
            }
        }
        if (parentB != null)
        {
            if (parentB.getParent() != null)
            {
                ViewGroup oldParent = (ViewGroup) parentB.getParent();
                oldParent.removeView(parentB);
            }
        }
    }

    /**
     * Maps each what code to one UI task; unknown codes fall through to the base handler alone.
     */
    private class UiHandler extends Handler
    {
        public static final int WHAT_UPDATE_INVALIDATE = 0x000;
        public static final int WHAT_DIRTY_INVALIDATE = 0x001;
        public static final int WHAT_SELECT_AND_REFRESH = 0x002;
        public static final int WHAT_SHOW_PAGE = 0x003;
        public UiHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Redraws the switcher and each element in the map holder's shared list, if that
                // list exists.
                case WHAT_UPDATE_INVALIDATE:
                    PageSwitcher.this.invalidate();
                    if (BaiduMapHolder.elements != null)
                    {
                        int size = BaiduMapHolder.elements.size();
                        for (int i = 0; i < size; i++)
                        {
                            BaiduMapHolder.elements.elementAt(i).invalidate();
                        }
                    }
                    break;
                case WHAT_DIRTY_INVALIDATE:
                    // The bundle carries left, top, width and height, and the size is turned into
                    // right and bottom: left 10 with width 100 gives right 110. Missing keys read
                    // as 0.
                    Bundle data = msg.getData();
                    int left = data.getInt("left");
                    int top = data.getInt("top");
                    int w = data.getInt("width");
                    int h = data.getInt("height");
                    PageSwitcher.this.invalidate(left, top, w + left, h + top);
                    break;
                case WHAT_SELECT_AND_REFRESH:
                   CommandHandler.getInstance().selectAndRefresh(UiManager.getCurrentContainer(),
                          UiManager.menuItem, null);
                    break;
                case WHAT_SHOW_PAGE:
                    // Re-enters showPage on the UI thread with the window stored by the original
                    // call.
                    showPage(currentPage);
                break;
            }
            super.handleMessage(msg);
        }
    }
}
