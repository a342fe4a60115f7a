package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ElementFactory {
    public static byte state = 0;

    /**
     * Turns a size attribute into pixels. "50%" gives 50 times the parent's inner width, divided
     * by 100, so 50% of 300 is 150. A percent is 0 when the parent is not a BaseWidget. "12px" and
     * "12" both give 12. A null value gives defaultValue, and so does a number that
     * StringUtil.parseInt cannot read.
     */
    public static int parseSize(StyledElement parent, String value, int defaultValue){
        if(value!=null){
            // Lower-casing first means "PX" and "Px" are stripped like "px".
            value = value.toLowerCase();
            if(value.endsWith("%")){
                if(parent != null && parent instanceof BaseWidget)
                    return StringUtil.parseInt(value.substring(0, value.length()-1), defaultValue)*(((BaseWidget)parent).getInnerWidth())/100;
                else
                    return 0;
            }
            if(value.endsWith("px")){
                value = value.substring(0, value.length()-"px".length());
            }
            return StringUtil.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    // create Tab
    public static TabBar buildTabBar(Object tabXML, int width, int height, BaseWindow frame, StyledElement parent) {
        TabBar tab = new TabBar(width, height);
        tab.parent = parent;

        tab.setColumnCount(XmlHelper.getAttrInt(tabXML, "pagecount",
                tab.getColumnCount()));
        tab.setAnimated(!StringUtil.equalsObj("false",
                XmlHelper.getAttr(tabXML, "animation")));
        tab.setPosition(XmlHelper.getAttrOr(tabXML, "type",
                tab.getPosition()));
        tab.setEnabled4(PlatformUtil2.parseBool(XmlHelper.getAttrOr(tabXML,
                "cutline", "true"), true));
        tab.setNormalColor(XmlHelper.getAttrOr(tabXML, "cutlinecolor",
                "#cccccc"));
        tab.readByte(XmlHelper.getAttrOr(tabXML, "lefticon", null));
        tab.normalizeUrl(XmlHelper.getAttrOr(tabXML, "righticon", null));
        tab.loadXmlAttributes(tabXML, frame);
        int count = XmlHelper.getChildCount(tabXML);
        for (int i = 0; i < count; i++) {
            Object itemXML = XmlHelper.getChildAt(tabXML, i);
            // Only children named "tabitem" become tabs, compared without regard to case; other
            // children are ignored.
            if (XmlHelper.getName(itemXML) != null
                    && ("tabitem".equals(XmlHelper.getName(itemXML)
                    .toLowerCase()))) {
                TabBarButton tabItem = buildTabItem(itemXML, frame, tab);
                tab.addTab(tabItem, frame);
            }
        }
        // Tab colors are refreshed after all tabs are added, and only then is focusindex applied,
        // so the index refers to tabs that already exist.
        tab.updateTabColors();
        tab.selectTabIndex(XmlHelper.getAttrInt(tabXML, "focusindex",
                tab.getSelectedIndex()));
        return tab;
    }

    // build TabItem Widget
    private static TabBarButton buildTabItem(Object xmlObj, BaseWindow wnd, TabBar tabBar) {
        TabBarButton tabItem = new TabBarButton(0,tabBar.getInnerHeight());
        tabItem.parent = tabBar;
        // target
        tabItem.setTarget(XmlHelper.getAttrOr(xmlObj, "target", tabItem
                .getTarget()));
        // prefetch="true"
        String value = XmlHelper.getAttr(xmlObj, "prefetch");
        tabItem.setPrefetch(StringUtil.equalsObj("true", value));
        // cache
        value = XmlHelper.getAttr(xmlObj, "cache");
        tabItem.setCache(value);
        // href
        value = XmlHelper.getAttr(xmlObj, "href");
        tabItem.setUrl(value);
        // caption
        value = XmlHelper.getAttr(xmlObj, "caption");
        tabItem.readByte(value);
        // desp
        value = XmlHelper.getAttr(xmlObj, "desp");
        tabItem.normalizeUrl(value);
        // right text
        value = XmlHelper.getAttr(xmlObj, "badgenumber");
        tabItem.setRightText(value);
        // icon
        value = XmlHelper.getAttr(xmlObj, "icon");
        tabItem.setNormalImage(value);
        // icon_focus
        value = XmlHelper.getAttr(xmlObj, "icon_focus");
        tabItem.setDownImage(value);
        // icon_down
        value = XmlHelper.getAttr(xmlObj, "icon_down");
        tabItem.setFocusImage(value);

        tabItem.loadXmlAttributes(xmlObj, wnd);
        bindEvents(tabItem, xmlObj);
        return tabItem;
    }

    // create wheel picker
    public static WheelPicker buildWheelPicker(Object wheelXML, int width, int height, BaseWindow frame, StyledElement parent) {
        WheelPicker wheel = new WheelPicker(width, height);
        wheel.parent = parent;
        parseWidth(XmlHelper.getAttr(wheelXML, "width"), wheel);
        wheel.setMode(XmlHelper.getAttrOr(wheelXML, "mode", null));
        wheel.setLeftIcon(XmlHelper.getAttrOr(wheelXML, "lefticon", null));
        wheel.setRightIcon(XmlHelper.getAttrOr(wheelXML, "righticon", null));
        String color = XmlHelper.getAttr(wheelXML, "selectedcolor");
        if (!StringUtil.isEmpty(color)) {
            wheel.setSelectedColor(StringUtil.parseColor(color, WheelPicker.defaultSelectedColor));
        }
        int count = XmlHelper.getChildCount(wheelXML);
        for (int i = 0; i < count; i++) {
            Object itemXML = XmlHelper.getChildAt(wheelXML, i);
            // This name match is case-sensitive, unlike the "tabitem" check in buildTabBar.
            if (StringUtil.equalsObj("wheelitem", XmlHelper.getName(itemXML))) {
                wheel.addItem(buildWheelItem(itemXML, frame, wheel));
            }
        }
        // XML attributes are loaded after the items are added, so settings from loadXmlAttributes
        // apply on top of the per-item setup.
        wheel.loadXmlAttributes(wheelXML, frame);
        bindEvents(wheel, wheelXML);
        return wheel;
    }

    // build wheel item
    private static WheelItem buildWheelItem(Object xmlObj, BaseWindow wnd, WheelPicker wheel) {
        WheelItem item = new WheelItem(0, wheel.getInnerHeight());
        item.parent = wheel;
        // The item takes the picker's mode, so setMode on the picker has to run before the items
        // are built.
        item.setMode(wheel.getMode());
        item.id = XmlHelper.getAttrOr(xmlObj, "id", item.id);
        item.setValue(XmlHelper.getAttr(xmlObj, "value"));
        item.setDescribe(XmlHelper.getAttr(xmlObj, "describe"));
        item.setComments1(XmlHelper.getAttr(xmlObj, "comments1"));
        item.setComments2(XmlHelper.getAttr(xmlObj, "comments2"));
        item.setComments3(XmlHelper.getAttr(xmlObj, "comments3"));
        if (StringUtil.equalsObj("true", XmlHelper.getAttr(xmlObj, "selected"))) {
            item.setSelected(true);
        }
        return item;
    }
    
    /**
     * Reports whether a bundled resource can be opened. Backslashes become slashes, and one
     * leading slash and one trailing slash are removed before lookup. A null name and "/" give
     * false. The stream is only opened to test for it and is closed at once.
     */
    public static boolean fileExists(String fileName) {
        if (fileName != null) {
            fileName = fileName.replace('\\', '/');
            if (fileName.equals("/"))
                return false;

            // An empty string reaches charAt(0) here and throws StringIndexOutOfBoundsException.
            if (fileName.charAt(0) == '/') {
                fileName = fileName.substring(1, fileName.length());
            }
            InputStream in = null;
            fileName = fileName
                    .charAt(fileName.length() - 1) == '/' ? fileName
                    .substring(0, fileName.length() - 1) : fileName;
            in = PlatformUtil2.getResourceStream(fileName);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    public static void logDebug(String text) {
        // Text is sent only when there is a current app with a debug console; otherwise it is
        // dropped.
        if (AppManager.currentApp != null && AppManager.currentApp.debugConsole != null)
            AppManager.currentApp.debugConsole.readByte(text);
    }

    public static int getContentLeft(StyledElement parent) {
        BaseWidget wid = parent.getParentPage();
        if (wid != null) {
            if (wid.widthIsPercent) {
                if (wid instanceof ToggleAnimPanel) {
                    ToggleAnimPanel panel = (ToggleAnimPanel) wid;
                    // For a ToggleAnimPanel, the outer height of its animation part is added to
                    // the offset.
                    return wid.getOuterHeight() - wid.getInnerWidth()
                            + panel.aniPart.getOuterHeight();
                }
                return (wid.getOuterHeight() - wid.getInnerWidth());
            } else {
                if (wid instanceof ToggleAnimPanel) {
                    ToggleAnimPanel panel = (ToggleAnimPanel) wid;
                    return wid.getOuterHeight() - wid.getInnerWidth()
                            + panel.aniPart.getOuterHeight();
                }
                // Fixed-width pages add their own offset to their parent page's offset, so the
                // left edge accumulates up the chain. Percent-width pages and ToggleAnimPanels
                // stop the recursion there.
                return (wid.getOuterHeight() - wid.getInnerWidth())
                        + getContentLeft(wid);
            }
        }
        return 0;
    }

    public static int getContentWidth(StyledElement parent) {
        return getAvailableWidth(parent) - getContentLeft(parent);
    }
    
    private static int getAvailableWidth(StyledElement parent) {
        // A Paragraph with any blockType other than 5 takes the full screen width and does not
        // look at its parents.
        if (parent instanceof Paragraph
                && ((Paragraph) parent).blockType != 5)
            return Config.screenWidth;

        BaseWidget wnd =  parent.getParentPage();

        if (wnd != null) {
            if (wnd.widthIsPercent) {
                return wnd.getOuterHeight();
            } else {
                // An XmlDocument ends the walk with its own size; other fixed-width pages defer to
                // their parent page.
                if (wnd instanceof XmlDocument) {
                    return wnd.getOuterHeight();
                } else {
                    return getAvailableWidth(wnd);
                }
            }
        } else {
            return Config.screenWidth;
        }
    }

    public static int getContentTop(BaseWidget parentWindow) {
        BaseWidget wnd = parentWindow.getParentPage();
        if (wnd != null) {
            if (wnd.heightIsPercent) {
                if (wnd instanceof Paragraph) {
                    Paragraph p = (Paragraph) wnd;
                    return p.getOuterWidth() - p.getBlockInnerHeight();
                }
                return wnd.getOuterWidth() - wnd.getInnerHeight();
            } else {
                // Paragraph pages use the block inner height instead of the inner height, and the
                // offsets of fixed-height ancestors are summed recursively.
                if (wnd instanceof Paragraph) {
                    Paragraph p = (Paragraph) wnd;
                    return (p.getOuterWidth() - p.getBlockInnerHeight())
                            + getContentTop(p);
                } else {
                    return (wnd.getOuterWidth() - wnd.getInnerHeight())
                            + getContentTop(wnd);
                }
            }
        }
        return 0;
    }

    public static int getContentHeight(BaseWidget parentWindow) {
        return getAvailableHeight(parentWindow) - getContentTop(parentWindow);
    }

    private static int getAvailableHeight(BaseWidget parentWindow) {
        BaseWidget wnd = parentWindow.getParentPage();
        if (parentWindow instanceof Paragraph) {
            // A Paragraph whose blockType is neither 5 nor 7 is sized against the whole screen,
            // not its parent page; the loading bar is subtracted only when the root is a Page with
            // an enabled loading scope.
            Paragraph p = (Paragraph) parentWindow;
            if (p.blockType != 5 && p.blockType != 7) {
                BaseWindow root = p.getRootContainer();
                if (root instanceof Page
                        && root.loadingScope != null
                        && root.loadingScope.isEnabled())
                    return Config.getScreenHeight() - Config.loadingBarHeight;
                else
                    return Config.getScreenHeight();
            }
        }

        if (wnd != null) {
            if (wnd.heightIsPercent) {
                if (wnd instanceof Paragraph)
                    return ((Paragraph) wnd).getOuterWidth();
                else
                    return wnd.getOuterWidth();
            } else {
                // An XmlDocument page ends the upward walk. It gets the screen height minus the
                // loading bar when enabled, minus the block 2/3 heights of the root Page.
                if (wnd instanceof XmlDocument) {
                    BaseWindow window = wnd.getRootContainer();
                    int childH = 0;
                    if (window.loadingScope != null
                            && window.loadingScope.isEnabled()) {
                        childH = Config.getScreenHeight() - Config.loadingBarHeight;
                        childH -= sumChildHeights(window);
                    } else {
                        childH = Config.getScreenHeight() - sumChildHeights(window);
                    }
                    return childH;
                } else {
                    // A page with a fixed height defers to its own parent page, recursing until a
                    // percent-height page, an XmlDocument or the top is reached.
                    return getAvailableHeight(wnd);
                }
            }

        } else {
            if (parentWindow instanceof MapPage)
                return Config.getScreenHeight();
            return Config.getScreenHeight();
        }
    }
    
    private static int sumChildHeights(BaseWindow parent) {
        if (parent instanceof Page) {
            int contentH = 0;
            Vector<StyledElement> elementList = ((Page) parent).frame2.itemList;
            for (int i = 0; i < elementList.size(); i++) {
                BaseWidget item = (BaseWidget) elementList.elementAt(i);
                if (!item.isEnabled()) {
                    // Counting stops at the first disabled item, so enabled items after it are not
                    // summed. Only blockType 2 and 3 items add height; all other types are
                    // skipped.
                    break;
                }
                switch (item.blockType) {
                    case 2:
                    case 3:
                        contentH += item.getOuterWidth();
                        break;

                    default:
                        break;
                }
            }
            return contentH;
        }
        return 0;
    }

    public static ToggleAnimPanel buildPullDownList(Object paneXML, int width, int height,
                                                    BaseWindow frame) {
        ToggleAnimPanel panel = new ToggleAnimPanel(width, height);

        // Without XML, the panel defaults to a percent height of 40 times Config.scale.
        if (paneXML != null) {
            // height
            parseHeight(XmlHelper.getAttr(paneXML, "height"), panel);
            // width
            String value = XmlHelper.getAttr(paneXML, "width");
            parseWidth(value, panel);
            // bind container to fill with childs
            panel.layout.window = frame;

            loadPullImages(paneXML, panel);
            // read list items
            int count = XmlHelper.getChildCount(paneXML);
            for (int i = 0; i < count; i++) {
                Object itemXML = XmlHelper.getChildAt(paneXML, i);
                try {
                    loadPullContent(itemXML, width, height, panel, frame);
                } catch (Throwable t) {
                    Logger2.logExceptionTagged("load xml 5:",t);
                    t.printStackTrace();
                }
            }
            panel.loadXmlAttributes(paneXML, frame);
        } else {
            // default
            panel.heightIsPercent = true;
            panel.heightValue = Config.scale * 40;
        }
        return panel;
    }

    public static ToggleAnimPanelAlt buildPushUpList(Object paneXML, int width, int height,
                                                     BaseWindow frame) {
        ToggleAnimPanelAlt panel = new ToggleAnimPanelAlt(width, height);

        if (paneXML != null) {
            // height
            parseHeight(XmlHelper.getAttr(paneXML, "height"), panel);
            // width
            String value = XmlHelper.getAttr(paneXML, "width");
            parseWidth(value, panel);
            // bind container to fill with childs
            panel.layout.window = frame;

            loadPushImages(paneXML, panel);
            // read list items
            int count = XmlHelper.getChildCount(paneXML);
            for (int i = 0; i < count; i++) {
                Object itemXML = XmlHelper.getChildAt(paneXML, i);
                try {
                    loadPushContent(itemXML, width, height, panel, frame);
                } catch (Throwable t) {
                    Logger2.logExceptionTagged("load xml 5:",t);
                    t.printStackTrace();
                }
            }
            panel.loadXmlAttributes(paneXML, frame);
        } else {
            // default
            panel.heightIsPercent = true;
            panel.heightValue = Config.scale * 40;
        }
        return panel;
    }

    // anipull / anirefresh images
    private static void loadPullImages(Object paneXML, ToggleAnimPanel panel) {
        String anipull = XmlHelper.getAttr(paneXML, "anipull");
        if (anipull != null) {
            // The image is not null-checked here, unlike in loadPushImages.
            CachedImage image = CachedImageFactory.loadImage(anipull);
            if (image.getImage() != null) {
                panel.updateVerticalSlack().setArrowImage(image);
            }
        }
        String anirefresh = XmlHelper.getAttr(paneXML, "anirefresh");
        if (anirefresh != null) {
            CachedImage image = CachedImageFactory.loadImage(anirefresh);
            if (image.getImage() != null) {
                panel.updateVerticalSlack().setRefreshImage(image);
            }
        }
    }

    // anipush / anirefresh images
    private static void loadPushImages(Object paneXML, ToggleAnimPanelAlt panel) {
        String anipush = XmlHelper.getAttr(paneXML, "anipush");
        if (anipush != null) {
            CachedImage image = CachedImageFactory.loadImage(anipush);
            if (image != null && image.getImage() != null) {
                panel.updateVerticalSlack().setArrowImage(image);
            }
        }
        String anirefresh = XmlHelper.getAttr(paneXML, "anirefresh");
        if (anirefresh != null) {
            CachedImage image = CachedImageFactory.loadImage(anirefresh);
            if (image.getImage() != null) {
                panel.updateVerticalSlack().setRefreshImage(image);
            }
        }
    }

    private static void loadPullContent(Object itemXML, int width, int height, ToggleAnimPanel panel,
                                        BaseWindow frame) {
        // getName must not return null for any child here; a null would throw, and
        // buildPullDownList catches and logs it.
        String item = XmlHelper.getName(itemXML).toLowerCase();
        Paragraph paragraph = createBlock(itemXML, width, height, (byte) 5, panel.layout.styles, panel.layout.window, panel);
        // each panel part is taken once
        if (panel.visible2 && item.equals("contentdown")) {
            panel.setLeftPart(paragraph);
            panel.visible2 = false;
        } else if (panel.enabledA && item.equals("contentover")) {
            panel.setRightPart(paragraph);
            panel.enabledA = false;
        } else if (panel.enabledB && item.equals("contentrefresh")) {
            panel.setCenterPart(paragraph);
            panel.enabledB = false;
        }
        if (paragraph.getNode() != null) {
        }
    }

    private static void loadPushContent(Object itemXML, int width, int height, ToggleAnimPanelAlt panel,
                                        BaseWindow frame) {
        String item = XmlHelper.getName(itemXML).toLowerCase();
        Paragraph paragraph = createBlock(itemXML, width, height, (byte) 5, panel.layout.styles, panel.layout.window, panel);
        // each panel part is taken once
        if (panel.visible2 && item.equals("contentup")) {
            panel.setLeftPart(paragraph);
            panel.visible2 = false;
        } else if (panel.enabledA && item.equals("contentover")) {
            panel.setRightPart(paragraph);
            panel.enabledA = false;
        } else if (panel.enabledB && item.equals("contentrefresh")) {
            panel.setCenterPart(paragraph);
            panel.enabledB = false;
        }
        if (paragraph.getNode() != null) {
        }
    }
    
    /**
     * A skin-relative link under the skin, resource or language prefix is checked on disk under
     * the skin root. Any other link counts as present. A null link, a null skin or an empty skin
     * gives false, and so does an exception.
     */
    public static boolean resourceExists(String link, String skin) {
        boolean result = false;
        if (link == null)
            return false;

        try {
            link = link.replace('\\', '/');
            if (skin != null && !skin.equals("")) {
                if (link.startsWith("/res/skin/") || link.startsWith(Config.resourcePathPrefix)
                        || link.startsWith("/res/languages/")) {
                    String ch = "/";
                    // This avoids a doubled slash when the link already starts with one.
                    if (link.charAt(0) == '/') {
                        ch = "";
                    }
                    result = FileUtil.exists(FileUtil.openFile(Config.skinRootPath
                            + skin + ch + link));
                } else
                    result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

}
