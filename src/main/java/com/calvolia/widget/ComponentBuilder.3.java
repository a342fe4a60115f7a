package com.calvolia.widget;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.calvolia.app.AppInfo;
import com.calvolia.command.CommandConstants;
import com.calvolia.device.Config;
import com.calvolia.config.Defaults;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.style.StyleParser;
import com.calvolia.util.Utils;
import java.util.ArrayList;

/**
 * Builds UI widget objects from XML form/page tree nodes.
 */
public class ComponentBuilder {
    public static byte defaultKind = 0;

    public static PhoneBookComponent createTreeNode(Object element, Object extra, Page page, Node2 parent) {
        String widthStr = com.calvolia.util.XmlUtil.getAttrOr(element, "width", "");
        String hdrHeight = com.calvolia.util.XmlUtil.getAttrOr(element, "height", "");
        String hdrId = com.calvolia.util.XmlUtil.getAttr(element, "id");
        String hdrName = com.calvolia.util.XmlUtil.getAttr(element, "name");
        String lvlBg = com.calvolia.util.XmlUtil.getAttrOr(element, "levelbackground", "#2D78BC");
        String lvlColor = com.calvolia.util.XmlUtil.getAttrOr(element, "levelcolor", "#FFFFFF");
        com.calvolia.style.StyleMap styleMap = StyleParser.parseStyle(com.calvolia.util.XmlUtil.getAttr(element, "style"));
        String nameColor = com.calvolia.util.XmlUtil.getAttr(element, "namecolor");
        String leftBg = com.calvolia.util.XmlUtil.getAttr(element, "leftbgcolor");
        String leftBgDown = com.calvolia.util.XmlUtil.getAttr(element, "leftbgcolor_down");
        String rightBg = com.calvolia.util.XmlUtil.getAttr(element, "rightbackground");
        String rightBgDown = com.calvolia.util.XmlUtil.getAttr(element, "rightbackground_down");
        String sideBg = com.calvolia.util.XmlUtil.getAttr(element, "groupbarbgcolor");
        String sideColor = com.calvolia.util.XmlUtil.getAttr(element, "indexbarcolor");

        PhoneBookComponent pb = new PhoneBookComponent();
        pb.parent = parent;
        pb.id = hdrId;
        pb.setName(hdrName);

        int leftBgInt = Utils.parseColorInt(leftBg);
        // Both 0 and -1 from the color parser are treated as no color, so a header color that
        // parses to 0 is ignored; the name, side bar and letter index colors below reject only -1.
        if (leftBgInt != 0 && leftBgInt != -1) {
            pb.headerColor = leftBg;
        }
        if (Utils.parseColorInt(nameColor) != -1) {
            pb.normalizeUrl(nameColor);
        }
        if (Utils.parseColorInt(sideBg) != -1) {
            pb.setSideBarColor(sideBg);
        }
        if (Utils.parseColorInt(sideColor) != -1) {
            pb.setLetterIndexColor(sideColor);
        }
        if (!Utils.isEmpty(leftBgDown)) {
            int downColor = Utils.parseColorInt(leftBgDown);
            if (downColor != 0 && downColor != -1) {
                pb.selectedItemColor = leftBgDown;
            }
        }
        if (!Utils.isEmpty(rightBg)) {
            pb.searchText = rightBg;
            // The normal right background image is set as the left icon and its name stored in
            // searchText; the pressed image becomes the right icon. Without either attribute the
            // matching icon is cleared to null.
            BitmapDrawable rightDrawable = new BitmapDrawable(
                    loadScaledBitmap(-1, -1, Config.resourcePath + AppInfo.appDir + "/" + rightBg));
            // A constructor never returns null, so this check always passes.
            if (rightDrawable != null) {
                pb.setLeftIcon(rightDrawable);
            }
        } else {
            pb.setLeftIcon((Drawable) null);
        }
        if (!Utils.isEmpty(rightBgDown)) {
            pb.displayName = rightBgDown;
            pb.setRightIcon(new BitmapDrawable(loadScaledBitmap(-1, -1, Config.resourcePath + AppInfo.appDir + "/" + rightBgDown)));
        } else {
            pb.setRightIcon((Drawable) null);
        }
        // Level colors are parsed only when they begin with "#"; Color.parseColor throws
        // IllegalArgumentException on a malformed hex value such as "#ZZ".
        if (!Utils.isEmpty(lvlBg) && lvlBg.startsWith("#")) {
            pb.selectedIndex = Color.parseColor(lvlBg);
        }
        if (!Utils.isEmpty(lvlColor) && lvlColor.startsWith("#")) {
            pb.visibleCount = Color.parseColor(lvlColor);
        }

        // The style's theme is used only when it is one of the component's tab keys; otherwise
        // styleSource keeps its current value.
        String theme = pb.contactTab1;
        if (styleMap != null) {
            theme = styleMap.getOrDefault("theme", pb.contactTab1);
            if (pb.tabKeys.contains(theme)) {
                pb.styleSource = theme;
            }
        }
        // A value like "50%" stores 50 as a percentage; when the number before "%" cannot be
        // parsed, the percentage flags stay unset and the plain width parser is not tried either.
        if (widthStr.endsWith("%")) {
            float pct = parseNumber(widthStr.substring(0, widthStr.lastIndexOf("%")), -1);
            if (pct != -1) {
                pb.widthPercentValue = pct;
                pb.widthIsPercent = true;
            }
        } else {
            parseWidth(widthStr, pb);
        }
        if (hdrHeight.endsWith("%")) {
            float pct = parseNumber(hdrHeight.substring(0, hdrHeight.lastIndexOf("%")), -1);
            if (pct != -1) {
                pb.heightPercentValue = pct;
                pb.heightIsPercent = true;
            }
        } else {
            parseHeight(hdrHeight, pb);
        }
        return pb;
    }

