/*
 * Fills an absolute-positioned container for one XmlDocument frame, all from the constructor. When
 * the frame's parent is a FavoritePage, attachWebView reuses or creates a WebViewWidget for the
 * selected page and stores it in the webView field. layoutWebView then places that widget at the
 * origin, sized from the frame. layoutWidgets adds an ElementView at each eligible child
 * paragraph's own left/top position. The context must be an Activity, because the widgets are
 * built with it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.calvolia.adapter.Logger2;
import com.calvolia.widget.BasicBox;
import com.calvolia.widget.FavoritePage;
import com.calvolia.widget.MarqueeWidget;
import com.calvolia.widget.NodeView;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PageView;
import com.calvolia.widget.ScalablePanel;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.XmlDocument;

import java.util.Vector;

public class LayoutContainer extends AbsoluteLayout implements AbsoluteLayoutProvider {
    private Activity activity;
    private WebViewWidget webView;
    private XmlDocument frame;

    /**
     * The cast throws ClassCastException for a non-Activity context. layout() runs here, so the
     * container is already populated when the constructor returns.
     */
    public LayoutContainer(Context context, XmlDocument docFrame) {
        super(context);
        activity = (Activity) context;
        frame = docFrame;
        layout();
    }

    private void layout() {
        // The order matters: attachWebView sets the webView field that layoutWebView reads; if it
        // is left null, no web view is added.
        attachWebView();
        layoutChildren();
    }

    /**
     * Only an enabled, selected page of a FavoritePage parent gets a web view; in every other case
     * webView keeps its current value, which is null on the constructor path.
     */
    private void attachWebView() {
        if (frame != null && frame.parent != null && frame.parent instanceof FavoritePage) {
            FavoritePage pages = (FavoritePage) frame.parent;
            PageView page = pages.getSelected();
            if (page != null && page.isEnabled()) {
                // A page whose layout is missing or is not a WebViewWidget falls through to
                // creating a new widget below.
                if (page.getLayout() == null || !(page.getLayout() instanceof WebViewWidget)) {
                    webView = null;
                } else {
                    webView = (WebViewWidget) page.getLayout();
                    if (webView != null) {
                        // The cached widget is dropped when it belongs to another element or its
                        // URL or background color no longer match the page (needsReload). The
                        // page's link to it is cleared before destroy, so the page never refers to
                        // a destroyed view.
                        if (!webView.getElement().equals(page) || webView.needsReload(page)) {
                            page.setLayout((AbsoluteLayoutProvider)null);
                            webView.destroy();
                            webView = null;
                        } else {
                            webView = (WebViewWidget) page.getLayout();
                        }
                    }
                }
                if (webView == null) {
                    webView = new WebViewWidget(activity, page);
                }
                // Whether new or reused, the page always ends up holding the widget this container
                // will show.
                page.setLayout(webView);
            }
        }
    }

    private void layoutChildren() {
        layoutWebView();
        layoutWidgets();
    }
    
    /**
     * The web view is added only when the frame reports a positive outer size; a null frame or a
     * zero dimension leaves the container without one. Any failure is logged and swallowed, so
     * construction still goes on to the widgets.
     */
    private void layoutWebView() {
        try {
            int height = 0, width = 0;
            if (frame != null) {
                height = frame.getOuterHeight();
                width = frame.getOuterWidth();
            }
            if (height > 0 && width > 0 && webView != null) {
                // Android refuses to add a view that already has a parent, so a reused widget is
                // first detached from its previous container.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                
                AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(height, width, 0, 0);
                addView(webView, lp);
                setVisibility(View.VISIBLE);
                invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.logWithLevel("DHWebView", "layoutFrameWebView is failed...", "E");
        }
    }
    
    /**
     * Only enabled Paragraph children with locked3 set and layer 5 get a view, and only when they
     * are not a fullscreen PageView or one of the excluded widget types and have no scrollers. For
     * example, an enabled layer-5 paragraph at left 10, top 40 becomes an ElementView placed at
     * (10, 40).
     */
    private void layoutWidgets() {
        if (frame == null)
            return;
        Vector<StyledElement> childen = frame.listeners;
        if (childen == null || childen.size() <= 0)
            return;

        int childenCount = childen.size();
        for (int idx = 0; idx < childenCount; idx++) {
            StyledElement child = childen.elementAt(idx);
            if (child instanceof Paragraph) {
                if (!child.isEnabled())
                    continue;
                Paragraph ele = (Paragraph) child;
                if (ele.locked3 && !(child instanceof PageView && ((PageView) child).isFullscreen()) && !(child instanceof ScalablePanel) 
                    && !(child instanceof MarqueeWidget) && !(child instanceof BasicBox) && !(child instanceof NodeView)) {
                    if (ele.layer == 5) {
                        // Paragraphs with a vertical or horizontal scroller are deliberately
                        // passed over and get no ElementView here.
                        if (ele.hasVerticalScroller() || ele.hasHorizontalScroll()) {
                            // Skipped
                        } else {
                            int x = ele.getLeft();
                            int y = ele.getTop();
                            // setHasLayout marks the element as laid out, and setLayout(ev) below
                            // links it to its view so later code can reach it.
                            ele.setHasLayout(true);
                            ElementView ev = new ElementView(activity, ele);
                            AbsoluteLayout.LayoutParams layoutParam = new android.widget.AbsoluteLayout.LayoutParams(
                            		ele.height,
                            		ele.width,	
                            		x,
                            		y);
							addView(ev, layoutParam);
							ev.setVisibility(View.VISIBLE);
                            ev.requestFocus();
                            ev.postInvalidate();
                            ele.setLayout(ev);
                            setVisibility(View.VISIBLE);
                            invalidate();
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the container itself, so holders of an AbsoluteLayoutProvider can add it like any
     * other view.
     */
    @Override
    public AbsoluteLayout asAbsoluteLayout() {
        return this;
    }


}
