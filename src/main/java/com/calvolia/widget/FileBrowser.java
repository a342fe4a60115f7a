/*
 * Presents a full-screen file browser: a button bar showing the current path, a scrollable list of
 * directory entries, and either a filename row with OK and Cancel labels or, in modes 2 and 6, a
 * hidden search row plus a new-folder dialog. create() builds the page and startBrowse() fills it
 * through activate(), initLocation(), listDirectory(), readEntries(), sortEntries() and
 * showEntries(). Taps arrive in onComponentEvent() and componentClick(), which either move to
 * another directory or finish through confirmSelection() and createFolder(). The result reaches
 * the caller only through the Converter that startBrowse() stores. currentPath, parentPath,
 * rootPath and entries are state shared by all of these steps, and fileOpenPending links an
 * overwrite prompt to the button click that answers it.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * File browser page used to pick files or folders and to create new folders.
 * The result of the selection is passed to the Converter callback.
 */
public class FileBrowser extends BaseWindow implements Listener, ClickListener, ComponentListener {
    /**
     * Top edge of the new-folder dialog, set by createDialog() so the dialog sits centred
     * vertically.
     */
    public static int dialogY;
    /**
     * Left edge of the new-folder dialog, set by createDialog() so the dialog sits centred
     * horizontally.
     */
    public static int dialogX;
    /**
     * Holds the instance built by the latest create() call; each call replaces the previous one.
     */
    private static FileBrowser instance = null;
    /**
     * Used both as the title of the new-folder dialog and as the title of the native popup shown
     * in its place.
     */
    public static String browseTitle = LanguageManager.newFolderTitle;
    /**
     * Set to 80% of DialogPanel.textWidth, for example 160 when textWidth is 200; showPicker()
     * uses it as both the width and the height of the new-folder name field.
     */
    public static int maxHeight = DialogPanel.textWidth * 80 / 100;
    /**
     * Receives the result; it is set only by startBrowse(), so every convert() call before that is
     * skipped, and dispose() clears it.
     */
    Converter callback;
    /**
     * A dialog object that is force-dismissed after an overwrite prompt is answered, then cleared.
     */
    public Object pendingObject;
    /**
     * Height of the tiled navigation background, recorded in onDraw(); the search layout in
     * componentClick() adds it to the list's offset.
     */
    int bottomBarHeight;
    /**
     * Holds one row per entry; in modes 2 and 6 it is built with its flag set to true, and
     * confirmSelection() reads its expanded items instead of the single selected one.
     */
    public CheckGroup fileList = null;
    /**
     * Directory currently listed; entry paths are formed by appending names to it, so a directory
     * path is expected to end with '/'.
     */
    public String currentPath = null;
    /**
     * Directory that contains the current location.
     */
    private String parentPath = null;
    /**
     * Filesystem root.
     */
    public String rootPath = null;
    /**
     * Operating mode.
     */
    protected byte mode = 1;
    MenuItem2 closeCommand = null;
    MenuItem2 toggleCommand = null;
    int padding = 6;
    InputField pathField = null;
    InputField nameField = null;
    TextItem nameLabel = null;
    TextItem confirmLabel = null;
    TextItem cancelLabel = null;
    /**
     * Rows produced by the latest listing; this is null when that listing failed.
     */
    NavItem[] entries = null;
    String[] entryNames = null;
    /**
     * When set, confirmSelection() validates the typed name and returns a path string built from
     * it.
     */
    boolean saveMode = false;
    private int backColor = 0xffffff;
    /**
     * Set by readEntries() to the parent path, or to null when the current directory is the root.
     */
    public String selectedName = null;
    /**
     * True while the overwrite prompt is waiting for an answer; it tells the message-box button
     * branch in componentClick() to finish the pending open instead of entering the selected
     * entry.
     */
    public boolean fileOpenPending = false;
    /**
     * Set at the start of createFolder() and cleared only once all of the name and path checks
     * have passed.
     */
    public boolean isChangedInt = false;
    boolean initialized = false;
    /**
     * When true, each completed result is followed by UiManager.refreshFrame(false, false).
     */
    boolean closeOnFinish = true;
    /**
     * Name read from pathField just before the file or folder is opened; the overwrite branch
     * appends it to currentPath.
     */
    public String changedStr = "";
    /**
     * Set when createFolder() meets an existing directory; it suppresses the frame refresh after
     * the overwrite answer and is then reset.
     */
    public boolean isChangedBool = false;
    /**
     * Passed to DialogPanel; createDialog() switches it to "native" when the current app is
     * native.
     */
    public String graphicsMode = "msc";
    public DialogPanel folderDialog = null;
    /**
     * Start directory set through readByte(); when it is null, initLocation() falls back to
     * Config.defaultPath.
     */
    private String isChangedObject = null;
    /**
     * When true, in modes 2 and 6 a tap right of the icon on an entry of level 8 or 3 opens that
     * entry's path instead of toggling it.
     */
    boolean isChangedBool2 = false;
    /**
     * In modes other than 2, 4 and 6 this holds the bottom filename row; in modes 2 and 6 it holds
     * the search row built by buildNameRow().
     */
    Container2 panel;