    public static FormItem createExpandableTree(Object element, int kind, int level, Object extra, Page page, Node2 parent) {
        boolean checkMode = com.calvolia.util.XmlUtil.getAttrOr(element, "checkbox", "false").equals("true");
        String expandStr = com.calvolia.util.XmlUtil.getAttr(element, "expandlvl");
        // expandlvl is stored one higher as maxDepth, so "0" gives 1 and "2" gives 3. A missing,
        // empty or negative value leaves the default 2, the same as expandlvl "1".
        int expandVal = Utils.parseIntOr(expandStr, 1);
        int expandLevel = 2;
        if (!Utils.isEmpty(expandStr) && expandVal >= 0) {
            expandLevel = expandVal + 1;
        }
        String submitAllStr = com.calvolia.util.XmlUtil.getAttrOr(element, "submitall", "true");
        TreeNode rootNode = new TreeNode();
        TreeView treeView = new TreeView(kind, 0, page);
        treeView.multiSelect = checkMode;
        treeView.applyAttributes(element, page);
        // Only the exact string "false" turns off child submission; any other value, including a
        // missing attribute, keeps it on.
        if (submitAllStr.equals("false")) {
            treeView.setIncludeChildren(false);
        } else {
            treeView.setIncludeChildren(true);
        }
        treeView.setHasExtra(checkMode);
        rootNode.setWidth(0);
        // The item nodes are added to the root before the tree view itself, so the view is the
        // root's last child.
        rootNode.addChild(createTreeItemNodes(rootNode, treeView, element, checkMode, false, extra));
        rootNode.addChild(treeView);
        treeView.maxDepth = expandLevel;
        // Inside a FormPanel the root is set directly; anywhere else the existing root is
        // replaced.
        if (parent instanceof FormPanel) {
            treeView.setRoot(rootNode);
        } else {
            treeView.replaceRoot(rootNode);
        }

        FormItem formItem = new FormItem(kind, 0, treeView);
        if (treeView.id != null) {
            formItem.id = treeView.id;
        }
        formItem.setValue(treeView.isModified());
        parseHeight(com.calvolia.util.XmlUtil.getAttrOr(element, "height", ""), formItem);
        parseWidth(com.calvolia.util.XmlUtil.getAttrOr(element, "width", ""), formItem);
        formItem.parent = parent;
        // dock="fill" sets dock mode 4, the same value populateListView checks for on a list.
        if (com.calvolia.util.XmlUtil.getAttrOr(element, "dock", "none").equals("fill")) {
            formItem.dockMode = 4;
        }
        return formItem;
    }

