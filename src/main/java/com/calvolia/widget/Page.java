/*
 * Page builds a scrollable window from a page XML element and runs the page's script hooks.
 * parseNode reads the element's attributes and splits its children into head, body and foot. The
 * head supplies scripts and styles, setupFrame turns the body into the XmlDocument frame, and the
 * action value decides how the foot menus and the close bar go into layoutData. The onsubmit,
 * onunload and onreset hooks run through ScriptBridge, either as attribute text or, when the
 * attribute is absent, through dispatchCall with a numeric code. collectNodes fills the shared
 * collected vector that onPrepare resets, so collection has to come before a reset.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.callback.ResultCallback;
import com.calvolia.css.CssHelper;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Also the callback for the background image load started in setupFrame, which arrives through
 * onResult.
 */
public class Page extends BaseWindow implements ResultCallback {

    byte[] cachedData = null;

    /**
     * Created only by setupFrame when the page has a body element, so getFrame returns null and
     * collectNodes cannot run before that.
     */
    XmlDocument frame2 = null;

    /**
     * Cleared in dispose together with the other cached references.
     */
    protected ArrayList<BaseWidget> pendingItems, itemList = null;

    /**
     * Given to the body frame as its itemList in setupFrame, so collectNodes reaches the same
     * vector through frame2.itemList.
     */
    public Vector<StyledElement> itemVector = null;

    protected PagedScrollContainer loader = null;

    protected BaseWidget currentItem;

    boolean loading = false;

    protected LoginPanel listener4 = null;

    boolean pulled = false;

    /**
     * Guards initListener so the LoginPanel search and autoLogin happen at most once per page.
     */
    boolean initialized = false;

    /**
     * Filled by collectNodes and consumed by onPrepare's reset, both directly and from the onreset
     * thread.
     */
    Vector<StyledElement> collected = new Vector<StyledElement>();

    /** The page body (the XmlDocument built by setupFrame). */
    public PagedScrollContainer content = null;
    /**
     * When set, parseNode uses this page's layoutData and content to set footer visibility and the
     * button bar's right-hand item.
     */
    public Page parentPage = null;
    /** The paragraph laid out absolutely (layout mode 4) on this page, if any. */
    public Paragraph absoluteWidget = null;
    /**
     * Holds the action attribute with any "&dh_cache_control" tail cut off; parseNode also picks
     * its foot-building branch from this value.
     */
    public String action = null;
    /**
     * The target attribute, "_self" when absent, normalized by UiManager.
     */
    public String target = null;
    public String moduleId = null;
    /**
     * False only when the releaseRes attribute compares equal to "false"; any other value or no
     * attribute keeps it true.
     */
    public boolean releaseRes = true;
    /**
     * Holds the head's style text only until it has been applied to nativeHandle; after that it is
     * set back to null.
     */
    public String headStyle = null;
    public String backgroundUrl = null;
    public String onSubmitScript = null;
    public String onUnloadScript = null;
    public String onResetScript = null;
    public String onResizeScript = null;
    /**
     * Set once an unload handler has returned something other than "false"; after that
     * isTransparent reports false and isCacheable returns true without running the handler again.
     */
    public boolean unloadHandled = false;
    /**
     * runScript forwards scripts to the base window only while this is true.
     */
    public boolean scriptsEnabled = true;
    public boolean scrollable = false;
    public int scrollType = 0;

    /**
     * Sets layout type 4 and scroll type 2, and makes the page focusable and scrollable but not
     * selectable. The cache table created here becomes the frame's radio-group table in
     * setupFrame, so it must exist before parseNode runs.
     */
    Page(String s, byte type) {
        super(s, type);
        setSelectable(false);
        layoutType = 4;
        scrollType = 2;
        focusable = true;
        scrollable = true;
        this.cache = new Hashtable();
        this.itemVector = new Vector();
    }

    /**
     * Asks the page script whether a submit may go ahead, using the onsubmit text when it is
     * non-empty and otherwise bridge call code 16.
     */
    public boolean canSubmit() {

        String ret = "";

        if (onSubmitScript != null && !"".equals(onSubmitScript)) {

            try {

                Object result = ScriptBridge.executeJs(onSubmitScript, nativeView);
                ret = String.valueOf(result);

            } catch (Exception e) {

                // A failing script leaves ret as "", which still lets the submit through.
                e.printStackTrace();
            }

        } else {

            Object result = ScriptBridge.dispatchCall(nativeView, nativeView, 16, null);
            ret = String.valueOf(result);
        }

        // Only a result whose string form is exactly "false" blocks the submit; for example, a
        // null result becomes "null" and returns true.
        return !ret.equals("false");
    }