    private FileBrowser(byte isChanged, String childProtocolStr, boolean saveMode) {
        super("mod:filebrowser.xml", (byte) 8);
        // The button bar serves as the page view for both pageInfo and layoutData, so the titles
        // set later appear in it.
        pageInfo.view = buttonBar;
        layoutData.pageView = buttonBar;
        // Gives currentPath a non-null value before any listing; the real start directory is
        // chosen later in initLocation().
        setCurrentPath("/");
        this.mode = isChanged;
        this.saveMode = saveMode;
        // The scroll area starts at the lower edge of the button bar and spans the full screen
        // width.
        contentWidget = new PagedScrollContainer(0, buttonBar.getY() + buttonBar.getHeight(), (
                Config.screenWidth), (Config.viewHeight), true);
        ((PagedScrollContainer) contentWidget).overscrolled = true;
        mainList.setMenu((Listener) this);
        pageInfo.setListener((ClickListener) this);
        pageInfo.setEnabled(false);//去除返回键
        // A bar at position 0 is added here, while a bar at position 1 is added only in
        // activate(), after the content.
        if (buttonBar.getPosition() == 0) {
            buttonBar.indicatorEnabled = true;
            appendChild((BaseWidget) buttonBar);
        }
        // Modes other than 2 and 6 get a bottom row containing a filename field followed by OK and
        // Cancel labels.
        if (this.mode != 2 && this.mode != 6) {
            confirmLabel = new TextItem(LanguageManager.okButton);
            confirmLabel.setListener((ClickListener) this);
            // Spaces are stripped from the Cancel text so that componentClick() can recognise this
            // label by comparing it against normalizeUrl(LanguageManager.cancelButton).
            cancelLabel = new TextItem(normalizeUrl(LanguageManager.cancelButton));
            cancelLabel.setListener((ClickListener) this);
            pathField = new InputField((Config.screenWidth) -
                    confirmLabel.getWidth() - cancelLabel.getWidth() - 3 * padding);
            pathField.hintText = LanguageManager.enterFilenameText;
            fileList = new CheckGroup((Config.screenWidth), false);
            fileList.setAutoHeight(true);
            // The field takes the screen width minus both label widths and three paddings; with
            // screen 480, labels 60 and 80 and padding 6, that gives 480-60-80-18 = 322.
            pathField.setWidth(Config.screenWidth - confirmLabel.getWidth() - cancelLabel.getWidth() - 3 * padding);
            pathField.setX(padding);
            // The labels follow the field with one padding gap: the field spans 6 to 328, OK
            // starts at 12+322 = 334, Cancel starts at 394, and Cancel ends at 474, which leaves 6
            // at the right edge.
            confirmLabel.setX(padding * 2 + pathField.getWidth());
            // The row takes the taller of the field and the labels, and the field is shifted down
            // so that its bottom lines up with the row's bottom.
            int maxH = Math.max(pathField.getPreferredHeight(), confirmLabel.getPreferredHeight());
            pathField.setY(maxH - pathField.getPreferredHeight());
            cancelLabel.setX(padding * 2 + pathField.getWidth() + confirmLabel.getWidth());
            screenHeight = Config.screenHeight - pathField.getHeight();
            contentWidget.appendChild(fileList);
            // Mode 4 starts the field at "/" and gives the list the full view height; no bottom
            // row is added in this mode, and openSelected() keeps the field in step with
            // currentPath.
            if (this.mode == 4) {
                pathField.updateText("/");
                contentWidget.setHeight(Config.viewHeight);
            } else {
                if (childProtocolStr != null) {
                    // Pre-fills the field with the last segment of the given path, for example
                    // "report.txt" from "/e/docs/report.txt".
                    pathField.updateText(lastPathPart(childProtocolStr));
                }
                // Leaves room below the list for the bottom row and a further 20 pixels.
                contentWidget.setHeight(Config.screenHeight - buttonBar.getY() - buttonBar.getHeight() - pathField.getHeight() - 20);
            }
            if (this.mode != 4) {
                panel = new Container2((Config.screenWidth), maxH);
                panel.appendChild(pathField);
                panel.appendChild(confirmLabel);
                panel.appendChild(cancelLabel);
                panel.setFocusable(false);
                panel.bgColor = backColor;
                // Pins the bottom row to the lower screen edge.
                panel.setY(Config.screenHeight - maxH);
            }
            appendChild(contentWidget);//添加内容
            if (this.mode != 4)
                appendChild(panel);
        } else {
            //添加名字新建
            buildNameRow();
            createDialog();
            fileList = new CheckGroup((
                    Config.screenWidth), (true));
            fileList.setAutoHeight(true);
            contentWidget.appendChild(fileList);//添加文件列表
            ComponentBuilder.attachComponents(null, layoutData, null);
            // With no bottom row in these modes, the list fills everything below the button bar.
            contentWidget.setHeight(Config.screenHeight - buttonBar.getY() - buttonBar.getHeight()); //调整容器高度
            appendChild(contentWidget);//添加容器
        }
        // Taps and expand or collapse events on rows reach onComponentEvent().
        fileList.setComponentListener((ComponentListener) this);
        fileList.updateSelected(true, false);
        fileList.setX(0);
        fileList.setY(0);
        // The current app's titles override the defaults; a null value keeps the default.
        setTitles(AppManager.currentApp.browseTitle,
                AppManager.currentApp.browseHint);
        // The bar shows the page title until showEntries() replaces it with the current path.
        buttonBar.setText(pageInfo.getTitle());
    }

    /**
     * 设置要打开的文件目录
     *
     * @param isChangedObject 文件目录
     */
    public void readByte(String isChangedObject) {
        // Must be called before startBrowse(), because activate() reads this value through
        // initLocation().
        this.isChangedObject = isChangedObject;
    }

    /**
     * 是否直接打开文件
     */
    public void setDirectOpen(boolean isChangedBool2) {
        this.isChangedBool2 = isChangedBool2;
    }

    @Override
    public void onDraw(Object a) {
        super.onDraw(a);
        // Drawn only in modes 2 and 6 while the search row is enabled: the navigation background
        // is tiled across the screen, starting 2*padding below the lower edge of the bar plus the
        // name field's height.
        if (nameField != null && panel.isEnabled()) {
            bottomBarHeight = Resources.getNavBgImage().getHeight();
            Object bg = Resources.getNavBgImage().getImage();
            int y = buttonBar.getY() + buttonBar.getHeight() + nameField.getHeight();
            ImageUtil.tileArea(a, bg, 0, (2 * padding + y), (
                    Config.screenWidth), bottomBarHeight);
        }
    }