    /**
     * Performs the action bound to a command according to its kind.
     *
     * @param cmd
     * @param listener
     * @param widget
     */
    protected static void handleClick(Command cmd, Container2 listener, BaseWidget widget) {
        Page current = null;
        if (cmd == null) {
            return;
        }
        // Kinds 0 and 8 go to the final branch, which navigates to the command's URL; 1 submits a
        // login page, 4 forwards a click to the command's listener, 7 does nothing, and 2, 3 and 5
        // are handled below.
        byte kind = cmd.getKind();
        if (kind == 1) {
            PopupManager.hideCurrentPopup();
            current = FrameManager.getCurrentFrame();

            if (current instanceof LoginPage) {
                if (((LoginPage) current).checkSubmit()) {
                    UiManager.handleEnterWidget((LoginPage) current, widget);
                }
            }
        } else if (kind != 0 && kind != 8) {
            if (kind == 4) {
                if (cmd.getListener() != null) {
                    cmd.getListener().componentClick((BaseWidget) cmd, 0, 0, 12);
                }
            } else if (kind != 7) {
                if (kind == 2) {
                    PopupManager.hideCurrentPopup();
                    // The result is cast to LoginPage; when no LoginPage encloses the listener,
                    // the topmost container is returned and that cast fails at run time.
                    Container2 page = findParentPage(listener);
                    if (page != null) {
                        ((LoginPage) page).clearInput();
                        ((LoginPage) page).redraw();
                    }
                } else if (kind == 3) {
                    if (listener instanceof DialogPanel) {
                        DialogPanel dialog = (DialogPanel) listener;
                        // With a page reference, the selected widget's listener takes the click;
                        // with nothing selected the dialog is closed with a null argument. Without
                        // a page reference the listener dialog itself is closed.
                        if (dialog.pageRef != null) {
                            if (dialog.pageRef.getSelected() != null) {
                                if (dialog.pageRef.getSelected().listener != null) {
                                    (dialog.pageRef.getSelected().listener).componentClick(dialog.pageRef.getSelected(),
                                            0, 0, 0);
                                }
                            } else {
                                DialogManager.closeDialog((DialogPanel) null);
                            }
                            PopupManager.hideCurrentPopup();
                        } else {
                            PopupManager.hideCurrentPopup();
                            DialogManager.closeDialog((DialogPanel) listener);
                        }
                    } else if (listener instanceof Page) {
                        if ((UiManager.getInstance().frameState != null)
                                && (UiManager.getInstance().frameState.frameRoot != null)) {
                            // A modified frame root, or a frame whose info flag is set, makes
                            // cancel send command 4 and finish the frame, returning before the
                            // popup is hidden or the frame refreshed.
                            if (UiManager.getInstance().frameState.frameRoot.isModified()) {
                                UiManager.getInstance().commandProcessor.processCmd(null,
                                        (byte) 4, null);
                                UiManager.getInstance().frameState.finish();
                                return;
                            } else if ((UiManager.getInstance().frameState != null)
                                    && (UiManager.getInstance().frameState.frameInfo != null)
                                    && (UiManager.getInstance().frameState.frameInfo.frameFlag)) {
                                UiManager.getInstance().commandProcessor.processCmd(null,
                                        (byte) 4, null);
                                UiManager.getInstance().frameState.finish();
                                return;
                            }
                        }

                        // The frame is refreshed after cancel unless a file browser asks not to
                        // close on finish or a tree page handled the click itself; an exception
                        // from either is swallowed and the refresh still happens.
                        boolean mustRefresh = true;
                        PopupManager.hideCurrentPopup();
                        try {
                            if (listener instanceof FileBrowser) {
                                ((FileBrowser) listener).notifyCancel();
                                mustRefresh = ((FileBrowser) listener).closeOnFinish;
                            } else if (listener instanceof TreePage) {
                                ((TreePage) listener).componentClick((BaseWidget) cmd, 0, 0, 12);
                                mustRefresh = false;
                            }
                        } catch (Exception e) {
                        }

                        if (mustRefresh) {
                            UiManager.refreshCurrentFrame();
                        }
                    } else if (listener instanceof EmptyView) {
                        PopupManager.hideCurrentPopup();
                    }
                } else if (kind == 5) {
                    if (listener instanceof FormScreen) {
                        FormScreen loginPage = (FormScreen) listener;
                        if (loginPage.mainList != null && loginPage.mainList.verticalStopped != null) {
                            // A date wheel with more than one child shows the list as a popup;
                            // with one or none the click goes to the command's listener.
                            if (((DateWheel) loginPage.mainList.verticalStopped).childCount > 1) {
                                // Show popup if has more than one item
                                PopupManager.showPopup(loginPage.mainList);
                            } else if (cmd.getListener() != null) {
                                (cmd.getListener()).componentClick((BaseWidget) cmd, 0, 0, 12);
                            }
                        }
                    }
                }
            }
        } else {
            String dest = cmd.getUrl();
            PopupManager.hideCurrentPopup();
            // An empty or null URL ends the click here, after the popup is already hidden, so a
            // URL-less command still closes any open popup.
            if (dest == null || "".equals(cmd.getUrl())) {
                return;
            }
            if (cmd instanceof BaseWidget) {
                ((BaseWidget) cmd).onRelease();
            }

            if (!Utils.isEmpty(dest)) {
                // Prepare event
                Action event = null;
                // A URL starting with "?" is sent as a change-frame request with method 2, and the
                // command's cache value becomes the referer only when it passes the URL check; any
                // other URL goes through the factory's URL form.
                if (dest.startsWith("?")) {
                    HttpRequest request = CommandFactory.create(CommandConstants.CHANGE_FRAME);
                    event = request;
                    request.setUrl(dest);
                    request.method = 2;

                    String urlParam = cmd.getCache();
                    if (HttpRequest.isValidUrl(urlParam)) {
                        request.referer = urlParam;
                    }
                } else {
                    event = CommandFactory.create(dest, CommandConstants.CHANGE_FRAME);
                }
                event.setTarget(cmd.getTarget());
                UiManager.getInstance().dispatchAction(event);
            }
        }
    }

