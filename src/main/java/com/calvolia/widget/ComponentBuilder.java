package com.calvolia.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.widget.Command;
import com.calvolia.command.CommandFactory;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.settings.AppSettings;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ComponentBuilder {
    public static byte defaultKind;

    static {
        defaultKind = (byte) 0;
    }

    public static final int parseKindCode(String value) {
        // Only the first character counts: anything starting with 'c' is 2 and with 'r' is 1, so
        // "center" gives 2 and "right" gives 1; null, empty or other text gives 0.
        if (value == null || value.length() == 0) {
            return 0;
        }
        switch (value.charAt(0)) {
            case 'c':
                return 2;
            case 'r':
                return 1;
            default:
                return 0;
        }
    }

    public static boolean isHorizontalAlign(String value) {
        return StringUtil.sameText(value, "left")
            || StringUtil.sameText(value, "right")
            || StringUtil.sameText(value, "center");
    }

    public static boolean isValidAnchor(String value) {
        return StringUtil.sameText(value, LanguageManager.formatYmdKey)
            || StringUtil.sameText(value, LanguageManager.formatDmyKey)
            || StringUtil.sameText(value, LanguageManager.formatMdyKey);
    }

    public static byte parseAlignValue(String value) {
        // Unknown values, "none" and "hidden-top" all map to 5. A null value throws here, since
        // equals is called on it.
        if (value.equals("none")) {
            return (byte) 5;
        }
        if (value.equals("left")) {
            return (byte) 0;
        }
        if (value.equals("right")) {
            return (byte) 1;
        }
        if (value.equals("top")) {
            return (byte) 2;
        }
        if (value.equals("bottom")) {
            return (byte) 3;
        }
        if (value.equals("fill")) {
            return (byte) 4;
        }
        if (value.equals("hidden-top")) {
            return (byte) 5;
        }
        return (byte) 5;
    }

    public static byte parseButtonType(String value) {
        // "button" and any unrecognised type both give 0; codes 4 and 5 are never returned.
        byte type = (byte) 0;
        if (value.equals("submit")) {
            return (byte) 1;
        }
        if (value.equals("button")) {
            return type;
        }
        if (value.equals("reset")) {
            return (byte) 2;
        }
        if (value.equals("back")) {
            return (byte) 3;
        }
        if (value.equals("login")) {
            return (byte) 6;
        }
        return type;
    }

    public static TextItem createInputElement(Object n, int x, Object r, BaseWindow t, StyledElement pe) {
        String v;
        String z;
        String type = XmlHelper.getAttrOr(n, "type", "");
        // Image inputs have no caption text. For "button", a value attribute overrides the
        // caption, even an empty one.
        if (type.equals("image")) {
            v = "";
        } else {
            v = XmlHelper.getAttrOr(n, "caption", "");
            if (type.equals("button")) {
                z = XmlHelper.getAttr(n, "value");
                if (z != null) {
                    v = z;
                }
            }
        }
        RenderState s = new RenderState(v);
        s.align = ColorTheme.buttonNormalFontColor;
        s.height = ColorTheme.buttonDownFontColor;
        z = XmlHelper.getAttrOr(n, "enable", "true");
        // A blank enable attribute counts as true, and a disabled attribute of any value then
        // forces the input off.
        if (z.trim().equals("")) {
            z = "true";
        }
        TextItem object = new TextItem(s);
        object.parent = pe;
        boolean enabled = PlatformUtil2.parseBool(z, true);
        if (XmlHelper.getAttr(n, "disabled") != null) {
            enabled = false;
        }
        Object cv;
        if (r != null) {
            cv = object.nativeView;
            GraphicsUtil.setFontSizeCode(cv, GraphicsUtil.getFontSizeCode(r));
            GraphicsUtil.setFontStyleFlags(cv, GraphicsUtil.getFontStyleFlags(r));
        } else {
            // Without a reference style, a fresh style with size code 8 is built; with one, only
            // its size code and style flags are copied onto the view.
            cv = GraphicsUtil.setFontSizeCode(GraphicsUtil.createTextStyle(0, 0, 8), 8);
        }
        object.attachView(cv, object.renderContext);
        // -1 means no tab index, but resetStyle is still called with it.
        if (x != -1) {
            object.setTabIndex(x);
        }
        object.resetStyle(x);
        object.setHref(XmlHelper.getAttrOr(n, "href", ""));
        object.setCache(XmlHelper.getAttrOr(n, "cache", ""));
        object.setPrefetch("true".equals(XmlHelper.getAttr(n, "prefetch")));
        object.setTarget(UiManager.resolveTarget(XmlHelper.getAttr(n, "target")));
        object.tagName = type;
        object.setEnabled2(enabled);
        object.setButtonType(parseButtonType(type));
        // Sets the value back to itself; this runs after the button type and handler are in place.
        object.setValue(object.getValue());
        object.setCommandHandler(CommandHandler.getInstance());
        // Image inputs get mode 14, explicit size, three image sources (normal, focus, down) and
        // zero padding, all before attributes are applied.
        if (type.equals("image")) {
            object.setMode(14);
            applyHeight(XmlHelper.getAttr(n, "height"), object);
            applyWidth(XmlHelper.getAttr(n, "width"), object);
            object.setLinkUrl(XmlHelper.getAttrOr(n, "src", ""), false);
            object.linkTarget = XmlHelper.getAttrOr(n, "src_focus", "");
            object.valueText = XmlHelper.getAttrOr(n, "src_down", "");
            object.setPaddingAll(0);
        }
        object.applyAttributes(n, t);
        bindEvents(object, n);
        return object;
    }

    public static ToggleField createCheckBox(Object n, int m, Object r, BaseWindow t, StyledElement pe) {
        String v = XmlHelper.getAttrOr(n, "caption", "");
        String q = XmlHelper.getAttrOr(n, "checked", "false");
        ToggleField object = new ToggleField(v, (byte) 1);
        object.parent = pe;
        if (r != null) {
            object.nativeView = r;
        } else {
            object.nativeView = GraphicsUtil.createTextStyle(0, 0, 0);
        }
        // State 2 is used when the app uses the alternate style, otherwise 1.
        object.setState(AppManager.useAlternateStyle() ? (byte) 2 : (byte) 1);
        object.fontColor = m;
        object.setChecked(PlatformUtil2.parseBool(q, false));
        // The pending value is the string form of the parsed checked state, "true" or "false", so
        // unparseable input still yields a valid value.
        object.setPendingValue((Object) String.valueOf(object.isChecked()));
        object.applyAttributes(n, t);
        String z = XmlHelper.getAttrOr(n, "enable", "true");
        if (z.trim().equals("")) {
            z = "true";
        }
        object.setEnabled2(PlatformUtil2.parseBool(z, true));
        bindEvents(object, n);
        return object;
    }

    public static TreeComboBox createTableColumn(Object n, int x, BaseWindow t, StyledElement pe) {
        String c = XmlHelper.getAttrOr(n, "checkbox", "false");
        boolean isCheckBox = c.equals("true");
        String v = XmlHelper.getAttrOr(n, "caption", "");
        String z = XmlHelper.getAttrOr(n, "writeable", "false");
        TreeComboBox object = new TreeComboBox(v, (byte) 6, 0);
        String q = XmlHelper.getAttrOr(n, "width", "");
        // Without a width attribute, the column width comes from the caller's x.
        if (StringUtil.isEmpty((Object) q)) {
            applyWidth(String.valueOf(x), object);
        } else {
            applyWidth(q, object);
        }
        object.parent = pe;
        String y = XmlHelper.getAttrOr(n, "submitall", "true");
        object.applyAttributes(n, t);
        // The column is read-only only for checkbox columns with submitall="false"; all other
        // combinations stay editable.
        if (isCheckBox && y.equals("false")) {
            object.editable = false;
        } else {
            object.editable = true;
        }
        object.attach(n, isCheckBox, t);
        // writeable and readonly use Boolean.parseBoolean, so only case-insensitive "true" turns
        // them on.
        object.setTreeMode(Boolean.parseBoolean(z));
        object.setLocked(Boolean.parseBoolean(XmlHelper.getAttrOr(n, "readonly", "false")));
        y = XmlHelper.getAttrOr(n, "enable", "true");
        if (y.trim().equals("")) {
            y = "true";
        }
        object.setEnabled2(PlatformUtil2.parseBool(y, true));
        bindEvents(object, n);
        return object;
    }

    public static DateTimeField createDatePicker(Object n, int x, BaseWindow t, StyledElement pe) {
        String v = XmlHelper.getAttrOr(n, "mode", "date");
        String style = XmlHelper.getAttr(n, "style");
        int minuteInterval = XmlHelper.getAttrInt(n, "minuteInterval", 1);
        boolean isNative = StringUtil.areEqual((Object) style, (Object) "theme:native");
        byte timeMode = (byte) -1;
        byte dateMode = (byte) 0;
        // Default "date" mode gives date 0 and no time (-1). "time" and "longtime" drop the date;
        // "datetime" and "longdatetime" add time 1.
        if (v.equals("datetime")) {
            timeMode = (byte) 1;
        } else if (v.equals("longtime")) {
            timeMode = (byte) 1;
            dateMode = (byte) -1;
        } else if (v.equals("time")) {
            timeMode = (byte) 1;
            dateMode = (byte) -1;
        } else if (v.equals("shortdate")) {
            if (isNative) {
                dateMode = (byte) 5;
            }
        } else if (v.equals("longdatetime")) {
            timeMode = (byte) 1;
        }
        DateTimeField object = new DateTimeField(dateMode, timeMode);
        object.parent = pe;
        // Size is taken from the parent unless the parent is a BreakBox whose fontColor is -1.
        if (!(pe instanceof BreakBox) || pe.fontColor != -1) {
            object.setSize(pe.fontColor);
        }
        object.applyAttributes(n, t);
        DateTimeComponent dateField = object.getDateField();
        DateTimeComponent timeField = object.getTimeField();
        if (dateField != null) {
            dateField.parent = pe;
            dateField.applyAttributes(n, t);
            dateField.tagName = "datetime";
            if (dateMode == (byte) 5) {
                dateField.owner = "shortdate";
            } else {
                dateField.owner = "date";
            }
            dateField.loadFromAttributes(n);
            // Node attributes load first, then the field's default style.
            dateField.loadFromAttributes(object.defaultStyle);
            dateField.showPicker();
        }
        if (timeField != null) {
            timeField.parent = pe;
            timeField.applyAttributes(n, t);
            timeField.tagName = "datetime";
            timeField.owner = "time";
            timeField.requestCode = minuteInterval;
            timeField.loadFromAttributes(n);
            timeField.loadFromAttributes(object.defaultStyle);
            timeField.showPicker();
        }
        // Runs after both subfields are set up, so the combined state reflects whichever fields
        // exist.
        object.syncLoadState();
        return object;
    }

    public static AttachmentPage createFilePicker(Object n, int x, BaseWindow t, StyledElement pe) {
        AttachmentPage object = new AttachmentPage(x);
        object.parent = pe;
        if (XmlHelper.getAttrOr(n, "enable", "true").equals("false")) {
            object.setEnabled2(false);
        }
        if (XmlHelper.getAttrOr(n, "enableadd", "true").equals("false")) {
            object.showFirstOption = false;
        }
        if (XmlHelper.getAttrOr(n, "enabledel", "true").equals("false")) {
            object.showLastOption = false;
        }
        if (XmlHelper.getAttrOr(n, "enable_photography", "false").equals("true")) {
            object.requestPhoto(true);
        }
        if (XmlHelper.getAttrOr(n, "enable_audio", "false").equals("true")) {
            object.requestAudio(true);
        }
        if (XmlHelper.getAttrOr(n, "enable_video", "false").equals("true")) {
            object.requestVideo(true);
        }
        if (XmlHelper.getAttrOr(n, "enable_preview", "true").equals("false")) {
            object.setUseDefault(false);
        }
        if (XmlHelper.getAttrOr(n, "enable_download", "true").equals("false")) {
            object.setUseDefaultAudio(false);
        }
        if (XmlHelper.getAttrOr(n, "enable_open", "true").equals("false")) {
            object.setUseDefaultVideo(false);
        }
        if (XmlHelper.getAttrOr(n, "showselect", "true").equals("false")) {
            object.setHasNoAttachment(false);
        }
        if (XmlHelper.getAttrOr(n, "showmenu_imageview", "true").equals("false")) {
            object.setShowMenu(false);
        }
        object.referer = XmlHelper.getAttrOr(n, "defaultdir_download", "");
        String fileName = XmlHelper.getAttr(n, "defaultdir");
        if (!StringUtil.isEmpty((Object) fileName)) {
            fileName = fileName.replace('\\', '/');
            // The default directory is applied only for paths under /sdcard/, after backslashes
            // become slashes; other paths leave the page's directory unchanged.
            if (StringUtil.startsWithText(fileName, "/sdcard/")) {
                // A trailing slash is added so "/sdcard/x" and "/sdcard/x/" check and store the
                // same directory.
                if (!fileName.endsWith("/")) {
                    fileName = fileName + "/";
                }
                try {
                    if (FileUtil.isDirectory(FileUtil.getFile(fileName))) {
                        object.readByte(fileName);
                    } else {
                        // A path that exists but is not a directory passes null, while an
                        // IOException falls back to the configured default directory.
                        object.readByte((String) null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    object.readByte(Config.defaultDir);
                }
            }
        }
        if (XmlHelper.getAttrOr(n, "filepreview", "none").equals("pic")) {
            object.setFlagged(true);
        }
        object.applyAttributes(n, t);
        int c = XmlHelper.getChildCount(n);
        boolean hasFileItem = false;
        // Direct fileitem children become items and direct ContextMenu children feed the page-wide
        // pending menu; deeper elements are reached only through those menus.
        for (int y = 0; y < c; y++) {
            Object child = XmlHelper.getChildAt(n, y);
            if (XmlHelper.isElement(child)) {
                if (XmlHelper.getName(child).equals("fileitem")) {
                    NavItem item = createDownloadItem(child, object.showLastOption, object.itemOptions, t);
                    item.setEnabled(object.isEnabled2());
                    String title = item.name2;
                    // The item title falls back to name4 when name2 is null.
                    if (title == null) {
                        title = item.name4;
                    }
                    int m = XmlHelper.getChildCount(child);
                    for (int k = 0; k < m; k++) {
                        Object menu = XmlHelper.getChildAt(child, k);
                        if (XmlHelper.isElement(menu) && XmlHelper.getName(menu).equals("ContextMenu")) {
                            collectItems(item.items, menu, t);
                        }
                    }
                    setNavTitle(item, title);
                    bindEvents(item, child);
                    object.addItem(item, t);
                    hasFileItem = true;
                }
                if (XmlHelper.getName(child).equals("ContextMenu")) {
                    collectItems(object.pendingItems, child, t);
                }
            }
        }
        // The item gap is added once, however many file items exist, and only if at least one was
        // found.
        if (hasFileItem) {
            object.setWidth(object.getWidth() + AttachmentPage.ITEM_GAP);
        }
        // Actions are refreshed and layout redone after all items and menus are added, so both see
        // the final item list.
        object.refreshActions();
        object.relayout();
        object.setValue((Object) "false");
        return object;
    }

    // Local images are shown in the image viewer, other local files in the browser;
    // anything else yields a command for the caller.
    public static Command openLink(BaseWidget w, String url) {
        boolean fromDisk;
        int source;
        boolean isLocal;
        String path;
        if (url.startsWith(PlatformInfo.rootDisk)) {
            fromDisk = true;
            source = 0;
            isLocal = true;
            path = url;
        } else if (url.startsWith("res:")) {
            // Only the text between the first and second colon is kept and appended to the
            // resource root; "res:a/b.png" gives resourceRoot + "a/b.png".
            path = Config.resourceRoot + StringUtil.split(url, ":")[1];
            source = 1;
            isLocal = true;
            fromDisk = false;
        } else {
            if (url.startsWith("jsdata:")) {
                fromDisk = true;
                isLocal = true;
            } else if (url.startsWith("file://")) {
                fromDisk = true;
                isLocal = true;
            } else {
                isLocal = FileUtil.isLocal(url);
                fromDisk = false;
            }
            if (isLocal) {
                path = StringUtil.resolvePath(w.getBaseUrl(), url);
            } else {
                path = url;
            }
            // Every branch except res: sets source to 0, so only res: URLs are read through a
            // resource stream; the rest go through the current app's loader.
            source = 0;
        }
        Command result;
        if (isLocal) {
            if (StringUtil.isImagePath(path)) {
                Object image = null;
                if (source == 0) {
                    try {
                        AppInstance app = AppManager.currentApp;
                        if (app != null) {
                            image = app.loadImage(path, fromDisk);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    InputStream stream = null;
                    // The outer try catches anything thrown while closing the stream in the
                    // finally block, so a failed close never escapes openLink.
                    try {
                        try {
                            stream = PlatformUtil2.openResource(path);
                            if (stream != null) {
                                image = ImageLoader.load(stream, path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            image = null;
                        } finally {
                            StreamUtils.closeStream(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only a BitmapDrawable opens the viewer; a null or other image type silently does
                // nothing, yet the method still returns null.
                if (image instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                    ArrayList<String> paths = new ArrayList<>(1);
                    paths.add(path);
                    ArrayList<String> titles = new ArrayList<>(1);
                    titles.add("");
                    ArrayList<String> descriptions = new ArrayList<>(1);
                    descriptions.add("");
                    PlatformUtil2.showImageViewer(paths, titles, descriptions, new ArrayList<String>(1), bitmap, true, null,
                            w instanceof AttachmentPage ? ((AttachmentPage) w).showsImageMenu() : true, null);
                }
                result = null;
            } else {
                UiManager.openUrl(path, false, "_blank");
                result = null;
            }
        } else {
            // Only non-local URLs yield a command; every local path is handled here and null is
            // returned.
            result = CommandFactory.create(AppSettings.externalLink);
        }
        return result;
    }

    private static void collectItems(ArrayList<MenuItem2> i, Object n, BaseWindow t) {
        int c = XmlHelper.getChildCount(n);
        for (int x = 0; x < c; x++) {
            Object child = XmlHelper.getChildAt(n, x);
            // Only "item" elements are taken; each is added before its own nested items, so the
            // list is a depth-first, flattened menu.
            if (XmlHelper.isElement(child) && XmlHelper.getName(child).equals("item")) {
                i.add(createMenuItem(child, t, true));
                collectItems(i, child, t);
            }
        }
    }

    public static GridPanel createPanel(Object n, String type, String v, int x, int y, Object r, BaseWindow t, StyledElement pe) {
        if (pe != null) {
            // Parent padding widens the requested width, for example 100 with 5 and 5 gives 110;
            // this adjusted width is also passed on to fillPluginList.
            x = pe.getPaddingLeft() + x + pe.getPaddingRight();
        }
        GridPanel aPanel = new GridPanel(x, y);
        fillPluginList(n, aPanel, x, r, t, pe);
        return aPanel;
    }

    public static HiddenInput createHiddenField(Object n, BaseWindow t, StyledElement pe) {
        HiddenInput object = new HiddenInput();
        object.parent = pe;
        object.applyAttributes(n, t);
        object.tagName = "hidden";
        return object;
    }

    public static NumberField createHorizontalRule(Object n, int x, int y, BaseWindow t, StyledElement pe) {
        NumberField object = new NumberField();
        object.parent = pe;
        object.applyAttributes(n, t);
        object.tagName = "hr";
        applyWidth(XmlHelper.getAttr(n, "width"), object);
        object.setSize((int) parseNumber(XmlHelper.getAttr(n, "size"), NumberField.defaultSize));
        return object;
    }

    public static ValueField createImage(Object n, int x, BaseWindow t, StyledElement pe) {
        String src = XmlHelper.getAttr(n, "src");
        ValueField object = new ValueField();
        object.parent = pe;
        object.applyAttributes(n, t);
        applyHeight(XmlHelper.getAttr(n, "height"), object);
        applyWidth(XmlHelper.getAttr(n, "width"), object);
        String str = XmlHelper.getAttr(n, "compress_rate");
        if (!StringUtil.isEmpty((Object) str) && StringUtil.endsWithText(str, "%")) {
            int length = str.length();
            // A bare "%" is skipped; "50%" gives 50, and unparseable digits give 0.
            if (length > 1) {
                object.setPercent(StringUtil.parseInt(str.substring(0, length - 1), 0));
            }
        }
        object.setEditable(Boolean.parseBoolean(XmlHelper.getAttrOr(n, "selfadapt", "false")));
        object.setCache(XmlHelper.getAttr(n, "cache"));
        object.setPrefetch("true".equals(XmlHelper.getAttr(n, "prefetch")));
        object.value8 = src;
        // The image is loaded only when a src exists; local paths get a layout update first.
        if (object.value8 != null) {
            if (StringUtil.isLocalPath(src)) {
                object.updateLayout(true);
            }
            object.updateValue(src, false);
        }
        bindEvents(object, n);
        String href = XmlHelper.getAttr(n, "href");
        object.setTarget(UiManager.resolveTarget(XmlHelper.getAttr(n, "target")));
        object.normalizeUrl(href);
        object.tagName = "image";
        return object;
    }
}