    @Override
    public boolean isTransparent() {

        // Tells whether an unload handler is still waiting to run, either from the onunload
        // attribute or one the bridge reports for nativeView.
        boolean flag;

        if (unloadHandled) {

            flag = false;

        } else {

            flag = onUnloadScript != null || ScriptBridge.hasUnloadHandler(nativeView);

            if (flag)
                Logger2.logMsc((new StringBuilder("Exe Onunload!! ")).append(onUnloadScript).append(flag)
                        .toString());
        }

        return flag;
    }

    // runs the unload handler once; a result of "false" keeps the page
    @Override
    public boolean isCacheable() {

        boolean flag;

        // When executeJs throws, flag stays true but unloadHandled stays false, so the next call
        // runs the handler again.
        if (onUnloadScript != null && !unloadHandled) {

            flag = true;

            try {

                Object result = ScriptBridge.executeJs(onUnloadScript, nativeView);
                String ret = String.valueOf(result);

                flag = !ret.equals("false");

                if (flag) {
                    unloadHandled = true;
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else if (!unloadHandled) {

            // Without an onunload attribute the handler is reached through bridge call code 13,
            // and the same "false" rule applies.
            Object result = ScriptBridge.dispatchCall(nativeView, nativeView, 13, null);
            String ret = String.valueOf(result);

            flag = !ret.equals("false");

            if (flag) {
                unloadHandled = true;
            }

        } else {

            flag = true;
        }

        return flag;
    }

    // releases the collected nodes, or does so once the onreset script returns "true"
    @Override
    public void onPrepare() {

        // Without an onreset script, the collected inputs are reset at once on the calling thread.
        if (onResetScript == null) {

            UiManager.resetInputs(collected);

        } else {

            // The onreset script is evaluated on a new thread, so onPrepare returns before any
            // reset happens.
            new Thread() {

                @Override
                public void run() {

                    String result = "";

                    try {

                        Object r = ScriptBridge.executeJs(onResetScript, nativeView);
                        result = String.valueOf(r);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Unlike canSubmit, only an exact "true" acts here; "false", any other value
                    // or a thrown exception leaves the inputs unchanged.
                    if ("true".equals(result)) {

                        UiManager.resetInputs(collected);

                        // The reset happens off the calling thread, so a screen update is
                        // requested explicitly.
                        InputEventManager.requestUpdate();
                    }
                }

            }.start();
        }
    }

    @Override
    public void onHide() {
        // Each hide passes through initListener, which acts only the first time.
        super.onHide();

        initListener();
    }

    /**
     * Scans the body frame's listeners for the first LoginPanel and lets it log in for this page.
     */
    public void initListener() {
        try {

            if (!initialized) {

                // Set before the scan, so a page without content, without a LoginPanel or with a
                // failing autoLogin never tries again.
                initialized = true;

                if (content != null) {
                    Vector<StyledElement> listener = this.content.listeners;
                    if (listener != null) {
                        int len = listener.size();
                        for (int i = 0; i < len; i++) {
                            Object component = listener.elementAt(i);
                            if (component instanceof LoginPanel) {
                                LoginPanel srcPanel = (LoginPanel) component;

                                srcPanel.autoLogin(this);
                                // Only the first LoginPanel found is used.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dispose() {
        // Page types 5, 4 and 2 skip the base window's dispose, but still clear their own
        // references and the music below.
        if (pageType != 5 && pageType != 4 && pageType != 2) {
            super.dispose();
        }

        cachedData = null;
        itemVector = null;
        pendingItems = null;
        itemList = null;
        cache = null;

        PlatformUtil2.disposeMusic();
    }

    @Override
    public void parseNode(Object n, Converter l) {
        super.parseNode(n, l);

        // The page id is passed to the bridge so scripts can refer to this view by it.
        pageId = XmlHelper.getAttr(n, "id");
        ScriptBridge.updateString(nativeView, pageId);
        String s2 = XmlHelper.getAttrOr(n, "title", "");
        loadWaitingStyle(n);
        String startUrl = XmlHelper.getAttr(n, "action");
        if (startUrl != null) {
            // For example, "list.do?p=2&dh_cache_control=1" is stored as "list.do?p=2".
            int i = startUrl.indexOf("&dh_cache_control");

            if (i != -1) {
                startUrl = startUrl.substring(0, i);
            }
        }

        action = startUrl;

        String ts = XmlHelper.getAttrOr(n, "target", "_self");
        target = UiManager.normalizeTarget(ts);

        String logTypes = XmlHelper.getAttr(n, "logtypes");
        PlatformUtil2.noOp(logTypes);

        // A camel-case onSubmit attribute wins, and the lower-case onsubmit is the fallback.
        onSubmitScript = XmlHelper.getAttrOr(n, "onSubmit", XmlHelper.getAttr(n, "onsubmit"));

        // Only element children count; if a name repeats, the last element with it is kept.
        Object head = null, body = null, foot = null;
        int count = XmlHelper.getChildCount(n);
        for (int i = 0; i < count; i++) {
            Object child = XmlHelper.getChildAt(n, i);
            if (XmlHelper.isElement(child)) {
                String name = XmlHelper.getName(child);
                if (name.equals("head")) {
                    head = child;
                } else if (name.equals("body")) {
                    body = child;
                } else if (name.equals("foot")) {
                    foot = child;
                }
            }
        }

        // isLoading stores showHead and isFinished stores showFoot; only a value equal to "false"
        // hides the part, so a missing attribute shows it.
        boolean showHeadStr = StringUtil.equalsText(
                XmlHelper.getAttrOr(n, "showHead", "true"), "false") ? false : true;
        this.isLoading = showHeadStr;
        boolean showFootStr = StringUtil.equalsText(
        		XmlHelper.getAttrOr(n, "showFoot", "true"), "false") ? false : true;
        this.isFinished = showFootStr;

        boolean cacheStr = StringUtil.equalsText(
        		XmlHelper.getAttrOr(n, "releaseRes", "true"), "false") ? false : true;
        releaseRes = cacheStr;

        animationIn = XmlHelper.getAttrOr(n, "showStyle", "glide");
        // The exit animation is derived from the entry animation, which defaults to "glide".
        animationOut = getOppositeTransition(animationIn);

        this.buttonBar.setVisible(this.isLoading);

        loadOrientation(n);

        // pageInfo and layoutData both use the button bar as their view, so their titles and
        // buttons show there.
        this.pageInfo.view = this.buttonBar;
        this.layoutData.pageView = this.buttonBar;

        if (!s2.equals("")) {
            this.pageInfo.setTitle(s2);
            this.pageInfo.readByte(s2); // onto the title bar; a <title> in the head replaces it
        }
        if (head != null) {
            try {
                pageInfo.parseMeta(head);
                this.buttonBar.applyProperties(head);
                // When the head gives the button bar no title, the title held by pageInfo is used
                // instead.
                String childName = buttonBar.getTitle();
                if (childName == null || childName.equals("")) {
                    childName = pageInfo.getTitle();
                    this.buttonBar.setTitle(childName);
                }
                // For each fetched head script, a buffer is opened when the response starts,
                // filled with every chunk and, when the response ends, decoded as UTF-8 and posted
                // to the bridge. The buffer is then set to null, so a second end call without a
                // new start posts nothing.
                pendingScript = this.pageInfo.loadScripts(head,
                        new ReceiveListener() {
                            ByteArrayOutputStream output = null;

                            @Override
                            public void processReceiveCmd(String[] ahs, String[] ahs1,
                                    int i, int j, HttpRequest httpconnection) {
                                output = new ByteArrayOutputStream();
                            }

                            @Override
                            public void processReceiveData(byte[] data, int len) {
                                output.write(data, 0, len);
                            }

                            @Override
                            public void processReceiveOver(Object obj) {
                                try {
                                    if (output != null) {
                                        String scpt = new String(output.toByteArray(), "utf-8");

                                        output.close();
                                        output = null;
                                        ScriptBridge.postJs(scpt, nativeView);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        });

                // The style text returned here is applied to the native handle and then dropped.
                this.headStyle = this.pageInfo.loadStyles(head,
                        new ReceiveListener() {
                            ByteArrayOutputStream output = null;

                            @Override
                            public void processReceiveCmd(String[] ahs,
                                    String[] ahs1, int i, int j,
                                    HttpRequest httpconnection) {
                                output = new ByteArrayOutputStream();
                            }

                            @Override
                            public void processReceiveData(byte[] data, int len) {
                                output.write(data, 0, len);
                            }

                            @Override
                            public void processReceiveOver(Object obj) {
                                try {
                                    ByteArrayOutputStream received = output;
                                } catch (Exception ioexception) {

                                    ioexception.printStackTrace();
                                }
                            }
                        });
                CssHelper.applyStyle(nativeHandle, this.headStyle);
                this.headStyle = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (body != null) {
            try {
                // The body gets the screen height, less the button bar's extent when the bar is
                // shown.
                int height = Config.screenHeight;
                int topBarHeight = height;
                if (this.buttonBar.isShown())
                    topBarHeight -= this.buttonBar.getWidth();
                setupFrame(body, topBarHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (layoutData != null) {
                // Gives layoutData this page as its parent before any foot menus are built into
                // it.
                layoutData.parent2 = this;
            }

            // A type-0 page without a foot gets an empty foot element, so the later branches still
            // have a foot to build from.
            if (this.pageType == 0
                    && foot == null) {
                foot = XmlHelper.createElement(null, "foot");
            }

            // Settings pages build their menus from the foot. Without a foot, the close bar
            // becomes layoutData's next page, titled with the menu text.
            if (this.action != null
                    && (this.action.equals("mod:syssetting") || this.action.equals("mod:srcsetting"))) {
                MenuItem2[] cms = null;
                if (foot != null) {
                    cms = ComponentBuilder.buildMenuItems(foot, layoutData,
                            this);
                } else {

                    if (layoutData != null) {

                        FrameManager fm = FrameManager.getInstance();

                        layoutData.showNextPage(fm.closeBar);
                        layoutData.readByte(LanguageManager.menu);
                    }
                }

                // The close bar is appended after the built menus only when layoutData's left
                // menu is not the close bar.
                boolean hasMoreMenu = true;
                if (layoutData != null) {

                    layoutData.pageView.setRightIcon((Object) null);

                    if (!layoutData.getNextPage()
                            .equals(FrameManager.getInstance().closeBar)) {
                        hasMoreMenu = false;
                    }
                }
                // Clears the focus links of the shared search and home bars, so focus does not
                // move from them to widgets of an earlier page.
                FrameManager.getInstance().searchBar.focusPrev = null;
                FrameManager.getInstance().searchBar.focusNext = null;
                FrameManager.getInstance().homeBar.focusPrev = null;
                FrameManager.getInstance().homeBar.focusNext = null;

                if (hasMoreMenu == false) {
                    MenuItem2[] toolbarItems = {
                        FrameManager.getInstance().closeBar
                    };

                    // For example, two foot menus give a pageArray of three entries, with the
                    // close bar last; without foot menus it holds the close bar alone.
                    if (cms == null) {
                        layoutData.pageArray = new MenuItem2[toolbarItems.length];
                        System.arraycopy(toolbarItems, 0,
                                layoutData.pageArray, 0,
                                toolbarItems.length);
                    } else {
                        layoutData.pageArray = new MenuItem2[cms.length
                                + toolbarItems.length];

                        System.arraycopy(cms, 0, layoutData.pageArray, 0,
                                cms.length);
                        System.arraycopy(toolbarItems, 0,
                                layoutData.pageArray, cms.length,
                                toolbarItems.length);
                    }
                }
            } else if (action != null && action.equals("mod:moreScreen")) {

                // The more-screen shows only the close bar: it clears the page array, lays out the
                // texts and deactivates the page view.
                FrameManager fm = FrameManager.getInstance();

                layoutData.showNextPage(fm.closeBar);
                layoutData.pageArray = null;
                layoutData.layoutTextsNoCompat(true, false);
                layoutData.pageView.active = false;

            } else if (action != null && action.equals("mod:detail")) {
                // Detail pages get an empty type-4 item as the next page and a close item whose
                // click refreshes the frames.
                MenuItem2 mi = new MenuItem2("");
                mi.setType((byte) 4);
                layoutData.showNextPage(mi);
                MenuItem2 closeMenu = new MenuItem2(
                        LanguageManager.closeMenu);
                closeMenu.setState((byte) 4);
                layoutData.setPage(closeMenu);

                closeMenu.setListener(new ClickListener() {

                    @Override
                    public void componentClick(BaseWidget component,
                            int x, int y, int e) {
                        UiManager.refreshFrame(false, false);
                        UiManager.refreshFrames();
                    }
                });
            } else {
                // Every other action attaches the foot's components directly and updates the home
                // bar's style and "more" text.
                ComponentBuilder
                        .attachComponents(foot, layoutData, this);
                if (FrameManager.getInstance().homeBar != null) {
                    GraphicsUtil.readTextStyle(
                            StyledElement.defaultFont,
                            FrameManager.getInstance().homeBar.style);
                    FrameManager.getInstance().homeBar
                            .readByte(LanguageManager.moreMenu);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The parent page's footer follows this page's showFoot setting.
        if (parentPage != null && parentPage.layoutData != null) {
            parentPage.layoutData.setVisible(this.isFinished);
        }

        // Visibility is set again here because building the foot may have changed it.
        this.buttonBar.setVisible(this.isLoading);

        // A button bar at position 1 that is shown becomes a child of the page.
        if (this.buttonBar.getPosition() == 1
                && this.buttonBar.isShown()) {
            appendChild((BaseWidget) this.buttonBar);
        }

        this.layoutData.setVisible(false);
        this.layoutData.refresh();

        // When the parent's content has no first child, an empty item is installed as the page.
        if (parentPage != null && parentPage.layoutData != null
                && parentPage.content.firstChild == null) {
            layoutData.setPage(new MenuItem2(""));
        }

        // With list content in the parent, no children disables the button bar. Exactly one
        // MenuItem2 child with an empty children list becomes the current page, and its icon or
        // text is placed on the right of the button bar.
        if (parentPage != null && parentPage.content instanceof ListContainer) {
            if (((ListContainer) parentPage.content).childCount == 0) {
                this.buttonBar.active = false;
            }
            if (((ListContainer) parentPage.content).childCount == 1
                    && parentPage.content.firstChild != null
                    && parentPage.content.firstChild instanceof MenuItem2) {
                MenuItem2 mi = (MenuItem2) parentPage.content.firstChild;
                if (mi.children != null
                        && mi.children.size() == 0) {
                    layoutData.setPage(mi);
                    this.buttonBar.setRightIcon((Object) null);

                    // The home bar gets the nav-more image, other items with an icon get their own
                    // image, the close bar gets the back image when scrolling is enabled, and any
                    // other item shows its text.
                    if (mi.icon != null) {
                        if (mi.equals(FrameManager.getInstance().homeBar)) {
                            this.buttonBar.setRightIcon(Resources
                                    .getNavMoreImage().getImage());
                        } else {
                            this.buttonBar.setRightIcon(mi.icon
                                    .getImage());
                        }
                    } else if (mi.equals(FrameManager.getInstance().closeBar)
                            && FrameManager.scrollEnabled) {
                        this.buttonBar.setRightIcon(Resources
                                .getNavBackImage().getImage());
                    } else {
                        this.buttonBar.setRightText(mi.getText(),
                                AppSettings.enableUpdate);
                    }
                    layoutData.setCurrentPage(mi);
                }
            }
        }

        // Runs last, after the menus are settled, and re-applies pageInfo's title to the button
        // bar.
        layoutData.resetLayout();
        this.buttonBar.setTitle(this.pageInfo.getTitle());
    }

    private void setupFrame(Object n, int h) {
        String margin = XmlHelper.getAttrOr(n, "margin", "10");
        if (StringUtil.endsWith(margin, "px")) {
            margin = margin.substring(0, margin.length() - 2);
        }
        // The margin is halved and scaled: "10px" becomes "10", then 5, then 5 × Config.scale. A
        // value that cannot be parsed gives 0.
        int m = StringUtil.parseInt(margin, 0) / 2;
        m *= Config.scale;

        // The new frame serves at once as content, contentWidget and mainBox, so later code
        // reaches the body through any of these fields.
        frame2 = new XmlDocument(Config.screenWidth, h, m);
        contentWidget = content = frame2;
        mainBox = frame2;

        frame2.parent = this;
        // The frame's line layout uses the page's cache table for its radio groups.
        frame2.lineLayout.setRadioGroups(this.cache);

        frame2.lineLayout.parent = this;

        frame2.source = pageInfo.pageUrl;
        frame2.itemList = itemVector;

        // The background colour is applied only when a bgcolor attribute is present.
        if (XmlHelper.getAttr(n, "bgcolor") != null) {
            String bgColor = XmlHelper.getAttrOr(n, "bgcolor", "-1");
            ComponentBuilder.setBgColor(this, bgColor);
        }

        String cache = XmlHelper.getAttrOr(n, "cache", "");

        String bgalign = XmlHelper
                .getAttrOr(n, "backgroundalign", "topleft");
        // The stretch alignment is replaced by left-top before the value is passed to setFontSize.
        if (LanguageManager.stretchKey.equals(bgalign)) {
            bgalign = LanguageManager.leftTopKey;
        }

        ComponentBuilder.setFontSize(this, bgalign);

        if (XmlHelper.getAttr(n, "background") != null) {
            backgroundUrl = XmlHelper.getAttr(n, "background");
            // The background is loaded only if none is set yet; the page is passed as the
            // callback, so onResult installs the image.
            if (background == null) {
                background = CachedImageFactory.loadNamedImage(backgroundUrl, cache, this);
            }
        }

        // onload is preferred, and onLoaded is the fallback.
        loadingScript = XmlHelper.getAttr(n, "onload");
        if (loadingScript == null) {

            loadingScript = XmlHelper.getAttr(n, "onLoaded");
        }

        onUnloadScript = XmlHelper.getAttr(n, "onunload");
        onResetScript = XmlHelper.getAttr(n, "onreset");
        onResizeScript = XmlHelper.getAttr(n, "onresize");

        // Pull-to-refresh and push-to-refresh script names are stored on the frame.
        frame2.pendingName = XmlHelper
                .getAttr(n, "onpulltorefresh");
        frame2.pendingTag = XmlHelper.getAttr(n, "onpushtorefresh");

        // Snapping is turned off when the attribute value is a suffix of "false", such as "false"
        // itself.
        if ("false".endsWith(XmlHelper.getAttrOr(n, "autoscrollbar", "true"))) {
            frame2.setSnapEnabled(false);
        }
        frame2.parent2 = this;

        // dynamic generating frame dom tree
        frame2.loadXml(n);

    }

    /** The page background named by the background attribute has been loaded. */
    @Override
    public void onResult(CachedImage cachedImage, Object data, int opCode) {
        // Ignores a callback that has no image or no data; otherwise it stores the data, makes the
        // image the background and requests a redraw.
        if (data != null && cachedImage != null) {
            cachedImage.setImage(data);
            background = cachedImage;
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Null until parseNode has seen a body element.
     */
    public XmlDocument getFrame() {
        return frame2;
    }

    /**
     * Reloading only repeats the reset done by onPrepare.
     */
    public void reload() {
        onPrepare();
    }

    /**
     * Rebuilds collected from the frame's listeners and then its item list, clearing it first so
     * repeated calls do not pile up entries.
     */
    public boolean collectNodes() {
        collected.removeAllElements();
        boolean isTruncated = UiManager.collectInputs(
                frame2.listeners, collected);

        // The non-short-circuit | makes both lists get scanned; the result is true if either scan
        // reports truncation.
        return isTruncated | UiManager.collectInputs(
                frame2.itemList, collected);
    }

    @Override
    public void runScript(String script) {
        if (scriptsEnabled) {
            super.runScript(script);
        }
    }

    @Override
    public boolean handleEnter(boolean p, Page p2) {

        // The result is threaded through the children, each one receiving the value the previous
        // child returned, starting from p.
        boolean r = p;
        // 遍历所有的可获取焦点的组件
        if (this.firstChild != null) {
            BaseWidget component = this.firstChild;
            // Children are walked from firstChild through focusNext up to lastChild.
            // Each one receives the previous result, and a cycle without lastChild would not end.
            do {
                r = component.handleEnter(r, this);
                if (component != null && component.equals(this.lastChild)) {
                    break;
                }
                component = component.focusNext;

            } while (component != null);
        }

        return r;
    }

    @Override
    public int appendChild(BaseWidget child) {
        if (child != null) {
            // Children on layer 7 are not parented to the page and are added hidden; all others
            // get this page as parent.
            if (child.layer != 7) {
                child.setParent(this);
            }
            if (child.layer == 7) {
                // floating items are added hidden
                child.hidden = true;
            }
            addChild(child, false);
        }
        // The return value is 0 whether or not a child was added.
        return 0;
    }

}