    /**
     * Returns the nearest enclosing LoginPage, or the topmost container when
     * there is none.
     *
     * @param widget
     * @return
     */
    private static Container2 findParentPage(Container2 widget) {
        if (widget == null) {
            return widget;
        }
        Container2 parent = widget;
        if (widget instanceof LoginPage) {
            return widget;
        }
        // Walks up the parent2 chain and stops at the first LoginPage; a listener that is itself a
        // LoginPage is returned at once, and null comes back as null.
        while (parent.parent2 != null) {
            if (parent.parent2 instanceof LoginPage) {
                return parent.parent2;
            }
            parent = parent.parent2;
        }
        return parent;
    }

    public static boolean exceedsScreenHeight(BaseWidget widget) {
        int h = widget.getHeight();
        if (widget instanceof TextBlock) {
            // A text block's height is multiplied by its line count, so a 20-pixel line over 5
            // lines counts as 100 before the comparison.
            h *= ((TextBlock) widget).getLineCount();
        }
        return h > (UiManager.getSomeDimension() - Config.thresholdWidth);
    }

    public static boolean isWithinBounds(int x, int y, BaseWidget widget) {
        return Utils.isInside(x, y, widget.getLeft(), widget.getTop(), widget.getWidth(), widget
                .getHeight());
    }

    /**
     * Return true for a non-container widget whose height does not exceed the
     * configured threshold.
     *
     * @param widget
     * @return
     */
    public static boolean isCompact(BaseWidget widget) {
        return (widget.getHeight() <= Config.thresholdWidth) && !(widget instanceof Container2);
    }