    public String normalizeUrl(String text) {
        // Walks from the end so that deleting a character never shifts an index that is still to
        // be visited; for example "O K" becomes "OK".
        StringBuffer sb = new StringBuffer(text);
        for (int i = sb.length() - 1; i >= 0; i--) {
            if (sb.charAt(i) == ' ') {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    /**
     * Places OK and Cancel menu items into layoutData. Mode 3 instead gets a single back item
     * carrying the hint "script:closeme" and returns early. OK goes through setPage() and Cancel
     * through showNextPage(), except when topMenu is true and okRight is false, in which case the
     * two are swapped.
     */
    private void addCommands(boolean topMenu, boolean okRight) {
        MenuItem2 okl = new MenuItem2();
        okl.readByte(LanguageManager.okButton);
        okl.setState((byte) 4);
        okl.setListener((ClickListener) this);
        MenuItem2 cl = new MenuItem2();
        cl.readByte(LanguageManager.cancelButton);
        frameType = 8;
        if (mode == 3) {
            closeCommand = new MenuItem2();
            closeCommand.readByte(LanguageManager.backMenu);
            closeCommand.setHint("script:closeme");
            closeCommand.setState((byte) 4);
            closeCommand.setListener((ClickListener) this);
            layoutData.pageView.indicatorEnabled = false;
            layoutData.listener5 = this;
            layoutData.pageView.clearItems();
            layoutData.setPage(closeCommand);
            return;
        }
        cl.setState((byte) 3);
        if (topMenu) {
            if (okRight) {
                okl.expanded6 = true;
                layoutData.pageView.setLeftIcon(null);
                layoutData.setPage(okl);
                cl.expanded6 = false;
                layoutData.pageView.setRightIcon(null);
                layoutData.showNextPage(cl);
            } else {
                okl.expanded6 = false;
                layoutData.pageView.setLeftIcon(null);
                layoutData.showNextPage(okl);
                cl.expanded6 = true;
                layoutData.pageView.setRightIcon(null);
                layoutData.setPage(cl);
            }
        } else {
            okl.expanded6 = true;
            layoutData.pageView.setLeftIcon(null);
            layoutData.setPage(okl);
            cl.expanded6 = false;
            layoutData.pageView.setRightIcon(null);
            layoutData.showNextPage(cl);
        }
    }

    private void activate() {
        // The order matters: the bar, then layoutData (left disabled), then the first listing, and
        // only after that the scroll height, which has to be measured from the filled list.
        if (buttonBar.getPosition() == 1) {
            appendChild((BaseWidget) buttonBar);
        }
        appendChild((BaseWidget) layoutData);
        layoutData.setEnabled(false);
        initLocation();
        int listHeight = fileList.getHeight();
        ((PagedScrollContainer) contentWidget).setContentHeight(listHeight);
        ((PagedScrollContainer) contentWidget).refreshOffset();
        // From here on, showEntries() refreshes the selection in every mode, not only in modes 2,
        // 4 and 6.
        this.initialized = true;
    }

    private void initLocation() {
        // The root has to be known before setCurrentPath() runs, so that the root gets "/" as its
        // parent and no parent row.
        detectRoot();
        if (isChangedObject != null) {
            setCurrentPath(isChangedObject);
            listDirectory(isChangedObject);
        } else {
            setCurrentPath(Config.defaultPath);
            listDirectory(Config.defaultPath);
        }
        showEntries(entries);
    }

    public void createDialog() {
        // Shifting right by one halves the free space; for example a screen 480 wide and a dialog
        // 400 wide give x = 40.
        dialogX = (Config.screenWidth - DialogPanel.dialogWidth) >> 1;
        dialogY = (Config.screenHeight - DialogPanel.maxHeight) >> 1;
        if (AppManager.isCurrentNative()) {
            graphicsMode = "native";
        }
        folderDialog = new DialogPanel(null, dialogX, dialogY, DialogPanel.dialogWidth,
                DialogPanel.maxHeight, graphicsMode);
        folderDialog.isClose = true;
        folderDialog.initContentView(2, true, true);
        folderDialog.setOkButton((ClickListener) this);
        folderDialog.setCancelButton((ClickListener) this);
    }

    /**
     * Takes the app's browsetitle and browsehint (global.xml): the page title and the name field's
     * hint; a missing one keeps the default.
     */
    public void setTitles(String title, String hint) {
        if (title != null) {
            pageInfo.setTitle(title);
        }
        // pathField is null in modes 2 and 6 until showPicker() runs, so the hint is ignored in
        // that case.
        if (hint != null && pathField != null) {
            pathField.hintText = hint;
        }
    }

    public void setDialogTitle(String title) {
        folderDialog.setTitle(title);
    }

    public static FileBrowser create(byte b, String path, boolean saveModes) {
        // The constructor is private, so this is the only way to build a browser; each call makes
        // a new page.
        instance = new FileBrowser(b, path, saveModes);
        return instance;
    }

    /**
     * Uses the single filesystem root if there is exactly one, otherwise the platform's root disk.
     */
    public void detectRoot() {
        String[] roots = null;
        try {
            // A failure from listRoots is swallowed and leaves roots null, which falls through to
            // the platform root disk.
            roots = com.calvolia.adapter.database.FileUtil.listRoots();
        } catch (Exception ex) {
        }
        if ((roots != null) && (roots.length == 1)) {
            // A single root such as "C:/" becomes "/C:/".
            rootPath = "/" + roots[0];
        } else {
            rootPath = PlatformInfo.rootDisk;
        }
    }

    public NavItem[] listDirectory(String path) {
        // currentPath changes even when the listing fails and null is returned, so callers that
        // get null have to restore it themselves.
        setCurrentPath(path);
        return readEntries();
    }

    /**
     * 读取当前目录下的文件
     */
    public NavItem[] readEntries() {
        String names[];
        try {
            // An IOException from opening or listing the directory is reported and turns the
            // result into null.
            if (currentPath.equals("/")) {
                names = com.calvolia.adapter.database.FileUtil.listNames((com.calvolia.adapter.database.FileUtil.openFile(currentPath)));
            } else {
                names = com.calvolia.adapter.database.FileUtil.listNames((com.calvolia.adapter.database.FileUtil.openFile(currentPath)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            names = null;
        }
        if (names == null) {
            return null;
        } else {
            ArrayList temp = new ArrayList();
            String parent = parentPath;
            NavItem nav = null;
            // Every directory except the root gets a parent row first: it uses icon type -1,
            // timestamp -1 and the parentDir label, and its path points at parentPath.
            if (currentPath.equals(rootPath)) {
                setSelectedName(null);
            } else {
                nav = new NavItem(1);
                ComponentBuilder.setIconType(nav, -1);
                nav.name = parent;
                nav.path = parent;
                nav.timestamp = -1;
                nav.readByte(LanguageManager.parentDir);
                temp.add(nav);
                setSelectedName(parent);
            }
            for (int i = 0; i < names.length; i++) {
                try {
                    // Modes 2 and 6 build their rows with NavItem(2), while every other mode uses
                    // NavItem(1).
                    if ((mode != 2) && (mode != 6)) {
                        nav = new NavItem(1);
                    } else {
                        nav = new NavItem(2);
                    }
                    String name = names[i];
                    nav.name = getFileName(name);
                    // Concatenates onto currentPath; for example "/a/" plus "b/" gives "/a/b/".
                    nav.path = currentPath + name;
                    // A name ending in '/' is a directory and gets timestamp -1, while files get
                    // 0; this timestamp is later used to group directories apart from files.
                    if (name.charAt(name.length() - 1) == '/') {
                        nav.setType(1);
                        ComponentBuilder.setIconType(nav, 10);
                        nav.timestamp = -1;
                    } else {
                        ComponentBuilder.setFileIcon(nav, nav.name);
                        try {
                            nav.timestamp = 0;
                        } catch (Exception e) {
                            nav.timestamp = 0;
                        }
                    }
                    if (nav.getLevel() == 10) {
                        nav.readByte(nav.name);
                    } else {
                        nav.readByte(
                                nav.name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // directories go to the front, files to the end
                if (mode != 4) {
                    if (nav.timestamp == 0) {
                        temp.add(nav);
                    } else {
                        temp.add(currentPath.equals(rootPath) ? 0 : 1, nav);
                    }
                } else if ((mode == 4)
                        && (nav.timestamp == -1)) {
                    temp.add(nav);
                }
            }
            entries = new NavItem[temp.size()];
            entries = (NavItem[]) temp.toArray(entries);
            // The insertions above only group the rows; sorting within each group happens here.
            sortEntries(entries);
        }
        return entries;
    }

    private void sortEntries(NavItem[] nodes) {
        // When the first row carries the parentDir label, it is left out of the sort; an exception
        // here, such as from an empty array, leaves the start index at 0.
        int startIndex = 0;
        try {
            if (nodes[0].getText2().equals(LanguageManager.parentDir))
                startIndex = 1;
            else
                startIndex = 0;
        } catch (Exception e) {
        }
        // A bubble sort: each pass moves from the end toward index i and swaps neighbours when the
        // right one isBefore the left one and both have the same timestamp. Directories are
        // therefore never swapped with files, and a pass with no swaps ends the sort early.
        for (int i = startIndex; i < nodes.length; i++) {
            boolean rearranged = false;
            for (int j = nodes.length - 2; j >= i; j--) {
                NavItem right = nodes[j + 1];
                NavItem left = nodes[j];
                if (right.isBefore(left) && right.timestamp == left.timestamp) {
                    nodes[j + 1] = left;
                    nodes[j] = right;
                    rearranged = true;
                }
            }
            if (!rearranged) {
                break;
            }
        }
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
        // String.equals returns false for a null rootPath, so before detectRoot() runs every path
        // takes the getParentPath() branch.
        if (this.currentPath.equals(rootPath)) {
            parentPath = "/";
        } else {
            parentPath = getParentPath(this.currentPath);
        }
    }

    public static String getFileName(String path) {
        String filename = "";
        if ((path == null) || (path.length() == 0)) {
            return filename;
        }
        // Returns the last part of the path, or the part before it when the last one is empty, as
        // happens with a trailing slash; null or empty input gives "".
        String[] parts = StringUtil.split(path, "/");
        if (parts == null) {
            filename = "";
        } else if (parts.length == 0) {
            filename = "";
        } else {
            if (parts[parts.length - 1].length() == 0) {
                filename = parts[parts.length - 2];
            } else {
                filename = parts[parts.length - 1];
            }
        }
        return filename;
    }

    public static String getParentPath(String path) {
        String parent = null;
        boolean fileProtocol = false;
        String part = path;
        if (path.startsWith("file://")) {
            part = path.substring("file://".length());
            fileProtocol = true;
        }
        String parts[] = StringUtil.splitTokens(part, "/");
        // With no tokens the result is null, and with one token it is "/".
        if (parts.length == 0) {
            parent = null;
        } else if (parts.length == 1) {
            parent = "/";
        } else {
            int len = 0;
            if (parts[parts.length - 2].length() == 0) {
                len = parts.length - 2;
            } else {
                len = parts.length - 1;
            }
            StringBuffer sb = new StringBuffer();
            if (fileProtocol) {
                sb.append("file://");
            }
            for (int i = 0; i < len; i++) {
                sb.append("/");
                sb.append(parts[i]);
            }
            sb.append("/");
            parent = sb.toString();
        }
        return parent;
    }

    @Override
    public void onComponentEvent(ListContainer src, BaseWidget2 item, int mx, int my, int eventType) {
        if (item instanceof NavItem) {
            NavItem nav = (NavItem) item;
            switch (eventType) {
                // Events 4 and 12 act on a tap. Folder and parent rows navigate through
                // openSelected(), which reads fileList's selected row rather than nav.
                case 4:
                case 12:
                    if (nav.getLevel() == 10 || nav.getLevel() == -1) {//文件夹或上一级
                        openSelected();
                    } else {
                        if (mode == 2
                                || mode == 6) {// 选择文件时
                            // The tap zone for direct opening starts at leftWidth, or at half of
                            // it when the row has an icon; for example, with leftWidth 40 and an
                            // icon, a tap at mx 20 or more opens the entry.
                            int iconW = nav.leftWidth;
                            if (nav.getIcon() != null) {
                                iconW = nav.leftWidth / 2;
                            }
                            if (mx >= iconW && isChangedBool2 && (nav
                                    .getLevel() == 8 || nav.getLevel() == 3)) {
                                ComponentBuilder.openLink((BaseWidget) this, nav.getPath());
                            } else
                                nav.setExpanded(!nav.isExpanded());
                        } else {
                            // Outside modes 2 and 6, tapping a file copies its text into the
                            // filename field.
                            pathField.updateText(fileList.getSelected().getText2());
                        }
                    }
                    break;
                // Events 10 and 11 expand and collapse folder rows only.
                case 10:
                    if (nav.getLevel() == 10)
                        nav.setExpanded(true);
                    break;
                case 11:
                    if (nav.getLevel() == 10)
                        nav.setExpanded(false);
                    break;
            }
        }
    }

    private void showEntries(NavItem[] content) {
        // A null listing returns here and leaves the previous rows and title on screen.
        if (content == null) {
            return;
        }
        fileList.clearChildren();
        // Builds the title from the parent path plus the current name, for example "/a/" plus "b"
        // gives "/a/b"; the title is cut from the front so that its end fits within the screen
        // width minus two margins.
        String s = parentPath
                + getFileName(currentPath);
        buttonBar
                .setText(TextWrapper.create().tailFit(
                        (
                                Config.screenWidth)
                                - Config.margin * 2, s,
                        renderContext));
        for (int i = 0; i < content.length; i++) {
            fileList.addItem((BaseWidget2) content[i], 0, false);
        }
        fileList.focused = null;
        // During the first listing from activate(), modes 1, 3 and 5 skip the selection refresh
        // because initialized is still false.
        if (this.initialized || this.mode == 2
                || this.mode == 4
                || mode == 6) {
            fileList.updateSelected(true, false);
        }
        // The scroll container's fixedWidth is set to the list height, then its offset and focus
        // are recomputed.
        int listHeight = fileList.getHeight();
        ((PagedScrollContainer) contentWidget).fixedWidth = listHeight;
        ((PagedScrollContainer) contentWidget)
                .refreshOffset();
        ((PagedScrollContainer) contentWidget)
                .focusNext();
        LayoutManager.getInstance().attachView(this);
    }

    private void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * Shows the dialog for entering a new folder name.
     */
    public void showPicker() {
        // The dialog is reset and dismissed before it is shown again.
        PopupManager.hideCurrentPopup();
        folderDialog.resetState();
        DialogManager.dismissDialog(folderDialog);
        folderDialog.showContent();
        setDialogTitle(browseTitle);
        TextItem[] buttons = {folderDialog.okButton, folderDialog.cancelButton};
        folderDialog.layoutButtonsHorizontal(buttons);
        folderDialog.okButton.updateSelected(true, false);
        // Replaces pathField with the dialog's own field, whose text componentClick() later reads
        // when the OK label is pressed.
        pathField = new InputField(maxHeight);
        pathField.setHeight(maxHeight);
        pathField.hintText = LanguageManager.newFolderName;
        folderDialog.setContents(new StyledElement[]{pathField});
        DialogManager.showDialog(folderDialog);
    }

    @Override
    public void componentClick(BaseWidget src, int param1, int param2, int param3) {
        // Menu items are told apart by their visible text, so each branch matches only when the
        // label equals the matching LanguageManager string.
        if (src instanceof MenuItem2) {
            MenuItem2 ml = (MenuItem2) src;
            if (ml.getText2().equals(LanguageManager.okButton)) {
                confirmSelection();
            } else if (ml.getText2().equals(LanguageManager.goButton)) {
                openSelected();
            } else if (ml.getText2().equals(LanguageManager.searchButton)) {
                toggleCommand.readByte(LanguageManager.cancelSearch);
                // Enables the search row and pushes the list below it: y is the bar's lower edge
                // plus the name field height, 3*padding and bottomBarHeight, and the height
                // shrinks by the same amount plus 3.
                panel.setEnabled(true);
                contentWidget.setY(buttonBar.getHeight()
                        + buttonBar.getY()
                        + nameField.getHeight() + padding * 3 + bottomBarHeight);
                contentWidget.setHeight((Config.screenHeight - buttonBar
                        .getY())
                        - buttonBar.getHeight()
                        - nameField.getHeight()
                        - padding * 3 - bottomBarHeight - 3);
            } else if (ml.getText2().equals(LanguageManager.deleteButton)) {
                InputEventManager.requestUpdate();
            } else if (ml.getText2().equals(LanguageManager.newFolderButton)) {
                // Native apps show a platform popup wired to the dialog's button handlers instead
                // of the in-app picker.
                if (AppManager.isCurrentNative())
                    GraphicsUtil.showPopupMessage(browseTitle, new Object[]{folderDialog.okButton.handler,
                            folderDialog.cancelButton.handler});
                else
                    showPicker();
            } else if (ml.getText2().equals(LanguageManager.cancelSearch)) {
                toggleCommand
                        .readByte(LanguageManager.searchButton);
                // Hides the search row and lets the list take everything below the bar again.
                panel.setEnabled(false);
                contentWidget.setY(buttonBar
                        .getY()
                        + buttonBar.getHeight());
                contentWidget
                        .setHeight(Config.screenHeight
                                - buttonBar.getY()
                                - buttonBar
                                .getHeight());
            }
            // Checked after the dispatch above, so Cancel and the close command both report null
            // to the caller and close the page.
            if ((ml.getText2().equals(LanguageManager.cancelButton))
                    || (ml.equals(closeCommand))) {
                if (callback != null) {
                    callback.convert(null);
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
            }
            PopupManager.hideCurrentPopup();
        } else if (src instanceof TextItem) {
            // TextItems come from the message box buttons and from the OK, Cancel and search
            // labels.
            UiManager.getInstance().messageBox.setFirstButtonListener();
            TextItem item = (TextItem) src;
            String text = item.getText();
            if (src == UiManager.getInstance().messageBox.getButton1()) {
                // The first button confirms an overwrite prompt: the target currentPath plus the
                // typed name is opened and passed on, and then the prompt state is cleared.
                if (fileOpenPending) {
                    if (callback != null) {
                        try {
                            if (pathField != null) {
                                changedStr = pathField.inputText;
                            }
                            Object file = com.calvolia.adapter.database.FileUtil.openFile(currentPath + changedStr);
                            callback.convert(file);

                        } catch (Exception e_1) {
                            e_1.printStackTrace();
                        }
                    }
                    fileOpenPending = false;
                    if (pendingObject != null) {
                        GraphicsUtil.forceDismissDialog(pendingObject);
                        pendingObject = null;
                    }
                    if (closeOnFinish) {
                        if (folderDialog != null) {
                            DialogManager.dismissDialog(folderDialog);
                            PopupManager.hideCurrentPopup();
                        }
                        // The frame is left open after an overwrite that createFolder() started,
                        // and the flag is reset for the next prompt.
                        if (!isChangedBool) {
                            UiManager.getInstance();
                            UiManager.refreshFrame(false, false);
                        }
                        isChangedBool = false;
                    }
                } else {
                    // Without a pending prompt, the first button enters the selected entry.
                    enterSelected();
                }
            } else if (text.equals(LanguageManager.searchButton)) {
                // Searching opens the named subdirectory; for example "/a/" with "x" tries
                // "/a/x/", and when that fails currentPath goes back to "/a/" while the list stays
                // unchanged.
                String s = nameField.getText().trim();
                entries = listDirectory(currentPath + s + "/");
                if (entries == null) {
                    currentPath = getParentPath(currentPath);
                }
                showEntries(entries);
                nameField.setText("");
                buttonBar.setText(s);
            } else if (text.equals(normalizeUrl(LanguageManager.cancelButton))) {
                if (folderDialog != null) {
                    DialogManager.dismissDialog(folderDialog);
                    PopupManager.hideCurrentPopup();
                }
                if (callback != null) {
                    callback.convert(null);
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
                PopupManager.hideCurrentPopup();
            } else if (text.equals(normalizeUrl(LanguageManager.okButton))) {
                // In modes 2 and 6, where folderDialog exists, OK creates a folder from the
                // dialog's field; in all other modes OK confirms the selection.
                if (folderDialog != null) {
                    if (pathField != null) {
                        changedStr = pathField.inputText;
                    }
                    createFolder(changedStr);
                } else {
                    confirmSelection();
                }
            }
        } else if (src instanceof HtmlPage) {
            if (callback != null) {
                callback.convert(null);
                if (closeOnFinish) {
                    UiManager.getInstance();
                    UiManager.refreshFrame(false, false);
                }
            } else {
                if (closeOnFinish) {
                    UiManager.getInstance();
                    UiManager.refreshFrame(false, false);
                }
            }
        }
    }

    /**
     * Creates a directory with the given name in the current directory.
     */
    private void createFolder(String name) {
        this.isChangedInt = true;
        String name2 = name.trim();
        // Checked in order: an empty name or a name starting with '.', then forbidden characters,
        // then a read-only location. Each failure shows a message and returns with isChangedInt
        // still set.
        if ((name2.length() == 0) || (name2.equals(""))//名字是空
                || (name2.startsWith("."))) {//名字是.开头
            UiManager.getInstance().messageBox.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title,
                    LanguageManager.enterFilenameText,
                    null, 0, (byte) 3,
                    false, false, null);
            return;
        }
        if ((name2.indexOf('/') >= 0)//名字含/
                || (name2.indexOf('\\') >= 0)//名字含\
                || (name2.indexOf(':') >= 0)//名字含:
                || (name2.indexOf('*') >= 0)//名字含*
                || (name2.indexOf('?') >= 0)//名字含?
                || (name2.indexOf('\"') >= 0)//名字含"
                || (name2.indexOf('<') >= 0)//名字含<
                || (name2.indexOf('>') >= 0)//名字含>
                || (name2.indexOf('|') >= 0)//名字含|
                || (name2.indexOf(',') >= 0)//名字含,
        ) {
            UiManager.getInstance().messageBox.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title,
                    LanguageManager.filenameValidateText,
                    null, 0, (byte) 3,
                    false, false, null);
            return;
        }
        // A null path or the bare "/" listing is treated as read-only.
        if (currentPath == null
                || currentPath.equals("/")) {
            UiManager.getInstance().messageBox.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title,
                    LanguageManager.filenameReadonlyText,
                    null, 0, (byte) 3,
                    false, false, null);
            return;
        }
        isChangedInt = false;
        Object f = null;
        try {
            f = com.calvolia.adapter.database.FileUtil.openFile(currentPath + name2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An existing directory triggers the overwrite prompt, whose buttons return to
        // componentClick() with fileOpenPending and isChangedBool set.
        if (com.calvolia.adapter.database.FileUtil.isDirectory(f)) {
            fileOpenPending = true;
            isChangedBool = true;
            UiManager.getInstance().messageBox.setButton1Listener(this);
            UiManager.getInstance().messageBox.setButton2Listener(this);
            UiManager.showMessage(
                    UiManager.getInstance().messageBox, MessageBox.title,
                    LanguageManager.overwriteFileText, null,
                    5, (byte) 6,
                    false, false, null);
        } else {
            NavItem nav = new NavItem(1);
            ComponentBuilder.setIconType(nav, 10);
            nav.name = name2;
            // For example, currentPath "/e/docs/" and the name "new" give "/e/docs/new/".
            nav.path = currentPath + nav.name
                    + "/";
            nav.timestamp = -1;
            nav.readByte(nav.name);
            try {
                // An IOException from creating the directory is only reported, and the flow
                // continues.
                com.calvolia.adapter.database.FileUtil.createDirectory((Object) (currentPath + nav.name + "/"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The new row is added immediately, but the listing below then replaces the list with
            // the new directory's contents, so the browser moves into it.
            fileList.addItem((BaseWidget2) nav, 0, false);
            DialogManager.dismissDialog(folderDialog);
            PopupManager.hideCurrentPopup();
            entries = listDirectory(currentPath + name2 + "/");
            showEntries(entries);
            fileOpenPending = false;
        }
    }

    /**
     * Completes the selection by passing the result to the Converter
     * and closing the browser.
     */
    private void confirmSelection() {
        NavItem contents[] = null;
        // Modes 1 and 3 return the single selected row, modes 2 and 6 copy every expanded row, and
        // the remaining modes have no contents.
        if ((mode == 1) || (mode == 3)) {
            contents = new NavItem[] { (NavItem) fileList.getSelected() };
        } else if ((mode == 2)
                || (mode == 6)) {
            BaseWidget2[] elements = fileList.getExpandedItems();
            if (elements != null) {
                contents = new NavItem[elements.length];
                System.arraycopy(elements, 0, contents, 0, elements.length);
            } else {
                contents = null;
            }
        }

        // Save mode and mode 3 need a typed name and apply the same checks that createFolder()
        // uses.
        if ((saveMode) || (mode == 3)) {
            String name = pathField.inputText.trim();
            if ((name.length() == 0) || (name.equals("")) || (name.startsWith("."))) {//名字是空,或.开头
                UiManager.getInstance().messageBox.setFirstButtonListener();
                UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title,
                        LanguageManager.enterFilenameText,
                        null, 0, (byte) 3,
                        false, false, null);
                return;
            }
            if ((name.indexOf('/') >= 0)//名字含/
                    || (name.indexOf('\\') >= 0)//名字含\
                    || (name.indexOf(':') >= 0)//名字含:
                    || (name.indexOf('*') >= 0)//名字含*
                    || (name.indexOf('?') >= 0)//名字含?
                    || (name.indexOf('\"') >= 0)//名字含"
                    || (name.indexOf('<') >= 0)//名字含<
                    || (name.indexOf('>') >= 0)//名字含>
                    || (name.indexOf('|') >= 0)//名字含|
                    || (name.indexOf(',') >= 0)//名字含,
            ) {
                UiManager.getInstance().messageBox.setFirstButtonListener();
                UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.filenameValidateText,
                        null, 0, (byte) 3, false,
                        false, null);
                return;
            }
            if (currentPath == null || currentPath.equals("/")) {
                UiManager.getInstance().messageBox.setFirstButtonListener();
                UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.filenameReadonlyText,
                        null, 0, (byte) 3, false, false, null);
                return;
            }
            Object f = null;
            try {
                f = com.calvolia.adapter.database.FileUtil.openFile(currentPath + name);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An existing directory with that name opens the overwrite prompt, and the result is
            // delivered later from componentClick().
            if (com.calvolia.adapter.database.FileUtil.isDirectory(f)) {
                fileOpenPending = true;
                UiManager.getInstance().messageBox.setButton1Listener(this);
                UiManager.getInstance().messageBox.setButton2Listener(this);
                UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.overwriteFileText, null, 5,
                        (byte) 6, false, false, null);
            } else {
                // Save mode returns a path string built from currentPath and the raw field text;
                // mode 3 without save mode returns the opened file object, and only when there are
                // contents.
                if (saveMode) {
                    if (callback != null) {
                       callback.convert( currentPath + pathField.inputText);
                    }
                } else {
                    if (callback != null && contents != null) {
                       callback.convert( f);
                    }
                }
                // Clears layoutData's current page after a result.
                if (layoutData != null && layoutData.getCurrentPage() != null) {
                    layoutData.setCurrentPage(null);
                }

                if (closeOnFinish) {
                    UiManager.getInstance();
                    UiManager.refreshFrame(false, false);
                }
            }
        } else {
            // Modes 1 and 2 return the row array, which may be null; the frame is refreshed only
            // when a callback exists.
            if (mode == 2 || mode == 1) {
                if (callback != null) {
                    callback.convert( contents);
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
            } else if (mode == 4) {//复制文件路径
                // Modes 4, 5 and 6 refuse a null or "/" location with the read-only message.
                if (currentPath == null || currentPath.equals("/")) {
                    UiManager.getInstance().messageBox.setFirstButtonListener();
                    UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.filenameReadonlyText,
                            null, 0, (byte) 3, false,
                            false, null);
                    return;
                }
                if (callback != null) {
                    callback.convert( currentPath);
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
            } else if (mode == 5) {
                if (currentPath == null || currentPath.equals("/")) {
                    UiManager.getInstance().messageBox.setFirstButtonListener();
                    UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.filenameReadonlyText,
                            null, 0, (byte) 3, false,
                            false, null);
                    return;
                }
                if (callback != null) {
                    if (pathField.inputText != null && !"".equals(pathField.inputText)) {
                        String path = currentPath;
                        if (path.startsWith("file://")) {
                            path = path.substring("file://".length());
                        }
                        callback.convert( path + pathField.inputText);
                    } else {
                        callback.convert("null");
                    }
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
            } else if (mode == 6) {
                if (currentPath == null || currentPath.equals("/")) {
                    UiManager.getInstance().messageBox.setFirstButtonListener();
                    UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.filenameReadonlyText,
                            null, 0, (byte) 3, false,
                            false, null);
                    return;
                }
                if (callback != null) {
                    if (contents != null && contents.length > 0) {
                        String[] values = new String[contents.length];
                        for (int i = 0; i < contents.length; i++) {
                            String s = contents[i].getPath();
                            if (s.startsWith("file://")) {
                                s = s.substring("file://".length());
                            }
                            values[i] = s;
                        }
                       callback.convert( values);
                    } else {
                       callback.convert( "null");
                    }
                    if (closeOnFinish) {
                        UiManager.getInstance();
                        UiManager.refreshFrame(false, false);
                    }
                }
            }
            if (layoutData != null && layoutData.getCurrentPage() != null) {
                layoutData.setCurrentPage(null);
            }
        }
    }

    private void buildNameRow() {
        nameLabel = new TextItem(
                LanguageManager.searchButton);
        nameLabel.setListener((ClickListener) this);
        // The field takes the screen width minus one padding, the label width and 2*padding+3;
        // with screen 480, padding 6 and label 70 that gives 389, and the label then starts at
        // 12+389 = 401.
        nameField = new InputField(nameLabel.getWidth()
                + 2 + padding);
        nameField.setX(padding);
        nameField.setWidth(
                (Config.screenWidth) - padding - nameLabel
                .getWidth() - (padding * 2 + 3));
        nameLabel.setX(2 * padding + nameField.getWidth());
        nameField.hintText = LanguageManager.newFolderName;
        screenHeight = Config.screenHeight - nameField.getHeight();
        panel = new Container2((
                Config.screenWidth), nameField
                .getHeight());
        panel.setY(Config.screenHeight
                - nameField.getHeight() - buttonBar.getHeight());
        panel.appendChild(nameField);
        panel.appendChild(nameLabel);
        panel.setFocusable(false);
        panel.bgColor = backColor;
        // The last setY places the row one padding below the button bar, above the list.
        panel.setY(padding + buttonBar.getHeight()
                + buttonBar.getY());
        appendChild(panel);
        // Stays hidden until the search command enables it.
        panel.setEnabled(false);
    }

    private void openSelected() {
        enterSelected();
        if (mode == 4) {
            // Mode 4 keeps the field showing the directory that has just been entered.
            pathField.updateText(currentPath);
        }
    }

    private void enterSelected() {
        // The parent row carries parentPath as its path, so selecting it moves up one level.
        NavItem nav = (NavItem) fileList.getSelected();
        String path = nav.path;
        // A listing that fails leaves the rows on screen unchanged, because showEntries() ignores
        // null.
        if (path != null) {
            entries = listDirectory(path);
            showEntries(entries);
        }
    }

    public void startBrowse(Converter listener, Object data, String path) {
        try {
            // Lists the start directory before the frame opens.
            activate();
            // In mode 3, data is cast to a String path: a missing directory is created first, and
            // the root is listed when that path cannot be listed.
            if (mode == 3 && data != null) {
                String strPath = (String) data;
                Object file = com.calvolia.adapter.database.FileUtil.openFile(strPath);
                if (!com.calvolia.adapter.database.FileUtil.isDirectory(file)) {
                    com.calvolia.adapter.database.FileUtil.createDirectory(file);
                }
                entries = listDirectory(strPath);
                if (entries == null) {
                    entries = listDirectory(rootPath);
                }
                showEntries(entries);
            }
            // The callback is stored only after the steps above; an IOException there skips both
            // storing it and opening the frame.
            callback = listener;
            UiManager.openFrame(this, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String lastPathPart(String path) {
        // Works like getFileName(), but returns the input unchanged when splitting gives null or
        // no parts, and treats a whitespace-only last part as empty.
        String parts[] = StringUtil.split(path, "/");
        if (parts == null) {
            return path;
        }
        if (parts.length == 0) {
            return path;
        }
        String name = "";
        if (parts[parts.length - 1].trim().length() == 0) {
            name = parts[parts.length - 2];
        } else {
            name = parts[parts.length - 1];
        }
        return name;
    }

    @Override
    public void onComponentSelected(BaseWidget notice) {
    }

    @Override
    public void dispose() {
        // An ActionForwarder callback is released, and the reference is then dropped so that no
        // result is delivered after disposal.
        if (callback instanceof ActionForwarder) {
            ((ActionForwarder) callback).release();
        }
        callback = null;
        super.dispose();
    }

    /**
     * Invokes the Converter with null when the browser was opened in mode 3.
     */
    public void notifyCancel() {
        // Does nothing before startBrowse() has stored a callback, and does nothing in modes other
        // than 3.
        if (callback != null) {
            if (mode == 3) {
                callback.convert( null);
            }
        }
    }
}
