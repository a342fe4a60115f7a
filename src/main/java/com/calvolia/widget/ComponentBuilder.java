package com.calvolia.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.css.CssHelper;
import com.calvolia.css.CssStyle;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ComponentBuilder {

    // ---- from ComponentBuilder.java ----
    public static byte defaultKind;

    static {
        // defaultKind starts at 0 here. layoutElement later sets it to 1 for each item it lays
        // out, and back to 0 when that item has subtitle parts, so the value reflects the last
        // item laid out.
        defaultKind = (byte) 0;
    }

    /**
     * Only the first character is tested: "center" gives 2 and "right" gives 1, while "left",
     * null, an empty string or any other word gives 0. A value such as "c" or "rest" also gives 2
     * or 1. applyAttributes and the Paragraph createImage store this code both on the widget and
     * on its lineLayout.
     */
    public static final int parseKindCode(String value) {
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

    /**
     * True only for the three horizontal keywords, so a vertical word such as "top" or "bottom"
     * gives false.
     */
    public static boolean isHorizontalAlign(String value) {
        return StringUtil.sameText(value, "left")
            || StringUtil.sameText(value, "right")
            || StringUtil.sameText(value, "center");
    }

    /**
     * True only when the value matches one of LanguageManager's formatYmdKey, formatDmyKey or
     * formatMdyKey strings, compared through StringUtil.sameText.
     */
    public static boolean isValidAnchor(String value) {
        return StringUtil.sameText(value, LanguageManager.formatYmdKey)
            || StringUtil.sameText(value, LanguageManager.formatDmyKey)
            || StringUtil.sameText(value, LanguageManager.formatMdyKey);
    }

    /**
     * The match is exact and case-sensitive, and value must not be null because equals is called
     * on it. "left" gives 0, "right" 1, "top" 2, "bottom" 3 and "fill" 4. "none", "hidden-top" and
     * any unknown word all give 5, so a caller reading the result cannot tell those three apart.
     */
    public static byte parseAlignValue(String value) {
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

    /**
     * Maps a type word to a button state: "submit" gives 1, "reset" 2, "back" 3 and "login" 6.
     * "button" and any unknown word give 0. A null value throws at the first equals call.
     * createInputElement, createMenuItem and convertInputType all feed their type or input type
     * through here.
     */
    public static byte parseButtonType(String value) {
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

    /**
     * Builds a button-like TextItem from an input node. x does two jobs: it is the focus index
     * (skipped when -1) and it is also passed to setAlign. r is an optional style object whose
     * font size and style flags are copied. pe becomes the item's parent.
     */
    public static TextItem createInputElement(Object n, int x, Object r, BaseWindow t, StyledElement pe) {
        String v;
        String z;
        String type = XmlHelper.getAttrOr(n, "type", "");
        // Image inputs show a picture, so their caption is empty. Any other type uses "caption",
        // and type "button" prefers a present "value" attribute over the caption.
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
        // The RenderState holds the button text. Its align and height fields receive the theme's
        // normal and down button font colours.
        RenderState s = new RenderState(v);
        s.align = ColorTheme.buttonNormalFontColor;
        s.height = ColorTheme.buttonDownFontColor;
        // A blank or whitespace-only enable attribute counts as "true", the same rule the other
        // builders follow.
        z = XmlHelper.getAttrOr(n, "enable", "true");
        if (z.trim().equals("")) {
            z = "true";
        }
        TextItem object = new TextItem(s);
        object.parent = pe;
        boolean enabled = PlatformUtil2.parseBool(z, true);
        // The disabled attribute turns the control off whenever it is present at all, even with a
        // value such as "false", because only its presence is tested.
        if (XmlHelper.getAttr(n, "disabled") != null) {
            enabled = false;
        }
        Object cv;
        // With a style object, its font size code and style flags are copied onto the item's own
        // native view. Without one, a fresh style is made and given size code 8. Either way the
        // result is applied with setTextStyle below.
        if (r != null) {
            cv = object.nativeView;
            GraphicsUtil.setFontSizeCode(cv, GraphicsUtil.getFontSizeCode(r));
            GraphicsUtil.setFontStyleFlags(cv, GraphicsUtil.getFontStyleFlags(r));
        } else {
            cv = GraphicsUtil.setFontSizeCode(GraphicsUtil.createTextStyle(0, 0, 8), 8);
        }
        object.setTextStyle(cv, object.renderContext);
        // -1 means no focus index was given, so none is set. The same x still goes to setAlign on
        // the next line.
        if (x != -1) {
            object.setFocusIndex(x);
        }
        object.setAlign(x);
        object.setLabel(XmlHelper.getAttrOr(n, "href", ""));
        object.setTooltip(XmlHelper.getAttrOr(n, "cache", ""));
        // prefetch counts only when it is exactly "true". Any other text, or a missing attribute,
        // gives false.
        object.setSelectable("true".equals(XmlHelper.getAttr(n, "prefetch")));
        object.setTarget(UiManager.normalizeTarget(XmlHelper.getAttr(n, "target")));
        object.tagName = type;
        object.setEnabled2(enabled);
        // The state follows parseButtonType: type="submit" gives 1, type="reset" gives 2, and
        // "image" or "text" give 0.
        object.setState(parseButtonType(type));
        object.setValue(object.getValue());
        object.setListener(CommandHandler.getInstance());
        // Image inputs switch to mode 14 and take their size from height and width. They keep
        // three image sources: src through setLinkUrl, src_focus in linkTarget and src_down in
        // valueText. Padding is set to 0.
        if (type.equals("image")) {
            object.setMode(14);
            parseHeight(XmlHelper.getAttr(n, "height"), object);
            parseWidth(XmlHelper.getAttr(n, "width"), object);
            object.setLinkUrl(XmlHelper.getAttrOr(n, "src", ""), false);
            object.linkTarget = XmlHelper.getAttrOr(n, "src_focus", "");
            object.valueText = XmlHelper.getAttrOr(n, "src_down", "");
            object.setPaddingAll(0);
        }
        // Shared attributes and the on* handlers are read only after all the item-specific fields
        // above are set.
        object.applyAttributes(n, t);
        bindEvents(object, n);
        return object;
    }

    /**
     * Builds a checkbox ToggleField of kind 1. m is stored as its font colour. r, when given,
     * becomes its text style; otherwise a default style is created.
     */
    public static ToggleField createCheckBox(Object n, int m, Object r, BaseWindow t, StyledElement pe) {
        String v = XmlHelper.getAttrOr(n, "caption", "");
        String q = XmlHelper.getAttrOr(n, "checked", "false");
        ToggleField object = new ToggleField(v, (byte) 1);
        object.parent = pe;
        if (r != null) {
            object.textStyle = r;
        } else {
            object.textStyle = GraphicsUtil.createTextStyle(0, 0, 0);
        }
        // State 2 is used when the current app is native and 1 otherwise. createCheckBox2 makes
        // the same choice.
        object.setState(AppManager.isCurrentNative() ? (byte) 2 : (byte) 1);
        object.fontColor = m;
        // The parsed checked flag becomes both the checked state and the pending value string, so
        // checked="true" stores "true".
        object.setChecked(PlatformUtil2.parseBool(q, false));
        object.setPendingValue((Object) String.valueOf(object.isChecked()));
        // The value the form sends while the box is checked.
        object.setValue(XmlHelper.getAttr(n, "value"));
        object.applyAttributes(n, t);
        // A blank enable attribute is replaced by "true" before parsing, so only an explicit false
        // value disables the box.
        String z = XmlHelper.getAttrOr(n, "enable", "true");
        if (z.trim().equals("")) {
            z = "true";
        }
        object.setEnabled2(PlatformUtil2.parseBool(z, true));
        bindEvents(object, n);
        return object;
    }

    /**
     * Builds a TreeComboBox table column. x is the width to use when the node has no width
     * attribute.
     */
    public static TreeComboBox createTableColumn(Object n, int x, BaseWindow t, StyledElement pe) {
        String c = XmlHelper.getAttrOr(n, "checkbox", "false");
        boolean isCheckBox = c.equals("true");
        String v = XmlHelper.getAttrOr(n, "caption", "");
        String z = XmlHelper.getAttrOr(n, "writeable", "false");
        TreeComboBox object = new TreeComboBox(v, (byte) 6, 0);
        String q = XmlHelper.getAttrOr(n, "width", "");
        // With no width attribute, x is parsed as a pixel width; for example x = 120 becomes "120"
        // and then 120 pixels.
        if (StringUtil.isEmpty((Object) q)) {
            parseWidth(String.valueOf(x), object);
        } else {
            parseWidth(q, object);
        }
        object.parent = pe;
        String y = XmlHelper.getAttrOr(n, "submitall", "true");
        object.applyAttributes(n, t);
        // editable is false only for a checkbox column whose submitall is exactly "false". Every
        // other combination, including a non-checkbox column with submitall="false", stays
        // editable.
        if (isCheckBox && y.equals("false")) {
            object.editable = false;
        } else {
            object.editable = true;
        }
        object.attach(n, isCheckBox, t);
        // writeable and readonly go through Boolean.parseBoolean, so only a case-insensitive
        // "true" turns them on.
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

    /**
     * Builds a DateTimeField whose date and time parts depend on the mode attribute. A mode value
     * of -1 marks a part as absent.
     */
    public static DateTimeField createDatePicker(Object n, int x, BaseWindow t, StyledElement pe) {
        String v = XmlHelper.getAttrOr(n, "mode", "date");
        String style = XmlHelper.getAttr(n, "style");
        int minuteInterval = XmlHelper.getAttrInt(n, "minuteInterval", 1);
        boolean isNative = StringUtil.areEqual((Object) style, (Object) "theme:native");
        // The defaults are date 0 and time -1, so mode "date" or an unknown mode gives a date-only
        // field. "datetime" and "longdatetime" add the time part. "time" and "longtime" give
        // dateMode -1 and timeMode 1.
        byte timeMode = (byte) -1;
        byte dateMode = (byte) 0;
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
        // The text colour is taken from the parent when it has one (-1 is none).
        if (pe.fontColor != -1) {
            object.setSize(pe.fontColor);
        }
        object.applyAttributes(n, t);
        // Each part that getDateField or getTimeField returns gets the same parent and attributes,
        // the tag "datetime" and an owner string naming its role. It then loads its value from the
        // node, shows its picker and shares the container's styleSource.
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
            dateField.showPicker();
            dateField.setStyleSource(object.styleSource);
        }
        if (timeField != null) {
            timeField.parent = pe;
            timeField.applyAttributes(n, t);
            timeField.tagName = "datetime";
            timeField.owner = "time";
            // minuteInterval (default 1) is stored in the time part's requestCode.
            timeField.requestCode = minuteInterval;
            timeField.loadFromAttributes(n);
            timeField.showPicker();
            timeField.setStyleSource(object.styleSource);
        }
        // syncLoadState runs only after both parts have loaded their attribute values.
        object.syncLoadState();
        return object;
    }

    /**
     * Builds an AttachmentPage. x is passed to its constructor. Each enable_* or show* attribute
     * switches a feature off only when it is exactly "false". Photo, audio and video capture
     * switch on only when the matching attribute is exactly "true".
     */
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
        // enable_download="false" is handed to setUseDefaultAudio(false), and enable_open="false"
        // to setUseDefaultVideo(false). useDefaultVideo is later read as the openable default for
        // file items.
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
        // defaultdir_download is stored in referer as written, with "" when it is absent.
        object.referer = XmlHelper.getAttrOr(n, "defaultdir_download", "");
        String fileName = XmlHelper.getAttr(n, "defaultdir");
        // defaultdir is used only when, after backslashes become slashes, it starts with
        // "/sdcard/". A trailing slash is added, so "\sdcard\docs" becomes "/sdcard/docs/". An
        // existing directory is opened, a missing one opens with null, and an IOException falls
        // back to Config.defaultDir.
        if (!StringUtil.isEmpty((Object) fileName)) {
            fileName = fileName.replace('\\', '/');
            if (StringUtil.startsWithText(fileName, "/sdcard/")) {
                if (!fileName.endsWith("/")) {
                    fileName = fileName + "/";
                }
                try {
                    if (FileUtil.isDirectory(FileUtil.getFile(fileName))) {
                        object.openUrlField(fileName);
                    } else {
                        object.openUrlField((String) null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    object.openUrlField(Config.defaultDir);
                }
            }
        }
        // filepreview="pic" sets the flagged state. openLink later passes isFlagged() to the image
        // viewer for attachment pages.
        if (XmlHelper.getAttrOr(n, "filepreview", "none").equals("pic")) {
            object.setFlagged(true);
        }
        object.applyAttributes(n, t);
        // Walks the direct children. Each fileitem becomes a NavItem whose own ContextMenu
        // children fill that item's menu. A top-level ContextMenu fills the page's pendingItems
        // instead.
        int c = XmlHelper.getChildCount(n);
        boolean hasFileItem = false;
        for (int y = 0; y < c; y++) {
            Object child = XmlHelper.getChildAt(n, y);
            if (XmlHelper.isElement(child)) {
                if (XmlHelper.getName(child).equals("fileitem")) {
                    // Items without their own enable_open or enabledel attribute inherit the
                    // page's useDefaultVideo and showLastOption values through createDownloadItem.
                    NavItem item = createDownloadItem(child, object.useDefaultVideo, object.showLastOption, t);
                    item.setEnabled(object.isEnabled2());
                    String title = item.fileExtension;
                    // The icon follows the filetype attribute, else the caption.
                    if (title == null) {
                        title = item.getText2();
                    }
                    int m = XmlHelper.getChildCount(child);
                    for (int k = 0; k < m; k++) {
                        Object menu = XmlHelper.getChildAt(child, k);
                        if (XmlHelper.isElement(menu) && XmlHelper.getName(menu).equals("ContextMenu")) {
                            collectItems(item.items, menu, t);
                        }
                    }
                    setFileIcon(item, title);
                    bindEvents(item, child);
                    object.addItem(item, t);
                    hasFileItem = true;
                }
                // The item's icon is chosen from the filetype extension when one was given, else
                // from the caption, by suffix in setFileIcon.
                if (XmlHelper.getName(child).equals("ContextMenu")) {
                    collectItems(object.pendingItems, child, t);
                }
            }
        }
        // The width grows by BASE_SIZE once when at least one file item was added, not once per
        // item.
        if (hasFileItem) {
            object.setWidth(object.getWidth() + AttachmentPage.BASE_SIZE);
        }
        // Actions are refreshed and layout is redone only after every item is in. The value
        // "false" is set last.
        object.refreshActions();
        object.relayout();
        object.setValue((Object) "false");
        return object;
    }

    // Local images are shown in the image viewer, other local files in the browser;
    // anything else yields a command for the caller.
    public static Action openLink(BaseWidget w, String url) {
        // fromDisk, source, isLocal and path are all derived from the URL prefix below. source 1
        // marks an app resource read as a stream; 0 marks anything else.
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
            // Local URLs other than disk and resource paths are resolved against the widget's base
            // URL; remote URLs stay as they are.
            if (isLocal) {
                path = StringUtil.resolvePath(w.getBaseUrl(), url);
            } else {
                path = url;
            }
            source = 0;
        }
        Action result;
        if (isLocal) {
            // For a local image, source 0 loads it through the current app's image cache when an
            // app exists, and source 1 reads it from the resource stream. Any exception is printed
            // and leaves image null, and then no viewer opens.
            if (StringUtil.isImagePath(path)) {
                Object image = null;
                if (source == 0) {
                    try {
                        AppInstance app = AppManager.currentApp;
                        if (app != null) {
                            image = app.getImage(path).getImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The resource stream is closed in the finally block whether or not decoding
                    // succeeded; the outer catch only prints a further exception.
                    InputStream stream = null;
                    try {
                        try {
                            stream = PlatformUtil2.openResource(path);
                            if (stream != null) {
                                image = CachedImageFactory.loadImageFromStream(stream, path).getImage();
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
                // The viewer opens only when the image is a BitmapDrawable. It gets a one-entry
                // path list with an empty title and description. The flag argument is the
                // AttachmentPage's isFlagged() value (set by filepreview="pic"), and true for any
                // other widget.
                if (image instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                    ArrayList<String> paths = new ArrayList<>(1);
                    paths.add(path);
                    ArrayList<String> titles = new ArrayList<>(1);
                    titles.add("");
                    ArrayList<String> descriptions = new ArrayList<>(1);
                    descriptions.add("");
                    PlatformUtil2.showImageViewer(paths, titles, descriptions, new ArrayList<String>(1), bitmap, true, null,
                            w instanceof AttachmentPage ? ((AttachmentPage) w).isFlagged() : true, null);
                }
                // Local links, images or not, are handled here and return null. A non-image local
                // file is opened through UiManager in a "_blank" target.
                result = null;
            } else {
                UiManager.openLocalFile(path, false, "_blank");
                result = null;
            }
        } else {
            // A remote URL returns a new request created for AppSettings.proxyName; this method
            // does not set the URL on that request.
            result = CommandFactory.create(AppSettings.proxyName);
        }
        return result;
    }

    /**
     * Flattens a context menu depth first: each item child is added, followed at once by its own
     * item descendants, all into one list. A child that is not an item element is skipped together
     * with everything beneath it. For example, item A holding item B, followed by item C, gives A,
     * B, C.
     */
    private static void collectItems(ArrayList<MenuItem2> i, Object n, BaseWindow t) {
        int c = XmlHelper.getChildCount(n);
        for (int x = 0; x < c; x++) {
            Object child = XmlHelper.getChildAt(n, x);
            if (XmlHelper.isElement(child) && XmlHelper.getName(child).equals("item")) {
                i.add(createMenuItem(child, t, true));
                collectItems(i, child, t);
            }
        }
    }

    public static GridPanel createPanel(Object n, String type, String v, int x, int y, Object r, BaseWindow t, StyledElement pe) {
        // The width is widened by the parent's left and right padding before building; for example
        // x = 300 with 8 px of padding on each side gives a 316-wide GridPanel. fillPluginList
        // receives the widened value in its height parameter.
        if (pe != null) {
            x = pe.getPaddingLeft() + x + pe.getPaddingRight();
        }
        GridPanel aPanel = new GridPanel(x, y);
        fillPluginList(n, aPanel, x, r, t, pe);
        return aPanel;
    }

    /**
     * Hidden fields take only the generic attributes and the tag name "hidden"; nothing is drawn
     * from other attributes here.
     */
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
        parseWidth(XmlHelper.getAttr(n, "width"), object);
        // size falls back to NumberField.defaultSizeValue when it is missing or cannot be parsed.
        // parseNumber returns a float, which is truncated here.
        object.setSize((int) parseNumber(XmlHelper.getAttr(n, "size"), NumberField.defaultSizeValue));
        return object;
    }

    /**
     * Builds an image ValueField. Size, compression, caching, prefetch and link settings come from
     * attributes, and the picture itself is loaded from src.
     */
    public static ValueField createImage(Object n, int x, BaseWindow t, StyledElement pe) {
        String src = XmlHelper.getAttr(n, "src");
        ValueField object = new ValueField();
        object.parent = pe;
        object.applyAttributes(n, t);
        parseHeight(XmlHelper.getAttr(n, "height"), object);
        parseWidth(XmlHelper.getAttr(n, "width"), object);
        String str = XmlHelper.getAttr(n, "compress_rate");
        // Only the percent form of compress_rate is read: "75%" gives 75. A lone "%" is skipped by
        // the length check, and a non-numeric value such as "ab%" gives 0.
        if (!StringUtil.isEmpty((Object) str) && StringUtil.endsWithText(str, "%")) {
            int length = str.length();
            if (length > 1) {
                object.setPercent(StringUtil.parseInt(str.substring(0, length - 1), 0));
            }
        }
        // selfadapt="true" (any case) is passed to setEditable.
        object.setEditable(Boolean.parseBoolean(XmlHelper.getAttrOr(n, "selfadapt", "false")));
        object.setSubtitle(XmlHelper.getAttr(n, "cache"));
        object.setPrefetch("true".equals(XmlHelper.getAttr(n, "prefetch")));
        object.value8 = src;
        // A null src skips loading. A src that StringUtil.isLocalPath accepts first triggers
        // updateLayout(true); any non-null src is then loaded through updateValue.
        if (object.value8 != null) {
            if (StringUtil.isLocalPath(src)) {
                object.updateLayout(true);
            }
            object.updateValue(src, false);
        }
        bindEvents(object, n);
        // href is handed to normalizeUrl after the target is normalised, and the tag name "image"
        // is set last.
        String href = XmlHelper.getAttr(n, "href");
        object.setTarget(UiManager.normalizeTarget(XmlHelper.getAttr(n, "target")));
        object.normalizeUrl(href);
        object.tagName = "image";
        return object;
    }

    // ---- from ComponentBuilder.2.java ----
    /**
    * HTML组件构建工厂，负责将解析结果转换为各种UI控件
    *
    */

	/** 默认组件类型 */

	// ========== 图片浏览 ==========

	/** 自定义图片浏览器 */
	public static void showPictures(Object node) {
		// Builds parallel lists with one entry per child element that has a src attribute. The
		// orientation list gets a single entry taken from the root node, not one per picture.
		// cloudFlags records for each picture whether a usable width or height was given.
		ArrayList<String> srcList = new ArrayList<>();
		ArrayList<String> widthList = new ArrayList<>();
		ArrayList<String> heightList = new ArrayList<>();
		ArrayList<String> orientationList = new ArrayList<>();
		java.util.Vector cloudFlags = new java.util.Vector();
		addOrientation(node, orientationList);
		int childCount = XmlHelper.getChildCount(node);
		for (int i = 0; i < childCount; i++) {
			Object child = XmlHelper.getChildAt(node, i);
			if (!XmlHelper.isElement(child)) continue;
			// A head child sets the viewer's static title from its title element. It adds a
			// picture only if it also carries src.
			if (XmlHelper.getName(child).equals("head")) {
				org.a.b.b_2 titleNode = XmlHelper.getChild(child, "title");
				if (titleNode != null) {
					PicViewActivity.titleSource = XmlHelper.getText(titleNode);
				}
			}
			String src = XmlHelper.getAttr(child, "src");
			if (src == null) continue;
			srcList.add(src);
			boolean isCloudPic = false;
			// Width handling: a missing width stays "-1". "50%" with Config.defaultWidth 720
			// becomes "360" and sets the flag. "x%" falls back to the default width without the
			// flag. A plain number such as "200" is kept and sets the flag, while unparsable plain
			// text becomes the default width and also sets the flag.
			String w = XmlHelper.getAttrOr(child, "width", String.valueOf(-1));
			if (w.endsWith("%")) {
				w = w.substring(0, w.length() - 1);
				int percent = StringUtil.parseIntOr(w, -1);
				if (percent == -1) {
					w = String.valueOf(Config.defaultWidth);
				} else {
					isCloudPic = true;
					w = String.valueOf(percent * Config.defaultWidth / 100);
				}
			} else if (w.equals("-1")) {
				w = String.valueOf(-1);
			} else {
				isCloudPic = true;
				int widthValue = StringUtil.parseIntOr(w, Config.defaultWidth);
				w = String.valueOf(widthValue);
			}
			widthList.add(w);
			// Height follows the same rules against Config.defaultHeight, and either width or
			// height can set the flag.
			String h = XmlHelper.getAttrOr(child, "height", String.valueOf(-1));
			if (h.endsWith("%")) {
				h = h.substring(0, h.length() - 1);
				int percent = StringUtil.parseIntOr(h, -1);
				if (percent == -1) {
					h = String.valueOf(Config.defaultHeight);
				} else {
					isCloudPic = true;
					h = String.valueOf(percent * Config.defaultHeight / 100);
				}
			} else if (h.equals("-1")) {
				h = String.valueOf(-1);
			} else {
				isCloudPic = true;
				int heightValue = StringUtil.parseIntOr(h, Config.defaultHeight);
				h = String.valueOf(heightValue);
			}
			heightList.add(h);
			cloudFlags.addElement(isCloudPic);
		}
		// enableSave="false" hides the share button. Any other value keeps the static field's
		// current value, so a false left by an earlier call stays false.
		PicViewActivity.showShareButton = StringUtil.equalsText(XmlHelper.getAttr(node, "enableSave"), "false")
			? false : PicViewActivity.showShareButton;
		// autonavigater and showMenu each turn their feature off only when they are exactly
		// "false"; a missing attribute keeps it on.
		boolean canSelectPicture = StringUtil.sameValue((Object)"false", (Object)XmlHelper.getAttr(node, "autonavigater")) ? false : true;
		boolean[] pictureFlags = new boolean[cloudFlags.size()];
		for (int k = 0; k < pictureFlags.length; ++k) {
			pictureFlags[k] = ((Boolean)cloudFlags.elementAt(k)).booleanValue();
		}
		boolean showMenu = StringUtil.sameValue((Object)"false", (Object)XmlHelper.getAttr(node, "showMenu")) ? false : true;
		// The full attribute is passed through unparsed. The fifth argument is null.
		PlatformUtil2.openPicViewer(srcList, widthList, heightList, orientationList, null, canSelectPicture, pictureFlags, showMenu, XmlHelper.getAttr(node, "full"));
	}

	/**
	 * The orientation defaults to "inherit" before it is normalised.
	 */
	public static void addOrientation(Object node, ArrayList<String> list) {
		String value = XmlHelper.getAttrOr(node, "orientation", "inherit");
		list.add(normalizeOrientation(value));
	}

	public static String normalizeOrientation(String orientation) {
		String key = null;
		// The value is lower-cased first. With an app running, "auto", "normal", "rotate270" and
		// "rotatehorizon" map to their canonical spelling ("rotatehorizon" becomes
		// "rotateHorizon"), and anything else, "inherit" included, becomes the app's
		// defaultOrientation. With no app, only "inherit" changes, to "auto". A null value returns
		// null.
		if (orientation != null) {
			key = orientation.toLowerCase();
			if (AppManager.currentApp != null) {
				if (key.equals("auto")) {
					key = "auto";
				} else if (key.equals("normal")) {
					key = "normal";
				} else if (key.equals("rotate270")) {
					key = "rotate270";
				} else if (key.equals("rotatehorizon")) {
					key = "rotateHorizon";
				} else {
					key = AppManager.currentApp.defaultOrientation;
				}
			} else if (key.equals("inherit")) {
				key = "auto";
			}
		}
		return key;
	}


	// ========== 图片编辑 ==========

	/** 收集图片编辑参数并交给平台处理 */
	public static void setupPicEdit(Object dom) {
		// Builds parallel lists for the picture editor from each child element that has src, then
		// hands them to PlatformInfo.handlePicedit.
		ArrayList<String> srcList = new ArrayList<>();
		ArrayList<String> widthList = new ArrayList<>();
		ArrayList<String> heightList = new ArrayList<>();
		ArrayList<String> textList = new ArrayList<>();
		// The target defaults to "_self" and is stored in the static PicEditActivity.targetFrame
		// before any list is built.
		String targetName = XmlHelper.getAttrOr(dom, "target", "_self");
		PicEditActivity.targetFrame = UiManager.normalizeTarget(targetName);
		int cnt = XmlHelper.getChildCount(dom);
		for (int i = 0; i < cnt; i++) {
			Object child = XmlHelper.getChildAt(dom, i);
			if (!XmlHelper.isElement(child)) continue;

			String src = XmlHelper.getAttr(child, "src");
			if (src != null) {
				srcList.add(src);
				// action is read from the root node, not the child, so the same text is appended
				// once for every picture found.
				String action = XmlHelper.getAttr(dom, "action");
				if (action != null) {
					textList.add(action);
				}
				// width and height default to Config.defaultWidth and defaultHeight. "50%" becomes
				// half the default, "x%" or unparsable text falls back to the default, and a plain
				// number is kept. For example, "25%" with defaultWidth 720 gives "180".
				String val = XmlHelper.getAttrOr(child, "width", String.valueOf(Config.defaultWidth));
				if (val.endsWith("%")) {
					val = val.substring(0, val.length() - 1);
					int n = StringUtil.parseIntOr(val, -1);
					if (n == -1) {
						val = String.valueOf(Config.defaultWidth);
					} else {
						val = String.valueOf(n * Config.defaultWidth / 100);
					}
				} else {
					int n = StringUtil.parseIntOr(val, Config.defaultWidth);
					val = String.valueOf(n);
				}
				widthList.add(val);

				val = XmlHelper.getAttrOr(child, "height", String.valueOf(Config.defaultHeight));
				if (val.endsWith("%")) {
					val = val.substring(0, val.length() - 1);
					int n = StringUtil.parseIntOr(val, -1);
					if (n == -1) {
						val = String.valueOf(Config.defaultHeight);
					} else {
						val = String.valueOf(n * Config.defaultHeight / 100);
					}
				} else {
					int n = StringUtil.parseIntOr(val, Config.defaultHeight);
					val = String.valueOf(n);
				}
				heightList.add(val);
			}

			String tag = XmlHelper.getName(child).toLowerCase();
			if (tag.equals("input")) {
				String type = XmlHelper.getAttrOr(child, "type", "")
					.toLowerCase();
				if (type.equals("hidden")) { continue; }
			}
		}
		if (PlatformInfo.handlePicedit(srcList, widthList, heightList, textList)) {
		}
		// The four lists are emptied once handlePicedit returns, whatever its result.
		PlatformUtil2.clearList(srcList);
		PlatformUtil2.clearList(widthList);
		PlatformUtil2.clearList(heightList);
		PlatformUtil2.clearList(textList);
	}

	// ========== 文字 ==========

	/** 创建一个文字控件 */
	public static CheckGroup createTextNode(Object node, int widthHint, byte kind,
			ComponentListener listener, Object dom, BaseWindow window, StyledElement composite) {
		// When a parent is given, the width includes its left and right padding; for example a
		// hint of 200 with padding 10 and 10 gives 220.
		int width = composite != null ? composite.getPaddingLeft() + widthHint
			+ composite.getPaddingRight() : widthHint;
		CheckGroup text = new CheckGroup(width);
		// Items are filled through populateListView before the value is set. The value attribute
		// becomes both the current and the pending value, and the kind and listener are stored
		// last.
		ComponentBuilder.populateListView(node, text, dom, window, composite);
		String value = XmlHelper.getAttrOr(node, "value", "");
		text.setValue(value);
		text.setPendingValue((Object)value);
		text.kind = kind;
		text.setComponentListener(listener);
		return text;
	}

	// ========== 列表 ==========

	/** 创建一个带初始值的列表控件 */
	public static CheckGroup createInputNode(Object np, int widthHint, byte kind,
			ComponentListener listener, Object dom, BaseWindow window, StyledElement composite) {
		// Same width rule as createTextNode, but the result is a ListPanel, whose parent and
		// attributes are set before buildList adds its cells.
		int width = composite != null ? composite.getPaddingLeft() + widthHint
			+ composite.getPaddingRight() : widthHint;
		ListPanel panel = new ListPanel(width);
		panel.parent = composite;
		panel.applyAttributes(np, window);
		ComponentBuilder.buildList(np, panel, dom, window);
		String value = XmlHelper.getAttrOr(np, "value", "");
		panel.setValue(value);
		panel.setPendingValue((Object)value);
		panel.kind = kind;
		panel.setComponentListener(listener);
		return panel;
	}

	// ========== 间隔 ==========

	/** 创建一个LoginPanel控件 */
	public static LoginPanel createSpacer(int width) {
		// The width is passed straight to the LoginPanel constructor.
		return new LoginPanel(width);
	}

	// ========== 块元素 ==========

	/** 创建块元素 */
	public static Paragraph createBlock(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		Paragraph block = new Paragraph(widthHint, containerHeight);
		block.parent = composite;
		// A BaseWidget parent passes on its border style, padding and font size. Its line-layout
		// mode, when it has a line layout, is handed to toggleHorizontalAlign; otherwise the
		// block's own mode is used.
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			block.borderStyle = p.borderStyle;
			block.paddingAll = p.paddingAll;
			block.paddingAllValue = p.paddingAllValue;
			block.toggleHorizontalAlign(p.lineLayout != null ? p.lineLayout.mode : block.lineLayout.mode);
			block.getBackgroundAlign(p.getAlignMode());
			int fontSize = GraphicsUtil.getFontSizeValue(p.nativeView);
			GraphicsUtil.setFontSize(block.nativeView, fontSize);
		}
		// The shared attribute pass runs after the inherited values are copied, and it also parses
		// the node's children.
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			block);
		return block;
	}

	// ========== 嵌入网页 ==========

	/** 创建嵌入网页控件 */
	public static PageView createWebView(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		PageView webView = new PageView();
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			webView);
		// focusable maps to applyPulling and scroll maps to setCacheEnabled. Each turns off only
		// for an exact "false".
		if ("false".equals(XmlHelper.getAttrOr(node, "focusable", "true"))) {
			webView.applyPulling(false);
		} else {
			webView.applyPulling(true);
		}
		if ("false".equals(XmlHelper.getAttrOr(node, "scroll", "true"))) {
			webView.setCacheEnabled(false);
		} else {
			webView.setCacheEnabled(true);
		}
		webView.setUrl(XmlHelper.getAttrOr(node, "url", ""));
		// With the -1 default the null check always passes. A missing loadingbgcolor uses
		// ColorTheme.white in hex form; any other value is passed through as written.
		String value = XmlHelper.getAttrOr(node, "loadingbgcolor", String.valueOf(-1));
		if (value != null) {
			if (value.equals(String.valueOf(-1))) {
				webView.setLoadingBgColor(Integer.toHexString(ColorTheme.white));
			} else {
				webView.setLoadingBgColor(value);
			}
		}
		// request="post" (StringUtil.equalsText) sets the transparent flag, and parameter is
		// stored as the loading text.
		value = XmlHelper.getAttrOr(node, "request", "");
		webView.setTransparent(StringUtil.equalsText(value, "post"));
		value = XmlHelper.getAttrOr(node, "parameter", "");
		webView.setLoadingText(value);
		// Inside a FavoritePage whose parent is an XmlDocument, the view goes fullscreen, and
		// shownavigater="false" turns scrolling off.
		if (webView != null && window instanceof FavoritePage
				&& composite instanceof XmlDocument) {
			webView.setFullscreen(true);
			value = XmlHelper.getAttrOr(node, "shownavigater", "true");
			webView.setScrollEnabled(StringUtil.equalsText(value, "false") ? false : true);
		}
		// parseHeight and parseWidth set these flags for any non-empty size attribute, so only a
		// side with no size attribute falls back to 100% of the available space.
		if (!webView.heightIsPercent) {
			ComponentBuilder.parseHeight("100%", webView);
		}
		if (!webView.widthIsPercent) {
			ComponentBuilder.parseWidth("100%", webView);
		}
		return webView;
	}

	// ========== 旋转指示器 ==========

	/** 创建旋转指示器控件 */
	public static BackgroundLayout createSlider(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		BackgroundLayout wheel = new BackgroundLayout();
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			wheel);
		// value is handed to setWidthPercentText. minposition and maxposition are applied only
		// when they are non-empty and numeric, so the 0 and 270 fallbacks apply only if
		// parseIntValue then fails.
		String value = XmlHelper.getAttrOr(node, "value", "");
		wheel.setWidthPercentText(value);
		value = XmlHelper.getAttrOr(node, "minposition", "");
		if (!StringUtil.isEmptyValue((Object)value) && StringUtil.isNumericText(value)) {
			int min = StringUtil.parseIntValue(value, 0);
			wheel.setStartAngle(min);
		}
		value = XmlHelper.getAttrOr(node, "maxposition", "");
		if (!StringUtil.isEmptyValue((Object)value) && StringUtil.isNumericText(value)) {
			int max = StringUtil.parseIntValue(value, 270);
			wheel.setEndAngle(max);
		}
		// Each indicator child sets the indicator image, the rotation duration (numeric only,
		// default 3000), the easing mode and the rotation origin text. A later indicator
		// overwrites the settings of an earlier one.
		int i = 0;
		int cnt = XmlHelper.getChildCount(node);
		while (i < cnt) {
			Object child = XmlHelper.getChildAt(node, i);
			if (XmlHelper.isElement(child) && StringUtil.equalsText(XmlHelper.getName(child), "indicator")) {
				String strValue = XmlHelper.getAttrOr(child, "indicatorsrc", "");
				wheel.setBackgroundPath(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotatetime", "");
				if (!StringUtil.isEmptyValue((Object)strValue) && StringUtil.isNumericText(strValue)) {
					int duration = StringUtil.parseIntValue(strValue, 3000);
					wheel.setDuration(duration);
				}
				strValue = XmlHelper.getAttrOr(child, "rotatemode", "");
				wheel.setEasing(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotateX", "");
				wheel.setHeightPercentText(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotateY", "");
				wheel.setYPercentText(strValue);
			}
			++i;
		}
		// showContent runs only after all attributes and indicators are read.
		wheel.showContent();
		return wheel;
	}

	// ========== Frame ==========

	/** 创建框架控件 */
	public static PdrComponent createFrame(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		// The frame's url attribute is stored through setSubtitle after the shared attribute pass.
		PdrComponent frame = new PdrComponent(0, 0);
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			frame);
		String value = XmlHelper.getAttrOr(node, "url", "");
		frame.setSubtitle(value);
		return frame;
	}

	// ========== 面板 ==========

	/** 创建一个可以设置最大宽度/边框的面板控件 */
	public static ScalablePanel createPanel(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		ScalablePanel panel = new ScalablePanel(widthHint, containerHeight);
		// maxwidth is accepted only as a percent from 80 to 100 inclusive. The last character is
		// dropped before parsing, so "90%" sets defaultPercent 90, while "70%" or "500" leave the
		// default.
		String maxStr = XmlHelper.getAttr(node, "maxwidth");
		if (!StringUtil.isEmptyValue((Object)maxStr) && StringUtil.contains(maxStr, "%")) {
			int index = maxStr.length();
			if (index > 1) {
				int percent = StringUtil.parseIntValue(maxStr.substring(0, index - 1), 0);
				if (percent >= 80 && percent <= 100) {
					panel.defaultPercent = percent;
				}
			}
		}
		// showborder="false" turns off the scrollable flag and unique="false" turns off the
		// enabled flag; showContextMenu later reads both.
		if (StringUtil.equalsText(XmlHelper.getAttr(node, "showborder"), "false")) {
			panel.setScrollable(false);
		}
		if (StringUtil.equalsText(XmlHelper.getAttr(node, "unique"), "false")) {
			panel.setEnabledFlag(false);
		}
		// A BaseWidget parent passes on its border style, padding and font size, as in
		// createBlock.
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			panel.borderStyle = p.borderStyle;
			panel.paddingAll = p.paddingAll;
			panel.paddingAllValue = p.paddingAllValue;
			int fontSize = GraphicsUtil.getFontSizeValue(p.nativeView);
			GraphicsUtil.setFontSize(panel.nativeView, fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			panel);
		// collapsed is set after the shared attribute pass. showContextMenu then shows the panel
		// as a popup view rather than a dialog.
		panel.collapsed = true;
		return panel;
	}

	// ========== 分组 ==========

	/** 创建分组控件 */
	public static NodeView createGroup(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		// A group inherits border style, padding and font size from a BaseWidget parent, then
		// takes the shared attribute pass.
		NodeView group = new NodeView(widthHint, containerHeight);
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			group.borderStyle = p.borderStyle;
			group.paddingAll = p.paddingAll;
			group.paddingAllValue = p.paddingAllValue;
			int fontSize = GraphicsUtil.getFontSizeValue(p.nativeView);
			GraphicsUtil.setFontSize(group.nativeView, fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			group);
		return group;
	}

	// ========== 滚动器 ==========

	/** 创建滚动容器 */
	public static BasicBox createScroller(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		// A scroller is built the same way as a group, using BasicBox.
		BasicBox scroller = new BasicBox(widthHint, containerHeight);
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			scroller.borderStyle = p.borderStyle;
			scroller.paddingAll = p.paddingAll;
			scroller.paddingAllValue = p.paddingAllValue;
			int fontSize = GraphicsUtil.getFontSizeValue(p.nativeView);
			GraphicsUtil.setFontSize(scroller.nativeView, fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			scroller);
		return scroller;
	}

	// ========== 内部方法 ==========

	/** 应用DOM属性到组件（背景、边框、对齐、布局、刷新、拖动等） */
	private static void applyAttributes(Object node, int widthHint, byte kind,
			Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite, Paragraph panel) {
		// The window and the radio-group table go to the panel's line layout first, since children
		// parsed later lay out through it.
		panel.lineLayout.parent = window;
		panel.lineLayout.setRadioGroups(styleRules);
		// Kind 4 means "keep the panel's own layout mode": the caller's kind is copied onto the
		// panel's layout mode only when it is not 4.
		if (kind != 4) {
			panel.layoutMode = kind;
		}
		// layoutself="true" expands the panel; any other value leaves it as it was.
		String strValue = XmlHelper.getAttrOr(node, "layoutself", "false");
		if ("true".equals(strValue)) {
			panel.setExpanded(true);
		}
		// verticalalign: "top" gives 2, "bottom" gives 0, and "center", a missing attribute or an
		// unknown word gives 1.
		strValue = XmlHelper.getAttrOr(node, "verticalalign", "center");
		if (strValue.equals("top")) {
			panel.lineLayout.verticalAlign = 2;
		} else if (strValue.equals("bottom")) {
			panel.lineLayout.verticalAlign = 0;
		} else {
			panel.lineLayout.verticalAlign = 1;
		}
		// valign: "top" gives 2, "center" 1 and "bottom" 0. An unknown valign word leaves the mode
		// as it was, while a missing attribute sets 2.
		strValue = XmlHelper.getAttr(node, "valign");
		if (strValue != null) {
			if (strValue.equals("top")) {
				panel.lineLayout.mode = 2;
			} else if (strValue.equals("center")) {
				panel.lineLayout.mode = 1;
			} else if (strValue.equals("bottom")) {
				panel.lineLayout.mode = 0;
			}
		} else {
			panel.lineLayout.mode = 2;
		}
		// background_focus and background_down keep their source text for the focused and pressed
		// backgrounds.
		panel.styleSrc = XmlHelper.getAttr(node, "background_focus");
		panel.altStyleSrc = XmlHelper.getAttr(node, "background_down");
		// One border attribute sets all four sides: "3" gives 3 on each side, and unparsable text
		// gives 0.
		panel.borderLeft = StringUtil.parseIntValue(XmlHelper.getAttrOr(node, "border", "0"), 0);
		panel.borderRight = panel.borderLeft;
		panel.borderTop = panel.borderLeft;
		panel.borderBottom = panel.borderLeft;
		strValue = XmlHelper.getAttr(node, "target");
		panel.setTarget(UiManager.normalizeTarget(strValue));
		strValue = XmlHelper.getAttr(node, "cache");
		panel.setAltText(strValue);
		strValue = XmlHelper.getAttr(node, "prefetch");
		panel.setClickable("true".equals(strValue));
		strValue = XmlHelper.getAttr(node, "href");
		panel.setClickUrl(strValue);
		// bgcolor defaults to "-1", which setBgColor turns into the unset colour -1.
		strValue = XmlHelper.getAttrOr(node, "bgcolor", String.valueOf(-1));
		ComponentBuilder.setBgColor(panel, strValue);
		String strValue2 = XmlHelper.getAttrOr(node, "background", "");
		panel.parent = composite;
		// The background alignment the panel reports for this node is kept. The stretch key is
		// replaced by the left-top key before it is used as the background mode further down.
		String string = panel.getBackgroundAlign(node);
		if (LanguageManager.stretchKey.equals(string)) {
			string = LanguageManager.leftTopKey;
		}
		// A non-empty background attribute is loaded as the panel's background image.
		if (!strValue2.equals("")) {
			panel.background = CachedImageFactory.loadImage(strValue2);
		}
		// An explicit "left", "right" or "center" align asks for a refresh. parseKindCode then
		// converts align (default "left") and copies the result to the line layout.
		String strValue3 = XmlHelper.getAttr(node, "align");
		if (!StringUtil.isEmptyValue((Object)strValue3) && (strValue3.equals("right")
				|| strValue3.equals("left") || strValue3.equals("center"))) {
			panel.setNeedsRefresh(true);
		}
		strValue3 = XmlHelper.getAttrOr(node, "align", "left");
		panel.alignment = ComponentBuilder.parseKindCode(strValue3);
		panel.lineLayout.align = panel.alignment;
		// Empty height and width strings only clear the percent flags in parseHeight and
		// parseWidth.
		strValue3 = XmlHelper.getAttrOr(node, "height", "");
		ComponentBuilder.parseHeight(strValue3, panel);
		strValue3 = XmlHelper.getAttrOr(node, "width", "");
		ComponentBuilder.parseWidth(strValue3, panel);
		// left and top count only when the attribute is present and non-empty, so the "0" defaults
		// are never passed on.
		strValue3 = XmlHelper.getAttrOr(node, "left", "0");
		if (!StringUtil.isEmptyValue((Object)XmlHelper.getAttr(node, "left"))) {
			panel.hasLeft = true;
			ComponentBuilder.applyLeft(panel, strValue3);
		}
		strValue3 = XmlHelper.getAttrOr(node, "top", "0");
		if (!StringUtil.isEmptyValue((Object)XmlHelper.getAttr(node, "top"))) {
			panel.hasTop = true;
			ComponentBuilder.applyTop(panel, strValue3);
		}
		// A panel with both left and top gets kind 7. A panel already of kind 7 that lacks either
		// one drops to 5.
		if (panel.hasLeft && panel.hasTop) {
			panel.kind = 7;
		} else if (panel.kind == 7) {
			panel.kind = 5;
		}
		// scroll="true" enables scrolling; other values leave it unchanged.
		strValue = XmlHelper.getAttrOr(node, "scroll", "false");
		if ("true".equals(strValue)) {
			panel.setScrollEnabled(true);
		}
		panel.applyAttributes(node, window);
		// If the panel's own applyAttributes left backgroundRepeat empty, the mode comes from the
		// alignment string computed above. If it set a value different from that string, and not
		// one of the two patch keys, the value goes through setBackgroundMode. A patch key is left
		// as it is.
		if (StringUtil.isEmptyValue((Object)panel.backgroundRepeat)) {
			ComponentBuilder.setBackgroundMode((Container2)panel, string);
		} else if (!StringUtil.sameValue((Object)string, (Object)panel.backgroundRepeat) && !StringUtil.sameValue((Object)panel.backgroundRepeat, (Object)LanguageManager.patch9Key) && !StringUtil.sameValue((Object)panel.backgroundRepeat, (Object)LanguageManager.patch3Key)) {
			ComponentBuilder.setBackgroundMode((Container2)panel, panel.backgroundRepeat);
		}
		// pulltorefresh="true" attaches a default pull-down indicator as wide as the panel; with
		// no XML, buildPullDownList gives it heightValue Config.scale * 40.
		strValue = XmlHelper.getAttrOr(node, "pulltorefresh", "false");
		if ("true".equals(strValue)) {
			panel.setTopIndicator(ComponentBuilder.buildPullDownList(null, panel.getWidth(), 0, window));
			panel.setTopPulling(true);
		}
		// The onpulltorefresh and onpushtorefresh handler names are stored whether or not the
		// indicators were switched on.
		panel.pendingName = XmlHelper.getAttr(node, "onpulltorefresh");
		strValue = XmlHelper.getAttrOr(node, "pushtorefresh", "false");
		if ("true".equals(strValue)) {
			panel.setBottomIndicator(ComponentBuilder.buildPushUpList(null, panel.getWidth(), 0, window));
			panel.setBottomPulling(true);
		}
		panel.pendingTag = XmlHelper.getAttr(node, "onpushtorefresh");
		// The line layout's width is set to the inner width before parseChildren runs.
		panel.lineLayout.width = panel.getInnerWidth();
		panel.src = XmlHelper.getAttr(node, "src");
		// Children are parsed first, then src is loaded, then handlers are bound. updateClickable
		// runs after both href and the handlers are known.
		panel.parseChildren(node, window, 0);
		panel.loadSrc(panel.src, false);
		ComponentBuilder.bindEvents(panel, node);
		panel.updateClickable();
		// displayPage defaults to 0 and also becomes 0 when it cannot be parsed.
		panel.currentPage = StringUtil.parseIntValue(XmlHelper.getAttrOr(node, "displayPage", "0"), 0);
		panel.pendingKey = XmlHelper.getAttr(node, "onpagechanged");
		panel.pageUrl = XmlHelper.getAttr(node, "ontransend");
		// The panel is added as a child of the window only when isPinned() returns true.
		// Otherwise the caller decides where it goes.
		if (panel.isPinned()) {
			window.addChild(panel);
		}
		// A panel whose parent is an XmlDocument inside a FavoritePage is marked locked3.
		if (panel.parent instanceof XmlDocument && window instanceof FavoritePage) {
			panel.locked3 = true;
		}
		// ellipsis="true" sets the hidden flag, and the line attribute is handed to setState as
		// written.
		strValue = XmlHelper.getAttrOr(node, "ellipsis", "false");
		if ("true".equals(strValue)) {
			panel.setHidden(true);
		}
		strValue = XmlHelper.getAttrOr(node, "line", "");
		panel.setState(strValue);
		// draggable="true" enables dragging. The ondrag and onDragEnd handler names are stored in
		// reloadUrl and delayedUrl regardless.
		strValue = XmlHelper.getAttrOr(node, "draggable", "false");
		if ("true".equals(strValue)) {
			panel.setDraggable(true);
		}
		panel.reloadUrl = XmlHelper.getAttr(node, "ondrag");
		panel.delayedUrl = XmlHelper.getAttr(node, "onDragEnd");
	}


    // ---- from ComponentBuilder.3.java ----
    /**
    * Builds UI widget objects from XML form/page tree nodes.
    */

    public static PhoneBookComponent createTreeNode(Object element, Object extra, BaseWindow page, StyledElement parent) {
        // Reads every size, colour and image attribute up front, then builds the
        // PhoneBookComponent. levelbackground and levelcolor default to "#2D78BC" and "#FFFFFF".
        String widthStr = XmlHelper.getAttrOr(element, "width", "");
        String hdrHeight = XmlHelper.getAttrOr(element, "height", "");
        String hdrId = XmlHelper.getAttr(element, "id");
        String hdrName = XmlHelper.getAttr(element, "name");
        String lvlBg = XmlHelper.getAttrOr(element, "levelbackground", "#2D78BC");
        String lvlColor = XmlHelper.getAttrOr(element, "levelcolor", "#FFFFFF");
        CssStyle styleMap = CssHelper.parseStyle(XmlHelper.getAttr(element, "style"));
        String nameColor = XmlHelper.getAttr(element, "namecolor");
        String leftBg = XmlHelper.getAttr(element, "leftbgcolor");
        String leftBgDown = XmlHelper.getAttr(element, "leftbgcolor_down");
        String rightBg = XmlHelper.getAttr(element, "rightbackground");
        String rightBgDown = XmlHelper.getAttr(element, "rightbackground_down");
        String sideBg = XmlHelper.getAttr(element, "groupbarbgcolor");
        String sideColor = XmlHelper.getAttr(element, "indexbarcolor");

        PhoneBookComponent pb = new PhoneBookComponent();
        pb.parent = parent;
        pb.id = hdrId;
        pb.setName(hdrName);
        pb.applyAttributes(element, page);

        // leftbgcolor is applied only when it parses to something other than 0 or -1. Colours are
        // stored as six-digit strings, so "#abc" becomes "#aabbcc".
        int leftBgInt = StringUtil.parseColor(leftBg);
        if (leftBgInt != 0 && leftBgInt != -1) {
            pb.headerColor = expandShortHex(leftBg);
        }
        // namecolor, groupbarbgcolor and indexbarcolor are applied whenever they parse to
        // something other than -1.
        if (StringUtil.parseColor(nameColor) != -1) {
            pb.normalizeUrl(expandShortHex(nameColor));
        }
        if (StringUtil.parseColor(sideBg) != -1) {
            pb.setSideBarColor(expandShortHex(sideBg));
        }
        if (StringUtil.parseColor(sideColor) != -1) {
            pb.setLetterIndexColor(expandShortHex(sideColor));
        }
        // leftbgcolor_down is read only when non-empty and follows the same not-0 and not-(-1)
        // rule as leftbgcolor.
        if (!StringUtil.isEmpty(leftBgDown)) {
            int downColor = StringUtil.parseColor(leftBgDown);
            if (downColor != 0 && downColor != -1) {
                pb.selectedItemColor = expandShortHex(leftBgDown);
            }
        }
        // The rightbackground image is loaded at full size from Config.resourcePath + appId + "/"
        // + name, so AppManager.currentApp must be set. The name is also kept in searchText, and a
        // missing attribute clears the icon.
        if (!StringUtil.isEmpty(rightBg)) {
            pb.searchText = rightBg;
            BitmapDrawable rightDrawable = new BitmapDrawable(
                    loadScaledBitmap(-1, -1, Config.resourcePath + AppManager.currentApp.appId + "/" + rightBg));
            if (rightDrawable != null) {
                pb.setLeftIcon(rightDrawable);
            }
        } else {
            pb.setLeftIcon((Drawable) null);
        }
        // rightbackground_down loads the same way into the right icon and keeps its name in
        // displayName.
        if (!StringUtil.isEmpty(rightBgDown)) {
            pb.displayName = rightBgDown;
            pb.setRightIcon(new BitmapDrawable(loadScaledBitmap(-1, -1, Config.resourcePath + AppManager.currentApp.appId + "/" + rightBgDown)));
        } else {
            pb.setRightIcon((Drawable) null);
        }
        // The level colours are parsed with Color.parseColor only when they begin with "#", after
        // three-digit forms are expanded.
        if (!StringUtil.isEmpty(lvlBg) && lvlBg.startsWith("#")) {
            pb.selectedIndex = Color.parseColor(expandShortHex(lvlBg));
        }
        if (!StringUtil.isEmpty(lvlColor) && lvlColor.startsWith("#")) {
            pb.visibleCount = Color.parseColor(expandShortHex(lvlColor));
        }

        // The style's theme is used only when it is one of the component's tab keys; otherwise
        // style keeps its current value.
        String theme = pb.contactTab1;
        if (styleMap != null) {
            theme = styleMap.getOrDefault("theme", pb.contactTab1);
            if (pb.tabKeys.contains(theme)) {
                pb.style = theme;
            }
        }
        // A percent width stores the number directly: "50%" gives widthPercentValue 50 and
        // widthIsPercent true, and no pixel width is computed here. A percent that cannot be
        // parsed (-1) leaves the fields unchanged. A non-percent width goes through parseWidth.
        if (widthStr.endsWith("%")) {
            float pct = parseNumber(widthStr.substring(0, widthStr.lastIndexOf("%")), -1);
            if (pct != -1) {
                pb.widthPercentValue = pct;
                pb.widthIsPercent = true;
            }
        } else {
            parseWidth(widthStr, pb);
        }
        // Height follows the same rule as width.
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

    /**
     * Only a four-character string that starts with '#' is expanded: "#fff" becomes "#ffffff",
     * while "#ffff" or "fff" come back unchanged.
     */
    private static String expandShortHex(String c) {
        if (c.length() == 4 && c.startsWith("#")) {
            return "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        return c;
    }

    public static FormItem createExpandableTree(Object element, int kind, int level, Object extra, BaseWindow page, StyledElement parent) {
        boolean checkMode = XmlHelper.getAttrOr(element, "checkbox", "false").equals("true");
        String expandStr = XmlHelper.getAttr(element, "expandlvl");
        int expandVal = StringUtil.parseIntOr(expandStr, 1);
        int expandLevel = 2;
        // expandlvl: a non-negative number n gives maxDepth n + 1, so "0" gives 1 and "2" gives 3.
        // Missing or empty text keeps 2, unparsable text parses as 1 and also gives 2, and a
        // negative number keeps 2.
        if (!StringUtil.isEmpty(expandStr) && expandVal >= 0) {
            expandLevel = expandVal + 1;
        }
        // submitall="false" stops children being included; any other value includes them.
        String submitAllStr = XmlHelper.getAttrOr(element, "submitall", "true");
        TreeNode rootNode = new TreeNode();
        TreeView treeView = new TreeView(kind, 0, page);
        treeView.multiSelect = checkMode;
        treeView.applyAttributes(element, page);
        if (submitAllStr.equals("false")) {
            treeView.setIncludeChildren(false);
        } else {
            treeView.setIncludeChildren(true);
        }
        // The checkbox flag sets multiSelect and the expanded state. It is also passed to
        // buildTreeChildren as parentVisible, so nodes start expanded in checkbox mode.
        treeView.setExpanded(checkMode);
        rootNode.setWidth(0);
        rootNode.setChildren(buildTreeChildren(rootNode, treeView, element, checkMode, false, extra));
        rootNode.setOwner(treeView);
        treeView.maxDepth = expandLevel;
        // Inside a TreePage the root is installed with setRoot; elsewhere replaceRoot is used.
        if (parent instanceof TreePage) {
            treeView.setRoot(rootNode);
        } else {
            treeView.replaceRoot(rootNode);
        }

        // The tree is wrapped in a FormItem that copies its id (when set), value and visibility.
        // The FormItem takes the node's height and width, and dock="fill" sets its kind to 4.
        FormItem formItem = new FormItem(kind, 0, treeView);
        if (treeView.id != null) {
            formItem.id = treeView.id;
        }
        formItem.setValue(treeView.getValue());
        formItem.setVisible(treeView.isVisible());
        parseHeight(XmlHelper.getAttrOr(element, "height", ""), formItem);
        parseWidth(XmlHelper.getAttrOr(element, "width", ""), formItem);
        formItem.parent = parent;
        if (XmlHelper.getAttrOr(element, "dock", "none").equals("fill")) {
            formItem.kind = 4;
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
        BaseWindow current = null;
        if (cmd == null) {
            return;
        }
        // Dispatch by kind: 1 submits the current frame's Page, 2 re-prepares the enclosing Page,
        // 3 closes a dialog or leaves a window, 4 forwards a click with key code 12 to the
        // command's listener, 5 handles a FormScreen's main list, and 0 or 8 open the command's
        // URL. Kind 7, and any kind not listed, does nothing.
        byte kind = cmd.getKind();
        if (kind == 1) {
            PopupManager.hideCurrentPopup();
            current = FrameManager.getCurrentFrame();

            // Submission also needs canSubmit() to return true. A current frame that is not a Page
            // is ignored.
            if (current instanceof Page) {
                if (((Page) current).canSubmit()) {
                    UiManager.submitPage((Page) current, widget);
                }
            }
        } else if (kind != 0 && kind != 8) {
            if (kind == 4) {
                if (cmd.getListener() != null) {
                    cmd.getListener().componentClick((BaseWidget) cmd, 0, 0, 12);
                }
            } else if (kind != 7) {
                // The enclosing Page is found through findParentPage, then onPrepare runs before
                // requestRelayout.
                if (kind == 2) {
                    PopupManager.hideCurrentPopup();
                    // The result is used only when it is a Page; when no Page encloses the
                    // listener, the topmost container is returned and nothing is reset.
                    Container2 page = findParentPage(listener);
                    if (page instanceof Page) {
                        ((Page) page).onPrepare();
                        ((Page) page).requestRelayout();
                    }
                } else if (kind == 3) {
                    // For a DialogPanel with a page reference, the selected entry's listener gets
                    // a click with key code 0; with nothing selected, the current dialog is
                    // closed. The popup is hidden in both cases. A dialog without pageRef is
                    // closed directly.
                    if (listener instanceof DialogPanel) {
                        DialogPanel dialog = (DialogPanel) listener;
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
                    } else if (listener instanceof BaseWindow) {
                        // For a window, a modified frame root, or a frame info whose frameFlag is
                        // set, sends command 4 to the command processor and finishes the frame
                        // state. It then returns before any refresh.
                        if ((UiManager.getInstance().frameState != null)
                                && (UiManager.getInstance().frameState.frameRoot != null)) {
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

                        // A FileBrowser is notified of the cancel and its closeOnFinish decides
                        // whether frames refresh. A TreePage handles the click itself with key
                        // code 12 and suppresses the refresh. Exceptions from either call are
                        // swallowed, so the refresh decision below still runs.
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
                            UiManager.refreshFrames();
                        }
                    } else if (listener instanceof EmptyView) {
                        PopupManager.hideCurrentPopup();
                    }
                } else if (kind == 5) {
                    // For a FormScreen, a main list holding more than one child is shown as a
                    // popup. Otherwise the click goes to the command's listener with key code 12.
                    if (listener instanceof FormScreen) {
                        FormScreen loginPage = (FormScreen) listener;
                        if (loginPage.mainList != null && loginPage.mainList.contentWidget != null) {
                            if (((DateWheel) loginPage.mainList.contentWidget).childCount > 1) {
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
            // For kinds 0 and 8, the popup is hidden first; a null or empty URL then stops there.
            String dest = cmd.getUrl();
            PopupManager.hideCurrentPopup();
            if (dest == null || "".equals(cmd.getUrl())) {
                return;
            }
            // A command that is also a widget is released before navigation starts.
            if (cmd instanceof BaseWidget) {
                ((BaseWidget) cmd).onRelease();
            }

            if (!StringUtil.isEmpty(dest)) {
                // Prepare event
                Action event = null;
                // A URL beginning with "?", such as "?page=2", becomes a request with prefetchMode
                // 2 and takes the command's cache value when HttpRequest accepts it as a cache
                // directive. Any other URL goes through CommandFactory with the proxy name. The
                // target is copied and UiManager opens the event.
                if (dest.startsWith("?")) {
                    HttpRequest request = CommandFactory.create(AppSettings.proxyName);
                    event = request;
                    request.setUrl(dest);
                    request.prefetchMode = 2;

                    String urlParam = cmd.getCache();
                    if (HttpRequest.isCacheDirective(urlParam)) {
                        request.cacheControl = urlParam;
                    }
                } else {
                    event = CommandFactory.create(dest, AppSettings.proxyName);
                }
                event.setTarget(cmd.getTarget());
                UiManager.getInstance().openHref(event);
            }
        }
    }

    /**
     * Returns the nearest enclosing Page, or the topmost container when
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
        if (widget instanceof Page) {
            return widget;
        }
        // Walks up the parent2 chain and stops at the first Page; a listener that is itself a
        // Page is returned at once, and null comes back as null.
        while (parent.parent2 != null) {
            if (parent.parent2 instanceof Page) {
                return parent.parent2;
            }
            parent = parent.parent2;
        }
        return parent;
    }

    public static boolean exceedsScreenHeight(BaseWidget widget) {
        // A StringItem's height is multiplied by its line count, so 20 px over 3 lines gives 60.
        // The result is then compared with getSomeDimension() minus Config.thresholdWidth.
        int h = widget.getHeight();
        if (widget instanceof StringItem) {
            h *= ((StringItem) widget).getLineCount();
        }
        return h > (UiManager.getSomeDimension() - Config.thresholdWidth);
    }

    public static boolean isWithinBounds(int x, int y, BaseWidget widget) {
        // getHeight() is the horizontal extent here (as in BaseWindow.isInTitleBar)
        return StringUtil.isInside(x, y, widget.getLeft(), widget.getTop(), widget.getHeight(), widget
                .getWidth());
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
    private static NavItem createDownloadItem(Object element, boolean applist, boolean viewPermission, BaseWindow page) {
        // Builds one NavItem for a fileitem element. applist and viewPermission are the page-level
        // defaults for openable and deletable when the element has no attribute of its own.
        NavItem downloadItem = new NavItem(1);
        String text = XmlHelper.getAttrOr(element, "caption", "");
        String url = XmlHelper.getAttrOr(element, "href", "");
        // An absolute href marks the item remote; relative ones get the "localization" source
        // value.
        downloadItem.remote = StringUtil.isAbsoluteUrl(url);
        if (!downloadItem.remote) {
            downloadItem.sourceType = "localization";
        }
        downloadItem.applyAttributes(element, page);
        downloadItem.setUrl(url);

        // The cache attribute is stored as the hint. The href is kept as the path and the caption
        // as the title.
        String cacheMode = XmlHelper.getAttrOr(element, "cache", "");

        downloadItem.setHint(cacheMode);
        downloadItem.path = url;
        downloadItem.setTitle(text);
        downloadItem.readByte(text);
        downloadItem.fileName = downloadItem.getName();
        // filetype gets a leading dot, so "pdf" becomes ".pdf". createFilePicker passes it to
        // setFileIcon, which matches by suffix.
        downloadItem.fileExtension = XmlHelper.getAttrOr(element, "filetype", null);
        if (downloadItem.fileExtension != null) {
            downloadItem.fileExtension = "." + downloadItem.fileExtension;
        }

        // The size attribute is parsed as a long into timestamp (0 when unparsable), and lm is
        // kept as text in summary.
        downloadItem.timestamp = StringUtil.parseLong(XmlHelper.getAttrOr(element, "size", "0"), 0L);
        downloadItem.summary = XmlHelper.getAttrOr(element, "lm", "0");

        // When enabledel is present, deleteSet marks the choice as explicit and only "false"
        // clears deletable. When it is absent, deletable follows the page's value.
        String displayMode = XmlHelper.getAttr(element, "enabledel");
        if (displayMode != null) {
            downloadItem.deleteSet = true;
            if (displayMode.equals("false")) {
                downloadItem.deletable = false;
            }
        } else {
            downloadItem.deletable = viewPermission;
        }

        // enable_preview and enable_download work the same way: presence sets their flag, and
        // "false" turns off focusable or downloadable. They have no page-level default.
        displayMode = XmlHelper.getAttr(element, "enable_preview");
        if (displayMode != null) {
            downloadItem.loaded = true;
            if (displayMode.equals("false")) {
                downloadItem.focusable = false;
            }
        }

        displayMode = XmlHelper.getAttr(element, "enable_download");
        if (displayMode != null) {
            downloadItem.downloadSet = true;
            if (displayMode.equals("false")) {
                downloadItem.downloadable = false;
            }
        }

        // When enable_open is present, checked marks the choice as explicit and "false" clears
        // openable. When it is absent, openable follows the page's value.
        displayMode = XmlHelper.getAttr(element, "enable_open");
        if (displayMode != null) {
            downloadItem.checked = true;
            if (displayMode.equals("false")) {
                downloadItem.openable = false;
            }
        } else {
            downloadItem.openable = applist;
        }

        // Clicks on the item go to the shared CommandHandler.
        downloadItem.setListener(CommandHandler.getInstance());

        return downloadItem;
    }

    /**
     * Fills a GridPanel with the item children of an element.
     *
     * @param element
     * @param menu
     * @param height
     * @param list
     * @param page
     * @param parent
     */
    public static void fillPluginList(Object element, GridPanel menu, int height, Object list, BaseWindow page, StyledElement parent) {
        // Rebuilds the menu from scratch: children and listeners are cleared first, so the same
        // GridPanel can be refilled.
        menu.parent = parent;
        menu.applyAttributes(element, page);
        menu.clearChildren();
        // mode (default "4") is stored through readByte. When getKey() then returns "1", the
        // children become ListItem2 links; otherwise they become TextItem menu entries.
        menu.readByte(XmlHelper.getAttrOr(element, "mode", "4"));
        menu.proxyName = XmlHelper.getAttrOr(element, "plugin", "");
        int size = XmlHelper.getChildCount(element);
        menu.listeners.clear();
        for (int i = 0; i < size; i++) {
            Object child = XmlHelper.getChildAt(element, i);
            if (!XmlHelper.isElement(child)) {
                continue;
            }

            BaseWidget wid = null;
            if ("1".equals(menu.getKey())) {
                wid = createListItem(child, page);
            } else {
                wid = createMenuItem(child, page);
            }

            // Both creators return null for elements not named item, and those children are
            // skipped. Each accepted entry is parented to the menu, registered as a listener and
            // given its handlers.
            if (wid != null) {
                wid.parent = menu;
                menu.addListener(wid);
                bindEvents(wid, child);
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
    private static TextItem createMenuItem(Object element, BaseWindow parent) {
        // Returns null for any element not named item. The returned TextItem carries the caption,
        // prefetch flag, cache text, href and normalised target.
        TextItem item = null;
        String tagName = XmlHelper.getName(element);
        if ("item".equals(tagName)) {
            String id = XmlHelper.getAttr(element, "id");
            String caption = XmlHelper.getAttrOr(element, "caption", "");
            String href = XmlHelper.getAttrOr(element, "href", "");
            String targetAttr = XmlHelper.getAttr(element, "target");
            String target = UiManager.normalizeTarget(targetAttr);
            item = createMenuEntry(caption, "true".equals(XmlHelper.getAttr(element, "prefetch")),
                    XmlHelper.getAttrOr(element, "cache", ""), href, target);
            item.applyAttributes(element, parent);
            String icon = XmlHelper.getAttr(element, "icon");
            // The icon is requested with a listener even when the attribute is missing, and is set
            // as image slot 0.
            CachedImage image = CachedImageFactory.loadImageWithListener(icon, item, 0);
            item.setImage(image, 0);
            item.id = id;
        }

        return item;
    }

    /**
     * Copies a ListItem2 into a TextItem: its focus flag becomes selectable, its hint becomes the
     * tooltip and its URL becomes the label. Its icon goes into image slot 1.
     */
    public static TextItem toMenuItem(ListItem2 item) {
        final TextItem newItem = new TextItem(null, item.getName(), 100, 100, 12, 0);
        newItem.textStyle = GraphicsUtil.createDefaultTextStyle();
        newItem.setSelectable(item.isFocused());
        newItem.setTooltip(item.getHint());
        newItem.setLabel(item.getUrl());
        newItem.setTarget(item.getTarget());
        newItem.setImage(item.getIcon(), 1);

        // bindLinkClick attaches the click handling for the new entry.
        UiManager.bindLinkClick(newItem);

        return newItem;
    }

    /**
     * Reverse of toMenuItem: selectable becomes the focus flag, the tooltip becomes the hint, and
     * the text becomes a single title Frame.
     */
    public static ListItem2 toListItem(TextItem item) {
        final ListItem2 listItem = new ListItem2(1, 2, 100);
        listItem.type2 = 6;
        listItem.layout();

        listItem.setFocused(item.isSelectable());
        listItem.setHint(item.getTooltip());
        listItem.setTarget(item.getTarget());
        listItem.titleParts = new ArrayList<>();
        Frame title = new Frame();
        title.tag = item.getText();
        listItem.titleParts.add(title);
        listItem.setUrl(item.getClickUrl());

        // The listener reads the source TextItem's click URL, tooltip and target at click time, so
        // later changes to that item take effect.
        listItem.setListener(new ClickListener() {

            @Override
            public void componentClick(BaseWidget clicked, int x, int y, int keyCode) {
                listItem.onRelease();
                Action event = null;
                String url = item.getClickUrl();
                // An absolute URL becomes a request with the tooltip as cache directive when
                // valid; anything else goes through CommandFactory with the proxy name.
                if (StringUtil.isAbsoluteUrl(url)) {
                    HttpRequest request = CommandFactory.create(AppSettings.proxyName);
                    request.setUrl(url);

                    String urlParam = item.getTooltip();
                    if (HttpRequest.isCacheDirective(urlParam)) {
                        request.cacheControl = urlParam;
                    }
                    event = request;
                } else {

                    event = CommandFactory.create(url, AppSettings.proxyName);
                }

                event.setTarget(item.getTarget());
                UiManager.getInstance().openHref(event);

            }

        });

        listItem.setIcon(item.iconItem);
        // layoutElement receives leftWidth as its width argument and the rest of the item's width
        // as its height argument.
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
        // navigate sets the selectable flag, cache becomes the tooltip, href the label and
        // fetchRef the target. bindLinkClick wires the click.
        TextItem entry = new TextItem(null, itemText, 10, 10, 12, 0);
        entry.textStyle = GraphicsUtil.createDefaultTextStyle();
        entry.setSelectable(navigate);
        entry.setTooltip(cache);
        entry.setLabel(href);
        entry.setTarget(fetchRef);
        UiManager.bindLinkClick(entry);

        return entry;
    }

    /**
     * Create a link item from an item element.
     *
     * @param element
     * @param parent
     * @return
     */
    private static BaseWidget createListItem(Object element, BaseWindow parent) {
        // Returns null for any element not named item.
        String tagName = XmlHelper.getName(element);
        ListItem2 listItem = null;
        if ("item".equals(tagName)) {
            String caption = XmlHelper.getAttrOr(element, "caption", "");
            String href = XmlHelper.getAttrOr(element, "href", "");
            String targetAttr = XmlHelper.getAttr(element, "target");
            String target = UiManager.normalizeTarget(targetAttr);
            listItem = createLinkItem(caption, href, target, "true".equals(XmlHelper.getAttr(element, "prefetch")),
                    XmlHelper.getAttrOr(element, "cache", ""));
            listItem.applyAttributes(element, parent);
            String icon = XmlHelper.getAttr(element, "icon");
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
            // An icon on the right switches the item to the default theme.
            listItem.setAlignment(XmlHelper.getAttrOr(element, "icon-posi", "left"));
            if (listItem.getAlignment().equals(ListItem2.ALIGN_RIGHT)) {
                listItem.themeName = ColorTheme.defaultTheme;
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
        // Same structure as toListItem, but the click uses the href, cache and fetchRef passed in,
        // which are fixed when the item is built.
        final ListItem2 listItem = new ListItem2(1, 2, 100);
        listItem.type2 = 6;
        listItem.layout();
        listItem.setFocused(navigate);
        listItem.setHint(cache);
        listItem.setTarget(fetchRef);
        listItem.titleParts = new ArrayList<>();
        Frame title = new Frame();
        title.tag = text;
        listItem.titleParts.add(title);
        listItem.setUrl(href);
        listItem.setListener(new ClickListener() {

            @Override
            public void componentClick(BaseWidget clicked, int x, int y, int keyCode) {
                listItem.onRelease();
                Action event = null;
                String url = href;
                if (StringUtil.isAbsoluteUrl(url)) {
                    HttpRequest request = CommandFactory.create(AppSettings.proxyName);
                    request.setUrl(url);

                    String urlParam = cache;
                    if (HttpRequest.isCacheDirective(urlParam)) {
                        request.cacheControl = urlParam;
                    }
                    event = request;
                } else {
                    event = CommandFactory.create(url, AppSettings.proxyName);
                }
                event.setTarget(fetchRef);
                UiManager.getInstance().openHref(event);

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
    public static void populateListView(Object element, CheckGroup list, Object extra, BaseWindow page, StyledElement parent) {
        // The mode sets the item display mode: "applist" gives 3, "appManager" gives 2 in check
        // mode, "info" gives 5, "checkbox" gives 2 in check mode, and anything else gives 1 with
        // check mode off.
        int itemMode = 1;
        String mode = XmlHelper.getAttrOr(element, "mode", "normal");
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
        // Existing items are cleared, so calling this again rebuilds the list.
        list.clearChildren();

        int count = XmlHelper.getChildCount(element);

        // A kind-4 list listens as a whole. For other kinds each item gets the list as its own
        // listener.
        if (list.kind == 4) {
            list.setListener((ClickListener) list);
        }

        for (int i = 0; i < count; ++i) {
            ListItem2 item;
            Object child = XmlHelper.getChildAt(element, i);
            if (XmlHelper.isElement(child)) {
                if (XmlHelper.getName(child).equals("listitem")) {
                    // Each listitem child becomes a section sized to the list's width, and
                    // maxLeftWidth tracks the widest left part among all items.
                    item = createSection(child, itemMode, list.getWidth(), extra, page, list);
                    if (list.kind != 4) {
                        item.setListener((ClickListener) list);
                    }
                    if (list.maxLeftWidth < item.leftWidth) {
                        list.maxLeftWidth = item.leftWidth;
                    }
                    list.addItem(item, 0, false);
                    list.addListener(item);
                }
            }
        }

        // The parent and attributes are applied only after all items are added.
        list.parent = parent;
        list.applyAttributes(element, page);
    }

    // ---- from ComponentBuilder.4.java ----
    // Builds widgets from markup: lays out list item text and centers its blocks, attaches
    // navigation bar items, creates link buttons and text lines, and parses size and background values.
	
	
	public static void layoutElement(int width, int height, boolean vertological, ListItem2 element, Object paint) {				
		// Title parts go into leftItems, detail parts into topItems and, for compact items,
		// subtitle parts into rightItems. The first line height of each is then used to centre
		// them. Each layoutTextLines call passes (width, 0, fill) into its startX, startY and
		// width slots, with maxLines 1 for title and detail and 2 for subtitle.
		defaultKind = 1;
		ArrayList<Integer> leftSizes = null;
		ArrayList<Integer> topSizes = null;
		ArrayList<Integer> rightSizes = null;
		// lay out the main text block
		if (element.titleParts != null) {	
			element.leftItems = new ArrayList<>();
			// For an InfoItem whose state4 is 0, the title is laid out with para set, which adds
			// style bit 0x1 to each frame's style.
			if (element instanceof InfoItem) {
				int fillHeight = height - element.barSize;
				leftSizes = ((InfoItem) element).state4 == 0 ? layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, true, 1, paint) : 
					layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, false, 1, paint);
			} else {
				int fillHeight = height - element.barSize;
				leftSizes = layoutTextLines(width, 0, fillHeight, false, element.titleParts, element.leftItems, element, false, false, 1, paint);
			}
		}	
		// lay out the bar text, if the item has a bar
		if (element.barSize > 0) {			
			// With a bar but no detail parts the method returns here, so subtitles and alignment
			// are skipped.
			if (element.detailParts == null)
				return;
			element.topItems = new ArrayList<>();
			int fillHeight = element.barSize;
			topSizes = layoutTextLines(width + height - element.barSize, 0, fillHeight, false, element.detailParts, element.topItems, element, false, false, 1, paint);
		} 
		// Without a subtitle the sizing mode depends on the parent: 2 inside a GridPanel, 1 anywhere
		// else.
		if (element.subtitleParts == null) {
			if (element.parent instanceof GridPanel) {
				element.sizeMode = 2;
			} else {
				element.sizeMode = 1;
			}		
		} else {
			// Subtitle lines are laid out only for compact items, which createSection marks when a
			// sndcaption child exists.
			if (element.compact) { 
				element.rightItems = new ArrayList<>();															
				rightSizes = layoutTextLines(width, 0, height, false, element.subtitleParts, element.rightItems, element, false, false, 2, paint);								
			}
			defaultKind = 0;
		}	
		
		// alignBlocks receives the line-height lists returned above; any list not laid out stays
		// null.
		alignBlocks(element, leftSizes, topSizes, rightSizes);
	}
	
	/**
	 * Centers the laid-out text blocks of an item, using the sizes returned for them.
	 * @param element Element to align
	 */
	private static void alignBlocks(ListItem2 element, ArrayList<Integer> leftItems,
			ArrayList<Integer> topItems, ArrayList<Integer> rightItems) {
		// A null element is ignored. ceiling is the item's width.
		if (element == null)
			return;
		
		int ceiling = element.getWidth();

		// Only the first line height of each list counts: the title and detail heights give summit
		// and base.
		int summit = 0;
		if (leftItems != null && leftItems.size() > 0) {
			Object top = leftItems.get(0);
			if (top instanceof Integer) {
				summit = ((Integer) top).intValue();
			}
		}

		int base = 0;
		if (topItems != null && topItems.size() > 0) {
			Object top = topItems.get(0);
			if (top instanceof Integer) {
				base = ((Integer) top).intValue();
			}
		}

		// left = the larger of the two heights plus 2 * cellSize. right adds up to two subtitle
		// heights, each plus 2 * cellSize. For example, width 300, title 20, detail 16, one
		// subtitle of 14 and cellSize 4 give left 28 and right 22.
		int floor = Math.max(summit, base);
		int left = floor + 2 * BaseWidget2.cellSize;
		int right = 0;
		if (rightItems == null || rightItems.size() <= 0) {
		} else {
			Object bottom = rightItems.get(0);
			if (bottom instanceof Integer) {
				right = ((Integer) bottom).intValue() + 2 * BaseWidget2.cellSize;
			}
			if (rightItems.size() > 1) {
				bottom = rightItems.get(1);
				if (bottom instanceof Integer) {
					right = right + ((Integer) bottom).intValue() + 2 * BaseWidget2.cellSize;
				}
			}
		}

		// The shift is (width - right - left) / 2; the example above gives (300 - 22 - 28) / 2 =
		// 125.
		int centerY = (ceiling - right - left) / 2;
		offsetItems(element.leftItems, centerY, 0);
		offsetItems(element.topItems, centerY, 0);
		offsetItems(element.rightItems, centerY, left);		
	}
	
	/**
	 * Adds offsetY + offsetX to each run's offsetY. For the right items that is 125 + 28 = 153 in
	 * the example. A null list is ignored.
	 */
	private static void offsetItems(ArrayList<RenderState> content, int offsetY, int offsetX) {
		if (content == null) return;
		for (int i = 0; i < content.size(); i++) {
			RenderState item = content.get(i);
			item.offsetY += offsetY + offsetX;
		}
	}
	
	/**
	 * Attach menu items to menu bar
	 * @param customCommands
	 */
	public static void attachComponents(Object customCommands, NavBar menu, BaseWindow newGuide) {
		// Builds the menu bar's item list: custom items from the markup followed by the standard
		// search, home, menu and close entries.
		MenuItem2[] styleRules = null;
		if (customCommands != null) {			
			styleRules = buildMenuItems(customCommands, menu, newGuide);
		} else {
			// Without custom commands, the bar may first lead to the close entry when scrolling is
			// enabled, and it is titled with the menu label.
			if (menu != null) {
				if (FrameManager.scrollEnabled) {
					menu.showNextPage(FrameManager.getInstance().closeBar);
				}
				//当没有自定义命令时,设置名称为菜单
				menu.setTitle(LanguageManager.menu);	
				menu.pageView.setTitle(LanguageManager.menu);
			}
		}
		
		// The close item is left out when there is no bar or the bar already leads to it
		boolean suppressed = menu == null || menu.getNextPage().equals(FrameManager.getInstance().closeBar);		
		MenuItem2[] commands = null;
		// The focus links of the shared search and home entries are cleared before each rebuild.
		// Without a frame state the set is search and home, plus close when not suppressed.
		if (FrameManager.getInstance().frameState == null){	
			FrameManager.getInstance().searchBar.focusPrev = null;
			FrameManager.getInstance().searchBar.focusNext = null;
			FrameManager.getInstance().homeBar.focusPrev = null;
			FrameManager.getInstance().homeBar.focusNext = null;	
			if (suppressed){
				commands = new MenuItem2[] {		
					FrameManager.getInstance().searchBar,
					FrameManager.getInstance().homeBar };				
			}else{
				commands = new MenuItem2[] {		
 					FrameManager.getInstance().searchBar,
					FrameManager.getInstance().homeBar,
					FrameManager.getInstance().closeBar };
			}
		}else{
			// With a frame state, the menu entry leads the set. Close is added only when not
			// suppressed.
			FrameManager.getInstance().searchBar.focusPrev = null;
			FrameManager.getInstance().searchBar.focusNext = null;	
			FrameManager.getInstance().homeBar.focusPrev = null;
			FrameManager.getInstance().homeBar.focusNext = null;
			if (suppressed) {
				if (styleRules == null ) {
					commands = new MenuItem2[] {
								FrameManager.getInstance().menuBar,
								FrameManager.getInstance().searchBar,
								FrameManager.getInstance().homeBar };					
				} else {						
					boolean addPrevious = true;
					for(int i=0; i<styleRules.length; i++){						
						if(styleRules[i] != null && styleRules[i].getText2() != null){	
							String keyString = styleRules[i].getText2();
							if(LanguageManager.backMenu.equals(keyString)){
								addPrevious = false;
								break;
							}
						}
					}
					if(addPrevious){
						commands = new MenuItem2[] {
									FrameManager.getInstance().menuBar,					
									FrameManager.getInstance().searchBar,
									FrameManager.getInstance().homeBar };
					}else{
						commands = new MenuItem2[] {
								FrameManager.getInstance().menuBar,					
								FrameManager.getInstance().searchBar,
								FrameManager.getInstance().homeBar };
					}
				}
			} else {
				commands = new MenuItem2[] {
						FrameManager.getInstance().menuBar,					
						FrameManager.getInstance().searchBar,
						FrameManager.getInstance().homeBar,
						FrameManager.getInstance().closeBar };
			}	
		}
		// Place the custom items ahead of the standard ones
		if (menu != null) {
			if (styleRules == null) {
				menu.styleRules = new MenuItem2[commands.length];
				System.arraycopy(commands, 0, menu.styleRules, 0, commands.length);
			} else {
				// Custom items come first; for example 2 custom items and 3 standard ones give a
				// 5-entry array.
				menu.styleRules = new MenuItem2[styleRules.length + commands.length];
				System.arraycopy(styleRules, 0, menu.styleRules, 0, styleRules.length);
				System.arraycopy(commands, 0, menu.styleRules, styleRules.length, commands.length);
			}
		}
	}	
	
	/**
	 * Create a new link button. A click submits a request for the button's URL with its target.
	 * @param camera Text of the button
	 * @param type Style data of the button, if any
	 * @param bgColor Color of the button
	 * @param position URL opened on click
	 */
	public static Frame createButton(String camera, Object type, 
			int bgColor, String position, String lineBreak, StyledElement crossOrigin) {			
		final Frame button = new Frame();
		button.parent = crossOrigin;		
		// A copy of the text becomes the tag. A null style keeps the Frame's own, and the colour
		// and URL are stored as given.
		button.tag = new StringBuffer(camera).toString();
		if(type != null)button.textStyle = type;
		button.fontColor = bgColor;
		button.setUrl(position);	
		button.setTarget(lineBreak);
		
		// The listener runs on each click: it releases the prefetch, then builds the request from
		// the button's current URL, title and target.
		ClickListener submissionProxy = new ClickListener() {
			@Override
			public void componentClick(BaseWidget component, int x,int y,int height) {					
				button.releasePrefetch();
				String clickUrl = button.getUrl();
				Action result;
				// A URL that StringUtil.isUrl accepts becomes a request, with the title used as
				// cache directive when valid; any other text goes through CommandFactory.
				if (StringUtil.isUrl(clickUrl)) {
					HttpRequest fetcher = CommandFactory.createRequest(AppSettings.proxyName);
					fetcher.setUrl(clickUrl);
					String imageUrl = button.getTitle();
					if(HttpRequest.isCacheDirective(imageUrl))
						fetcher.cacheControl =imageUrl;
					result = fetcher;
				} else {
					result = CommandFactory.create(clickUrl,AppSettings.proxyName);
				}
				result.setTarget(button.getTarget());
				UiManager.getInstance().openHref(result);
			}
		};				
		button.setClickListener(submissionProxy);
		return button;
	}
	
	/**
	 * Adds text nodes for the given content to the node list.
	 * When multiline is set, every line becomes its own node, followed by a spacing node.
	 */
	public static void addTextLines(List<StyledElement> nodeSet, String content, Object labelStyles, int bgColor, String buttonset, Typeface barcolor, String row, String textyle, String element, boolean multiline) {
		// Tabs and carriage returns become spaces
		content = content.replace('\t', ' ');
		content = content.replace('\r', ' ');
		int offset = 0;
		// With multiline, each newline closes a Frame followed by a Spacing. "a\nb" gives Frame
		// "a", Spacing, Frame "b". Without it, one Frame holds all the text.
		if (multiline) {
			offset = 0;
			for (int r = 0; r < content.length(); ++r) {
				if (content.charAt(r) == '\n') {
					String segment = content.substring(offset, r);
					Frame line = new Frame();
					line.tag = segment;
					line.textStyle = labelStyles;
					line.fontColor = bgColor;
					line.tagName = "font";				
					line.href = buttonset;
					line.typeface = barcolor;
					line.setFontFamily(row);
					GraphicsUtil.setPaintTypeface(line.typeface,line.nativeView);
					nodeSet.add(line);
					nodeSet.add(new Spacing());
					offset = r + 1;
				}
			}
		}

		// Text after the last line break
		Frame backgroundDiv = new Frame();
		// The remainder after the last newline is added even when it is empty, so content ending
		// in "\n" yields a trailing empty Frame.
		backgroundDiv.tag = content.substring(offset, content.length());
		backgroundDiv.tagName = "font";	
		backgroundDiv.textStyle = labelStyles;
		backgroundDiv.fontColor = bgColor;				
		backgroundDiv.href = buttonset;
		backgroundDiv.typeface = barcolor;
		backgroundDiv.setFontFamily(row);			
		GraphicsUtil.setPaintTypeface(backgroundDiv.typeface, backgroundDiv.nativeView);
		nodeSet.add(backgroundDiv);			
	}
	
	public static int layoutText(int width, int height, byte lang, final PagedScrollContainer holder, final Frame element,
			Object school) {
		// Clears the element's old lines. Then it splits the tag on newlines, wraps each line to
		// the width, and turns each wrapped range into a StringItem placed in the holder's line
		// layout. The return value is the width from the last addItem call, or the width passed in
		// when nothing was placed.
		String newline = "\n";
		element.children.clear();
		if (element.tag != null) {
			String[] memberIds = StringUtil.split(element.tag, newline);
			if (memberIds != null) {
				// Character ranges of the wrapped lines, with line breaks between them
				List wordOrder = new ArrayList();
				int end = 0;
				byte alignment = lang;
				for (int l = 0; l < memberIds.length; l++) {
					ArrayList<int[]> temp = new ArrayList<int[]>();

					// Wrap this line to the available width
					TextWrapper transformer = TextWrapper.create();
					transformer.wrapRanges(temp, memberIds[l], width, height, element.textStyle, 0, true, true, element.nativeView);

					// Shift the ranges by the offset of this line in the whole text
					for (int k = 0; k < temp.size(); k++) {
						int[] component = temp.get(k);
						// Ranges are turned into offsets within the whole tag. With lines "ab" and
						// "cd", the second line's ranges shift by 3: 2 characters plus the
						// newline.
						component[0] += end;
						component[1] += end;
						wordOrder.add(component);
					}

					end = end + memberIds[l].length()
							+ newline.length();

					// Keep a break between lines, except after the last one
					if (l != memberIds.length - 1) {
						wordOrder.add(newline);
					}
				}

				// Make sure at least one (empty) line is laid out
				if (wordOrder.size() == 0 && (alignment == 0 || alignment == 3)) {
					wordOrder.add("");
				} else if (wordOrder.size() == 0) {
					wordOrder.add("");
				}
				boolean first = true;
				StringItem lastLine = null;

				for (int l = 0; l < wordOrder.size(); l++) {
					Object div = wordOrder.get(l);
					if (div instanceof String && ((String) div).equals(newline)) {
						// A line break ends the current line of the holder
						if (holder instanceof Paragraph) {
							((Paragraph) holder).lineLayout.flushLine();							
						} else if (holder instanceof XmlDocument) {
							((XmlDocument) holder).lineLayout.flushLine();
						}
					} else {
						// Each range entry is cut from the tag and gets the element's style, a
						// copy of its paint, and its enabled state.
						int[] info = null;
						try {
							info = (int[]) wordOrder.get(l);
						} catch (Exception e) {
							info = new int[2];
							info[0] = 0;
							info[1] = 0;
						}

						StringItem bullet = new StringItem();
						String foreign = element.tag.substring(info[0],info[1]);
						bullet.setData(element.textStyle);
						bullet.renderContext = GraphicsUtil.copyPaint(element.nativeView);												
						bullet.normalizeUrl(foreign);
						bullet.setEnabled(element.isEnabled());
						// With no colour of its own (-1), kind 1 uses the theme's blue, and kinds
						// 0 and 2 use the theme font colour; a kind-2 ToggleField also copies its
						// checked state. Other kinds keep the item's default.
						if (element.fontColor == -1) {
							// No color of its own: the color follows the element's kind
							if (element.kind == 1) {
								bullet.setBackgroundColor(ColorTheme.blue);
							} else if (element.kind == 2) {
								bullet.setBackgroundColor(ColorTheme.fontColor);
								if (element instanceof ToggleField) {
									bullet.setFocused(((ToggleField) element).isChecked());
								}
							} else if (element.kind == 0) {
								bullet.setBackgroundColor(ColorTheme.fontColor);
							}
						} else {
							bullet.setBackgroundColor(element.fontColor);
						}
						bullet.setHighlighted(true);
						bullet.textRange = info;
						bullet.form = holder;
						bullet.setOwner(element);
						// Only the first line gets the layout byte and a preferred width.
						if (first) {
							first = false;

							// The first line's height is at least the font size of its style
							bullet.setLayout(alignment);
							// For layout 2 the width is the Android radio or checkbox background
							// width, raised to the font size when that is larger. The radio image
							// is used when the ToggleField's state is 2.
							if (bullet.getLayout2() == 2) {
								ToggleField toggle = null;
								if (element instanceof ToggleField) {
									toggle = (ToggleField) element;
									bullet.setTextAlignment(toggle.getState());
								}
								if (toggle != null && toggle.getState() == 2) {
									int mainWidth = 0;
									if(GraphicsUtil.getFontSize(element.textStyle) >  Resources.getAndroidRadioBgImage().getWidth()){
										mainWidth = GraphicsUtil.getFontSize(element.textStyle);
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}else{
										mainWidth = Resources.getAndroidRadioBgImage().getWidth();
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}
									
								} else {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.textStyle) > Resources.getAndroidCheckBoxBgImage().getWidth()){
										mainWidth = GraphicsUtil.getFontSize(element.textStyle);
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}else{
										mainWidth = Resources.getAndroidCheckBoxBgImage().getWidth();
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}									
								}
							}
							// Layout 1 uses the plain radio and checkbox backgrounds with the same
							// rule, so a 24 px font with a 20 px image gives 24.
							if (bullet.getLayout2() == 1) {
								ToggleField toggle = null;
								if (element instanceof ToggleField) {
									toggle = (ToggleField) element;
									bullet.setTextAlignment(toggle.getState());
								}
								if (toggle != null && toggle.getState() == 2) {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.textStyle) > Resources.getRadioBgImage().getWidth()){
										mainWidth = GraphicsUtil.getFontSize(element.textStyle);
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}else{
										mainWidth = Resources.getRadioBgImage().getWidth();
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}										
								} else {
									int mainWidth = 0;
									if (GraphicsUtil.getFontSize(element.textStyle) > Resources.getCheckBoxBgImage().getWidth()){
										mainWidth = GraphicsUtil.getFontSize(element.textStyle);
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}else{
										mainWidth = Resources.getCheckBoxBgImage().getWidth();
										bullet.preferredWidth = mainWidth;
										bullet.setPreferredWidth(mainWidth);
									}									
								}
							}
							// The first line's height is measured from its text.
							int bulletHeight = bullet.measureText();
							bullet.updateHeight(bulletHeight);							
						} else if (l == element.children.size() -1) {							
						}				
						// Lines are highlighted only for alignment 1 or 2. Alignment 3 is also set
						// as every line's layout byte.
						bullet.setHighlighted(alignment == 1 || alignment == 2);

						if (alignment == 3) {
							bullet.setLayout(alignment);
						}
						
						// Place the line in the holder's flow
						width = holder.lineLayout.addItem(bullet);					

						element.children.add(bullet);
					
						// Lines with no URL and an alignment other than 1 or 2 are not focusable.
						// Otherwise each line carries the URL and target, is interactive, records
						// the entry count and is chained to the previous line through parent4 and
						// nextSibling.
						if ((element.getUrl() == null) && (alignment != 1 && alignment != 2)) {
							bullet.setFocusable(false);
						} else {						
							if (element.getUrl() != null) {
								bullet.setLabel(element.getUrl());
								bullet.target = element.getTarget();
							}
							bullet.setInteractive(true);
							bullet.setLineCount(wordOrder.size());
							
							// Link the lines of one element to each other
							bullet.parent4 = lastLine;
							if(lastLine != null)lastLine.nextSibling = bullet;

							bullet.parent = element.parent;
							if (element instanceof ToggleField) {
								bullet.setFocused(((ToggleField) element).isChecked());
							}
							bullet.setFocusable(element.isFocusable());
						}
						
						// A paragraph limited to one line ends with an ellipsis
						try{
							// The loop stops after the current line when the paragraph's line
							// value is "1", ellipsis is on and there is more than one entry. That
							// line then ends with an ellipsis.
							if (holder instanceof Paragraph) {
								Paragraph holder2 = (Paragraph) holder;
								String checkEdges = holder2.getLine();
								if("1".equals(checkEdges) && holder2.isEllipsis() && wordOrder.size() > 1){
									holder2.replaceEllipsis(bullet, "\u2026");
									break;
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						lastLine = bullet;																				
					}
				}
				// ToggleField elements do not get focusLast.
				if (!(element instanceof ToggleField)) {
					element.focusLast();
				}
			}
		}
		// The width value returned is the one the holder's line layout reported last.
		return width;
	}
	
	/**
	 * A null or empty value clears widthIsPercent and returns the previous widthValue.
	 */
	public static int parseWidth(String val, BaseWidget dom) {
		if (val == null || "".equals(val)) {
			dom.widthIsPercent = false;
		} else {						
			// The width may be given in pixels or as a percent of the available width.
			try {
				// Any non-empty value sets widthIsPercent, pixel forms included. The percent value
				// is -1 for pixels.
				dom.widthIsPercent = true;
				if(val.endsWith("%")){
					// "50%" with a content width of 400 gives widthValue 200. "120px" and "120"
					// both give 120. An exception clears widthIsPercent.
					dom.widthPercentValue = parseNumber(val.substring(0, val.lastIndexOf("%")),-1);
					dom.widthValue = (int)(getContentWidth((StyledElement)dom)*dom.widthPercentValue/100.0f);
				}else{
					dom.widthPercentValue = -1.0f;
					if(StringUtil.endsWith(val, "px")){
						dom.widthValue = (int) parseNumber(val.substring(0, val.length() - 2),0);
					}else{
						dom.widthValue = (int) parseNumber(val,0);
					}
				}

				dom.setHeight(dom.widthValue);
			} catch (Exception ignorable) {								
				dom.widthIsPercent = false;
			}
		}
		return dom.widthValue;
	}

	/**
	 * A null or empty value clears heightIsPercent and returns the previous heightValue.
	 */
	public static int parseHeight(String val, BaseWidget dom) {
		if (val == null || "".equals(val)) {
			dom.heightIsPercent = false;
		} else {			
			try {
				dom.heightIsPercent = true;
				if(val.endsWith("%")){
					dom.heightPercentValue = parseNumber(val.substring(0, val.lastIndexOf("%")),-1);
					// Percent heights round up: "33%" of 250 is 82.5, which becomes 83.
					dom.setHeight((int)Math.ceil(getContentHeight(dom)*dom.heightPercentValue/100.0f));	
				}else{				
					dom.heightPercentValue = -1.0f;
					if (StringUtil.endsWith(val,"px")) {
						dom.setHeight((int)parseNumber(val.substring(0, val.length() - 2),0));
					} else {
						dom.setHeight((int)parseNumber(val,0));
					}
				}
				
				// heightValue is read back from getHeight after it is set.
				dom.heightValue = dom.getHeight();				
			} catch (Exception ignorable) {								
				dom.widthIsPercent = false;
			}
		}
		return dom.heightValue;
	}
	
	/** The bgcolor attribute: a colour fills the widget's background; "-1" (or none) leaves it unset. */
	public static void setBgColor(BaseWidget dom, String val) {
		// The same colour goes into bgColor and backgroundColor; "-1", or text that cannot be
		// parsed, gives -1.
		int color = StringUtil.parseColor(val, -1);
		dom.bgColor = color;
		dom.backgroundColor = color;
	}

	/**
	 * The first comma-separated name is used, trimmed, so "Arial, sans" gives "Arial". An empty
	 * value gives Config.mscFont.
	 */
	public static void setFontFamily(Container2 dom, String val) {
		String[] vals = StringUtil.splitTokens(val, ",");
		if (vals == null || "".equals(val)) {
			dom.fontFamily = Config.mscFont;
		} else {
			dom.fontFamily = StringUtil.trim(vals[0]);
		}
	}

	/**
	 * Maps a mode name to styleType 1 to 10 and a canonical backgroundRepeat name.
	 */
	public static void setBackgroundMode(Container2 dom, String val) {
		if (LanguageManager.centerKey.equals(val)) {
			dom.styleType = 1;
			dom.backgroundRepeat = LanguageManager.centerKey;
		} else if ("tile".equals(val) || LanguageManager.repeatKey.equals(val)) {
			dom.styleType = 2;
			dom.backgroundRepeat = LanguageManager.repeatKey;
		} else if ("stretching".equals(val) || LanguageManager.stretchKey.equals(val)) {
			dom.styleType = 3;
			dom.backgroundRepeat = LanguageManager.stretchingKey;
		} else if (LanguageManager.widthTopKey.equals(val)) {
			dom.styleType = 4;
			dom.backgroundRepeat = LanguageManager.widthTopKey;
		} else if (LanguageManager.widthMiddleKey.equals(val)) {
			dom.styleType = 5;
			dom.backgroundRepeat = LanguageManager.widthMiddleKey;
		}  else if (LanguageManager.widthBottomKey.equals(val)) {
			dom.styleType = 6;
			dom.backgroundRepeat = LanguageManager.widthBottomKey;
		} else if (LanguageManager.heightLeftKey.equals(val)) {
			dom.styleType = 7;
			dom.backgroundRepeat = LanguageManager.heightLeftKey;
		} else if (LanguageManager.heightCenterKey.equals(val)) {
			dom.styleType = 8;
			dom.backgroundRepeat = LanguageManager.heightCenterKey;
		}  else if (LanguageManager.heightRightKey.equals(val)) {
			dom.styleType = 9;
			dom.backgroundRepeat = LanguageManager.heightRightKey;
		}
		else if (LanguageManager.showAllKey.equals(val)) {
			dom.styleType = 10;
			dom.backgroundRepeat = LanguageManager.showAllKey;
			
		}
		 else {
			// Unknown names fall back to the widget's own default selection and type name.
			dom.styleType = dom.getDefaultSelection();
			dom.backgroundRepeat = dom.getTypeName();
		}
		
		// The focus and down repeats copy the main repeat only when they are still null.
		if(StringUtil.isNull(dom.backgroundFocusRepeat)){
			dom.backgroundFocusRepeat = dom.backgroundRepeat;
		}
		if(StringUtil.isNull(dom.backgroundDownRepeat)){
			dom.backgroundDownRepeat = dom.backgroundRepeat;
		}
	}
	

    // ---- from ComponentBuilder.5.java ----
    /**
    * Creates render-time UI widgets from parsed HTML/XML page tags.
    */


	/**
	 * Creates the component for a known HTML/XML tag; returns null for
	 * unknown tags.
	 */
	public static Object createElement(Object selectManager, String type) {
		// Builds a blank widget for a tag name, setting its type but reading no attributes.
		// Unknown tags return null.
		Object component = null;
		ListItem2 container = null;
		// The tag is lower-cased and trimmed, so " DIV " matches "div".
		type = type.toLowerCase().trim();
		if (type.equals("listitem")) {
			// listitem is screen-wide and takes its icon path from its theme name.
			container = new ListItem2(1, 1, Config.screenWidth);
			container.setIconPath(container.themeName);
			container.type = "listitem";
			component = container;

		} else if (type.equals("option")) {
			component = new MenuItem2();
			((MenuItem2) component).setDisplayMode(1);
			((MenuItem2) component).textStyle = GraphicsUtil.createDefaultTextStyle();
			((MenuItem2) component).type = "option";
		} else if (type.equals("checkbox")) {
			// A checkbox gets one StringItem child with layout byte 1 and text "checkbox".
			// layoutText uses that byte to size the first line against the checkbox image.
			component = new ToggleField("checkbox", (byte) 1);
			StringItem aTag = new StringItem();
			aTag.setData(((ToggleField) component).textStyle);
			aTag.normalizeUrl("checkbox");
			aTag.setLayout((byte) 1);
			((ToggleField) component).type = "checkbox";
			Object style = GraphicsUtil.createDefaultTextStyle();
			((ToggleField) component).setTextStyle(style, ((ToggleField) component).paint);
			((ToggleField) component).children.add(aTag);
		} else if (type.equals("radio")) {
			// A radio is a ToggleField of kind 2 with one StringItem child using layout byte 2.
			component = new ToggleField("checkbox", (byte) 2);
			StringItem aTag = new StringItem();
			aTag.setData(((ToggleField) component).textStyle);
			aTag.normalizeUrl("radio");
			aTag.setLayout((byte) 2);
			((ToggleField) component).type = "radio";

			((ToggleField) component).children.add(aTag);
		} else if (type.equals("span") || type.equals("div")) {
			// span and div both become a Paragraph of type "span". Inside a Page it shares the
			// page's cache as its radio groups.
			component = new Paragraph(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((Paragraph) component).lineLayout.parent = (Page) selectManager;
				((Paragraph) component).lineLayout.radioGroups = ((Page) selectManager).cache;
			}
			((Paragraph) component).type = "span";
		} else if (type.equals("marquee")) {
			// marquee and iframe also get type "span"; only the Page link of the line layout is
			// set.
			component = new MarqueeWidget(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((MarqueeWidget) component).lineLayout.parent = (Page) selectManager;

			}
			((MarqueeWidget) component).type = "span";
		} else if (type.equals("iframe")) {
			component = new BasicBox(Config.screenWidth, 124);
			if (selectManager instanceof Page) {
				((BasicBox) component).lineLayout.parent = (Page) selectManager;
			}
			((BasicBox) component).type = "span";
		} else if (type.equals("listbox")) {
			// listbox and select are 30 unit sizes wide. select also creates its menu.
			component = new CheckGroup(Config.unitSize * 30);
			((CheckGroup) component).type = "listbox";
		} else if (type.equals("textarea")) {
			// A textarea starts with 3 lines at screen width.
			component = new TextInputField("", "", 50,
					false, Config.screenWidth, false, null, true);
			((TextInputField) component).lineCount = 3;
			((TextInputField) component).type = "textarea";
		} else if (type.equals("select")) {
			component = new SelectBox(0, 0, Config.unitSize * 30, 20);
			((SelectBox) component).createMenu();

			((SelectBox) component).type = "select";
		} else if (type.equals("input")) {
			component = new InputField(Config.unitSize * 30);
			((InputField) component).type = "text";
		} else if (type.equals("a")) {
			// An anchor is a Frame of kind 1 with an empty URL and the theme's normal link colour.
			component = new Frame();
			((Frame) component).kind = 1;
			((Frame) component).type = "a";
			((Frame) component)
					.setTextStyle(((Frame) component).textStyle, GraphicsUtil
							.createDefaultPaint());
			((Frame) component).setUrl("");

			((Frame) component).setFontColor(ColorTheme.aNormalFontColor);
		} else if (type.equals("font")) {
			component = new Container();
			((Container) component).type = "font";
		} else if (type.equals("strong")) {
			// strong, i, u and d use style flags 1, 2, 4 and 8 respectively, at the default
			// style's size code.
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					1, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "strong";
		} else if (type.equals("i")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					2, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "i";
		} else if (type.equals("u")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					4, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "u";
		} else if (type.equals("d")) {
			Object style = GraphicsUtil.createDefaultTextStyle();
			Paint paint = GraphicsUtil.createDefaultPaint();
			component = new Container(GraphicsUtil.createTextStyle(0,
					8, GraphicsUtil
							.getFontSizeCode(style)), paint);
			((Container) component).type = "d";
		} else if (type.equals("img")) {
			component = new ValueField();
			((ValueField) component).type = "img";

		}
		else if (type.equals("fileset")) {
			component = new AttachmentPage(Config.screenWidth);
			((AttachmentPage) component).type = "fileset";
		} else if (type.equals("fileitem")) {
			component = new NavItem(1);
			((NavItem) component).type = "fileitem";
		} else if (type.equals("br")) {
			// br becomes a Spacing and hr a NumberField.
			component = new Spacing();
			((Spacing) component).type = "br";
		} else if (type.equals("hr")) {
			component = new NumberField();
			((NumberField) component).type = "hr";
		}else if(type.equals("listcell")){
			// selectManager must be a BaseWindow here. The cell gets a row height of 12 unit
			// sizes, an empty 100 × 100 Paragraph as content, and "false" as data.
			component = new ListCell(0,0);
			((ListCell)component).init((BaseWindow)selectManager,0);
			((ListCell)component).rowHeight = Config.unitSize * 12;
			((ListCell)component).content = new Paragraph(100,100);
			((ListCell)component).layoutParts();
			((ListCell)component).data = "false";
			((ListCell)component).type ="listcell";
		}
		else if (type.equals("tabitem")) {
			// tabitem, wheel and list are built with zero sizes. tab configures its labels for the
			// window.
			component = new TabBarButton(0, 0);

		} else if (type.equals("tab")) {
			component = new TabBar(0, 0);
			((TabBar) component).configureLabels((BaseWindow) selectManager);
		} else if (type.equals("wheel")) {
			component = new ListLayout(0, 0);
		} else if (type.equals("list")) {
			component = new ListPanel(0);

		} else if (type.equals("bgsound")) {
			// bgsound returns whatever callJsAdapter produces, with a converter that passes its
			// input through.
			final int rows = PlatformUtil2.getRowCount();
			component = PlatformUtil2.callJsAdapter(new Converter() {
				@Override
				public Object convert(Object source) {
					return source;
				}
			}, "", 1, rows,
					"");
		} else if (type.equals("tree")) {
			// A tree is a FormItem 300 wide wrapping a new root-only tree view.
			TreeView root = createTreeRoot((BaseWindow) selectManager);
			component = new FormItem(300, 0, root);
		} else if (type.equals("treeitem")) {
			component = createTreeItem();
		} else if (type.equals("combotree")) {
			component = createComboTree((BaseWindow) selectManager);
		} else if (type.equals("item")) {
			component = new ListItem2(1, 2, Config.screenWidth);
			((ListItem2) component).type2 = 6;
			((ListItem2) component).setIcon(null);
		} else if (type.equals("grid")) {
			component = new GridPanel(0, 0);
			((GridPanel) component).readByte("4");
		} else if (type.equals("date_time")) {
			// date_time is a date-only field. Its date part is set up the way createDatePicker
			// does it, but with no attributes to load.
			component = new DateTimeField((byte) 0, (byte) -1);
			if (((DateTimeField) component).getDateField() != null) {
				DateTimeComponent temp = ((DateTimeField) component)
						.getDateField();
				temp.type = "datetime";
				temp.owner = "date";

				temp.loadFromAttributes(null);
				temp.showPicker();
				temp.setStyleSource(((DateTimeField) component).styleSource);
			}
		} else if (type.equals("contextmenu")) {
			// contextmenu uses ScalablePanel's static content size.
			component = new ScalablePanel(ScalablePanel.contentWidth,
					ScalablePanel.contentHeight);
		} else if (type.equals("seekbar")) {
			// A seekbar starts at "0%" with range "0%" to "100%".
			component = new SeekBar2(Config.screenWidth,
					0);
			((SeekBar2) component).normalizeUrl("0%");
			((SeekBar2) component).setMaxText("100%");
			((SeekBar2) component).readByte("0%");
			((SeekBar2) component).setValue("0%");
		} else if (type.equals("phonebook")) {
			component = new PhoneBookComponent();
		} else if (type.equals("dial")) {
			// dial is a BackgroundLayout with a stretched background.
			component = new BackgroundLayout();
			setBackgroundMode((Container2) component,
					LanguageManager.stretchingKey);

		} else if (type.equals("pdr")) {
			component = new PdrComponent(0, 0);

		}
		return component;
	}

    /**
     * Creates a tree view holding a single root node.
     *
     * @param selectionWin the window that owns the tree
     * @return the new tree view
     */
    public static TreeView createTreeRoot(BaseWindow selectionWin) {
        // The tree starts with a single node whose id is "root" and depth is 0. It allows multiple
        // selection, stays collapsed, does not include children, and has maxDepth 2.
        TreeView root = null;
        TreeNode rootNode = new TreeNode();
        root = new TreeView(Config.screenWidth,
                0, selectionWin);
        root.setIncludeChildren(false);
        root.setExpanded(false);
        root.multiSelect = true;

        rootNode.setDepth(0);
        rootNode.setOwner(root);
        rootNode.id = "root";
        root.maxDepth=2;

        root.replaceRoot(rootNode);
        return root;
    }

    /**
     * Creates an empty first-level tree node.
     *
     * @return the new tree node
     */
    public static TreeNode createTreeItem() {
	// Makes an empty depth-1 node with the default text style.
	TreeNode child = new TreeNode();
	child.setText(StringUtil.createText(""));
	child.setDepth(1);
	child.layoutHeight(child.getHeight());
	child.defaultTextStyle = GraphicsUtil.createDefaultTextStyle();
	// paddingLeft3 centres against a size-16 style: a height of 40 with a 24 px font gives (40 -
	// 24) / 2 = 8.
	child.paddingLeft3 = (child.height - GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 16))) / 2;
	child.content = "";
	return child;
    }

    /**
     * Posts the dialog work to the platform callback, so this method returns before the menu
     * appears. colsGrow must not be null because it is unboxed.
     */
    public static synchronized void showContextMenu(final ScalablePanel menu, final Object componentHint, final String displayValue, final Boolean colsGrow) {

        PlatformUtil2.postCallbackWhat2(new Converter(){
            @Override
            public Object convert(Object source) {
                // The dialog is centred: (screenWidth - menu.width) >> 1, so a 720 screen and a
                // 400 menu give 160. Subtraction binds tighter than the shift.
                int dx = Config.screenWidth - menu.width >> 1;
                int dy = Config.screenHeight - menu.height >> 1;
                DialogPanel optionsDialog = new DialogPanel(null, dx, dy, menu.width, menu.height, "msc");
                optionsDialog.dialogType = 3;
                // colsGrow true gives a non-modal dialog. false gives a modal, untiled one.
                if (colsGrow.booleanValue()) {
                    optionsDialog.modal = false;
                } else {
                    optionsDialog.modal = true;
                    optionsDialog.tiled = false;
                }
                optionsDialog.animated = false;
                PopupManager.hideCurrentPopup();
                optionsDialog.reset();
                // The menu is marked as shown in a dialog and becomes the dialog's content before
                // it is positioned near the hint component.
                menu.setInDialog(true);
                optionsDialog.contentBubble = menu;
                optionsDialog.positionNear(componentHint, menu.collapsed, displayValue);
                optionsDialog.setFlags(true, false);
                optionsDialog.updateFocus(menu);
                // A collapsed menu, as createPanel leaves it, is shown as a popup view after other
                // popups are dismissed.
                if (menu.collapsed) {
                    GraphicsUtil.dismissPopups();
                    if (optionsDialog != null) {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call DHCanvas.showDilog( "
                                                        + optionsDialog.hashCode() + " ) 111", "D");
                    } else {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call DHCanvas.showDilog is failed because selectWin is null 111 ", "E");
                    }

                    GraphicsUtil.showPopupView(optionsDialog);
                } else {
                    // Otherwise the current dialog is closed first when the menu's enabled flag is
                    // on, and a non-scrollable menu gives the container 2 lines.
                    if (menu.isEnabledFlag()) {
                    	DialogManager.closeCurrentDialog();
                    }
                    if (!menu.getScrollable()) {
                        if (optionsDialog.getContainer() != null) {
                            optionsDialog.getContainer().lineCount = 2;
                        }
                    }
                    if (optionsDialog != null) {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog( "
                                                        + optionsDialog.hashCode() + " ) 222", "D");
                    } else {
                    	Logger2.logWithLevel("UITools", "xyz In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog is failed because selectWin is null 222 ", "E");
                    }

                    DialogManager.showDialog(optionsDialog);
                }
                return null;
            }}, null);

    }

    /**
     * The combo tree wraps a single-select root tree in a FormItem and takes its model from that
     * editor.
     */
    public static TreeComboBox createComboTree(BaseWindow selectionWin) {
        TreeComboBox comboTree = new TreeComboBox("", (byte) 6, Config.screenWidth);
        TreeView tree = createTreeRoot(selectionWin);
        tree.multiSelect = false;
        comboTree.treeEditor = new FormItem(Config.screenWidth, 0, tree);
        comboTree.tree = comboTree.treeEditor.getModel();
        return comboTree;
    }

    /**
     * fontStyle must not be null. A null param returns at once. Only font-size, color and
     * font-family are applied, each when present.
     */
    public static void applyFontStyle(CssStyle fontStyle, Attributable param) {

        if (null == param) {
            return;
        }

        String tmp = fontStyle.getProperty("font-size");
        if (null != tmp) {
            param.applySize(tmp);
        }
        tmp = fontStyle.getProperty("color");
        if (null != tmp) {
            param.setFontColor(StringUtil.parseColor(tmp));
        }

        tmp = fontStyle.getProperty("font-family");
        if (null != tmp) {
            param.setFontName(tmp);
        }

    }

    /**
     * Sets the font size of the given font object.
     * 
     * @param font
     *            The font to change
     * @param sizeValue
     *            The size, in pixels ("12px") or as a size name ("xs" to "xxxl")
     */
    static public void setFontSize(Object font, String sizeValue) {

        if (sizeValue == null) return;
        if (font == null) return;

        // The size names map to size codes: xs 4, s 8, m 0, l 16, xl 20, xxl 32 and xxxl 40.
        // "12px" sets a pixel size. Each of these sets the font flag.
        sizeValue = sizeValue.toLowerCase();
        if (sizeValue.endsWith("px")) {
            GraphicsUtil.setFontSize(font,(StringUtil.parseSize(sizeValue.substring(0, sizeValue.length() - 2), GraphicsUtil.getFontSizeValue(font))));
            GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("l")) {
        	GraphicsUtil.setFontSizeCode(font,16);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("m")) {
        	GraphicsUtil.setFontSizeCode(font,0);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("s")) {
            GraphicsUtil.setFontSizeCode(font, 8);
            GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xl")) {
        	GraphicsUtil.setFontSizeCode(font,20);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xxl")) {
        	GraphicsUtil.setFontSizeCode(font,32);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xxxl")) {
        	GraphicsUtil.setFontSizeCode(font,40);
        	GraphicsUtil.setFontFlag(font,true);
        } else if (sizeValue.equals("xs")) {
            GraphicsUtil.setFontSizeCode(font, 4);
            GraphicsUtil.setFontFlag(font,true);
        } else {
        	// Any other text, such as a bare "14", goes to parseSize with the current size as
        	// fallback and does not set the flag.
        	GraphicsUtil.setFontSize(font,(StringUtil.parseSize(sizeValue, GraphicsUtil.getFontSizeValue(font))));
        }
    }
    /**
     * A null widget counts as inside. Otherwise the clip test uses the same argument order as the
     * other isWithinBounds overload.
     */
    static public boolean isWithinBounds(Object g, BaseWidget c) {
        boolean returnValue = false;
        if (null != c) {
            returnValue = GraphicsUtil.clipIntersects(
            		g,(c.getScreenX()), (c.getScreenY()),
                    c.getHeight(), c.getWidth());
        } else {
            returnValue = true;
        }
        return returnValue;
    }
    static public SeekBar2 createSeekBar(Object domElement, int maxWidth,
            BaseWindow bwin, StyledElement p) {
        String width = XmlHelper.getAttrOr(domElement, "width", "");
        SeekBar2 sb1 = new SeekBar2(maxWidth, 20);
        sb1.parent=p;
        parseWidth(width, sb1);
        // enable
        String enable = XmlHelper.getAttrOr(domElement, "enable", "true");
        // A blank enable value counts as "true".
        sb1.setEnabled2(PlatformUtil2.parseBool(enable.trim()
                .equals("") ? "true" : enable, true));
        // fixheight
        sb1.setShowAll(Boolean.parseBoolean(XmlHelper.getAttrOr(domElement,
                "fixheight", "false")));
        // showpercentage
        sb1.setMode(XmlHelper.getAttrOr(domElement,
                "showpercentage", "none"));
        sb1.setValueText(XmlHelper.getAttr(domElement, "prompt_left"));
        sb1.setExtraText(XmlHelper.getAttr(domElement, "prompt_right"));

        // minvalue maxvalue
        String minvalue = XmlHelper.getAttrOr(domElement, "minvalue", "0%");
        String maxvalue = XmlHelper.getAttrOr(domElement, "maxvalue", "100%");
        sb1.normalizeUrl(XmlHelper.getAttrOr(domElement, "begin", "0%"));
        sb1.setMaxText(XmlHelper.getAttrOr(domElement, "end", "100%"));
        // value defaults to minvalue, and begin and end set the display range text.
        sb1
                .setValue(XmlHelper.getAttrOr(domElement,
                        "value", minvalue));
        String name = XmlHelper.getAttr(domElement, "name");
        sb1.onEvent(name);
        // minvalue and maxvalue become numeric limits only in percent form: "20%" gives 20. The
        // text before % must be an integer, or Integer.parseInt throws.
        if (minvalue.endsWith("%")) {
            sb1.setMinValue(Integer.parseInt(minvalue.substring(0, minvalue
                    .length() - 1)));
        }
        if (maxvalue.endsWith("%")) {
            sb1.setMaxValue(Integer.parseInt(maxvalue.substring(0, maxvalue
                    .length() - 1)));
        }
        sb1.applyAttributes(domElement, bwin);
        ComponentBuilder.bindEvents(sb1, domElement);
        return sb1;
    }
    /**
     * Reads until read returns 0 or less, in 10 KB chunks. Closing the stream is left to the
     * caller.
     */
    public static String readUtf8Text(InputStream stream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] contents = new byte[10240];
			int bytesRead = 0;
			while (true) {
				bytesRead = stream.read(contents);
				if (bytesRead > 0) {
					baos.write(contents, 0, bytesRead);
				} else {
					break;
				}
			}
			// The byte values checked below are the signed forms of the three UTF-8 byte order
			// mark bytes.
			contents = baos.toByteArray();
			baos.close();
			byte[] contentsNew = null;
			// Strip a UTF-8 byte order mark (BOM) if present
			if (null != contents && contents.length >= 3 && contents[0] == -17
					&& contents[1] == -69 && contents[2] == -65) {
				contentsNew = new byte[contents.length - 3];
				System.arraycopy(contents, 3, contentsNew, 0,
						contentsNew.length);
			}
			if (null == contentsNew) {
				contentsNew = contents;
			}
			// Returns null only when an IOException occurs.
			return new String(contentsNew, "utf-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static boolean isFormControl(StyledElement c) {
		return (c instanceof DateTimeField) || (c instanceof ListItem2)
				|| (c instanceof SelectBox) || (c instanceof MenuItem2)
				|| (c instanceof HiddenInput) || (c instanceof InputField)
				|| (c instanceof TextInputField)
				|| (c instanceof TextItem) || (c instanceof SeekBar2)
				|| (c instanceof TreeNode)
				|| (c instanceof ToggleField);
	}
	/**
	 * Returns null for an empty URL or a missing file.
	 */
	public static Bitmap loadScaledBitmap(int thumbnailWidth,
			int thumbnailHeight, String imageUrl) {
		Bitmap bitmap = null;
		try {
			if (StringUtil.isEmpty((Object) imageUrl)) {
				return null;
			}
			if (FileUtil.exists(imageUrl)) {
				File imgFile = new File(imageUrl);
				float length = imgFile.length() / 1024;
				// A positive thumbnailWidth asks for a thumbnail. Files over 1024 KB, measured
				// with integer KB division, return null. A non-positive width decodes the whole
				// file as is.
				if (thumbnailWidth > 0) {
					// Files larger than 1 MB are not loaded as thumbnails
					if (length > 1024) {
						return null;
					}
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageUrl, options);
					final int width = options.outWidth;
					final int height = options.outHeight;
					// The sample size is the rounded ratio of the larger side to its target plus
					// 1. A 2000 × 1000 image with a target width of 200 gives 10, so inSampleSize
					// is 11.
					double be = 1.0;
					if (width > height) {
						be = (double) width / (double) thumbnailWidth;
					} else {
						be = (double) height / (double) thumbnailHeight;
					}
					BigDecimal forZhengshu = new BigDecimal(be);
					be = forZhengshu.setScale(0, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = ((int) be) + 1;

					opts.inJustDecodeBounds = false;
					opts.outHeight = thumbnailHeight;
					opts.outWidth = thumbnailWidth;
					Bitmap image = BitmapFactory.decodeFile(imageUrl, opts);
					return compressToJpeg(image);
				}
				// The thumbnail result is re-encoded through compressToJpeg before it is returned.
				return BitmapFactory.decodeFile(imageUrl);
			}
			return null;

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
    /**
     * Encodes at quality 100 first. While the output is over 60 KB it re-encodes and lowers the
     * quality by 10, so the first pass repeats 100, then 90, 80 and so on.
     */
    public static Bitmap compressToJpeg(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Lower the JPEG quality until the result is at most 60 KB
		while (baos.toByteArray().length / 1024 > 60) {
			// The buffer is reset on each pass, so only the latest encoding is measured and
			// decoded.
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

    // ---- from ComponentBuilder.java ----

    public static void applyTop(Paragraph paragraph, String attrValue) {
        // A null value only clears dirty. An empty value marks the paragraph dirty with minHeight
        // 0 and hasTop false, then still reaches the isNumber test.
        if (attrValue != null) {
            if ("".equals(attrValue)) {
                paragraph.dirty = true;
                paragraph.minHeight = 0.0F;
                paragraph.hasTop = false;
            }

            // If isNumber accepts it, "25%" sets minHeight 25. "40px" or "40" set minHeight -1 and
            // scrollY 40.
            if (StringUtil.isNumber(attrValue)) {
                paragraph.dirty = true;
                if (attrValue.endsWith("%")) {
                    paragraph.minHeight = parseNumber(attrValue.substring(0, attrValue.length() - 1), -1);
                } else {
                    paragraph.minHeight = -1.0F;
                    if (StringUtil.contains(attrValue, "px")) {
                        paragraph.scrollY = (int)parseNumber(attrValue.substring(0, attrValue.length() - 2), 0);
                    } else {
                        paragraph.scrollY = (int)parseNumber(attrValue, 0);
                    }
                }
            } else {
                // A non-numeric value is treated like an empty one.
                paragraph.dirty = true;
                paragraph.minHeight = 0.0F;
                paragraph.hasTop = false;
            }
        } else {
            paragraph.dirty = false;
        }

    }

    /**
     * Mirror of applyTop for the horizontal axis, using fixed, minWidth, hasLeft and scrollX.
     */
    public static void applyLeft(Paragraph paragraph, String attrValue) {
        if (attrValue != null) {
            if ("".equals(attrValue)) {
                paragraph.fixed = true;
                paragraph.minWidth = 0.0F;
                paragraph.hasLeft = false;
            }

            if (StringUtil.isNumber(attrValue)) {
                paragraph.fixed = true;
                if (attrValue.endsWith("%")) {
                    paragraph.minWidth = parseNumber(attrValue.substring(0, attrValue.length() - 1), -1);
                } else {
                    paragraph.minWidth = -1.0F;
                    if (StringUtil.contains(attrValue, "px")) {
                        paragraph.scrollX = (int)parseNumber(attrValue.substring(0, attrValue.length() - 2), 0);
                    } else {
                        paragraph.scrollX = (int)parseNumber(attrValue, 0);
                    }
                }
            } else {
                paragraph.fixed = true;
                paragraph.minWidth = 0.0F;
                paragraph.hasLeft = false;
            }
        } else {
            paragraph.fixed = false;
        }

    }

    // Accepts hexadecimal ("0x"), octal (leading "0") and decimal forms
    public static float parseNumber(String s, int defaultValue) {
        // Examples: "0x1F" gives 31, "010" gives 8, "12.5" gives 12.5. Null or empty text gives
        // the default.
        float value = (float)defaultValue;

        try {
            if (!StringUtil.isEmpty(s)) {
                value = (float)(s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : (s.startsWith("0") ? Integer.parseInt(s, 8) : Double.parseDouble(s)));
            }
        } catch (NumberFormatException e) {
            // After a NumberFormatException, the whole string is tried with Float.parseFloat, so
            // "0.5" (which fails as octal) gives 0.5. Text such as "abc" gives the default.
            try {
                StringBuffer sb = new StringBuffer();

                for(int i = 0; i < s.length(); ++i) {
                    char ch = s.charAt(i);
                    if (ch > '9' || ch < '0') {
                        break;
                    }

                    sb.append(ch);
                }

                value = Float.parseFloat(s);
            } catch (Exception ignored) {
                value = (float)defaultValue;
            }
        }

        return value;
    }

    /**
     * The shared attribute pass runs first, then horizontal scrolling is switched on.
     */
    public static MarqueeWidget createMarquee(Object xmlNode, int availableWidth, int stretch, byte align, Hashtable<String, ToggleGroup> layoutAttrs, BaseWindow window, StyledElement parent) {
        MarqueeWidget marquee = new MarqueeWidget(availableWidth, stretch);
        applyAttributes(xmlNode, availableWidth, align, layoutAttrs, window, parent, marquee);
        marquee.horizontalScrollEnabled = true;
        marquee.setDirection(XmlHelper.getAttributeOrDefault(xmlNode, "direction", "left"));
        // scrollamount defaults to 6, and a blank value becomes "6". Other text must be an
        // integer, or Integer.parseInt throws.
        String s = XmlHelper.getAttributeOrDefault(xmlNode, "scrollamount", String.valueOf(6));
        marquee.setScrollStep(Integer.parseInt(s.trim().equals("") ? "6" : s));
        // Line alignment is forced to 0 after the attribute pass set it from align.
        marquee.lineLayout.align = 0;
        return marquee;
    }

    /**
     * Builds a Paragraph with its own attribute handling instead of the shared pass.
     * createListCell uses it for cell content.
     */
    public static Paragraph createImage(Object xmlNode, int availableWidth, int stretch, byte align, Hashtable<String, ToggleGroup> layoutAttrs, BaseWindow window, StyledElement parent) {
        Paragraph paragraph = new Paragraph(availableWidth, stretch);
        paragraph.parent = parent;
        paragraph.layoutMode = align;
        paragraph.lineLayout.parent = window;
        paragraph.lineLayout.setRadioGroups(layoutAttrs);
        // verticalalign follows the same mapping as applyAttributes: top 2, bottom 0, anything
        // else 1.
        String vAlignStr = XmlHelper.getAttributeOrDefault(xmlNode, "verticalalign", "center");
        if (vAlignStr.equals("top")) {
            paragraph.lineLayout.verticalAlign = 2;
        } else if (vAlignStr.equals("bottom")) {
            paragraph.lineLayout.verticalAlign = 0;
        } else {
            paragraph.lineLayout.verticalAlign = 1;
        }

        paragraph.styleSrc = XmlHelper.getAttribute(xmlNode, "background_focus");
        paragraph.altStyleSrc = XmlHelper.getAttribute(xmlNode, "background_down");
        paragraph.borderLeft = StringUtil.parseIntOrDefault(XmlHelper.getAttributeOrDefault(xmlNode, "border", "0"), 0);
        paragraph.borderRight = paragraph.borderLeft;
        paragraph.borderTop = paragraph.borderLeft;
        paragraph.borderBottom = paragraph.borderLeft;
        setBgColor(paragraph, XmlHelper.getAttributeOrDefault(xmlNode, "bgcolor", "-1"));
        // Alignment is copied to lineLayout so children lay out with the same alignment as the
        // paragraph.
        paragraph.alignment = parseKindCode(XmlHelper.getAttributeOrDefault(xmlNode, "align", "left"));
        paragraph.lineLayout.align = paragraph.alignment;
        if (paragraph.styleSrc != null) {
            paragraph.backgroundFocus = CachedImageFactory.loadImage(paragraph.styleSrc);
        }

        if (paragraph.altStyleSrc != null) {
            paragraph.backgroundDown = CachedImageFactory.loadImage(paragraph.altStyleSrc);
        }

        // The height value is stored with setWidth and read back with getWidth. "50%" of a 1280
        // screen height gives 640. An empty height stores 0.
        String height = XmlHelper.getAttributeOrDefault(xmlNode, "height", "");
        if (!height.equals("")) {
            paragraph.heightSpecified = true;
            if (height.endsWith("%")) {
                paragraph.setWidth(StringUtil.parseIntOrDefault(height.substring(0, height.length() - 1), 0) * Config.screenHeight / 100);
            } else {
                paragraph.setWidth(StringUtil.parseIntOrDefault(height, 0));
            }

            paragraph.heightValue = paragraph.getWidth();
        } else {
            paragraph.heightSpecified = false;
            paragraph.setWidth(0);
        }

        // A width is recorded only when given. "50%" of availableWidth 300 gives 150, and a plain
        // number is used as pixels.
        String width = XmlHelper.getAttributeOrDefault(xmlNode, "width", "");
        if (!width.equals("")) {
            paragraph.widthIsPercent = true;
            if (width.endsWith("%")) {
                paragraph.widthPercentValue = StringUtil.parseIntOrDefault(width.substring(0, width.length() - 1), 0);
                paragraph.width = (int)(availableWidth * paragraph.widthPercentValue / 100.0F);
                paragraph.widthValue = paragraph.width;
            } else {
                paragraph.width = StringUtil.parseIntOrDefault(width, 0);
                paragraph.widthValue = paragraph.width;
            }
        }

        // The width field is passed to setHeight. The line layout then takes the inner width and
        // computes its content position and height before children are parsed.
        paragraph.setHeight(paragraph.width);
        paragraph.lineLayout.width = paragraph.getInnerWidth();
        paragraph.lineLayout.computeContentX();
        paragraph.lineLayout.computeContentHeight();
        paragraph.src = XmlHelper.getAttribute(xmlNode, "src");
        paragraph.parseChildren(xmlNode, window, 0);
        paragraph.loadSrc(paragraph.src, false);
        paragraph.setTarget(UiManager.normalizeTarget(XmlHelper.getAttribute(xmlNode, "target")));
        paragraph.setAltText(XmlHelper.getAttribute(xmlNode, "cache"));
        paragraph.setClickable("true".equals(XmlHelper.getAttribute(xmlNode, "prefetch")));
        String scroll = XmlHelper.getAttributeOrDefault(xmlNode, "scroll", "false");
        if ("true".equals(scroll)) {
            paragraph.verticalScrollEnabled = true;
        }

        // The style string is split on ";" and each part on ":" without trimming.
        // "overflow-x:scroll", "overflow-y:scroll" and "overflow:scroll" set scrolling,
        // "pageCounter:hidden" hides the counter, and "pageWidth:50%" sets pageRatio 50 while
        // "pageWidth:300" sets pageStep 300.
        String style = XmlHelper.getAttributeOrDefault(xmlNode, "style", "");
        String[] results = StringUtil.split(style, ";");
        String[] positon;
        if (results != null) {
            for(int i = 0; i < results.length; ++i) {
                if (results[i].endsWith("scroll")) {
                    positon = StringUtil.split(results[i], ":");
                    if ("overflow-x".equals(positon[0])) {
                        paragraph.horizontalScrollEnabled = true;
                    } else if ("overflow-y".equals(positon[0])) {
                        paragraph.verticalScrollEnabled = true;
                    } else if ("overflow".equals(positon[0])) {
                        paragraph.horizontalScrollEnabled = true;
                        paragraph.verticalScrollEnabled = true;
                    }
                } else if (results[i].startsWith("pageCounter")) {
                    String showPageCue = StringUtil.split(results[i], ":")[1];
                    if ("hidden".equals(showPageCue)) {
                        paragraph.showPageCounter = false;
                    } else {
                        paragraph.showPageCounter = true;
                    }
                } else if (results[i].startsWith("pageWidth")) {
                    String pageWidthStr = StringUtil.split(results[i], ":")[1];
                    if (pageWidthStr.endsWith("%")) {
                        paragraph.pageRatio = Integer.parseInt(pageWidthStr.substring(0, pageWidthStr.length() - 1));
                    } else {
                        paragraph.pageStep = Integer.parseInt(pageWidthStr);
                    }
                }
            }
        }

        // left and top are applied only when non-empty, after everything else.
        String left = XmlHelper.getAttribute(xmlNode, "left");
        if (!StringUtil.isEmpty(left)) {
            applyLeft(paragraph, left);
        }

        String top = XmlHelper.getAttribute(xmlNode, "top");
        if (!StringUtil.isEmpty(top)) {
            applyTop(paragraph, top);
        }

        return paragraph;
    }

    /**
     * Builds a radio-kind ToggleField (byte 2). index is stored unless it is -1.
     */
    public static ToggleField createCheckBox2(Object xmlNode, int index, Object fontHandle, BaseWindow window, StyledElement parent) {
        String label = XmlHelper.getAttributeOrDefault(xmlNode, "caption", "");
        String checked = XmlHelper.getAttributeOrDefault(xmlNode, "checked", "false");
        ToggleField checkBox2 = new ToggleField(label, (byte)2);
        checkBox2.parent = parent;
        if (fontHandle != null) {
            checkBox2.textStyle = fontHandle;
        } else {
            checkBox2.textStyle = GraphicsUtil.createTextStyle(0, 0, 0);
        }

        // -1 means no index was given.
        if (index != -1) {
            checkBox2.index = index;
        }

        byte encoding;
        if (AppManager.isCurrentNative()) {
            encoding = 2;
        } else {
            encoding = 1;
        }

        checkBox2.setState(encoding);
        checkBox2.setChecked(PlatformUtil2.parseBool(checked, false));
        checkBox2.setPendingValue(String.valueOf(checkBox2.isChecked()));
        String enable = XmlHelper.getAttributeOrDefault(xmlNode, "enable", "true");
        checkBox2.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
        checkBox2.applyAttributes(xmlNode, window);
        bindEvents(checkBox2, xmlNode);
        return checkBox2;
    }

    public static SelectBox createComboBox(Object xml, int maxLines, BaseWindow window, StyledElement parent) {
        SelectBox selectBox = new SelectBox();
        String wid = XmlHelper.getAttributeOrDefault(xml, "width", "");
        selectBox.parent = parent;
        parseWidth(wid, selectBox);
        // The list width follows the parsed width.
        selectBox.setListWidth(selectBox.width);
        selectBox.setName(XmlHelper.getAttribute(xml, "name"));
        String mode = XmlHelper.getAttributeOrDefault(xml, "mode", "complex");
        if ("simple".equals(mode)) {
            selectBox.displayMode = "simple";
        }

        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        selectBox.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
        selectBox.applyAttributes(xml, window);
        // The menu must exist before fillFormField fills it, and onFinished runs after the options
        // are in.
        selectBox.createMenu();
        fillFormField(xml, selectBox, window);
        selectBox.onFinished();
        bindEvents(selectBox, xml);
        return selectBox;
    }

    /**
     * The label is alt, or LanguageManager.signPrompt when alt is empty. The height is 3 unit
     * sizes, and the encoding is set to 1.
     */
    public static PixelMaskItem createButton(Object xml, int widthValue, byte kind, BaseWindow window) {
        String tempLabel = XmlHelper.getAttributeOrDefault(xml, "alt", "");
        String label = tempLabel.equals("") ? LanguageManager.signPrompt : tempLabel;
        PixelMaskItem button = new PixelMaskItem(widthValue, Config.unitSize * 3);
        button.searchText = label;
        button.kind = kind;
        button.setName(XmlHelper.getAttribute(xml, "name"));
        button.setEncoding(1);
        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        button.setEnabled2(PlatformUtil2.parseBool(enable, true));
        button.applyAttributes(xml, window);
        return button;
    }

    /**
     * Walks markup recursively and collects one Frame for each non-blank text node into imageList,
     * inheriting colour, style flags and size text.
     */
    public static void collectText(Object xml, int foreColor, Object fontHandle, String targetAtt, ArrayList<Frame> imageList, StyledElement parent) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }

        String element = XmlHelper.getName(xml);
        int old_style = GraphicsUtil.getFontStyleFlags(GraphicsUtil.createDefaultTextStyle());
        int old_size = GraphicsUtil.getFontSizeCode(GraphicsUtil.createDefaultTextStyle());
        // The starting flags and size come from fontHandle when given, else from a default style.
        if (fontHandle != null) {
            old_style = GraphicsUtil.getFontStyleFlags(fontHandle);
            old_size = GraphicsUtil.getFontSizeCode(fontHandle);
        }

        String sizeAtt;
        // A font element sets the size from its size attribute (default targetAtt) and the colour
        // from color. Other elements OR in the flags Config.parseFontStyle returns for their tag
        // name, so nested tags add up.
        if (element.equals("font")) {
            sizeAtt = XmlHelper.getAttributeOrDefault(xml, "size", targetAtt);
            String color = XmlHelper.getAttribute(xml, "color");
            foreColor = color != null ? StringUtil.parseColor(color) : foreColor;
            old_size = Config.parseFontSize(sizeAtt);
        } else {
            old_style |= Config.parseFontStyle(element);
            sizeAtt = targetAtt;
        }

        int count = XmlHelper.getChildCount(xml);

        for(int i = 0; i < count; ++i) {
            Object node = XmlHelper.getChild(xml, i);
            if (XmlHelper.isElement(node)) {
                collectText(node, foreColor, GraphicsUtil.createTextStyle(0, old_style, old_size), sizeAtt, imageList, parent);
            } else if (XmlHelper.isString(node)) {
                String text = XmlHelper.getText(node);
                if (!text.trim().equals("")) {
                    // Each text is trimmed and becomes a Frame through createButton with no URL
                    // and target "_self". Its href holds the size text.
                    Frame newFrame = createButton(text.trim(), GraphicsUtil.createTextStyle(0, old_style, old_size), foreColor, null, "_self", parent);
                    newFrame.href = sizeAtt;
                    imageList.add(newFrame);
                }
            }
        }

    }

    /**
     * rows overrides line. Missing text gives 3 lines, unparsable text also gives 3, and values
     * below 1 become 1.
     */
    public static TextInputField createTextArea(Object xml, int kind, BaseWindow window, StyledElement parent) {
        String line = XmlHelper.getAttribute(xml, "line");
        String row = XmlHelper.getAttribute(xml, "rows");
        if (row != null) {
            line = row;
        }

        int scanSize;
        if (StringUtil.isEmpty(line)) {
            scanSize = 3;
        } else {
            scanSize = StringUtil.parseIntOrDefault(line, 3);
            if (scanSize < 1) {
                scanSize = 1;
            }
        }

        String caption = XmlHelper.getAttributeOrDefault(xml, "caption", "");
        String value = XmlHelper.getText(xml);
        String commonPhrase = XmlHelper.getAttribute(xml, "commonphrase");
        String sReset = XmlHelper.getAttributeOrDefault(xml, "reset", "true");
        boolean reset;
        // Only a case-insensitive "false" turns reset off.
        if (StringUtil.isEqualIgnoreCase(sReset, "false")) {
            reset = false;
        } else {
            reset = true;
        }

        // A non-empty caption switches the caption flag on, and commonphrase switches on the
        // phrase support.
        TextInputField textArea;
        if (commonPhrase != null) {
            if (caption.equals("")) {
                textArea = new TextInputField(caption, value, 50, false, kind, true, commonPhrase, reset);
            } else {
                textArea = new TextInputField(caption, value, 50, true, kind, true, commonPhrase, reset);
            }
        } else if (caption.equals("")) {
            textArea = new TextInputField(caption, value, 50, false, kind, false, null, reset);
        } else {
            textArea = new TextInputField(caption, value, 50, true, kind, false, null, reset);
        }

        textArea.parent = parent;
        textArea.updateLineCount(scanSize);
        // readonly="readonly" is treated as "true".
        String readonly = XmlHelper.getAttributeOrDefault(xml, "readonly", "false");
        if ("readonly".equals(readonly)) {
            readonly = "true";
        }

        textArea.visibleFlag = false;
        String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
        if (enable.trim().equals("")) {
            enable = "true";
        }

        try {
            // selection is 1-based: "5" puts the cursor at index 4, "0" or less at 0, and a value
            // past the end at the text length. "-1" gives 0, and a missing or unparsable value
            // gives the end of the text.
            String selection = XmlHelper.getAttributeOrDefault(xml, "selection", "");
            int pos = StringUtil.parseIntOr(selection, -1);
            if (!selection.equals("") && pos != -1) {
                textArea.editField.selectedIndex = Integer.parseInt(selection);
                if (textArea.editField.selectedIndex < 1) {
                    textArea.editField.selectedIndex = 0;
                } else if (textArea.editField.selectedIndex > textArea.editField.getText4().length()) {
                    textArea.editField.selectedIndex = textArea.editField.getText4().length();
                } else {
                    textArea.editField.selectedIndex = textArea.editField.selectedIndex - 1;
                }
            } else {
                textArea.editField.selectedIndex = textArea.editField.getText4().length();
                if (selection.equals("-1")) {
                    textArea.editField.selectedIndex = 0;
                }
            }
        } catch (Exception e) {
            Logger2.logMsc("getSelection" + e.toString());
        }

        // alt defaults to LanguageManager.inputHint. keepCursorPosition accepts only "head" or
        // "tail".
        String sAlt = XmlHelper.getAttributeOrDefault(xml, "alt", LanguageManager.inputHint);
        textArea.editField.placeholder = sAlt;
        sAlt = XmlHelper.getAttributeOrDefault(xml, "keepCursorPosition", "tail");
        if (sAlt != null && !sAlt.equals("")) {
            if (sAlt.equals("head")) {
                textArea.editField.keepCursorMode = "head";
            } else if (sAlt.equals("tail")) {
                textArea.editField.keepCursorMode = "tail";
            }
        }

        textArea.editField.setStyle(XmlHelper.getAttributeOrDefault(xml, "class", LanguageManager.noBorderKey));
        textArea.setEnabled2(PlatformUtil2.parseBool(enable, true));
        textArea.setLocked(Boolean.parseBoolean(readonly));
        textArea.setName(XmlHelper.getAttribute(xml, "name"));
        textArea.applyAttributes(xml, window);
        // The value is set and then stored with storeValue after the attributes are applied.
        textArea.setValue(value);
        textArea.storeValue(value);
        textArea.elementType = "textarea";
        bindEvents(textArea, xml);
        return textArea;
    }

    /**
     * Builds a single-line InputField. Type "password" starts with input type 65536.
     */
    public static InputField createTextField(Object xml, String type, int availableWidth, BaseWindow window, StyledElement parent) {
        boolean isPassword = false;
        int _inputType = 0;
        if (type.equals("password")) {
            isPassword = true;
            _inputType = 65536;
        }

        String wid = XmlHelper.getAttributeOrDefault(xml, "width", "");
        // width="0" yields no field: null is returned.
        if (wid.equals("0")) {
            return null;
        } else {
            // A known format replaces the input type: email 1, numeric 2, phonenum 3, url 4,
            // decimal 5, password 65536, uneditable 131072, any 0. An unknown format keeps the
            // type chosen above.
            String format = XmlHelper.getAttributeOrDefault(xml, "format", "");
            String _format = format.toLowerCase();
            if (_format.equals("any")) {
                _inputType = 0;
            } else if (_format.equals("email")) {
                _inputType = 1;
            } else if (_format.equals("phonenum")) {
                _inputType = 3;
            } else if (_format.equals("password")) {
                _inputType = 65536;
            } else if (_format.equals("numeric")) {
                _inputType = 2;
            } else if (_format.equals("url")) {
                _inputType = 4;
            } else if (_format.equals("uneditable")) {
                _inputType = 131072;
            } else if (_format.equals("decimal")) {
                _inputType = 5;
            }

            String regex = XmlHelper.getAttribute(xml, "regex");
            // The size is 30 unit heights, with a limit of 256, and the password flag from the
            // type.
            InputField input = new InputField(Config.unitHeight * 30, 256, isPassword);
            input.parent = parent;
            input.setInputType(_inputType);
            input.setFormat(format, false);
            parseWidth(wid, input);
            // regex is stored as the pattern only when present.
            if (regex != null) {
                input.pattern = regex;
            }

            // The value attribute is the starting text. Pending is captured from it before
            // attributes are applied, so a reset brings it back.
            input.updateValue(XmlHelper.getAttribute(xml, "value"));
            input.setPendingValue(input.getValue());
            String readonly = XmlHelper.getAttributeOrDefault(xml, "readonly", "false");
            if ("readonly".equals(readonly)) {
                readonly = "true";
            }

            input.setLocked(Boolean.parseBoolean(readonly));
            String enable = XmlHelper.getAttributeOrDefault(xml, "enable", "true");
            input.setEnabled2(PlatformUtil2.parseBool(enable.trim().equals("") ? "true" : enable, true));
            input.applyAttributes(xml, window);
            // alt defaults to LanguageManager.inputHint. An empty alt sets an empty placeholder.
            String sAlt = XmlHelper.getAttributeOrDefault(xml, "alt", LanguageManager.inputHint);
            if (!"".equals(sAlt)) {
                input.setPlaceholder(sAlt);
            } else {
                input.setPlaceholder("");
            }

            input.setDisplayMode(XmlHelper.getAttributeOrDefault(xml, "class", LanguageManager.noBorderKey));
            bindEvents(input, xml);
            return input;
        }
    }

    // ---- from ComponentBuilder.2.java ----

  public static void buildList(Object node, ListPanel panel, Object ownerCtx, BaseWindow owner) {
    // checkbox sets collectNames, arrow sets markedMode, and invert="false" disables items.
    panel.collectNames = StringUtil.textEquals(XmlHelper.getAttrOr(node, "checkbox", "false"), "true");
    panel.markedMode = StringUtil.textEquals(XmlHelper.getAttrOr(node, "arrow", "false"), "true");
    panel.itemEnabled = !StringUtil.textEquals(XmlHelper.getAttrOr(node, "invert", "true"), "false");
    // cutline (default true) sets autoLayout and an indent of 1, or 0 when it is off.
    panel.autoLayout = PlatformUtil2.parseBool(XmlHelper.getAttrOr(node, "cutline", "true"), true);
    if (panel.autoLayout)
      panel.indent = 1;
    else {
      panel.indent = 0;
    }

    // enable_del="false" makes the list not movable.
    panel.setMovable(!"false".equals(XmlHelper.getAttrOr(node, "enable_del", "true")));

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);

        if (tag.equals("listcell")) {
          // Each listcell child becomes a cell built with the list settings and the panel's width.
          ListCell cell = createListCell(child, panel.collectNames, panel.markedMode, panel.itemEnabled, panel.indent, panel.autoLayout, panel.getWidth(), ownerCtx, owner, panel);

          // A null cell, meaning its feature is off, is skipped. Other cells get their content's
          // enabled state set recursively, are sized and initialised, then added.
          if (cell != null) {
            ListCell.setEnabledRecursive(cell.content, panel.itemEnabled);
            cell.setWidth(panel.getWidth());
            cell.init(owner, cell.getWidth());
            panel.addItem(null, cell);
          }
        }
      }
    }
  }

  private static ListCell createListCell(Object node, boolean collectNames, boolean markedMode, boolean itemEnabled, int indent, boolean autoLayout, int itemWidth, Object ownerCtx, BaseWindow owner, StyledElement parent)
  {
    String nativeType = XmlHelper.getAttrOr(node, LanguageManager.nativeTypeKey, "");

    // native cells are only shown when the matching feature is switched on
    if (nativeType.equals(LanguageManager.systemConfigKey)) {
      if (!FrameManager.animationsEnabled) {
        return null;
      }

    }
    else if (nativeType.equals(LanguageManager.messageCenterKey)) {
      if ((!FrameManager.cacheEnabled) || (!FrameManager.transitionsEnabled))
        return null;
    }
    else if ((nativeType.equals(LanguageManager.downloadManagerKey)) && 
      (!FrameManager.preloadEnabled)) {
      return null;
    }

    // Native cells that pass the checks above, and any other cell, are built here with the
    // list-level flags.
    ListCell cell = new ListCell(itemWidth, 0);

    cell.arrowEnabled = itemEnabled;
    cell.parent = parent;
    cell.checkboxVisible = collectNames;
    cell.arrowVisible = markedMode;
    // href, target, prefetch, handlers, ondelete, value and cache are copied onto the cell.
    String url = XmlHelper.getAttrOr(node, "href", "");
    cell.setUrl(url);
    String target = XmlHelper.getAttr(node, "target");
    target = UiManager.normalizeTarget(target);
    cell.setTarget(target);
    String prefetch = XmlHelper.getAttrOr(node, "prefetch", "");
    cell.setNewWindow("true".equals(prefetch));

    bindEvents(cell, node);
    String ondel = XmlHelper.getAttr(node, "ondelete");
    cell.condition = ondel;

    String value = XmlHelper.getAttrOr(node, "value", "");
    cell.setValue(value);
    String cache = XmlHelper.getAttrOr(node, "cache", "");
    cell.setExtra(cache);

    String prompt = XmlHelper.getAttrOr(node, "badgenumber", "");

    // The badgenumber text is shown with mode -1. A message-center cell with unread messages
    // replaces it with the count in mode 0, and a download-manager cell with running tasks uses
    // mode 1.
    cell.setPromptText(prompt, -1);
    if ((LanguageManager.messageCenterKey.equals(nativeType)) && 
      (InfoCenterPage.unreadCount > 0)) {
      cell.setPromptText(String.valueOf(InfoCenterPage.unreadCount), 0);
    }

    if (LanguageManager.downloadManagerKey.equals(nativeType))
    {
      DownloadManager dManager = DownloadManager.getInstance();
      if (dManager.taskQueue != null) {
        int running = dManager.taskQueue.activeCount;
        if (running > 0) {
          cell.setPromptText(String.valueOf(running), 1);
        }
      }
    }
    // lefticon and righticon each create a ValueField with its margin. lefticonsize goes through
    // readByte and righticonsize through setHeightText.
    String leftIcon = XmlHelper.getAttrOr(node, "lefticon", null);
    if (leftIcon != null) {
      cell.leftIcon = new ValueField();
      cell.leftIcon.autoSave = false;
      cell.leftIcon.marginLeft = ListCell.leftIconMargin;
      cell.leftIcon.readByte(leftIcon);
    }
    String leftIconSize = XmlHelper.getAttrOr(node, "lefticonsize", null);
    cell.readByte(leftIconSize);

    String rightIcon = XmlHelper.getAttrOr(node, "righticon", null);
    if (rightIcon != null) {
      cell.rightIcon = new ValueField();
      cell.rightIcon.autoSave = false;
      cell.rightIcon.marginRight = ListCell.rightIconMargin;
      cell.rightIcon.readByte(rightIcon);
    }

    String rightIconSize = XmlHelper.getAttrOr(node, "righticonsize", null);
    cell.setHeightText(rightIconSize);

    // checked sets the selected state, and its raw text is kept in data.
    String checked = XmlHelper.getAttrOr(node, "checked", "false");
    cell.setSelected(PlatformUtil2.parseBool(checked, false));

    cell.data = checked;

    // The content is a Paragraph built from the same node with width and height 100, kind 5 and
    // the owner's cache as radio groups.
    cell.content = ComponentBuilder.createImage(node, 100, 100, (byte)5, owner.cache, owner, cell);

    cell.content.parent = cell;

    // The cutline height takes the indent, and the minimum mark width is 12 × Config.scale.
    cell.cutlineHeight = indent;
    cell.minMarkWidth = Config.scale * 12;

    cell.applyAttributes(node, owner);

    return cell;
  }

  public static ListItem2 createSection(Object node, int displayMode, int alignment, Object ownerCtx, BaseWindow owner, StyledElement parent)
  {
    // Size mode 2 is chosen when a sndcaption child exists, else 1.
    int sizeMode = XmlHelper.getChild(node, "sndcaption") != null ? 2 : 1;
    ListItem2 item = new ListItem2(displayMode, sizeMode, alignment);
    bindEvents(item, node);
    item.parent = parent;
    item.applyAttributes(node, owner);
    // updateSize runs after the attributes so it sees the display mode.
    item.updateSize(displayMode);

    String href = XmlHelper.getAttrOr(node, "href", "");
    item.setUrl(href);
    String cache = XmlHelper.getAttrOr(node, "cache", "");
    item.setHint(cache);
    String prefetch = XmlHelper.getAttrOr(node, "prefetch", "");
    item.setFocused("true".equals(prefetch));
    // An icon on the right switches the item to the default theme.
    String iconPos = XmlHelper.getAttrOr(node, "icon-posi", "left");
    item.setAlignment(iconPos);
    String target = UiManager.normalizeTarget(XmlHelper.getAttr(node, "target"));
    item.setTarget(target);
    String click = XmlHelper.getAttr(node, "onclick");
    item.textB = click;
    if (item.getAlignment().equals(ListItem2.ALIGN_RIGHT))
    {
      item.themeName = ColorTheme.defaultTheme;
    }
    CachedImage image = null;
    String iconUrl = XmlHelper.getAttrOr(node, "icon", null);
    if (iconUrl != null)
      if (iconUrl.startsWith("http://")) {
        image = CachedImageFactory.loadImageWithListener(iconUrl, item, -1);
      }
      else if (iconUrl.startsWith("?")) {
        image = CachedImageFactory.loadImageWithListener(iconUrl, item, -1);
      }
      else {
        image = CachedImageFactory.loadImage(iconUrl);
      }

    // icon-posi is applied again with the same rule before the icon is set.
    String iconAnchor = XmlHelper.getAttrOr(node, "icon-posi", "left");
    item.setAlignment(iconAnchor);
    if (item.getAlignment().equals(ListItem2.ALIGN_RIGHT))
    {
      item.themeName = ColorTheme.defaultTheme;
    }
    item.setIcon(image);

    // checked sets the expanded state, and value is stored.
    String checked = XmlHelper.getAttrOr(node, "checked", "false");
    item.setExpanded(PlatformUtil2.parseBool(checked, false));
    String value = XmlHelper.getAttrOr(node, "value", "");
    item.setValue(value);

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);
        // caption fills titleParts in the list item colour and size "s". sndcaption fills
        // subtitleParts, marks the item compact and sets size mode 2.
        if (tag.equals("caption")) {
          item.titleParts = new ArrayList();
          collectText(child, ColorTheme.listItemFontColor, GraphicsUtil.createDefaultTextStyle(), "s", item.titleParts, parent);

        }
        else if (tag.equals("sndcaption")) {
          item.sizeMode = 2;
          item.compact = true;
          item.subtitleParts = new ArrayList();
          collectText(child, ColorTheme.unusedColor42, GraphicsUtil.createDefaultTextStyle(), "s", item.subtitleParts, parent);

        }
        else if (tag.equals("subcaption")) {
          // subcaption fills detailParts at size code 4, with "xs" as size text.
          item.detailParts = new ArrayList();
          collectText(child, ColorTheme.unusedColor43, GraphicsUtil.createTextStyle(0, 0, 4), "xs", item.detailParts, parent);

          // A bar width of "30%" goes to setBarSize. A number such as "50" on an item 90 high is
          // capped at 30. No width attribute gives 0.
          int barWidth = -1;
          if (XmlHelper.getAttr(child, "width") != null) {
            String sizeText = XmlHelper.getAttr(child, "width");
            if (sizeText.endsWith("%")) {
              item.sizeValue = sizeText;
              item.setBarSize(sizeText);
            }
            else {
              barWidth = XmlHelper.getAttrInt(child, "width", 0);
            }
          }
          else {
            item.barSize = 0;
          }

          // a fixed bar width is capped at a third of the item
          if ((item.barSize != barWidth) && (barWidth >= 0)) {
            item.barSize = barWidth;
            if (item.barSize > item.height / 3) {
              item.barSize = (item.height / 3);
            }
          }
        }
      }
    }
    return item;
  }

  public static MenuItem2 createMenuItem(Object node, BaseWindow owner, boolean sub)
  {
    // type defaults to "button", so parseButtonType gives state 0. A non-empty icon is loaded
    // directly.
    MenuItem2 item = new MenuItem2();
    String text = XmlHelper.getAttrOr(node, "caption", "");
    String href = XmlHelper.getAttr(node, "href");
    String target = XmlHelper.getAttr(node, "target");
    target = UiManager.normalizeTarget(target);
    item.setTarget(target);
    String type = XmlHelper.getAttrOr(node, "type", "button");
    String value = XmlHelper.getAttr(node, "value");
    String icon = XmlHelper.getAttr(node, "icon");
    item.applyAttributes(node, owner);
    item.tagName = "item";
    item.setUrl(href);
    item.setHint(XmlHelper.getAttr(node, "cache"));
    item.setSelectable("true".equals(XmlHelper.getAttr(node, "prefetch")));
    item.setState(parseButtonType(type));
    item.value = value;
    if (!StringUtil.isNullOrEmpty((Object) icon)) {
      item.setIcon(CachedImageFactory.loadImage(icon));
    }

    item.readByte(text);

    // Only top-level items read align; "primary" sets expanded6.
    if (!sub)
    {
      item.expanded6 = "primary".equals(XmlHelper.getAttrOr(node, "align", "secondary"));
    }

    // secondary items may hold a submenu
    if (!item.expanded6) {
      int count = XmlHelper.getChildCount(node);

      for (int i = 0; i < count; i++) {
        Object child = XmlHelper.getChildAt(node, i);
        if (XmlHelper.isElement(child)) {
          // Every element child becomes a sub-item, whatever its name, and any child switches the
          // state to 7.
          item.addChild(createMenuItem(child, owner, true));
        }
      }

      if (item.children.size() != 0) {
        item.setState((byte)7);
      }

    }

    // All menu items route clicks to the shared CommandHandler.
    item.setListener(CommandHandler.getInstance());

    return item;
  }

  public static MenuItem2[] buildMenuItems(Object node, NavBar bar, BaseWindow owner)
  {
    if (node == null) {
      return null;
    }
    // With a bar, items are appended to the bar's own list, so they add to whatever it already
    // holds. The returned array is a copy of that list.
    ArrayList items = bar != null ? bar.pageView.getItems() : new ArrayList();

    boolean pushed = false;
    int count = XmlHelper.getChildCount(node);

    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        String tag = XmlHelper.getName(child);

        if (tag.equals("item")) {
          MenuItem2 menuItem = createMenuItem(child, owner, false);
          // only the first primary item goes to the bar itself
          if ((!menuItem.expanded6) || (pushed))
          {
            items.add(menuItem);
          }
          else {
            pushed = true;
            if (bar != null) {
              bar.showNextPage(menuItem);
            }
          }
        }
      }
    }

    // When no primary item was pushed, the close entry becomes the next page on the settings pages
    // "mod:syssetting" and "mod:srcsetting", or when scrolling is enabled. owner must not be null
    // in that case.
    if (!pushed) {
      if (("mod:syssetting".equals(owner.pageUrl)) || ("mod:srcsetting".equals(owner.pageUrl)))
      {
        if (bar != null) {
          bar.showNextPage(FrameManager.getInstance().closeBar);
        }
      }
      else if ((bar != null) && (FrameManager.scrollEnabled)) {
        bar.showNextPage(FrameManager.getInstance().closeBar);
      }
    }

    // With a bar, it gets the menu label and the navigation background image.
    if (bar != null) {
      bar.readByte(LanguageManager.menu);
      bar.pageView.background = Resources.getNavBgImage();
    }

    return (MenuItem2[])items.toArray(new MenuItem2[items.size()]);
  }

  public static ArrayList<TreeNode> buildTreeChildren(TreeNode parentNode, TreeView view, Object node, boolean parentVisible, boolean parentSelected, Object context)
  {
    ArrayList results = new ArrayList();

    int count = XmlHelper.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = XmlHelper.getChildAt(node, i);
      if (XmlHelper.isElement(child)) {
        // A child starts selected only when its parent is both selected and visible.
        // createTreeItem returns null for non-treeitem elements, and those are skipped.
        TreeNode curNode = createTreeItem(child, parentVisible, parentSelected && parentVisible, parentNode.getLevel() + 1, context);

        if (curNode != null) {
          curNode.setParent(parentNode);

          // In single-selection mode, a newly selected node clears the previous one, so the last
          // selected node in document order wins.
          if (curNode.isSelected())
          {
            // in single selection mode the previous selection is cleared
            if ((!view.multiSelect) && (
              (!StringUtil.isNullOrEmpty(view.selectedNode)) && (!curNode.equals(view.selectedNode))))
            {
              view.selectedNode.setSelectedNode(false);
            }
            view.selectedNode = curNode;
          }

          // Children are built recursively with the node's own selection state, then the node is
          // attached to the view.
          curNode.setChildren(buildTreeChildren(curNode, view, child, parentVisible, curNode.isSelected(), context));
          curNode.setOwner(view);
          results.add(curNode);
        }
      }
    }
    return results;
  }

  public static TreeNode createTreeItem(Object node, boolean parentVisible, boolean parentSelected, int level, Object context)
  {
    TreeNode treeNode = null;
    String name = XmlHelper.getName(node);

    // Only treeitem elements produce a node.
    if ((name == null) || (!name.equals("treeitem"))) {
      return treeNode;
    }

    treeNode = new TreeNode();
    treeNode.setExpanded(parentVisible);

    String text = XmlHelper.getAttrOr(node, "caption", "");
    text = StringUtil.normalize(text);

    String href = XmlHelper.getAttr(node, "href");
    treeNode.normalizeUrl(href);

    String cache = XmlHelper.getAttr(node, "cache");
    treeNode.setUrlParam(cache);

    String prefetch = XmlHelper.getAttr(node, "prefetch");
    treeNode.setReplace("true".equals(prefetch));

    String target = XmlHelper.getAttr(node, "target");
    // target is "_blank" only when exactly that. Anything else, or a missing target, gives
    // "_self".
    if ((target != null) && (target.equals("_blank")))
      treeNode.setTarget("_blank");
    else {
      treeNode.setTarget("_self");
    }

    CachedImage image = CachedImageFactory.loadImage(XmlHelper.getAttr(node, "icon"));
    treeNode.icon = image;

    String value = XmlHelper.getAttrOr(node, "value", "");
    treeNode.readByte(text);
    treeNode.setValue(value);
    treeNode.setDepth(level);

    // The width is the caption's text width plus TreeNode.iconPadding. The height is that of the
    // list item background image.
    treeNode.setWidth(GraphicsUtil.measureTextWidth(GraphicsUtil.createDefaultTextStyle(), text, context) + TreeNode.iconPadding);

    treeNode.setHeight(Resources.getListItemBgImage().getHeight());
    treeNode.layoutHeight(treeNode.getContentHeight());
    // centres the icon vertically
    treeNode.paddingLeft3 = ((treeNode.height - GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 16))) / 2);
    treeNode.content = XmlHelper.getAttr(node, "childurl");

    // selected="true" selects the node and marks it visited, on top of the selection inherited
    // from the parent.
    boolean selected = XmlHelper.getAttrOr(node, "selected", "false").equals("true");
    treeNode.setSelectedNode(parentSelected);

    if (selected) {
      treeNode.select(true);
      treeNode.setVisited(true);
    }

    bindEvents(treeNode, node);
    treeNode.applyAttributes(node, treeNode.getWindow());

    return treeNode;
  }

  public static void fillFormField(Object node, SelectBox box, BaseWindow owner)
  {
    int style = box.vAlign;

    // A box with vAlign 64 builds menu items instead of options, adding them to its popup only
    // when its parent is a FormScreen.
    if (style == 64) {
      MenuItem2[] buttons = buildMenuItems(node, (NavBar)null, owner);
      if ((box.getParent2() != null) && ((box.getParent2() instanceof FormScreen)))
      {
        box.popup.addItems(buttons, true);
      }
    }
    else
    {
      // writeable sets both the field and setEditable. readonly="readonly" counts as true.
      String writeable = XmlHelper.getAttrOr(node, "writeable", "false");
      box.editable = Boolean.parseBoolean(writeable);
      String inputMode = "normal";
      if ("normal".equals(inputMode)) {
        box.busy = true;
      }
      else
      {
        box.busy = false;
      }

      box.setEditable(Boolean.parseBoolean(writeable));

      String readonly = XmlHelper.getAttrOr(node, "readonly", "false");
      box.setReadOnly(Boolean.parseBoolean("readonly".equals(readonly) ? "true" : readonly));

      int count = XmlHelper.getChildCount(node);
      for (int i = 0; i < count; i++) {
        Object child = XmlHelper.getChildAt(node, i);
        if (XmlHelper.isElement(child)) {
          // Each element child becomes a MenuItem2 option whose text is the child's text content.
          String text = XmlHelper.getText(child);
          MenuItem2 menuItem = new MenuItem2();
          menuItem.setDisplayMode(1);
          menuItem.setHeight(Resources.getListItemBgImage().getHeight());
          menuItem.parent = box;
          menuItem.readByte(text);
          menuItem.applyAttributes(child, owner);

          String href = XmlHelper.getAttrOr(child, "href", null);
          menuItem.setUrl(href);

          String cacheUrl = XmlHelper.getAttrOr(child, "cache", null);
          menuItem.setHint(cacheUrl);

          String prefetch = XmlHelper.getAttr(child, "prefetch");
          menuItem.setSelectable("true".equals(prefetch));

          String target = XmlHelper.getAttr(child, "target");
          target = UiManager.normalizeTarget(target);
          menuItem.setTarget(target);

          String value = XmlHelper.getAttrOr(child, "value", null);
          menuItem.value = value;
          menuItem.setValue(value);
          menuItem.setFocused(XmlHelper.getAttrOr(child, "selected", "false").equals("true"));

          // An option marked selected becomes current and clears the focus of the previous one.
          // With options A, B (selected) and C, B ends up current. With none selected, A is
          // current.
          if (menuItem.isFocused())
          {
            box.setText4(menuItem.getText2());
            box.setValue(menuItem.value);
            box.setInputText(menuItem.getText2());
            box.setPending(new String[] { menuItem.getText2(), menuItem.value });
            if (box.selectedItem != null) {
              box.selectedItem.setFocused(false);
            }
            box.selectedItem = menuItem;
          }
          // the first option is always taken as the current selection
          if ((count > 0) && (i == 0)) {
            box.setValue(menuItem.value);
            box.setInputText(menuItem.getText2());
            box.setPending(new String[] { menuItem.getText2(), menuItem.value });
            box.setText4(menuItem.getText2());

            box.selectedItem = menuItem;
            menuItem.setFocused(true);
          }

          bindEvents(menuItem, child);
          box.attachItem(menuItem);
        }
      }
    }
  }

  protected static synchronized ArrayList<Integer> layoutTextLines(int startX, int startY, int width, boolean wrapFlag, ArrayList<Frame> frames, ArrayList<RenderState> runs, ListItem2 item, boolean paint, boolean para, int maxLines, Object context)
  {
    // Places wrapped runs left to right from startX and starts a new line when a run would pass
    // startX + width. It returns one height per line and stops once maxLines lines are complete.
    int maxWidth = width + startX;

    Object font = null;
    ArrayList lines = new ArrayList();

    ArrayList lineRuns = new ArrayList();
  
    int x = startX;
    int y = startY;

    // The first frame's font size sets the first baseline: y = size + cellSize.
    int maxHeight = 0;
    for (int i = 0; i < frames.size(); i++) {
      Frame frame = frames.get(i);

      if (i == 0) {
        maxHeight = GraphicsUtil.getFontSize(frame.textStyle);
        y = maxHeight + BaseWidget2.cellSize;
      }

      if (!frame.tag.equals(""))
      {
        ArrayList wrappedText = new ArrayList();
        // With para set, style bit 0x1 is added to each frame's style.
        font = para ? GraphicsUtil.createTextStyle(0, GraphicsUtil.getFontStyleFlags(frame.textStyle) | 0x1, GraphicsUtil.getFontSizeCode(frame.textStyle)) : frame.textStyle;

        frame.tag = frame.tag.replace('\r', ' ');

        frame.tag = frame.tag.replace('\n', ' ');

        frame.tag = frame.tag.trim();
        String source = frame.tag;

        // The first wrap width is the space left on the current line, and the full width is given
        // for later pieces.
        TextWrapper.create().wrap(wrappedText, source, width - (x - startX), width, font, 0, false, false, true, wrapFlag, context, -1);

        if ((wrappedText != null) && (wrappedText.size() > 0))
        {
          for (int j = 0; j < wrappedText.size(); j++) {
            String text = (String)wrappedText.get(j);
            if ((text != null) && (!text.trim().equals(""))) {
              RenderState state = new RenderState(null);
              state.setText(text);
              state.align = frame.fontColor;
              state.setPaint(font);
              maxHeight = Math.max(maxHeight, GraphicsUtil.getFontSize(font));

              state.offsetX = x;
              state.offsetY = y;

              int w2 = GraphicsUtil.measureTextWidth(font, text, context);

              // A run that fits is appended and x advances by its width.
              if (x + w2 <= maxWidth)
              {
                runs.add(state);
                lineRuns.add(state);

                if (x + w2 <= maxWidth)
                {
                  x += w2;
                }
              }
              else
              {
                // the run does not fit: close the current line and start a new one
                lines.add(PlatformUtil2.boxInt(maxHeight));

                for (int k = 0; k < lineRuns.size(); k++) {
                  ((RenderState)lineRuns.get(k)).offsetY = y;
                }
                lineRuns.clear();
                // When the next line would exceed maxLines, the line heights are returned at once
                // and the run that did not fit is dropped. With width 100, runs of 60 and 50 and
                // maxLines 1, only the first run is kept.
                if (lines.size() + 1 > maxLines)
                  return lines;
                // The next line starts 2 * cellSize below the current height, with the run at
                // startX.
                y = y + maxHeight + 2 * BaseWidget2.cellSize;

                state.offsetX = startX;
                x = state.offsetX + w2;

                state.offsetY = y;
                runs.add(state);
                lineRuns.add(state);
              }
            }
          }
        }
      }
    }

    // Runs on the last line take the final y, and that line's height is added.
    for (int i = 0; i < lineRuns.size(); i++) {
      ((RenderState)lineRuns.get(i)).offsetY = y;
    }
    lineRuns.clear();
    lines.add(PlatformUtil2.boxInt(maxHeight));

    return lines;
  }

    // ---- from ComponentBuilder.3.java ----
	public static void setFileIcon(BaseWidget2 iv, String fileName) {
		// The name is lower-cased and its suffix is checked in order; the first match wins.
		// "notes.txt" gives 4, "Report.PDF" gives 2, and "a.tar" matches nothing and gives 0.
		fileName = fileName.toLowerCase();
        if(fileName.endsWith("gif") || fileName.endsWith("png") || fileName.endsWith("bmp") || fileName.endsWith("tif") ||
		        fileName.endsWith("tiff") || fileName.endsWith("icon") || fileName.endsWith("jpg") || fileName.endsWith("jpeg") ||
		        fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            setIconType(iv, 3);
        } else if(fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("rtf") || fileName.endsWith("wps")) {
            setIconType(iv, 1);
        } else if(fileName.endsWith("pdf")) {
            setIconType(iv, 2);
        } else if(fileName.endsWith("des") || fileName.endsWith("txt") || fileName.endsWith("vcf") || fileName.endsWith("ini") ||
                fileName.endsWith("csv") || fileName.endsWith("log")) {
            setIconType(iv, 4);
        } else if(fileName.endsWith("html") || fileName.endsWith("htm") || fileName.endsWith("shtml") ||
                fileName.endsWith("xhtml") || fileName.endsWith("mht")) {
            setIconType(iv, 5);
        } else if(fileName.endsWith("ppt") || fileName.endsWith("pps") || fileName.endsWith("dps") || fileName.endsWith("pptx")) {
            setIconType(iv, 6);
        } else if(fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("et")) {
            setIconType(iv, 7);
        } else if(fileName.endsWith("rar") || fileName.endsWith("zip") || fileName.endsWith("war") ||
                fileName.endsWith("jar") || fileName.endsWith("7z")) {
            setIconType(iv, 9);
        } else if(fileName.endsWith("wav") || fileName.endsWith("mp3") || fileName.endsWith("amr") || fileName.endsWith("wma")) {
            setIconType(iv, 11);
        } else if(fileName.endsWith("3gp") || fileName.endsWith("wmv") || fileName.endsWith("avi") ||
                fileName.endsWith("mp4") || fileName.endsWith("rm") || fileName.endsWith("rmvb") ||
                fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("mov")) {
            setIconType(iv, 12);
        } else if (fileName.endsWith("directory")) {
            setIconType(iv, -1);
        } else if (fileName.endsWith("s2") || fileName.endsWith("s72") || fileName.endsWith("s92") || fileName.endsWith("sep") ||
	            fileName.endsWith("gw") || fileName.endsWith("gw2") || fileName.endsWith(".gd")) {
		    setIconType(iv, 13);
        } else if (fileName.endsWith("ceb")) {
            setIconType(iv, 14);
        } else if (fileName.endsWith("aip")) {
            setIconType(iv, 15);
        } else if (fileName.endsWith("xml") || fileName.endsWith("xsl")) {
	    	setIconType(iv, 16);
        }else{
	        setIconType(iv, 0);
        }
	}

	/**
	 * A null image is ignored. Otherwise it is replaced by its scaled copy.
	 */
	public static void applyParams(int width, int height, CachedImage image) {
		if (image != null) {
			image.setImage(ImageUtil.scaleImage(
					image.getImage(), width, height));
		}
	}


    public static void setIconType(BaseWidget2 iv, int level) {
		// A NavItem also records the code in level. setFileIcon produces neither 8 nor 10.
		if(iv instanceof NavItem) {
			((NavItem)iv).level = level;
		}
		switch(level) {
		case -1:       //directory
			iv.setIcon(Resources.getTreeCloseImg());
        	break;
        case 1:        //word
        	iv.setIcon(Resources.getDocImage());
        	break;
        case 2:        //pdf
        	iv.setIcon(Resources.getPdfImage());
        	break;
        case 3:        //img
        	iv.setIcon(Resources.getPicImage());
        	break;
        case 4:        //txt
        	iv.setIcon(Resources.getTxtImage());
        	break;
        case 5:        //html
        	iv.setIcon(Resources.getHtmlImage());
        	break;
        case 6:        //ppt
			iv.setIcon(Resources.getPptImage());
        	break;
        case 7:        //excel
			iv.setIcon(Resources.getXslImage());
        	break;
        case 8:
        	iv.setIcon(Resources.getJpgImage());
        	break;
        case 9:        //archive
        	iv.setIcon(Resources.getRarImage());
        	break;
        case 10:
        	iv.setIcon(Resources.getUnknownImage());
        	break;
        case 11:        //audio
        	iv.setIcon(Resources.getMusicImage());
        	break;
        case 12:        //video
        	iv.setIcon(Resources.getFilmImage());
        	break;
        case 13:
            iv.setIcon(Resources.getSursenImage());
            break;
        case 14:
            iv.setIcon(Resources.getCebImage());
            break;
        case 15:
            iv.setIcon(Resources.getAipImage());
            break;
        case 16:
            iv.setIcon(Resources.getXmlImage());
            break;
        default:
        	iv.setIcon(Resources.getUnknownImage());
	    }
    }

	/**
	 * Convert input type.
	 *
	 * @param inputType
	 *            the input type
	 * @return the resulting element and a status code
	 */
	public static Object[] convertInputType(Object page, StyledElement element,
			String inputType) {
		// Returns {widget, status}: 1 when the element was replaced or changed to a button type, 0
		// when an InputField only switched between text and password, and -1 when nothing applied.
		if (element instanceof TextItem) {
			TextItem textItem = (TextItem) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				// Turning a button or image item into submit or reset clears its value.
				if (("button".equals(textItem.inputType)|| "image".equals(textItem.inputType) )
						&& ("submit".equals(inputType) || "reset"
								.equals(inputType))) {
					textItem.value = null;
				}

				// A TextItem stays in place for button types and is only reconfigured: mode 5 for
				// button, reset and submit, and mode 14 for image.
				textItem.inputType = inputType;
				textItem.setListener(CommandHandler.getInstance());
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					textItem.setMode(5);
				}else if ("image".equals(inputType) ) {
					textItem.setMode(14);
				}
				textItem.setState(parseButtonType(inputType));
				return new Object[] { textItem, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				// Text and password replace the TextItem with an InputField that takes over its
				// enabled flags, name, value and id.
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}else{
					inp.setInputType(0);
				}
				inp.type = "input";
				inp.setEnabled(textItem.isEnabled());
				inp.setEnabled2(textItem.isEnabled2());
				inp.setEnabled3(textItem.isEnabled3());
				inp.setName(textItem.getName());
				inp.setValue(textItem.value);
				inp.id = textItem.id;
				replaceElement(page, textItem.parent, textItem, inp);
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField(textItem.getText(),
						(byte) 2);
				tf.inputType = inputType;
				tf.textStyle = textItem.textModel.getPaint();
				tf.fontColor = textItem.textModel.align;
				// An unnamed radio gets the name "UNNAMED" so it can join a radio group.
				if (textItem.getName() != null) {
					tf.name = textItem.getName();
				} else {
					tf.name = "UNNAMED";
				}
				tf.type = "input";
				tf.value = textItem.value;
				tf.id = textItem.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(textItem.isEnabled2());
				tf.setEnabled(textItem.isEnabled());
				replaceElement(page, textItem.parent, textItem, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField(textItem.getText(),
						(byte) 1);
				tf.textStyle = textItem.textModel.getPaint();
				tf.inputType = inputType;
				tf.fontColor = textItem.textModel.align;
				tf.name = textItem.getName();
				tf.type = "input";
				tf.value = textItem.value;
				tf.id = textItem.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(textItem.isEnabled2());
				tf.setEnabled(textItem.isEnabled());
				replaceElement(page, textItem.parent, textItem, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = textItem.id;
				hiddenInput.name = textItem.name;
				hiddenInput.value = (String) textItem.getValue();
				replaceElement(page, textItem.parent, textItem,
						hiddenInput);
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof InputField) {

			InputField inp = (InputField) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				// An InputField turned into a button keeps its value only for submit.
				TextItem button = new TextItem("");
				button.setEnabled(inp.isEnabled());
				button.setEnabled2(inp.isEnabled2());
				button.setEnabled3(inp.isEnabled3());
				button.type = "input";
				button.setName(inp.getName());
				if ("submit".equals(inputType)) {
					button.value = (String) inp.getValue();
				}

				if ("image".equals(inputType)) {
					button.setMode(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setMode(5);
				}

				button.inputType = inputType;
				button.id = inp.id;
				button.setListener(CommandHandler.getInstance());
				button.setState(parseButtonType(inputType));
				replaceElement(page, inp.parent, inp, button);
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				// Text and password reuse the same InputField, with status 0.
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}else{
					inp.setInputType(0);
				}
				inp.setValue((String) inp.getValue());
				inp.updateDisplayText();
				return new Object[] { inp, 0 };

			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 2);
				if (inp.getName() != null) {
					tf.name = inp.getName();
				} else {
					tf.name = "UNNAMED";
				}
				tf.inputType = inputType;
				tf.type = "input";
				tf.textStyle = GraphicsUtil.createDefaultTextStyle();
				tf.value = (String) inp.getValue();
				tf.id = inp.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(inp.isEnabled2());
				tf.setEnabled(inp.isEnabled());
				replaceElement(page, inp.parent, inp, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 1);
				tf.name = inp.getName();
				tf.inputType = inputType;
				tf.type = "input";
				tf.textStyle = GraphicsUtil.createDefaultTextStyle();
				tf.value = (String) inp.getValue();
				tf.id = inp.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(inp.isEnabled2());
				tf.setEnabled(inp.isEnabled());
				replaceElement(page, inp.parent, inp, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = inp.id;
				hiddenInput.inputType = inputType;
				hiddenInput.name = inp.name;
				hiddenInput.value = (String) inp.getValue();
				replaceElement(page, inp.parent, inp,
						hiddenInput);
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof ToggleField) {
			// A ToggleField turned into a button or input keeps its label, style, colour and
			// value.
			ToggleField tf = (ToggleField) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				TextItem button = new TextItem(tf.label);
				button.setEnabled(tf.isEnabled());
				button.setEnabled2(tf.isEnabled2());
				button.type = "input";
				button.setName(tf.getName());
				button.inputType = inputType;
				button.textModel.setPaint(tf.textStyle);
				button.textModel.align = tf.fontColor;
				button.id = tf.id;
				if ("image".equals(inputType)) {
					button.setMode(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setMode(5);
				}
				if ("submit".equals(inputType)) {
					button.value = tf.value;
				}
				button.setListener(CommandHandler.getInstance());
				
				button.setState(parseButtonType(inputType));
				replaceElement(page, tf.parent, tf, button);
				// A name of "UNNAMED" is removed from the new widget when the original's type3 is
				// 2.
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					button.setName(null);
				}
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}
				inp.type = "input";
				inp.setEnabled(tf.isEnabled());
				inp.setEnabled2(tf.isEnabled2());
				inp.setName(tf.getName());
				inp.value = tf.value;
				inp.id = tf.id;
				inp.setValue(tf.value);
				replaceElement(page, tf.parent, tf, inp);
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					inp.setName(null);
				}
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				if (tf.inputType.equals("checkbox")) {
					// Only a checkbox becomes a radio; an existing radio returns status -1. The
					// new radio starts unchecked but keeps the old checked state as its pending
					// value.
					ToggleField tf1 = new ToggleField(tf.label,
							(byte) 2);
					tf1.inputType = inputType;
					tf1.textStyle = tf.textStyle;
					tf1.fontColor = tf.fontColor;
					tf1.name = tf.getName();
					if (tf.getName() != null) {
						tf1.name = tf.getName();
					} else {
						tf1.name = "UNNAMED";
					}
					tf1.type = "input";
					tf1.value = tf.value;
					tf1.id = tf.id;
					tf1.setChecked(false);
					tf1.setPendingValue(String.valueOf(tf.isChecked()));
					tf1.setEnabled2(tf.isEnabled2());
					tf1.setEnabled(tf.isEnabled());
					replaceElement(page, tf.parent, tf, tf1);
					return new Object[] { tf1, 1 };
				}
				else {
					return new Object[] { tf, -1 };
				}
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				if (tf.inputType.equals("radio")) {
					ToggleField tf1 = new ToggleField(tf.label,
							(byte) 1);
					tf1.textStyle = tf.textStyle;
					tf1.inputType = inputType;
					tf1.fontColor = tf.fontColor;
					tf1.name = tf.getName();
					tf1.type = "input";
					tf1.value = tf.value;
					tf1.id = tf.id;
					tf1.setChecked(false);
					tf1.setPendingValue(String.valueOf(tf.isChecked()));
					tf1.setEnabled2(tf.isEnabled2());
					tf1.setEnabled(tf.isEnabled());
					replaceElement(page, tf.parent, tf, tf1);
					if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
						tf1.setName(null);
					}
					return new Object[] { tf1, 1 };
				}
				else {
					return new Object[] { tf, -1 };
				}
			}else if ("hidden".equals(inputType)) {
				HiddenInput hiddenInput = new HiddenInput();
				hiddenInput.id = tf.id;
				hiddenInput.name = tf.name;
				hiddenInput.value = tf.value;
				replaceElement(page, tf.parent, tf, hiddenInput);
				if (tf.type3 == 2 && "UNNAMED".equals(tf.getName()) ) {
					hiddenInput.setName(null);
				}
				return new Object[] { hiddenInput, 1 };
			}
		} else if (element instanceof HiddenInput) {
			// A HiddenInput becomes a button, an input or a toggle, each with default text styles.
			// Staying hidden returns the same element with status 1.
			HiddenInput hiddenInput = (HiddenInput) element;
			if ("button".equals(inputType) || "submit".equals(inputType)
					|| "reset".equals(inputType)|| "image".equals(inputType)) {
				TextItem button = new TextItem("");
				button.setEnabled(hiddenInput.isEnabled());
				button.setEnabled2(hiddenInput.isEnabled2());
				button.type = "input";
				button.setName(hiddenInput.getName());
				button.inputType = inputType;
				button.textModel.setPaint(GraphicsUtil.createDefaultTextStyle());
				button.id = hiddenInput.id;
				if ("submit".equals(inputType)) {
					button.value = hiddenInput.value;
				}

				if ("image".equals(inputType)) {
					button.setMode(14);
				}
				if ("button".equals(inputType) || "reset".equals(inputType)
						|| "submit".equals(inputType)) {
					button.setMode(5);
				}
				button.setListener(CommandHandler.getInstance());
				button.setState(parseButtonType(inputType));

				replaceElement(page, hiddenInput.parent, hiddenInput,
						button);
				return new Object[] { button, 1 };
			} else if ("password".equals(inputType)
					|| "text".equals(inputType)) {
				InputField inp = new InputField(Config.screenWidth * 30);
				inp.inputType = inputType;
				if ("password".equals(inputType)) {
					inp.setInputType(65536);
				}
				inp.type = "input";
				// The new input starts with empty text before the hidden value is set.
				inp.text = "";
				inp.setEnabled(hiddenInput.isEnabled());
				inp.setEnabled2(hiddenInput.isEnabled2());
				inp.setName(hiddenInput.getName());
				inp.setTextStyle(GraphicsUtil.createDefaultTextStyle(),
						inp.renderContext);
				inp.id = hiddenInput.id;
				inp.setValue(hiddenInput.value);
				replaceElement(page, hiddenInput.parent, hiddenInput, inp);
				return new Object[] { inp, 1 };
			} else if ("radio".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 2);
				if (hiddenInput.getName() != null) {
					tf.name = hiddenInput.getName();
				} else {
					tf.name = "UNNAMED";
				}
				tf.inputType = inputType;
				tf.type = "input";
				tf.value = (String) hiddenInput.getValue();
				tf.id = hiddenInput.id;
				tf.textStyle = GraphicsUtil.createDefaultTextStyle();
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(hiddenInput.isEnabled2());
				tf.setEnabled(hiddenInput.isEnabled());
				replaceElement(page, hiddenInput.parent, hiddenInput, tf);
				return new Object[] { tf, 1 };
			} else if ("checkbox".equals(inputType)) {
				// Replace the node
				ToggleField tf = new ToggleField("",
						(byte) 1);
				tf.name = hiddenInput.getName();
				tf.inputType = inputType;
				tf.type = "input";
				tf.value = (String) hiddenInput.getValue();
				tf.id = hiddenInput.id;
				tf.setChecked(false);
				tf.setPendingValue(String.valueOf(tf.isChecked()));
				tf.setEnabled2(hiddenInput.isEnabled2());
				tf.setEnabled(hiddenInput.isEnabled());
				tf.textStyle = GraphicsUtil.createDefaultTextStyle();
				tf.value = (String) hiddenInput.getValue();
				replaceElement(page, hiddenInput.parent, hiddenInput, tf);
				return new Object[] { tf, 1 };
			}else if ("hidden".equals(inputType)) {
				return new Object[] { hiddenInput, 1 };
			}
		}
		// Any other combination returns the element with status -1.
		return new Object[] { element, PlatformUtil2.boxInt(-1) };
	}
	
	/**
	 * Replace an element in the parent container and keep the page's radio
	 * groups in step.
	 */
	private static void replaceElement(Object page, StyledElement parent, StyledElement old,
			StyledElement neo) {
		if (parent != null) {
			// old must be a current child of parent, since its index is used. A
			// PagedScrollContainer keeps children in its listeners vector and a Container in its
			// children list.
			if (parent instanceof PagedScrollContainer) {
				PagedScrollContainer c = (PagedScrollContainer) parent;
				int idx = c.listeners.indexOf(old);
				c.listeners.removeElementAt(idx);
				c.listeners.insertElementAt(neo, idx);
				neo.parent = parent;
			} else if (parent instanceof Container) {
				Container c = (Container) parent;
				int idx = c.children.indexOf(old);
				c.children.set(idx, neo);
				neo.parent = parent;
			}
		}

		// On a Page, the frame's radio groups are kept in step.
		if (page instanceof Page) {
			Hashtable<String,ToggleGroup> groups = ((Page) page).getFrame().lineLayout.radioGroups;
			// Removing an old radio drops the whole group under its name, so a new radio with that
			// name starts a fresh group.
			if (old instanceof ToggleField && "radio".equals(old.inputType)) {
				if (groups.containsKey( old.getName() )) {
					groups.remove( old.getName() );
				}
			}

			// A new radio joins its named group, which is created when it is missing.
			if (neo instanceof ToggleField && "radio".equals(neo.inputType)) {
				if (groups.containsKey( neo.getName() )) {
					groups.get( neo.getName() )
							.addItem((ToggleField) neo);
				}
				else {
					ToggleGroup g = new ToggleGroup();
					groups.put( neo.getName() , g );
					g.addItem((ToggleField) neo);
				}
			}
		}
	}
	
	/**
	 * Bind the tag's event attributes to the element.
	 */
	public static void bindEvents(Object element, Object attributes) {
		// Maps the handler attributes to fields: onclick to textB, onLongClick to textC, onchange
		// to styleSourceCopy, onfocus to styleSourceBackup, onblur to textA and onEnterClick to
		// textD. Missing attributes store null, so a second call resets them.
		if (element != null && attributes != null && element instanceof StyledElement) {
			((StyledElement) element).textB = XmlHelper.getAttr(attributes,
					"onclick");
			((StyledElement) element).textC = XmlHelper.getAttr(
					attributes, "onLongClick");

			// A non-empty long-click handler makes a BaseWidget its own drag listener.
			if(!StringUtil.isEmpty((Object)(((StyledElement) element).textC)) && element instanceof BaseWidget) {
				((BaseWidget)element).setDragListener((BaseWidget)element);
			}
			((StyledElement) element).styleSourceCopy = XmlHelper.getAttr(
					attributes, "onchange");
            ((StyledElement) element).styleSourceBackup = XmlHelper.getAttr(
                    attributes, "onfocus");
			((StyledElement) element).textA = XmlHelper.getAttr(attributes,
					"onblur");
            ((StyledElement) element).textD = XmlHelper.getAttr(attributes, "onEnterClick");
		}
	}

    // ---- from ComponentBuilder.4.java ----
    public static byte state = 0;

    /**
     * A percent is taken of a BaseWidget parent's inner width: "50%" of 400 gives 200. Any other
     * parent gives 0. "12px" gives 12, and null gives the default.
     */
    public static int parseSize(StyledElement parent, String value, int defaultValue){
        if(value!=null){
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
        // Each attribute falls back to the tab bar's current value. animation="false" turns
        // animation off.
        TabBar tab = new TabBar(width, height);
        tab.parent = parent;

        tab.setColumnCount(XmlHelper.getAttrInt(tabXML, "pagecount",
                tab.getColumnCount()));
        tab.setAnimated(!StringUtil.equalsObj("false",
                XmlHelper.getAttr(tabXML, "animation")));
        tab.setPosition(XmlHelper.getAttrOr(tabXML, "type",
                tab.getPosition()));
        tab.setDividersEnabled(PlatformUtil2.parseBool(XmlHelper.getAttrOr(tabXML,
                "cutline", "true"), true));
        tab.setNormalColor(XmlHelper.getAttrOr(tabXML, "cutlinecolor",
                "#cccccc"));
        tab.readByte(XmlHelper.getAttrOr(tabXML, "lefticon", null));
        tab.normalizeUrl(XmlHelper.getAttrOr(tabXML, "righticon", null));
        tab.applyAttributes(tabXML, frame);
        int count = XmlHelper.getChildCount(tabXML);
        for (int i = 0; i < count; i++) {
            Object itemXML = XmlHelper.getChildAt(tabXML, i);
            // tabitem children are matched case-insensitively and added in order.
            if (XmlHelper.getName(itemXML) != null
                    && ("tabitem".equals(XmlHelper.getName(itemXML)
                    .toLowerCase()))) {
                TabBarButton tabItem = buildTabItem(itemXML, frame, tab);
                tab.addTab(tabItem, frame);
            }
        }
        // Tab colours are updated after all tabs are added, then focusindex is selected.
        tab.updateTabColors();
        tab.selectTabIndex(XmlHelper.getAttrInt(tabXML, "focusindex",
                tab.getSelectedIndex()));
        return tab;
    }

    // build TabItem Widget
    private static TabBarButton buildTabItem(Object xmlObj, BaseWindow wnd, TabBar tabBar) {
        // Items take the tab bar's inner height.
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
        tabItem.setCenterText(value);
        // desp
        value = XmlHelper.getAttr(xmlObj, "desp");
        tabItem.setLeftText(value);
        // right text
        value = XmlHelper.getAttr(xmlObj, "badgenumber");
        tabItem.setRightText(value);
        // icon
        value = XmlHelper.getAttr(xmlObj, "icon");
        tabItem.setNormalImage(value);
        // icon_focus
        value = XmlHelper.getAttr(xmlObj, "icon_focus");
        // icon_focus goes to setDownImage and icon_down to setFocusImage.
        tabItem.setDownImage(value);
        // icon_down
        value = XmlHelper.getAttr(xmlObj, "icon_down");
        tabItem.setFocusImage(value);

        tabItem.applyAttributes(xmlObj, wnd);
        bindEvents(tabItem, xmlObj);
        return tabItem;
    }

    // create wheel picker
    public static ListLayout buildWheelPicker(Object wheelXML, int width, int height, BaseWindow frame, StyledElement parent) {
        ListLayout wheel = new ListLayout(width, height);
        wheel.parent = parent;
        parseWidth(XmlHelper.getAttr(wheelXML, "width"), wheel);
        wheel.readByte(XmlHelper.getAttrOr(wheelXML, "mode", null));
        wheel.normalizeUrl(XmlHelper.getAttrOr(wheelXML, "lefticon", null));
        wheel.setRightSlot(XmlHelper.getAttrOr(wheelXML, "righticon", null));
        // selectedcolor is parsed with ListLayout.FLING_DISTANCE as fallback and passed to
        // setSpacing.
        String color = XmlHelper.getAttr(wheelXML, "selectedcolor");
        if (!StringUtil.isEmpty(color)) {
            wheel.setSpacing(StringUtil.parseColor(color, ListLayout.FLING_DISTANCE));
        }
        int count = XmlHelper.getChildCount(wheelXML);
        for (int i = 0; i < count; i++) {
            Object itemXML = XmlHelper.getChildAt(wheelXML, i);
            if (StringUtil.equalsObj("wheelitem", XmlHelper.getName(itemXML))) {
                wheel.addItem(buildWheelItem(itemXML, frame, wheel));
            }
        }
        // XML attributes are loaded after the items are added, so settings from applyAttributes
        // apply on top of the per-item setup.
        wheel.applyAttributes(wheelXML, frame);
        bindEvents(wheel, wheelXML);
        return wheel;
    }

    // build wheel item
    private static ListItem buildWheelItem(Object xmlObj, BaseWindow wnd, ListLayout wheel) {
        ListItem item = new ListItem(0, wheel.getInnerHeight());
        item.parent = wheel;
        item.readByte(wheel.getKey());
        // The id falls back to the item's own id, and selected="true" selects it.
        item.id = XmlHelper.getAttrOr(xmlObj, "id", item.id);
        item.normalizeUrl(XmlHelper.getAttr(xmlObj, "value"));
        item.setSubtitle(XmlHelper.getAttr(xmlObj, "describe"));
        item.setNote(XmlHelper.getAttr(xmlObj, "comments1"));
        item.setTag(XmlHelper.getAttr(xmlObj, "comments2"));
        item.setExtra(XmlHelper.getAttr(xmlObj, "comments3"));
        if (StringUtil.equalsObj("true", XmlHelper.getAttr(xmlObj, "selected"))) {
            item.setSelected(true);
        }
        return item;
    }
    
    /**
     * Backslashes become slashes, and "/" alone is false. A leading slash and one trailing slash
     * are dropped, so "/res/a/" is looked up as "res/a". An empty name throws at charAt(0).
     */
    public static boolean fileExists(String fileName) {
        if (fileName != null) {
            fileName = fileName.replace('\\', '/');
            if (fileName.equals("/"))
                return false;

            if (fileName.charAt(0) == '/') {
                fileName = fileName.substring(1, fileName.length());
            }
            InputStream in = null;
            fileName = fileName
                    .charAt(fileName.length() - 1) == '/' ? fileName
                    .substring(0, fileName.length() - 1) : fileName;
            in = PlatformUtil2.getResourceStream(fileName);
            // The stream is only opened to test existence and is closed at once.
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

    /**
     * Text goes to the debug console only when an app and its console exist.
     */
    public static void logDebug(String text) {
        if (AppManager.currentApp != null && AppManager.currentApp.debugConsole != null)
            AppManager.currentApp.debugConsole.readByte(text);
    }

    /**
     * Adds each ancestor's getOuterHeight() - getInnerWidth() gap. It stops at the first
     * percent-width ancestor or a ToggleAnimPanel, which also adds its aniPart's getOuterHeight().
     * A gap of 20 inside a percent-width ancestor with a gap of 10 gives 30.
     */
    public static int getContentLeft(StyledElement parent) {
        BaseWidget wid = parent.getParentPage();
        if (wid != null) {
            if (wid.widthIsPercent) {
                if (wid instanceof ToggleAnimPanel) {
                    ToggleAnimPanel panel = (ToggleAnimPanel) wid;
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
                return (wid.getOuterHeight() - wid.getInnerWidth())
                        + getContentLeft(wid);
            }
        }
        return 0;
    }

    /**
     * The usable width is the available width minus the accumulated left offset.
     */
    public static int getContentWidth(StyledElement parent) {
        return getAvailableWidth(parent) - getContentLeft(parent);
    }
    
    /**
     * A Paragraph whose blockType is not 5 gets the full screen width. Otherwise the nearest
     * percent-width ancestor or XmlDocument supplies its getOuterHeight(), and other ancestors are
     * passed over.
     */
    public static int getAvailableWidth(StyledElement parent) {
        if (parent instanceof Paragraph
                && ((Paragraph) parent).blockType != 5)
            return Config.screenWidth;

        BaseWidget wnd =  parent.getParentPage();

        if (wnd != null) {
            if (wnd.widthIsPercent) {
                return wnd.getOuterHeight();
            } else {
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

    /**
     * Vertical mirror of getContentLeft: each non-percent ancestor adds its getOuterWidth() minus
     * its inner height, using the scrollable height for a Paragraph.
     */
    public static int getContentTop(BaseWidget parentWindow) {
        BaseWidget wnd = parentWindow.getParentPage();
        if (wnd != null) {
            if (wnd.heightIsPercent) {
                if (wnd instanceof Paragraph) {
                    Paragraph p = (Paragraph) wnd;
                    return p.getOuterWidth() - p.getScrollableHeight();
                }
                return wnd.getOuterWidth() - wnd.getInnerHeight();
            } else {
                if (wnd instanceof Paragraph) {
                    Paragraph p = (Paragraph) wnd;
                    return (p.getOuterWidth() - p.getScrollableHeight())
                            + getContentTop(p);
                } else {
                    return (wnd.getOuterWidth() - wnd.getInnerHeight())
                            + getContentTop(wnd);
                }
            }
        }
        return 0;
    }

    /**
     * The usable height is the available height minus the accumulated top offset.
     */
    public static int getContentHeight(BaseWidget parentWindow) {
        return getAvailableHeight(parentWindow) - getContentTop(parentWindow);
    }

    /**
     * A Paragraph whose blockType is neither 5 nor 7 uses Config.getFontSize(), less
     * loadingBarHeight when its root Page has an enabled button bar.
     */
    public static int getAvailableHeight(BaseWidget parentWindow) {
        BaseWidget wnd = parentWindow.getParentPage();
        if (parentWindow instanceof Paragraph) {
            Paragraph p = (Paragraph) parentWindow;
            if (p.blockType != 5 && p.blockType != 7) {
                BaseWindow root = p.getRootContainer();
                if (root instanceof Page
                        && root.buttonBar != null
                        && root.buttonBar.isEnabled())
                    return Config.getFontSize() - Config.loadingBarHeight;
                else
                    return Config.getFontSize();
            }
        }

        // A percent-height ancestor supplies its getOuterWidth(). An XmlDocument ancestor uses the
        // same base, with the bar and sumChildHeights subtracted. Other ancestors are passed over,
        // and no ancestor gives the base value.
        if (wnd != null) {
            if (wnd.heightIsPercent) {
                if (wnd instanceof Paragraph)
                    return ((Paragraph) wnd).getOuterWidth();
                else
                    return wnd.getOuterWidth();
            } else {
                if (wnd instanceof XmlDocument) {
                    BaseWindow window = wnd.getRootContainer();
                    int childH = 0;
                    if (window.buttonBar != null
                            && window.buttonBar.isEnabled()) {
                        childH = Config.getFontSize() - Config.loadingBarHeight;
                        childH -= sumChildHeights(window);
                    } else {
                        childH = Config.getFontSize() - sumChildHeights(window);
                    }
                    return childH;
                } else {
                    return getAvailableHeight(wnd);
                }
            }

        } else {
            if (parentWindow instanceof MapPage)
                return Config.getFontSize();
            return Config.getFontSize();
        }
    }
    
    /**
     * Sums getOuterWidth() for blockType 2 or 3 items in the Page's frame list, stopping at the
     * first disabled item. A non-Page window gives 0.
     */
    private static int sumChildHeights(BaseWindow parent) {
        if (parent instanceof Page) {
            int contentH = 0;
            Vector<StyledElement> elementList = ((Page) parent).frame2.itemList;
            for (int i = 0; i < elementList.size(); i++) {
                BaseWidget item = (BaseWidget) elementList.elementAt(i);
                if (!item.isEnabled()) {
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

        // Without XML, a default panel gets heightValue Config.scale * 40 with the height flag
        // set.
        if (paneXML != null) {
            // height
            parseHeight(XmlHelper.getAttr(paneXML, "height"), panel);
            // width
            String value = XmlHelper.getAttr(paneXML, "width");
            parseWidth(value, panel);
            // bind container to fill with childs
            panel.lineLayout.parent = frame;

            loadPullImages(paneXML, panel);
            // read list items
            int count = XmlHelper.getChildCount(paneXML);
            for (int i = 0; i < count; i++) {
                Object itemXML = XmlHelper.getChildAt(paneXML, i);
                // A child that fails to load is logged and skipped, so the remaining children
                // still load.
                try {
                    loadPullContent(itemXML, width, height, panel, frame);
                } catch (Throwable t) {
                    Logger2.logExceptionTagged("load xml 5:",t);
                    t.printStackTrace();
                }
            }
            panel.applyAttributes(paneXML, frame);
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
            panel.lineLayout.parent = frame;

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
            panel.applyAttributes(paneXML, frame);
        } else {
            // default
            panel.heightIsPercent = true;
            panel.heightValue = Config.scale * 40;
        }
        return panel;
    }

    // anipull / anirefresh images
    private static void loadPullImages(Object paneXML, ToggleAnimPanel panel) {
        // anipull sets the start frame and anirefresh the end frame, each only when its image
        // loaded.
        String anipull = XmlHelper.getAttr(paneXML, "anipull");
        if (anipull != null) {
            CachedImage image = CachedImageFactory.loadImage(anipull);
            if (image.getImage() != null) {
                panel.getAnimator().setStartFrame(image);
            }
        }
        String anirefresh = XmlHelper.getAttr(paneXML, "anirefresh");
        if (anirefresh != null) {
            CachedImage image = CachedImageFactory.loadImage(anirefresh);
            if (image.getImage() != null) {
                panel.getAnimator().setEndFrame(image);
            }
        }
    }

    // anipush / anirefresh images
    private static void loadPushImages(Object paneXML, ToggleAnimPanelAlt panel) {
        // For the push panel, anipush sets the start frame, and anirefresh sets the end frame as
        // in the pull panel.
        String anipush = XmlHelper.getAttr(paneXML, "anipush");
        if (anipush != null) {
            CachedImage image = CachedImageFactory.loadImage(anipush);
            if (image != null && image.getImage() != null) {
                panel.getAnimator().setStartFrame(image);
            }
        }
        String anirefresh = XmlHelper.getAttr(paneXML, "anirefresh");
        if (anirefresh != null) {
            CachedImage image = CachedImageFactory.loadImage(anirefresh);
            if (image.getImage() != null) {
                panel.getAnimator().setEndFrame(image);
            }
        }
    }

    private static void loadPullContent(Object itemXML, int width, int height, ToggleAnimPanel panel,
                                        BaseWindow frame) {
        String item = XmlHelper.getName(itemXML).toLowerCase();
        // A block is built for every child, but only the first contentdown, contentover and
        // contentrefresh are placed, as the left, right and centre parts.
        Paragraph paragraph = createBlock(itemXML, width, height, (byte) 5, panel.lineLayout.radioGroups, panel.lineLayout.parent, panel);
        // each panel part is taken once
        if (panel.visible && item.equals("contentdown")) {
            panel.setLeftPart(paragraph);
            panel.visible = false;
        } else if (panel.enabledFirst && item.equals("contentover")) {
            panel.setRightPart(paragraph);
            panel.enabledFirst = false;
        } else if (panel.enabledSecond && item.equals("contentrefresh")) {
            panel.setCenterPart(paragraph);
            panel.enabledSecond = false;
        }
        if (paragraph.getLayout() != null) {
        }
    }

    private static void loadPushContent(Object itemXML, int width, int height, ToggleAnimPanelAlt panel,
                                        BaseWindow frame) {
        // The push panel takes contentup instead of contentdown, each part once.
        String item = XmlHelper.getName(itemXML).toLowerCase();
        Paragraph paragraph = createBlock(itemXML, width, height, (byte) 5, panel.lineLayout.radioGroups, panel.lineLayout.parent, panel);
        // each panel part is taken once
        if (panel.visible && item.equals("contentup")) {
            panel.setLeftPart(paragraph);
            panel.visible = false;
        } else if (panel.enabledFirst && item.equals("contentover")) {
            panel.setRightPart(paragraph);
            panel.enabledFirst = false;
        } else if (panel.enabledSecond && item.equals("contentrefresh")) {
            panel.setCenterPart(paragraph);
            panel.enabledSecond = false;
        }
        if (paragraph.getLayout() != null) {
        }
    }
    
    /**
     * A null link, or a null or empty skin, gives false.
     */
    public static boolean resourceExists(String link, String skin) {
        boolean result = false;
        if (link == null)
            return false;

        try {
            link = link.replace('\\', '/');
            // Links under the skin, resource or language prefixes are checked on disk at
            // skinRootPath + skin + link, with a slash between skin and link only when link lacks
            // a leading one. For example skin "blue" and "/res/skin/a.png" give skinRootPath +
            // "blue/res/skin/a.png". Other links count as present.
            if (skin != null && !skin.equals("")) {
                if (link.startsWith("/res/skin/") || link.startsWith(Config.resourcePathPrefix)
                        || link.startsWith("/res/languages/")) {
                    String ch = "/";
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