    /**
     * @param element
     * @param applist
     * @param viewPermission
     * @param page
     */
    private static DownloadItem createDownloadItem(Object element, boolean applist, boolean viewPermission, Page page) {
        DownloadItem downloadItem = new DownloadItem(1);
        String text = com.calvolia.util.XmlUtil.getAttrOr(element, "caption", "");
        String url = com.calvolia.util.XmlUtil.getAttrOr(element, "href", "");
        // An absolute href marks the item readonly; relative ones get the "localization" network
        // value.
        downloadItem.readonly = Utils.isAbsoluteUrl(url);
        if (!downloadItem.readonly) {
            downloadItem.network = "localization";
        }
        downloadItem.applyAttributes(element, page);
        downloadItem.setUrl(url);

        String cacheMode = com.calvolia.util.XmlUtil.getAttrOr(element, "cache", "");

        downloadItem.setCache(cacheMode);
        downloadItem.path = url;
        downloadItem.setTitle(text);
        downloadItem.fileName = downloadItem.getName();
        downloadItem.fileExtension = com.calvolia.util.XmlUtil.getAttrOr(element, "filetype", null);
        // The file type is stored with a leading dot, so "pdf" becomes ".pdf"; with no attribute
        // it stays null.
        if (downloadItem.fileExtension != null) {
            downloadItem.fileExtension = "." + downloadItem.fileExtension;
        }

        // The size attribute goes into timestamp as a long, with 0 when it is missing or cannot be
        // parsed.
        downloadItem.timestamp = Utils.parseLong(com.calvolia.util.XmlUtil.getAttrOr(element, "size", "0"), 0L);
        downloadItem.summary = com.calvolia.util.XmlUtil.getAttrOr(element, "lm", "0");

        String displayMode = com.calvolia.util.XmlUtil.getAttr(element, "enabledel");
        // Each enable_* attribute, when present, sets its "set" flag and clears its capability
        // only for the exact value "false". A missing enabledel falls back to viewPermission, and
        // a missing enable_open falls back to applist.
        if (displayMode != null) {
            downloadItem.deleteSet = true;
            if (displayMode.equals("false")) {
                downloadItem.deletable = false;
            }
        } else {
            downloadItem.deletable = viewPermission;
        }

        displayMode = com.calvolia.util.XmlUtil.getAttr(element, "enable_preview");
        if (displayMode != null) {
            downloadItem.loaded = true;
            if (displayMode.equals("false")) {
                downloadItem.focusable = false;
            }
        }

        displayMode = com.calvolia.util.XmlUtil.getAttr(element, "enable_download");
        if (displayMode != null) {
            downloadItem.downloadSet = true;
            if (displayMode.equals("false")) {
                downloadItem.downloadable = false;
            }
        }

        displayMode = com.calvolia.util.XmlUtil.getAttr(element, "enable_open");
        if (displayMode != null) {
            downloadItem.checked = true;
            if (displayMode.equals("false")) {
                downloadItem.openable = false;
            }
        } else {
            downloadItem.openable = applist;
        }

        downloadItem.setHandler(CommandHandler.getInstance());

        return downloadItem;
    }

    /**
     * Fills a GridBox with the item children of an element.
     *
     * @param element
     * @param menu
     * @param height
     * @param list
     * @param page
     * @param parent
     */
    public static void fillPluginList(Object element, GridBox menu, int height, Object list, Page page, Node2 parent) {
        menu.parent = parent;
        menu.applyAttributes(element, page);
        menu.clearChildren();
        menu.setMode(com.calvolia.util.XmlUtil.getAttrOr(element, "mode", "4"));
        menu.plugin = com.calvolia.util.XmlUtil.getAttrOr(element, "plugin", "");
        int size = com.calvolia.util.XmlUtil.getChildCount(element);
        menu.children.clear();
        for (int i = 0; i < size; i++) {
            Object child = com.calvolia.util.XmlUtil.getChildAt(element, i);
            if (!com.calvolia.util.XmlUtil.isElement(child)) {
                continue;
            }

            BaseWidget wid = null;
            // Mode "1" builds link list items; any other mode, including the default "4", builds
            // text menu items. Children that are not elements, or not "item" tags, are skipped.
            if ("1".equals(menu.getMode())) {
                wid = createListItem(child, page);
            } else {
                wid = createMenuItem(child, page);
            }

            if (wid != null) {
                wid.parent = menu;
                menu.addChild((Node2) wid);
                setupPicEdit(wid, child);
            }
        }
    }

    /**
     * Create a menu item from an item element.
     *
     * @param element
     * @param parent
     * @return
     */
    private static TextItem createMenuItem(Object element, Page parent) {
        TextItem item = null;
        String tagName = com.calvolia.util.XmlUtil.getName(element);
        if ("item".equals(tagName)) {
            String id = com.calvolia.util.XmlUtil.getAttr(element, "id");
            String caption = com.calvolia.util.XmlUtil.getAttrOr(element, "caption", "");
            String href = com.calvolia.util.XmlUtil.getAttrOr(element, "href", "");
            String targetAttr = com.calvolia.util.XmlUtil.getAttr(element, "target");
            String target = UiManager.getTarget(targetAttr);
            // The entry is created before the element's attributes are applied, so attributes such
            // as style override the defaults it sets.
            item = createMenuEntry(caption, "true".equals(com.calvolia.util.XmlUtil.getAttr(element, "prefetch")),
                    com.calvolia.util.XmlUtil.getAttrOr(element, "cache", ""), href, target);
            item.applyAttributes(element, parent);
            String icon = com.calvolia.util.XmlUtil.getAttr(element, "icon");
            // The icon is loaded with this item as the listener, so an image that arrives later
            // can update the item.
            CachedImage image = CachedImageFactory.loadImageWithListener(icon, item, 0);
            item.setImage(image, 0);
            item.id = id;
        }

        return item;
    }

