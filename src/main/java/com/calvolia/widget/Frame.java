/*
 * Represents a link-style element that keeps a URL, title, target and prefetch flag, and mirrors
 * its listener, enabled state, lock, text style and font color onto the StringItem children it
 * owns. handleEnter is the entry point for prefetching. When the element is entered but not shown
 * and prefetch is set, it builds a request, registers it with the root window and sends it. The
 * request is held in prefetchCommand until its response callback or releasePrefetch clears it.
 * dispose and most signals go through releasePrefetch, and font-size strings are parsed into a
 * size that is split evenly into spacing above and below.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

import java.util.ArrayList;

public class Frame extends StyledElement implements Disposable, Command, Attributable,
        FontHolder {

    /** element name*/
    public String tag = null;

    private String url = null;

    private String title = null;

    private boolean prefetch = false;

    private String target = "_self";

    //frame本身样式

    public String href = null; //存放链接

    public ClickListener clickListener;

    /** 摘要的标题和描述 */
    public String summary = null;

    public int index = 0; //frame的index

    public boolean hidden = false; //是否隐藏该frame


    /**
     * Owned child items. dispose sets this to null, so the loops in setClickListener,
     * setFontColor, setTextStyle and setLocked must only run before dispose; setEnabled, setShown,
     * childBounds and focusLast check for null.
     */
    ArrayList<StringItem> children = new ArrayList<>();

    protected boolean built = false;

    int contentFlags, contentMode;

    public String fontSize = null;

    /**
     * Each holds half of the parsed font size and is set only by setSpacing.
     */
    int spacingAbove, spacingBelow;

    /**
     * Request started by handleEnter; it is non-null only while a prefetch is in flight and is
     * cleared by its callback or by releasePrefetch.
     */
    protected HttpRequest prefetchCommand = null;

    public Frame() {
        textStyle = GraphicsUtil.createDefaultTextStyle();
        GraphicsUtil.setFontSizeCode(textStyle, 0);
        nativeView = GraphicsUtil.createDefaultPaint();

        // Shifting left by one doubles the base margin, so a base of 4 gives 8 at top and bottom.
        marginTop = Config.baseMargin << 1;
        marginBottom = Config.baseMargin << 1;
    }

    @Override
    public ClickListener getListener () {
        return clickListener;
    }

    /**
     * Only children present at call time get the listener; items added afterwards keep whatever
     * listener they had.
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
        for (int i = 0, size = children.size(); i < size; i++) {
            StringItem item = children.get(i);
            item.listener = listener;
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        if (children != null) {
            for (int i = 0, size = children.size(); i < size; i++) {
                StringItem item = children.get(i);
                item.setEnabled(enable);
            }
        }
        super.setEnabled(enable);
    }

    @Override
    public void setFontColor(int color) {
        this.fontColor = color;
        for (int i = 0, size = children.size(); i < size; i++) {
            StringItem item = children.get(i);
            item.setBackgroundColor(fontColor);
        }
    }

    @Override
    public void setTextStyle(Object textStyle, Object textPaint) {
        this.textStyle = textStyle;
        // The paint is copied so the styling applied here does not change the caller's paint
        // object; each child receives the style object itself.
        nativeView = GraphicsUtil.copyPaint(textPaint);
        GraphicsUtil.applyTextStyle(null, this.textStyle, nativeView);
        for (int i = 0, size = children.size(); i < size; i++) {
            StringItem item = children.get(i);
            item.setData(textStyle);
        }
    }

    public boolean setHref(String href) {
        this.href = href;
        return false;
    }

    /**
     * Only the first child is toggled; the others keep their current visibility.
     */
    public void setShown(boolean visible) {
        this.hidden = !visible;
        if (children != null && children.size() > 0) {
            StringItem item = children.get(0);
            item.setShown(visible);
        }
    }

    @Override
    public void dispose() {
        // The prefetch is released before the children are dropped, and clickListener is cleared
        // so the frame holds no reference to its listener.
        releasePrefetch();

        if (children != null) {
            children.clear();
            children = null;
        }
        clickListener = null;
    }

    protected void releasePrefetch () {
        if (prefetchCommand != null) {
            // Hands the pending request to sendRequestAlt and then forgets it, so a second call
            // does nothing.
            UiManager.getInstance().sendRequestAlt(prefetchCommand);
            prefetchCommand = null;
        }
    }

    public byte getKind() {
        return 0;
    }

    @Override
    public String getTitle () {
        return this.title;
    }

    public String getUrl () {
        return this.url;
    }

    /** A link carries no cache directive of its own. */
    public String getCache () {
        return null;
    }

    public boolean isPrefetch () {
        return prefetch;
    }

    public String getTarget () {
        return this.target;
    }

    @Override
    public void setTitle (String title) {
        this.title = title;
    }

    public void setUrl (String url) {
        this.url = url;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void onSignal(byte code) {
        // These five codes leave any prefetch running; every other code releases it.
        if (code == 5 || code == 9
                || code == 7 || code == 4
                || code == 6) {
            return;
        }
        // 清除数据
        releasePrefetch();
    }

    public void onStart() {

    }

    public void onLoadEnd() {

    }

    @Override
    public boolean handleEnter(boolean isShow, Page page) {
        // shouldPrefetch already requires a non-blank URL, so both tests agree; when they pass the
        // method returns true, otherwise isShow is returned unchanged.
        if (shouldPrefetch(isShow, prefetch, url) && StringUtil.isNotBlank(url)) {
            isShow = true;

            prefetchCommand = CommandFactory.create(AppSettings.proxyName);
            // prefetchMode is 1 when the request starts and is set to 3 when its response arrives.
            prefetchCommand.prefetchMode = 1; //表示启动预读
            prefetchCommand.setCallback(new Converter () {
                @Override
                public Object convert (Object response) {
                    Logger2.log("prefetch", "over url:"
                            + url);
                    // The callback reads the field rather than a local copy, so it disposes the
                    // request only while the frame still holds one; after releasePrefetch it does
                    // nothing.
                    if (prefetchCommand != null) {
                        // 预读完成
                        prefetchCommand.prefetchMode = 3;
                        prefetchCommand.dispose();
                        prefetchCommand = null;
                    }
                    return null;
                }
            });
            prefetchCommand.setUrl(url);
            prefetchCommand.title = title;
            prefetchCommand.setBackground(false);
            // Before it is sent, the request is also added to the root window's prefetchUrls when
            // the parent is a BaseWidget with a root container.
            if (parent != null && parent instanceof BaseWidget) {
                final BaseWindow root = ((BaseWidget) parent).getRootContainer();
                if (root != null) {
                    root.prefetchUrls.add(prefetchCommand);
                }
            }
            UiManager.getInstance().sendRequest(prefetchCommand);
        }
        return isShow;
    }

    public void setLocked (boolean lock) {
        super.setLocked(lock);
        for (int i = 0, size = children.size(); i < size; i++) {
            StringItem item = children.get(i);
            item.setLocked(lock);
        }
    }

    /**
     * 是否需要预读
     */
    public boolean shouldPrefetch(final boolean isShow,
                                  final boolean prefetch, final String url) {
        // Example: isShow false, prefetch true and url "a" give true; isShow true gives false
        // whatever the other arguments are.
        return (!isShow) && prefetch && StringUtil.isNotBlank(url);
    }

    public byte updateSize(String name) {
        return 0;
    }

    @Override
    public Object getValue() {
        return null;
    }

    public String getStyleClass() {
        return null;
    }

    @Override
    public int getFontColor() {
        return fontColor;
    }

    public Object getAttachment() {
        return null;
    }

    public int[] childBounds() {
        // Result is {minX, minY, maxRight, maxBottom}; with no children all four stay 0, and
        // because right and bottom start at 0 they never go below 0. Example: one child at (10,
        // 20) sized 30 by 40 gives {10, 20, 40, 60}.
        int[] bounds = new int[4];
        if (children != null) {
            for (int i = 0, size = children.size(); i < size; i++) {
                StringItem item = children.get(i);
                if (i == 0) {
                    bounds[0] = item.getX();
                    bounds[1] = item.getY();
                } else {
                    bounds[0] = Math.min(item.getX(), bounds[0]);
                    bounds[1] = Math.min(item.getY(), bounds[1]);
                }
                bounds[2] = Math.max(item.getX() + item.getOuterWidth(), bounds[2]);
                bounds[3] = Math.max(item.getY() + item.getOuterHeight(), bounds[3]);
            }
        }
        return bounds;
    }

    /**
     * 配置字体
     */
    @Override
    public void setFontFamily(final String family) {
        // The family name is stored, but the typeface applied is the parent's; with no parent the
        // current typeface is reapplied, and setTypeface ignores null.
        this.fontFamily = family;
        if (parent != null) {
            typeface = parent.typeface;
        }
        setTypeface(typeface);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            this.typeface = typeface;
            GraphicsUtil.setPaintTypeface(this.typeface, nativeView);
        }
    }

    @Override
    public void setFontSize(final String fontSize) {
        this.fontSize = fontSize;
        int value = 0;
        // Example: "150%" with a style font size of 20 gives 150 * 20 / 100 = 30, "12px" gives 12
        // and "14" gives 14; text that does not parse falls back to 0.
        if (fontSize != null && fontSize.endsWith("%")) {
            value = StringUtil.parseInt(fontSize.substring(0, fontSize.lastIndexOf("%")), 0);
            value = value * GraphicsUtil.getFontSize(textStyle) / 100;
        } else if (StringUtil.endsWith(fontSize, "px")) {
            value = StringUtil.parseInt(fontSize.substring(0, fontSize.length() - "px".length()), 0);
        } else {
            value = StringUtil.parseInt(fontSize, 0);
        }
        
        // The parsed size only sets spacing; it is not applied to the text style here.
        setSpacing(value);
    }
    
    public boolean applySize(String size) {
        setFontSize(size);
        return true;
    }

    public void setFontName(String name) {
        setFontFamily(name);
    }

    /** The text direction is the app's (AppSettings.direction); a link keeps none of its own. */
    public void setLanguage(String language) {
    }

    private void setSpacing (int size) {
        // Integer division: a size of 30 gives 15 above and 15 below, and 13 gives 6 each.
        spacingAbove = size / 2;
        spacingBelow = size / 2;
    }

    public void focusLast() {
        // Picks the last child, or the one before it when the last has empty text and there are at
        // least two, and has it copy its layout from this frame.
        if (children != null && children.size() > 0) {
            int offset = 0;
            int size = children.size();
            StringItem lastItem = children.get(offset);
            if (size >= (offset + 1)) {
                lastItem = children.get(size - 1);
            }

            // 最后一项为空时取倒数第二项
            if (StringUtil.isEmpty((Object) (lastItem.text)) && size >= (offset + 2)) {
                lastItem = children.get(size - 2);
            }
            lastItem.copyLayoutFrom(this, true, false);
        }
    }

    /**
     * 获取字体节点家族名
     */
    @Override
    public String getFontFamily() {
        return fontFamily;
    }
}