    public static TextItem toListItem(ListItem2 item) {
        // The converted item gets icon slot 1, while menu entries built from XML use slot 0; both
        // register with UiManager.
        final TextItem newItem = new TextItem(null, item.getName(), 100, 100, 12, 0);
        newItem.style = Defaults.itemStyle;
        newItem.setPrefetch(item.isPrefetch());
        newItem.setCache(item.getCache());
        newItem.setLink(item.getUrl());
        newItem.setTarget(item.getTarget());
        newItem.setImage(item.getIcon(), 1);

        UiManager.registerItem(newItem);

        return newItem;
    }

    public static ListItem2 toMenuItem(TextItem item) {
        final ListItem2 listItem = new ListItem2(1, 2, 100);
        listItem.layoutType = 6;
        listItem.layout();

        listItem.setPrefetch(item.isPrefetch());
        listItem.setCache(item.getCache());
        listItem.setTarget(item.getTarget());
        listItem.titleParts = new ArrayList<>();
        StyledElement title = new StyledElement();
        title.tag = item.getText();
        listItem.titleParts.add(title);
        listItem.setUrl(item.getUrl());

        listItem.setListener(new ClickListener() {

            @Override
            public void componentClick(BaseWidget clicked, int x, int y, int keyCode) {
                listItem.onRelease();
                Action event = null;
                String url = item.getUrl();
                // An absolute URL builds a request directly and may carry the cache value as
                // referer; any other URL goes through the factory's URL form with no referer.
                if (Utils.isAbsoluteUrl(url)) {
                    HttpRequest request = CommandFactory.create(CommandConstants.CHANGE_FRAME);
                    request.setUrl(url);

                    String urlParam = item.getCache();
                    if (HttpRequest.isValidUrl(urlParam)) {
                        request.referer = urlParam;
                    }
                    event = request;
                } else {

                    event = CommandFactory.create(url, CommandConstants.CHANGE_FRAME);
                }

                event.setTarget(item.getTarget());
                UiManager.getInstance().dispatchAction(event);

            }

        });

        listItem.setIcon(item.iconImage);
        layoutElement(listItem.leftWidth, listItem.getWidth() - listItem.leftWidth, false, listItem, listItem.renderContext);
        return listItem;

    }

    /**
     * Create a menu item.
     *
     * @param itemText
     * @param navigate
     * @param cache
     * @param href
     * @param fetchRef
     * @return
     */
    public static TextItem createMenuEntry(String itemText, boolean navigate, String cache, String href, String fetchRef) {
        TextItem entry = new TextItem(null, itemText, 10, 10, 12, 0);
        entry.style = Defaults.itemStyle;
        entry.setPrefetch(navigate);
        entry.setCache(cache);
        entry.setLink(href);
        entry.setTarget(fetchRef);
        UiManager.registerItem(entry);

        return entry;
    }

    /**
     * Create a link item from an item element.
     *
     * @param element
     * @param parent
     * @return
     */
    private static BaseWidget createListItem(Object element, Page parent) {
        String tagName = com.calvolia.util.XmlUtil.getName(element);
        ListItem2 listItem = null;
        if ("item".equals(tagName)) {
            String caption = com.calvolia.util.XmlUtil.getAttrOr(element, "caption", "");
            String href = com.calvolia.util.XmlUtil.getAttrOr(element, "href", "");
            String targetAttr = com.calvolia.util.XmlUtil.getAttr(element, "target");
            String target = UiManager.getTarget(targetAttr);
            listItem = createLinkItem(caption, href, target, "true".equals(com.calvolia.util.XmlUtil.getAttr(element, "prefetch")),
                    com.calvolia.util.XmlUtil.getAttrOr(element, "cache", ""));
            listItem.applyAttributes(element, parent);
            String icon = com.calvolia.util.XmlUtil.getAttr(element, "icon");
            CachedImage image = null;
            if (icon != null) {
                if (icon.startsWith("http://")) {
                    image = CachedImageFactory.loadImageWithListener(icon, listItem, -1);// downloading remote
                } else {
                    if (icon.startsWith("?")) {
                        image = CachedImageFactory.loadImageWithListener(icon, listItem, -1);
                    } else {
                        image = CachedImageFactory.loadImage(icon);
                    }
                }
            }
            listItem.setAlignment(com.calvolia.util.XmlUtil.getAttrOr(element, "icon-posi", "left"));
            // Only right-aligned icons record the current theme name.
            if (listItem.getAlignment().equals(ListItem2.ALIGN_RIGHT)) {
                listItem.themeName = Resources.getInstance().getCurrentTheme();
            }

            listItem.setIcon(image);
        }

        return listItem;
    }

    /**
     * Create a link item.
     *
     * @param text
     * @param href
     * @param fetchRef
     * @param navigate
     * @param cache
     * @return
     */
    public static ListItem2 createLinkItem(String text, String href, String fetchRef, boolean navigate, String cache) {
        final ListItem2 listItem = new ListItem2(1, 2, 100);
        listItem.layoutType = 6;
        listItem.layout();
        listItem.setPrefetch(navigate);
        listItem.setCache(cache);
        listItem.setTarget(fetchRef);
        listItem.titleParts = new ArrayList<>();
        StyledElement title = new StyledElement();
        title.tag = text;
        listItem.titleParts.add(title);
        listItem.setUrl(href);
        listItem.setListener(new ClickListener() {

            @Override
            public void componentClick(BaseWidget clicked, int x, int y, int keyCode) {
                listItem.onRelease();
                Action event = null;
                String url = href;
                if (Utils.isAbsoluteUrl(url)) {
                    HttpRequest request = CommandFactory.create(CommandConstants.CHANGE_FRAME);
                    request.setUrl(url);

                    String urlParam = cache;
                    if (HttpRequest.isValidUrl(urlParam)) {
                        request.referer = urlParam;
                    }
                    event = request;
                } else {
                    event = CommandFactory.create(url, CommandConstants.CHANGE_FRAME);
                }
                event.setTarget(fetchRef);
                UiManager.getInstance().dispatchAction(event);

            }

        });
        layoutElement(listItem.leftWidth, listItem.getWidth() - listItem.leftWidth, false, listItem, listItem.renderContext);

        return listItem;

    }

    /**
     * Fill a ListContainer from the listitem children of an element.
     *
     * @param element
     * @param list
     * @param extra
     * @param page
     * @param parent
     */
    public static void populateListView(Object element, ListContainer list, Object extra, Page page, Node2 parent) {
        // Item modes: applist gives 3, appManager gives 2 with check mode on, info gives 5,
        // checkbox gives 2, and anything else gives 1.
        int itemMode = 1;
        String mode = com.calvolia.util.XmlUtil.getAttrOr(element, "mode", "normal");
        if (mode.equals("applist")) {
            itemMode = 3;
        } else if (mode.equals("appManager")) {
            list.checkMode = true;
            itemMode = 2;
        } else if (mode.equals("info")) {
            itemMode = 5;
        } else {
            list.checkMode = mode.equals("checkbox");
            itemMode = list.checkMode ? 2 : 1;
        }
        list.reset();

        int count = com.calvolia.util.XmlUtil.getChildCount(element);

        // A list docked with mode 4 becomes its own listener, and its items get no listener of
        // their own; otherwise every item reports to the list.
        if (list.dockMode == 4) {
            list.setListener((ClickListener) list);
        }

        for (int i = 0; i < count; ++i) {
            ListItem2 item;
            Object child = com.calvolia.util.XmlUtil.getChildAt(element, i);
            if (com.calvolia.util.XmlUtil.isElement(child)) {
                if (com.calvolia.util.XmlUtil.getName(child).equals("listitem")) {
                    item = createListItemV2(child, itemMode, list.getWidth(), extra, page, list);
                    if (list.dockMode != 4) {
                        item.setListener((ClickListener) list);
                    }
                    // maxLeftWidth keeps the widest left column among the items so that all rows
                    // can line up.
                    if (list.maxLeftWidth < item.leftWidth) {
                        list.maxLeftWidth = item.leftWidth;
                    }
                    list.insertItem(item, 0, false);
                    list.addChild((Node2) item);
                }
            }
        }

        // The parent and attributes are set only after all items have been added.
        list.parent = parent;
        list.applyAttributes(element, page);
    }
}
