/*
 * Hub for the widget layer. It owns three shared message boxes, turns links, form submits and
 * local-file opens into actions for the command processor, and moves frames on and off the page
 * stack. It also searches widget trees by id, name or type, writes and reads cached page and image
 * responses, and scales or compresses images. The constructor stores the manager in a static
 * field, which dispatch, openLocalFile, bindLinkClick, submitPage, openRequest and
 * readCachedResponse read from static code. So a manager must be constructed, and init or
 * initDialogs must have run, before those helpers touch messageBox or loadingDialog. showWindow
 * blocks its caller on a static lock until notifyWindow runs.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.BaseManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.app2.NativeCallDispatcher;
import com.calvolia.bridge.FileHelper;
import com.calvolia.bridge.NativeWebWindow;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Handler2;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Extends BaseManager, which supplies the mICore field and the checkManagerId method used by
 * dispatchCall. Most helpers here are static and reach per-instance state such as the dialogs and
 * commandProcessor through the static instance field, so calling them after disposeAll has cleared
 * that field fails.
 */
public class UiManager extends BaseManager {

    public static boolean busy = false;

    // 是否绘制焦点
    public static boolean focusVisible = false;

    // 暂停绘制
    public static boolean paused = false;

    // Frame管理器
    public static FrameManager frameManager = FrameManager.getInstance();

    // 弹出框管理器
    public static PopupManager popupManager = PopupManager.getInstance();

    // 窗口管理器
    public static DialogManager dialogManager = DialogManager.getInstance();

    // 实例
    private static UiManager instance = null;

    // 取消按钮
    public static MenuItem2 menuItem = null;

    // 标记是否在调整layout
    public static boolean skipLayout = false;
    /**
     * Released only in clearTempFile, which passes it to GraphicsUtil.recycleBitmaps and then
     * nulls it so the same object is not recycled twice.
     */
    private static Object tempFile = null;
    /**
     * Reset to false by clearTempFile together with the temp bitmap.
     */
    private boolean waiting = false;

    public long lastTime = 0;
    public boolean enabledFlag = true;

    // 命令处理器
    public CmdProcessor commandProcessor;

    /** Set while the back key is being handled */
    public boolean backPressed = false;

    // 默认处理器
    public Handler2 handler = null;

    // 主窗口（等待框：取消时发出命令4）
    public MessageBox loadingDialog = null;

    // 提示窗
    public MessageBox messageBox = null;

    // 第三种弹窗
    public MessageBox messageDialog = null;

    // 信息中心窗口
    protected InfoCenterPage infoCenterPage = null;

    /**
     * Monitor for the blocking window handshake. showWindow resets windowReady under it,
     * waitForWindow waits on it and notifyWindow signals it. Because it is static, the handshake
     * is shared by every manager instance.
     */
    protected static Object windowLock = new Object();
    /**
     * Guard for the wait loop. It is cleared before the window request is sent and set by
     * notifyWindow, so a notify that arrives before the wait starts, or a spurious wakeup, cannot
     * leave showWindow blocked or release it too early.
     */
    private static boolean windowReady = false;
    /**
     * Written by the async window callback just before notifyWindow and returned by showWindow. If
     * the callback delivers something that is not a PdrComponent, the value from an earlier window
     * is returned instead.
     */
    PdrComponent windowComponent;

    // 等待计数的条目
    public ArrayList<StringItem> pendingItems;

    // 页面上未完成的编辑（取消时若根已修改或信息标志已置，先发命令4再结束它）
    public FrameState frameState = null;

    /**
     * Edit state that can chain to a root state and an info state; the flag and modified fields
     * are read by other classes that decide whether to issue command 4 before finishing the state.
     */
    public static class FrameState {
        public FrameState frameRoot = null;
        public FrameState frameInfo = null;
        public boolean frameFlag = false;
        public boolean modified = false;

        public boolean isModified() {
            return modified;
        }

        /**
         * Clears the manager's current state only when it is still this object, so finishing an
         * older state never wipes a newer one that has replaced it. It does nothing when no
         * manager exists.
         */
        public void finish() {
            if (instance != null && instance.frameState == this) {
                instance.frameState = null;
            }
        }
    }
    public static WelcomePage welcomePage;

    /**
     * Registers with the base manager under the name "uimanager" and id 0. Each construction
     * overwrites the static instance, so the last manager built is the one every static helper
     * uses. The callback is also kept as the command processor.
     */
    public UiManager(CoreCallback ui_callbak) {
        super(ui_callbak, "uimanager", 0);
        instance = this;
        this.commandProcessor = ui_callbak;
    }

    /**
     * Static entry point for module calls. It returns null instead of failing when no manager has
     * been constructed or after disposeAll has cleared the instance.
     */
    public static Object dispatch(int module_id, int method_id, Object arg0, Object arg1) {
        return instance != null ? instance.dispatchCall(module_id, method_id, arg0, arg1) : null;
    }

    /**
     * Ids that checkManagerId claims for this manager are answered with null. Every other module
     * id is forwarded unchanged to the core's invoke, and its result is passed back.
     */
    public Object dispatchCall(int module_id, int method_id, Object arg0, Object arg1) {
        if (checkManagerId(module_id)) {
            // 管理器自己使用的
            return null;
        } else {
            // 应用可以调用
            return mICore.invoke(module_id, method_id, arg0, arg1);
        }
    }

    /**
     * The order matters: the image directory is resolved first, then the shared cancel menu item
     * is built with the localized label and state 3, then the three dialogs, and finally the
     * default handler. Code that shows messageBox depends on initDialogs having run here.
     */
    public void init() {
        Config.resolveImageDirectory();
        menuItem = new MenuItem2(LanguageManager.cancelMenu);
        menuItem.setState((byte) 3);
        initDialogs();
        handler = new NativeCallDispatcher();
    }

    /**
     * Ignores every event type; no arguments are read.
     */
    public void onEvent(String type, String[] args) {

    }

    /**
     * Tears down all managers and dialogs through disposeAll; after this the static instance is
     * null.
     */
    public void release() {
        disposeAll();
    }

    /**
     * 处理target数值，输出_blank,_self默认值
     * 
     * @param target
     * @return
     */
    public static String normalizeTarget(String target) {
        // Null or "" becomes "_self", and any other value comes back as given, because the
        // "_blank" and "_self" branches return the same text they tested. For example, "main"
        // stays "main" and "" becomes "_self".
        return target == null || "".equals(target) ? "_self" : target.equals("_blank") ? "_blank"
                : target.equals("_self") ? "_self" : target;
    }

    /**
     * 搜集所有form子类包括输入类型组件
     * 
     * @param dc
     * @param inputs
     * @return
     */
    protected static boolean collectInputs(List<StyledElement> dc, List<StyledElement> inputs) {
        // Flattens a widget list into the inputs list in depth-first order. The result is true
        // when any collected Checkable reports the type name "binary". Each element takes the
        // first branch whose type it matches, so the order of the instanceof tests decides how a
        // widget that fits several types is treated. Empty or null lists add nothing and return
        // false.
        boolean biased = false;
        if (dc == null || dc.size() == 0) {
            return biased;
        }
        for (int i = 0; i < dc.size(); i++) {
            StyledElement dc1 = dc.get(i);

            if (dc1 instanceof CheckGroup) {
                // The group's members are collected before the group itself, so the group follows
                // its members in the list.
                biased |= collectInputs(((CheckGroup) dc1).listeners, inputs);
                inputs.add(dc1);
            } else if (dc1 instanceof ListCell) {
                // A list cell is never added itself; only the listeners of its content are
                // searched, and only when that content exists.
                if (((ListCell) dc1).content != null)
                    biased |= collectInputs(((ListCell) dc1).content.listeners, inputs);
            } else if (dc1 instanceof PagedScrollContainer && !(dc1 instanceof ListContainer)
                    && !(dc1 instanceof BackgroundLayout)) {
                biased |= collectInputs(((PagedScrollContainer) dc1).listeners, inputs);
            } else if (dc1 instanceof Container) {
                biased |= collectInputs(((Container) dc1).children, inputs);
            } else if (dc1 instanceof GridPanel) {
                GridPanel gp = (GridPanel) dc1;
                if (gp.listeners != null) {
                    int size = gp.listeners.size();
                    // The grid's listeners are copied into a plain list so the same recursive
                    // method can walk them.
                    List list = new ArrayList();
                    for (int j = 0; j < size; j++) {
                        list.add(gp.listeners.get(j));
                    }
                    biased |= collectInputs(list, inputs);
                }
            } else if (dc1 instanceof Checkable) {
                Checkable cb = (Checkable) (dc1);
                // Every Checkable is added except a TextItem whose input type is "submit". The
                // submit button that was pressed is appended separately by submitPage.
                if (!(cb instanceof TextItem) || !"submit".equals(((TextItem) cb).inputType)) {
                    // Once any input reports "binary" the flag stays true for the rest of the
                    // walk, and the recursive results are ORed into it.
                    biased = "binary".equals(cb.getTypeName()) ? true : biased;
                    inputs.add(dc1);
                }
            }

        }
        return biased;
    }

    /**
     * Current frame height minus width, or Config.defaultDimension with no frame. A 480 by 800
     * frame gives 800 - 480 = 320; a landscape frame gives a negative value.
     */
    protected static int getSomeDimension() {
        BaseWindow currentFrame = getCurrentFrame();
        final int dimension = currentFrame != null ? (currentFrame.screenHeight - currentFrame.screenWidth)
                : Config.defaultDimension;
        return dimension;
    }

    /**
     * 获得自身
     * 
     * @return
     */
    public static synchronized UiManager getInstance() {
        return instance;
    }

    /**
     * 取当前屏
     * 
     * @return
     */
    public static BaseWindow getCurrentFrame() {
        return FrameManager.getCurrentFrame();
    }

    /****
     * 返回可用的高度
     * 
     * @return
     */
    protected static int getAvailableHeight() {
        // For a Page, this is the screen height minus the page's own height. For example, 1280 -
        // 1184 = 96. Any other frame type, including DownloadPage, and the no-frame case fall back
        // to Config.defaultHeight.
        return getCurrentFrame() != null && getCurrentFrame() instanceof Page ? Config.screenHeight
                - ((Page) getCurrentFrame()).screenHeight : Config.defaultHeight;
    }

    /**
     * 返回可用的宽度
     * 
     * @return
     */
    protected static int getViewportLength() {
        // The difference of the two helpers below. For a Page 720 wide with 96 pixels available in
        // height, it returns 96 - 720 = -624.
        return getAvailableHeight() - getAvailableWidth();
    }

    protected static int getAvailableWidth() {
        // A Page or a DownloadPage reports its own width; any other frame, or no frame, uses
        // Config.defaultWidth.
        return getCurrentFrame() != null && getCurrentFrame() instanceof Page ? ((Page) getCurrentFrame()).screenWidth
                : getCurrentFrame() != null && getCurrentFrame() instanceof DownloadPage ? getCurrentFrame().screenWidth
                        : Config.defaultWidth;
    }

    /**
     * 当前的容器，popup、dialog、frame
     * 
     * @return
     */
    public static FormScreen getCurrentContainer() {
        // A popup wins only while it is not hidden, then an open dialog, and only then the current
        // frame. This is the order touch and key input would be routed to.
        return (PopupManager.currentPopup != null && !PopupManager.currentPopup.hidden
                ? PopupManager.currentPopup : DialogManager.currentDialog != null
                        ? DialogManager.currentDialog : FrameManager.getCurrentFrame());
    }

    /**
     * 将消息先显示，再弹起
     */
    public static void flushPending() {
        // Only hides the current popup. transitionFrame calls it first so a popup never stays over
        // a page that is being replaced.
        PopupManager.hideCurrentPopup();
    }

    /**
     * 打开本地文件
     * 
     * @param path
     * @param closeOnFinish
     * @param target
     */
    public static void openLocalFile(final String path, boolean closeOnFinish, final String target) {
        // A null path does nothing. When closeOnFinish is set, remote paths are downloaded at once
        // and local paths are opened directly. Otherwise local paths are opened, and remote ones
        // show a view-or-download prompt on messageBox whose two buttons build different requests.
        if (path != null) {
            String pictures = "";
            String protocol = null;
            String p = path;

            // Any colon makes the first five characters the protocol and the rest the path. For
            // example, "open:report.pdf" gives protocol "open:" and path "report.pdf", while
            // "docs/a.pdf" has no colon and is used whole with a null protocol.
            if (p.indexOf(":") != -1) {
                pictures = p.substring("file:".length());
                protocol = p.substring(0, "file:".length());
            } else {
                pictures = p;
                protocol = null;
            }
            if (closeOnFinish) {
                // Paths starting with "?" are already query strings, so they get no viewfileremote
                // prefix. Both kinds end with "&do=download".
                if (pictures.startsWith("http://") || (pictures.startsWith("?"))) {
                    HttpRequest action = CommandFactory.createRequest(AppSettings.proxyName);
                    StringBuffer infos = new StringBuffer();
                    if (pictures.startsWith("http://")) {
                        infos.append("action=viewfileremote&url=");
                    }
                    infos.append(pictures).append("&do=download");
                    action.setUrl(infos.toString());
                    // Only the "open:" protocol turns off the download flag, so the same request
                    // opens the file instead of saving it.
                    if (protocol != null && protocol.equals("open:")) {
                        action.download = false;
                    }
                    action.setTarget("_blank");
                    instance.openHref(action);
                    // messageBox must already exist here, which means init or initDialogs has run.
                    instance.messageBox.hide();
                } else {
                    if (Config.platform.equals("Android") || Config.platform.equals("BlackBerry")) {
                        String filePath = null;
                        if (!pictures.startsWith("file://")) {
                            filePath = "file://" + Config.fileRoot + AppManager.currentApp.appId + "/" + pictures;
                        } else {
                            filePath = pictures;
                        }
                        StringUtil.openFile(filePath);
                    } else if (pictures.endsWith(".jpg")) {
                        if (path != null) {
                            PlatformUtil2.openPicViewer(null, null, null, null, (path.getBytes()),
                                    true, null, true, null);
                        }
                    }

                }
            } else {
                // 本地文件
                if (!pictures.startsWith("http://") && (!pictures.startsWith("?"))) {
                    if (Config.platform.equals("Android") || Config.platform.equals("BlackBerry")) {
                        String filePath = null;
                        if (!pictures.startsWith(PlatformInfo.rootDisk)) {
                            if (!pictures.startsWith("file://")) {
                                if (!path.startsWith("file://")) {
                                    filePath = "file://" + Config.fileRoot + AppManager.currentApp.appId + "/"
                                            + pictures;
                                } else {
                                    filePath = pictures;
                                }
                            } else {
                                filePath = pictures;
                            }
                        } else {
                            filePath = pictures;
                        }
                        StringUtil.openFile(filePath);
                    } else if (pictures.endsWith(".jpg")) {
                        if (path != null) {
                            PlatformUtil2.openPicViewer(null, null, null, null, (path.getBytes()),
                                    true, null, true, null);
                        }
                    }
                } else {
                    // Remote path without closeOnFinish: this listener is the view choice. The
                    // request is built without "&do=download" and opens in the caller's target.
                    // The box is hidden before openHref, so the next page is not covered by it.
                    instance.messageBox.addClickListener(new ClickListener() {
                        @Override
                        public void componentClick(BaseWidget textItem, int x, int y, int keyardFlag) {
                            String pictures = null;
                            // Reapplies the same five-character cut as above to the captured path
                            // when clicked.
                            pictures = path.indexOf(":") != -1 ? path.substring("file:".length()) : path;
                            StringBuffer infos = new StringBuffer();
                            if (pictures.startsWith("http://")) {
                                infos.append("?action=viewfileremote&url=");
                            }
                            infos.append(pictures);
                            String url = infos.toString();
                            Action action = null;
                            // URLs the request check accepts become HTTP requests through the
                            // proxy. Anything else becomes a generic action built from the same
                            // text.
                            if (StringUtil.isRequestUrl(url)) {
                                HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
                                request.setUrl(url);
                                action = request;
                            } else {
                                action = CommandFactory.createAction(url, AppSettings.proxyName);
                            }
                            action.setTarget(target);
                            instance.messageBox.hide();
                            instance.openHref(action);

                        }

                    });
                    // The right button is the download choice. It is the same URL plus
                    // "&do=download", always opened in a new "_blank" target regardless of the
                    // caller's target.
                    instance.messageBox
                            .setRightButtonListener(new ClickListener() {
                                @Override
                                public void componentClick(BaseWidget textItem, int x, int y,
                                        int keyardFlag) {
                                    String pictures = null;
                                    pictures = path.indexOf(":") != -1 ? path.substring("file:".length()) : path;
                                    StringBuffer infos = new StringBuffer();
                                    if (pictures.startsWith("http://")) {
                                        infos.append("?action=viewfileremote&url=");
                                    }
                                    infos.append(pictures).append("&do=download");
                                    String url = infos.toString();
                                    Action action = null;
                                    if (StringUtil.isRequestUrl(url)) {
                                        HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
                                        request.setUrl(url);
                                        action = request;
                                    } else {
                                        action = CommandFactory.createAction(url, AppSettings.proxyName);
                                    }
                                    action.setTarget("_blank");
                                    instance.messageBox.hide();
                                    instance.openHref(action);
                                }
                            });

                    // 显示弹出框
                    showMessage(instance.messageBox, null, LanguageManager.viewOrDownloadText, null,
                            7, (byte) 6,
                            false, false, null);
                }
            }

        }

    }

    /**
     * 添加表单条目
     * 
     * @param field
     * @param value
     * @param mime
     * @param key
     * @param content
     * @param mime_type
     */
    protected static void addEntry(ArrayList<String> field, ArrayList<Object> value,
            ArrayList<String> mime, String key, Object content, String mime_type) {
        // Only the key and content are appended, one to each list, so the two lists stay aligned
        // by index. The mime arguments are not used.
        field.add(key);
        value.add(content);
    }

    /**
     * A null frame counts as recyclable (true). Each call logs the decision with the frame's
     * location.
     */
    public static final boolean checkIsRecycleFrame(BaseWindow frame) {
        boolean isRecycleImage = true;
        if (frame != null) {
            isRecycleImage = frame.recycleImage;
        }
        Logger2.log("checkIsRecycleFrame", "isRecycleImage:"
                + isRecycleImage + ";frame path:" + (frame != null ? frame.location : null));
        return isRecycleImage;
    }

    /**
     * 重置表单项
     * 
     * @param dc
     */
    /** Resets the inputs of the page's form. */
    public static void clearFrame(Page page, BaseWidget input) {
        // Only the page's collected inputs are reset; the widget argument is not read. collected
        // must be non-null, or the loop in resetInputs fails.
        resetInputs(page.collected);
    }

    /**
     * Calls applyPending on each Checkable and skips every other element. The list must not be
     * null.
     */
    protected static void resetInputs(List<StyledElement> dc) {
        for (int i = 0; i < dc.size(); i++) {
            StyledElement dc1 = dc.get(i);
            if (dc1 instanceof Checkable) {
                ((Checkable) (dc1)).applyPending();
            }
        }
    }

    /**
     * 收集所有输入项数据
     * 
     * @param inputs
     * @param context
     * @param target
     * @param data
     */
    public static void collectFormData(Vector<StyledElement> inputs, HttpRequest context,
            BaseWidget target, boolean data) {
        // Appends name and value pairs to the request's parameter lists in input order. An input
        // is skipped when it is a button, reset or untyped TextItem. It is also skipped when it
        // shares the target's name but is not the target, so two submit buttons named "op" send
        // only the pressed one. Unnamed ToggleFields, ToggleFields with null values, and inputs
        // with a null or empty name are skipped too.
        ArrayList<String> fields = context.getParamNames();
        ArrayList<Object> values = context.getParamValues();
        int size = inputs.size();
        // The raw flag is set before the loop and also chooses below whether string values are
        // URL-encoded.
        context.setRaw(data);
        for (int i = 0; i < size; i++) {
            Object obj = (Object) (inputs.elementAt(i));
            if (obj instanceof Checkable) {
                Checkable field = (Checkable) (obj);
                String no = field.getName();
                // 排除掉类型为button, reset, ""的项
                if (field instanceof TextItem) {
                    String tagname = ((TextItem) (field)).inputType;
                    if ("button".equals(tagname) || "reset".equals(tagname) || "".equals(tagname)) {
                        continue;
                    }
                }
                // 同名的其他项不提交
                if (target != null
                        && (no != null && no.equals(target.getName()) && (!field.equals(target)))) {
                    continue;
                }
                if ((field instanceof ToggleField)
                        && (field.getName() == null || "UNNAMED".equals(field.getName()) || field.getValue() == null)) {
                    continue;
                }
                String type = field.getTypeName();
                if (no != null && !no.equals("")) {
                    Object value = field.getValue();
                    // An empty "txt" field is sent as "" rather than dropped. A null value of any
                    // other type produces no entry.
                    if (null == value && "txt".equals(type)) {
                        value = "";

                    }
                    if (value != null) {
                        if (value instanceof String) {

                            String content = (String) (value);

                            // In encoded mode both the value and the field name are encoded.
                            // Non-string values, such as file contents, are always added as they
                            // are.
                            if (!data) {
                                content = StringUtil.encode(content, false, false, false, true);
                                no = StringUtil.encode(no, false, false, false, true);
                            }
                            addEntry(fields, values, null, no, content, null);

                        } else {
                            addEntry(fields, values, null, no, value, null);
                        }

                    }

                }

            }

        }

    }

    /**
     * 添加超链接文件
     * 
     * @param link
     */
    public static void bindLinkClick(final TextItem link) {

        // On click the link loses its selection, then its URL becomes a request or an action. The
        // link's cache value is copied onto the request only when HttpRequest.isCacheDirective
        // accepts it, and the link's target is applied before openHref.
        link.setListener(new ClickListener() {
            public void componentClick(BaseWidget item, int keyboardFlag, int rawcode, int x_offset) {
                // 移除掉item的焦点
                link.updateSelected(false, false);
                String openUrl = link.getClickUrl();
                Action action = null;
                if (StringUtil.isRequestUrl(openUrl)) {
                    HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
                    request.setUrl(openUrl);
                    String tag = link.getCache();
                    if (HttpRequest.isCacheDirective(tag)) { // 设置超链接的policy
                        request.cacheControl = tag;
                    }
                    action = request;
                } else {
                    action = CommandFactory.createAction(openUrl, AppSettings.proxyName);
                }
                action.setTarget(link.getTarget());
                instance.openHref(action);
            }

        });

    }

    /**
     * 发起请求
     * 
     * @param pg
     * @param input
     */
    public static void submitPage(Page pg, BaseWidget input) {

        // A page with no action does nothing. collectNodes returns the raw-mode flag used for the
        // form data. The pressed input is appended to the collected list when missing, so the
        // clicked submit button is sent. Form fields are gathered only for request URLs; a generic
        // action carries none.
        String ctx = pg.action;
        if (ctx != null) {
            boolean force = pg.collectNodes();
            Vector<StyledElement> collected = pg.collected;
            if (!collected.contains(input)) {
                collected.addElement(input);
            }
            Action action = null;
            if (StringUtil.isRequestUrl(ctx)) {
                HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
                request.setUrl(ctx);
                collectFormData(collected, request, input, force);
                action = request;
            } else {
                action = CommandFactory.createAction(ctx, AppSettings.proxyName);
            }
            action.setTarget(pg.target);
            getInstance().openHref(action);
        }

    }

    /**
     * 初始化窗口
     */
    public void initDialogs() {
        // The first call builds all three boxes. Later calls keep the same objects and only switch
        // their mode, so references held elsewhere, such as listeners set on messageBox, still
        // point at live boxes.
        if (loadingDialog == null) {
            loadingDialog = new MessageBox(1);
            loadingDialog.removeClickListener(new ClickListener() {
                public void componentClick(BaseWidget textItem, int keyardFlag, int rawcode, int x_offset) {
                    loadingDialog.hide();
                    commandProcessor.processCmd(null, (byte) 4, null);
                }
            });
        } else {
            loadingDialog.setMode("msc");
        }

        if (messageBox == null) {
            messageBox = new MessageBox(1);
        } else {
            messageBox.setMode("msc");
        }
        if (messageDialog == null) {
            messageDialog = new MessageBox(1);
        } else {
            messageDialog.setMode("msc");
        }
    }

    /**
     * Same creation rules as initDialogs, but existing boxes have their native side rebuilt
     * instead of their mode switched.
     */
    public void resetDialogs() {
        if (loadingDialog == null) {
            loadingDialog = new MessageBox(1);
            loadingDialog.removeClickListener(new ClickListener() {
                public void componentClick(BaseWidget textItem, int keyardFlag, int rawcode, int x_offset) {
                    loadingDialog.hide();
                    commandProcessor.processCmd(null, (byte) 4, null);
                }
            });
        } else {
            loadingDialog.initNative();

        }
        if (messageBox == null) {
            messageBox = new MessageBox(1);
        } else {
            messageBox.initNative();
        }
        if (messageDialog == null) {
            messageDialog = new MessageBox(1);
        } else {
            messageDialog.initNative();
        }
    }

    /**
     * Only the message box and the loading box are refreshed; messageDialog is left as it is.
     */
    public void hideDialogs() {
        if (messageBox != null) {
            messageBox.refreshDialogs();
        }
        if (loadingDialog != null) {
            loadingDialog.refreshDialogs();
        }
    }

    /**
     * Walks one element's children looking for elements whose name, or whose type when findByType
     * is true, equals the given text. Matches are appended to result in depth-first order. A
     * window is searched through its linked child chain. Scroll containers use their listeners and
     * containers use their children; any other element has nothing to search.
     */
    private void collectNamed(StyledElement dc, String name, List<StyledElement> result,
            boolean findByType) {
        if (dc instanceof BaseWindow) {
            collectNamed(getContainerChildren((BaseWindow) (dc)), name, result, findByType);
        } else {
            List<StyledElement> children = null;
            if (dc instanceof PagedScrollContainer) {
                children = ((PagedScrollContainer) (dc)).listeners;
            } else if (dc instanceof Container) {
                children = ((Container) (dc)).children;
            }
            if (children == null) {
                return;
            }
            // Each child takes the first matching branch, so the order of these instanceof tests
            // decides which name field is compared. In this overload a scroll container child is
            // only searched into, not matched by its own name.
            for (int i = 0; i < children.size(); i++) {
                StyledElement ie = children.get(i);
                if (!findByType) {
                    if (ie instanceof Frame) {
                        if (name.equals(((Frame) (ie)).name)) {
                            result.add((Frame) (ie));
                        }
                    } else if (ie instanceof PagedScrollContainer) {

                        collectNamed(ie, name, result, findByType);
                    } else if (ie instanceof HiddenInput) {
                        if (name.equals(((HiddenInput) (ie)).getName())) {
                            result.add((HiddenInput) (ie));
                        }
                    } else if (ie instanceof Spacing) {
                        if (name.equals(((Spacing) (ie)).name)) {
                            result.add((Spacing) (ie));
                        }
                    } else if (ie instanceof BaseWidget) {
                        if (name.equals(((BaseWidget) (ie)).getName())) {
                            result.add((BaseWidget) (ie));
                        }
                        // List cells are matched by their own name and also have their content
                        // searched, so a named field inside a cell is found too.
                        if (ie instanceof ListCell) {
                            if (((ListCell) (ie)).content != null) {
                                collectNamed(((ListCell) (ie)).content.listeners, name, result, findByType);
                            }
                        }
                    } else if (ie instanceof Container) {
                        if (name.equals(((Container) (ie)).name)) {
                            result.add((Container) (ie));
                        }
                        collectNamed(ie, name, result, findByType);
                    } else if (ie instanceof DateTimeField) {

                        if (name.equals(((DateTimeField) (ie)).name)) {
                            result.add((DateTimeField) (ie));
                        }

                    }
                } else {

                    // Type matching compares the raw type field. Any scroll container or container
                    // is then searched further, whether or not it matched.
                    if (name.equals(ie.type)) {
                        result.add(ie);
                    }

                    if ((ie instanceof PagedScrollContainer) || (ie instanceof Container)) {
                        collectNamed(ie, name, result, findByType);
                    }

                }

            }

        }

    }

    /**
     * List version of the search. It differs from the element version in that a scroll container
     * is matched by its own name before being searched, and list cells are not searched into. A
     * null list, which getContainerChildren returns for an empty window, ends the search.
     */
    private void collectNamed(List<StyledElement> dc, String name, List<StyledElement> result,
            boolean findByType) {
        if (dc == null) {
            return;
        }
        int size = dc.size();
        for (int i = 0; i < size; i++) {
            StyledElement ie = dc.get(i);
            if (!findByType) {
                if (ie instanceof Frame) {
                    if (name.equals(((Frame) (ie)).name)) {
                        result.add((Frame) (ie));
                    }
                } else if (ie instanceof PagedScrollContainer) {
                    if (name.equals(((PagedScrollContainer) (ie)).getName())) {
                        result.add((PagedScrollContainer) (ie));
                    }

                    collectNamed(ie, name, result, findByType);
                } else if (ie instanceof HiddenInput) {
                    if (name.equals(((HiddenInput) (ie)).getName())) {
                        result.add((HiddenInput) (ie));
                    }
                } else if (ie instanceof Spacing) {
                    if (name.equals(((Spacing) (ie)).name)) {
                        result.add((Spacing) (ie));
                    }
                } else if (ie instanceof BaseWidget) {
                    if (name.equals(((BaseWidget) (ie)).getName())) {
                        result.add((BaseWidget) (ie));
                    }
                } else if (ie instanceof Container) {
                    if (name.equals(((Container) (ie)).name)) {
                        result.add((Container) (ie));
                    }
                    collectNamed(ie, name, result, findByType);
                } else if (ie instanceof DateTimeField) {

                    if (name.equals(((DateTimeField) (ie)).name)) {
                        result.add((DateTimeField) (ie));
                    }

                }
            } else {

                if (name.equals(ie.type)) {
                    result.add(ie);
                }

                if ((ie instanceof PagedScrollContainer) || (ie instanceof Container)) {
                    collectNamed(ie, name, result, findByType);
                }

            }

        }

    }

    /**
     * 获取pageitem
     * 
     * @param ap
     * @return
     */
    public static ArrayList<StyledElement> getPageChildren(final AttachmentPage ap) {
        // Follows the scroll area's child chain through firstChild and focusNext, unwrapping each
        // AttachmentItem into its item. It returns null when the page or its scroll area is
        // missing, and an empty list when the area has no children. Every child must be an
        // AttachmentItem, or the cast fails.
        ArrayList<StyledElement> list = null;
        if (ap != null && ap.scrollArea != null) {
            list = new ArrayList<StyledElement>();
            BaseWidget pi = ap.scrollArea.firstChild;
            while (pi != null) {
                final StyledElement item = ((AttachmentPage.AttachmentItem) pi).getItem();
                list.add(item);
                pi = pi.focusNext;
            }
        }
        return list;
    }

    /**
     * 获取树控件的子节点
     * 
     * @return
     */
    public static ArrayList<TreeNode> getTreeNodes(final Object requestee) {

        // A TreeComboBox is read through its tree editor, a FormItem directly, and any other type
        // yields null. The model and its root are dereferenced without checks, so a FormItem that
        // is found must have both.
        ArrayList<TreeNode> list = null;
        if (!StringUtil.isEmpty(requestee)) {
            FormItem fi = null;
            if (requestee instanceof TreeComboBox) {
                final TreeComboBox tb = ((TreeComboBox) requestee);
                final FormItem formItem = (tb != null ? tb.treeEditor : null);
                fi = formItem;
            } else if (requestee instanceof FormItem) {
                fi = (FormItem) requestee;
            }

            if (!StringUtil.isEmpty(fi)) {
                list = fi.getModel().getRoot().getChildren();
            }
        }
        return list;
    }

    /**
     * 
     * @param parent
     * @return
     */
    public static ArrayList<TreeNode> getChildNodes(final TreeNode parent) {
        // Null parent gives null; otherwise the node's own child list is returned.
        return parent == null ? null : parent.getChildren();
    }

    /**
     * 获取component.所有children
     * 
     * @param container
     * @return
     */
    public static ArrayList<StyledElement> getContainerChildren(final Container2 container) {

        // A Paragraph's listeners are copied into a new list. Any other container is walked along
        // its firstChild and focusNext chain. A container with no first child returns null rather
        // than an empty list, so callers must test for null.
        ArrayList<StyledElement> list = null;

        if (container == null) {
            list = null;
        } else {
            list = new ArrayList<StyledElement>();
            if (container instanceof Paragraph) {
                final PagedScrollContainer pc = ((PagedScrollContainer) container);
                final Vector<StyledElement> items = pc.listeners;
                for (int i = 0, size = items.size(); i < size; i++) {
                    list.add(items.elementAt(i));
                }
            } else {
                if (container != null && container.firstChild != null) {
                    BaseWidget item = container.firstChild;
                    while (item != null) {
                        list.add(item);
                        item = item.focusNext;
                    }
                } else {
                    list = null;
                }
            }
        }

        return list;
    }

    /**
     * Only StyledElement parents are searched; a null parent, a null id or any other type gives
     * null.
     */
    public static Object findElement(final Object parent, final String id) {
        if (parent != null && id != null) {
            if (parent instanceof StyledElement) {

                return searchElement((StyledElement) (parent), id);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * 查找相应的ID
     * 
     * @return
     */
    private static StyledElement searchElement(StyledElement dc, String id) {

        StyledElement dc_result = null;
        // Search is depth-first and returns the first element whose id is the one asked for; a
        // window can match itself.
        if (id == null) {
            return null;
        }
        List<StyledElement> children = null;
        // A window is checked against its own id after its child list is read, so it can return
        // itself. Its children come from the linked chain.
        if (dc instanceof BaseWindow) {
            children = getContainerChildren((BaseWindow) (dc));
            if (id.equals(dc.getId())) {
                return dc;
            }
        } else if (dc instanceof ListCell) {
            final ListCell w = ((ListCell) (dc));
            if (w.content != null) {
                children = ((ListCell) (dc)).content.listeners;
            }
        } else if (dc instanceof TabBar) {
            children = ((TabBar) (dc)).listeners;

        } else if (dc instanceof ListLayout) {

            // A list layout checks only its direct items, and no child list is set. So the search
            // stops here and never goes below those items.
            final ListLayout listLayout = ((ListLayout) dc);
            final Vector<ListItem> vec = listLayout.items;
            if (vec != null && vec.size() > 0) {
                for (int i = 0; i < vec.size(); i++) {
                    final ListItem tmp = vec.get(i);
                    if (id.equals(tmp.getId())) {
                        return tmp;
                    }

                }
            }

        } else if (dc instanceof TreeNode) {
            // Tree nodes are searched depth first: each child's id is compared, then its whole
            // subtree, before the next sibling.
            final ArrayList<TreeNode> vec = ((TreeNode) dc).getChildren();
            if (vec != null) {
                int size = vec.size();
                for (int i = 0; i < size; i++) {
                    TreeNode node = vec.get(i);
                    if (id.equals(node.getId())) {
                        return node;
                    }
                    // 逻辑处理复杂可能时间消耗较大
                    final StyledElement result = searchElement(node, id);
                    if (result != null) {
                        return result;
                    }
                }
            }

        } else if (dc instanceof FormItem) {
            final TreeView treeView = ((FormItem) (dc)).getModel();
            if (treeView != null && treeView.getRoot() != null) {
                final ArrayList<TreeNode> vec = treeView.getRoot().getChildren();
                if (vec != null) {
                    int size = vec.size();
                    for (int i = 0; i < size; i++) {
                        TreeNode node = vec.get(i);
                        if (id.equals(node.getId())) {
                            return node;
                        }
                        // 逻辑处理复杂可能时间消耗较大
                        final StyledElement result = searchElement(node, id);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } else if (dc instanceof Container2) {
            // Container2 is tested before Container, so an element of both kinds is searched
            // through its listeners.
            children = ((Container2) (dc)).listeners;
        } else if (dc instanceof Container) {
            children = ((Container) (dc)).children;
        } else if (dc instanceof MenuItem2) {
            final ArrayList<MenuItem2> vec = ((MenuItem2) dc).children;
            for (int i = 0; vec != null && i < vec.size(); i++) {
                MenuItem2 item = vec.get(i);
                if (id.equals(item.getId())) {
                    return item;
                }

                // Menu items are searched into only when they have children of their own, which
                // avoids a call that could find nothing.
                if (item.children != null && item.children.size() > 0) {
                    // 逻辑处理复杂可能时间消耗较大
                    dc_result = searchElement(item, id);
                    if (dc_result != null) {
                        return dc_result;
                    }
                }
            }

        }

        if (children == null || children.size() == 0) {
            return null;
        }
        // Second pass over the collected children. A direct id match returns at once. Otherwise
        // selected child types are searched through their own structures: the tree inside a
        // TreeComboBox, the menu items of a TitleBar, nested containers, and the popup contents of
        // a SelectBox.
        for (int i = 0; i < children.size(); i++) {

            dc_result = children.get(i);
            if (id.equals(dc_result.getId())) {
                return dc_result;
            }

            if (dc_result instanceof TreeComboBox) {
                TreeComboBox cbBox = (TreeComboBox) dc_result;
                if (cbBox.treeEditor != null) {
                    if (cbBox.treeEditor.getModel() != null) {

                        // The combo's tree is searched from its root node through the TreeNode
                        // branch above.
                        dc_result = searchElement(cbBox.treeEditor.getModel().getRoot(), id);
                        if (dc_result != null) {
                            return dc_result;
                        }
                    }
                }

            } else if (dc_result instanceof PhoneBookComponent) {

                PhoneBookComponent phoneComponent = (PhoneBookComponent) dc_result;

                if (phoneComponent != null) {
                    if (id.equals(phoneComponent.getId())) {
                        return phoneComponent;
                    }

                }
            } else if (dc_result instanceof TitleBar) {
                final ArrayList<MenuItem2> vec = ((TitleBar) dc_result).getItems();
                if (vec != null) {
                    for (int j = 0; j < vec.size(); j++) {
                        MenuItem2 item = vec.get(j);
                        if (id.equals(item.getId())) {
                            return item;
                        }

                        // 逻辑处理复杂可能时间消耗较大
                        dc_result = searchElement(item, id);
                        if (dc_result != null) {
                            return dc_result;
                        }
                    }
                }
            } else if (dc_result instanceof Container2 || dc_result instanceof Container) {
                dc_result = searchElement(dc_result, id);
                if (dc_result != null) {
                    return dc_result;
                }

            } else if (dc_result instanceof SelectBox) {
                SelectBox sbox = (SelectBox) dc_result;
                // The select box's popup must exist, since it is read without a check. Only its
                // direct children are compared, not their descendants.
                ArrayList<StyledElement> v = getContainerChildren(sbox.popup.contentWidget);
                if (v != null) {

                    for (int j = 0; j < v.size(); j++) {
                        StyledElement item = v.get(j);
                        if (id.equals(item.getId())) {
                            return item;
                        }

                    }
                }
            }

        }
        return null;

    }

    /**
     * 查找element属性
     * 
     * @param parent
     * @param indexer
     * @param findByType
     * @return
     */
    public Object[] collectElements(Object parent, String indexer, boolean findByType) {

        // Returns null for a null parent or a null or empty indexer. It returns an empty array
        // when the parent is not a window or nothing matches. Otherwise matches come back in
        // traversal order, with the indexer read as a name, or as a type when findByType is set.
        Object[] elements;
        if (parent != null && indexer != null) {

            if (indexer != null && !"".equals(indexer)) {
                List<StyledElement> dc = new ArrayList<StyledElement>();
                if (parent instanceof BaseWindow) {
                    collectNamed((BaseWindow) (parent), indexer, dc, findByType);
                }
                elements = dc.size() != 0 ? dc.toArray(new Object[dc.size()]) : new Object[0];
            } else {
                elements = null;
            }
        } else {
            elements = null;
        }
        return elements;

    }

    /**
     * 显示错误提醒
     * 
     * @param error
     * @param exit
     * @param pi
     * @param level
     * @param quit
     */
    public void showErrorDialog(final String error, final boolean exit, final AppInstance pi, byte level, final boolean quit) {
        // Does nothing when messageBox is null. The value 4 or 6 is passed to showMessage as the
        // level, with display type 0, so the app's message level can still suppress the box.
        // Tapping the box hides it. Then, when quit is false, the app exits through
        // PlatformInfo.quit. When quit is true and exit is false, the instance's verifier state is
        // set to 2.
        if (messageBox != null) {
            int type = LanguageManager.errorMessage.equals(error) ? 4 : 6;
            messageBox.addClickListener(new ClickListener() {
                public void componentClick(BaseWidget textItem, int keyardFlag, int rawcode, int x_offset) {
                    messageBox.hide();
                    if (!quit) {
                        // 退出程序
                        PlatformInfo.quit();
                    } else {

                        if (!exit && pi != null) {
                            pi.verifier.state = 2;
                        }
                    }
                    if (LanguageManager.errorMessage.equals(error)) {
                        Logger2.logWithLevel("UIMagnager", "ywg showErrorMsg dialog", "E");
                    }
                }

            });
            // 创建弹出框
            showMessage(messageBox, MessageBox.title, error, null, 0, (byte) type, false,
                    false, null);

        }
    }

    /**
     * 添加消息至信息列表中
     * 
     * @param source
     * @param type
     * @param action
     * @param name
     * @param time
     */
    public void addMessage(Object source, byte type, String action, String name, String time) {

        // The source is tagged with priority "high" before it is wrapped. The item is added only
        // while FrameManager has a frame state; otherwise it is built and dropped.
        XmlHelper.setAttr(source, "priority", "high");
        InfoItem item = new InfoItem(type);
        item.normalizeUrl(time);
        item.setUrl(action);
        item.setName(name);
        item.setRecordData(source);
        if (FrameManager.getInstance().frameState != null) {
            FrameManager.getInstance().frameState.addItem(item);
        }

    }

    /**
     * 跳转至目标地址,Action对象
     * 
     * @param action
     */
    public void openHref(Object action) {
        // Empty actions are ignored. An HTTP request closes the current dialog first, unless its
        // category is "treenode" or "downloadcmd", which let a dialog stay open while its tree
        // loads or a download starts. Other actions only close a stale dialog. Every non-empty
        // action then goes to processHref.
        if (!StringUtil.isEmpty(action)) {
            if (action instanceof HttpRequest) {
                if (!(StringUtil.objectsEqual((Object) ((HttpRequest) (action)).category, (Object) "treenode"))
                        && !(StringUtil.objectsEqual(
                                (Object) ((HttpRequest) (action)).category, (Object) "downloadcmd"))) {
                    DialogManager.closeCurrentDialog();
                }

            } else {
                DialogManager.closeStaleDialog();
            }
            commandProcessor.processHref(action);
        }

    }

    /**
     * 判断item是否是ctx的申请者
     * 
     * @param item
     * @param ctx
     * @return
     */
    public static boolean isRequestOwner(BaseWidget item, HttpRequest ctx) {
        // True when the item itself started the request as its prefetch task, or when any
        // descendant along a Container2's child chain did. The search stops at the first owner
        // found. A null item gives false, and ctx must be non-null.
        boolean biased = false;
        if (item != null && ctx.equals(item.prefetchTask)) {
            biased = true;
        } else {
            if (item instanceof Container2) {
                BaseWidget child = ((Container2) (item)).firstChild;
                while (child != null && !biased) {
                    biased = isRequestOwner(child, ctx);
                    if (biased) {
                        break;
                    }

                    child = child.focusNext;
                }

            }
        }
        return biased;

    }

    /**
     * 发送指令
     * 
     * @param ctx
     */
    public void sendRequest(HttpRequest ctx) {
        // Hands the request to the command processor as command 84; sendRequestAlt uses 85 for the
        // same request.
        commandProcessor.processCmd(null, (byte) 84, ctx);
    }

    public void sendRequestAlt(HttpRequest ctx) {
        commandProcessor.processCmd(null, (byte) 85, ctx);
    }

    /**
     * 段落释放子元素前，取消它仍在加载的请求
     */
    public static void releaseFromManager(Paragraph p) {
        // The request is nulled after it is sent, so releasing the same paragraph again sends
        // nothing.
        if (instance != null && p.loadRequest != null) {
            instance.sendRequestAlt(p.loadRequest);
            p.loadRequest = null;
        }
    }

    /**
     * 处理子元素
     */
    public static final void processChildren(PagedScrollContainer dc) {
        // Recurses into nested paragraphs and has each container apply itself to its own children.
        // Other listener types are skipped. A null listener list does nothing.
        if (dc.listeners != null) {
            for (int k = 0; k < dc.listeners.size(); k++) {
                StyledElement e = dc.listeners.elementAt(k);
                if (e instanceof Paragraph) {
                    processChildren((Paragraph) e);
                } else if (e instanceof Container) {
                    ((Container) e).applyToChildren(((Container) e).children, ((Container) e));
                }

            }

        }
    }

    /**
     * Passes every argument unchanged to the command processor and returns its result.
     */
    public Object processSource(byte cmd, String sourcePath, String fileType, Object target, ReceiveListener listener) {
        return commandProcessor.processSrc(cmd, sourcePath, fileType, target, listener);

    }

    public void openBrowser(Converter browser, byte type, String path, boolean dir, boolean closeOnFinish, String currentPath, String exts,
            boolean directOpen) {
        // The extension filter and direct-open mode are applied before the browser is handed to
        // the layout manager. closeOnFinish is set only after browsing has started, in a new
        // "_blank" target.
        FileBrowser fileBrowser = FileBrowser.create(type, path, dir);
        if (fileBrowser != null) {
            fileBrowser.readByte(exts);
            fileBrowser.setDirectOpen(directOpen);
        }
        // fileBrowser may be null when created; browsing is then not started.
        LayoutManager.getInstance().setEditorText(fileBrowser);
        // 启动浏览器
        if (fileBrowser != null) {
            fileBrowser.startBrowse(browser, currentPath, "_blank");
            fileBrowser.closeOnFinish = closeOnFinish;
        }
    }

    /**
     * Builds a fresh box with the same constructor argument the shared dialogs use.
     */
    public static MessageBox createMessageBox() {
        return new MessageBox(1);
    }

    /**
     * 显示消息 动态提示
     * 
     * @param dialog
     * @param title_str
     * @param content
     * @param submit_str
     * @param type
     * @param level
     * @param showRightMenu
     * @param showRadio
     * @param buttons
     */
    public static void showMessage(MessageBox dialog, String title_str, String content,
            String submit_str, int type, byte level, boolean showRightMenu, boolean showRadio, TextItem[] buttons) {
        // When the current app has a message level of 0 or more, messages with a lower level are
        // dropped. For example, with an app level of 5, level 6 is shown and level 4 returns
        // silently; an app level of -1 shows everything. Null title or content become "", so the
        // MessageBox helpers never get null text.
        if (AppManager.currentApp != null) {
            byte ot = AppManager.currentApp.getMessageLevel();
            if (ot > -1) {
                if (level < ot) {
                    return;
                }
            }
        }

        String content_item = (content == null ? "" : content);
        String text = title_str == null ? "" : title_str;

        // The type chooses the MessageBox helper. Types 3 and 4 set the title on the box first.
        // Type 4 shows the localized refresh text with the content as its third part. Unknown
        // types fall back to the same call as type 0.
        switch (type) {
            case 0:
                MessageBox.showMessage2(dialog, text, content_item);
                break;
            case 1:
                MessageBox.showMessage(dialog, content_item, showRightMenu, showRadio);
                break;
            case 2:
                MessageBox.showMessage(dialog, text, content_item);
                break;
            case 3:
                dialog.setTitle(text);
                MessageBox.showMessage(dialog, content_item);
                break;
            case 4:
                dialog.setTitle(text);
                MessageBox.showMessage(dialog, LanguageManager.refreshTitle, LanguageManager.refreshingLabel, content_item);

                break;
            case 5: {
                MessageBox.showMessage4(dialog, text, content_item);
                break;
            }
            case 6: {
                MessageBox.showMessage3(dialog, text, content_item);
                break;
            }
            case 7: {

                MessageBox.showMessage2(dialog, content_item);
                break;
            }
            case 8: {
                MessageBox.showMessage(dialog, buttons, text, content_item, submit_str);
                break;
            }
            case 9: {
                MessageBox.showMessage(dialog, text, showRightMenu);
                break;
            }
            default: {
                MessageBox.showMessage2(dialog, text, content_item);
                break;
            }

        }
    }

    /**
     * 刷新window
     */
    public static void refreshFrames() {
        // Redraws the current frame through the frame manager; resetFrames does the same.
        FrameManager.refreshCurrent();

    }

    /** Repaints the screen after its size changed (the frames are laid out again by the caller). */
    public void refreshAll() {
        InputEventManager.requestUpdate();
    }

    /**
     * 打开页面
     * 
     * @param frame
     * @param target
     */
    public static void openFrame(final BaseWindow frame, String target, final boolean noAction) {
        // The noAction flag is not read; this is the same as the two-argument open.
        openFrame(frame, target);
    }

    /**
     * 打开页面
     */
    public static void openFrame(BaseWindow frame, String target) {
        // The top of the page stack is the frame being left, and that stack is both source and
        // destination. An empty stack makes peek throw EmptyStackException.
        Stack<BaseWindow> source = AppManager.getPageStack();
        final BaseWindow return_frame = source.peek();
        transitionFrame(source, return_frame, source, frame, target);

    }

    /**
     * 不需要返回，只打开帧屏
     * 
     * @param requestee
     * @param originType
     * @param action
     */
    public static void openRequestFrame(Object requestee, byte originType, HttpRequest action) {
        // Opens the request relative to the top of the page stack, with the same stack as source
        // and destination.
        Stack<BaseWindow> source = AppManager.getPageStack();
        final BaseWindow return_frame = source.peek();
        openRequest(source, return_frame, source, requestee, originType, action);
    }

    /**
     * 打开目标
     * 
     * @param source
     * @param return_frame
     * @param destination
     * @param frame
     * @param target
     * @return
     */
    public static boolean transitionFrame(final Stack<BaseWindow> source,
            final BaseWindow return_frame, final Stack<BaseWindow> destination,
            final BaseWindow frame, final String target) {

        // Hides any popup, then may trim the stack before switching. A move from a page whose type
        // is neither 0 nor 17 to a type-1 page pops back to the last type-1 page. A move to a
        // type-0 page, from anything but type 17 or 2, pops back to the last type-0 page. For
        // example, leaving a type-2 page for a type-1 page trims; leaving type 0 for type 0 trims
        // to the previous type-0 page. It always returns true.
        flushPending();
        boolean from_activepage = return_frame.pageType != 0
                && return_frame.pageType != 17;
        boolean to_activepage = frame.pageType == 1;
        if (from_activepage && to_activepage) {
            popUntil((byte) 1, 1,
                    "", source, return_frame, destination, frame);
        }
        boolean from_land_page = (return_frame.pageType == 17)
                || (return_frame.pageType == 2);
        boolean to_normal_page = (frame.pageType == 0);
        if (!from_land_page && to_normal_page) {
            popUntil((byte) 0, 1, "", source,
                    return_frame, destination, frame);
        }

        FrameManager.switchFrame(source, return_frame, destination, frame, target);
        return true;
    }

    /**
     * 
     * @param fromType
     * @param postFrameAction
     * @param location
     * @param source
     * @param return_frame
     * @param destination
     * @param frame
     */
    public static void popUntil(byte fromType, int postFrameAction, final String location,
            final Stack<BaseWindow> source, final BaseWindow return_frame,
            final Stack<BaseWindow> destination, final BaseWindow frame) {
        // Pops frames until the top has pageType fromType. Then, when postFrameAction is 1, it
        // switches to the new frame with "_self" and returns. A lone type-0 frame at the bottom is
        // never popped. For example, stack [A(0), B(1), C(3)] with fromType 0 pops C and B, then
        // switches at A. The loop also ends when the stack empties.
        if (!source.isEmpty()) {
            do {
                final BaseWindow poped = (source.peek());
                if (poped.pageType == fromType) {
                    switch (postFrameAction) {
                        case 1:
                            FrameManager.switchFrame(source, return_frame, destination, frame,
                                    "_self");
                            return;
                        default:
                            return;
                    }
                } else if (poped.pageType == 0 && source.size() == 1) {
                    return;
                }
                final Object obj = (source.pop());
                if (obj instanceof BaseWindow) {
                    // 当前页面不释放
                    Thread childThread = new Thread() {
                        public void run() {
                            final BaseWindow f = (BaseWindow) obj;
                            if (!f.equals(FrameManager.getCurrentFrame())) {
                                f.dispose();
                            }
                        }
                    };
                    childThread.start();
                }
            } while (source.size() != 0);
        }

    }

    /**
     * 打开request action. 用于打开文件等场景
     * 
     * @param source
     * @param return_frame
     * @param destination
     * @param blongs
     * @param type
     * @param ctx
     * @return
     */
    public static boolean openRequest(final Stack<BaseWindow> source,
            final BaseWindow return_frame, final Stack<BaseWindow> destination,
            final Object blongs, final byte type, HttpRequest ctx) {
        // Fails with false for a missing or cancelled request, or when no frame can be built for
        // its URL. The cancelled flag is tested again after caching. When the request has a
        // transition, the frame enters with it and leaves with its opposite before the normal
        // transition runs.
        if (ctx == null || ctx.cancelled) {
            return false;
        }
        String target = ctx.getUrl();

        BaseWindow frame = FrameManager.createFrame(blongs, target, type, ctx.getCallback());
        if (null == frame) {
            return false;
        }
        boolean done = false;
        // The response is cached before the transition, so cacheResponse can still clear or
        // rewrite ctx.cacheControl before the frame is shown.
        instance.cacheResponse(blongs, ctx, frame);
        if (ctx != null && !ctx.cancelled) {
            // 本地页面策略
            String policy = ctx.getTransition();
            if (null != policy && !"".equals(policy)) {
                frame.enterTransition = policy;
                frame.exitTransition = BaseWindow.getOppositeTransition(policy);
            }
            done = transitionFrame(source, return_frame, destination, frame, ctx.getTarget());
        }
        return done;
    }

    /**
     * 刷新当前
     */
    public static void resetFrames() {
        // Same redraw as refreshFrames.
        FrameManager.refreshCurrent();
    }

    /**
     * 向后传递
     * 
     * @param source
     * @param return_frame
     * @param destination
     * @param to_frame
     * @param back
     */
    public static boolean transitionFrame(final Stack<BaseWindow> source,
            final BaseWindow return_frame, final Stack<BaseWindow> destination,
            final BaseWindow to_frame, final boolean back) {
        // A null destination exits the application, because there is no page to go back to.
        // Otherwise the frame manager switches back, and the result is always true.
        if (null == to_frame) {
            PlatformInfo.quit();
        } else {
            FrameManager.switchBack(source, return_frame, destination, to_frame, back);
        }
        return true;
    }

    /**
     * 刷新
     * 
     * @param anim
     * @param filter
     */
    public static void refreshFrame(boolean anim, boolean filter) {
        // Closes the top of the page stack, passing anim as the browse mode and filter as the back
        // flag.
        Stack<BaseWindow> stack = AppManager.getPageStack();
        closeFrame(stack.peek(), anim, filter);
    }

    /**
     * 关闭指定窗体
     * 
     * @param closeable
     * @param browse_mode
     * @param filter
     */
    public static void closeFrame(BaseWindow closeable, boolean browse_mode, boolean filter) {
        // Closing the top frame runs a back transition to the previous page on the active stack,
        // and it quits the app when there is none. Any other frame is disposed and removed at once
        // with no transition, and nothing on screen changes.
        Stack<BaseWindow> from = AppManager.getPageStack();
        BaseWindow close_frame = from.peek();
        if (StringUtil.objectsEqual(close_frame, closeable)) {
            close_frame.browseMode = browse_mode;
            Stack<BaseWindow> to = AppManager.getActivePageStack();
            BaseWindow to_frame = AppManager.findPreviousPage(close_frame);
            transitionFrame(from, close_frame, to, to_frame, filter);
        } else {
            closeable.browseMode = browse_mode;
            closeable.dispose();
            from.remove(closeable);
        }
    }

    /**
     * Three cases, chosen by the frame's policy. First, a policy HttpRequest accepts: mark the
     * request no-cache, or copy the policy and then write the body to a new cache file when no
     * usable cached file exists. Second, no policy, but a private request with a known
     * last-modified: forward its value. Third, any other case: record the Last-Modified header and
     * save through StringUtil.saveCache. Cancelled or null requests are left untouched.
     */
    public void cacheResponse(Object blongs, HttpRequest ctx, BaseWindow frame) {
        if (ctx == null || ctx.cancelled) {
            return;
        }
        // pageInfo is read without a null check, so every frame passed here must carry one.
        String policy = frame.pageInfo.cacheControl;
        String last_modified = frame.pageInfo.lastModify;

        if (null != policy && HttpRequest.isCacheDirective(policy)) {

            // A request that must reload, or a no-cache policy, is marked "no-cache" and nothing
            // is written.
            if (ctx.needsReload || "no-cache".equals(policy)) {
                ctx.cacheControl = "no-cache";
                return;
            } else {
                if (!frame.location.startsWith("?") && !frame.location.startsWith("http://")) {
                    return;
                }

                // The text after '=' becomes the max age. For example, "max-age=3600" gives
                // "3600". A private policy instead carries the page's last-modified value as the
                // age.
                if (policy.startsWith("max-age")) {
                    int b = policy.indexOf('=');
                    ctx.cacheControl = policy;
                    ctx.maxAge = policy.substring(b + 1);
                } else if ("no-store".equals(policy)) {
                    ctx.cacheControl = policy;
                } else if ("private".equals(policy)) {
                    ctx.cacheControl = policy;
                    ctx.maxAge = last_modified;
                }

                String cachedFile = (String) (commandProcessor.processSrc(
                        (byte) 83, frame.location, null, null, null));
                try {
                    // A new file is written only when the processor reports no cached file for
                    // this location, or the reported file is missing. Its name is the processor's
                    // directory prefix plus a fresh id ending in ".xml".
                    if (cachedFile == null || !FileUtil.exists(cachedFile)) {
                        ctx.userData = ctx.createId(".xml");
                        try {
                            String fieldName = (String) (commandProcessor.processSrc(
                                    (byte) 82, null, null, this, null))
                                    + ctx.userData;
                            Object file = FileUtil.open(fieldName, 3);
                            if (!FileUtil.exists(file)) {
                                FileUtil.create(file);
                            }

                            OutputStream os = FileUtil.openOutputStream(file, true,
                                    FileUtil.fileSize(file));
                            byte[] b = StringUtil.toBytes(blongs);
                            os.write(b, 0, b.length);
                            os.close();
                            FileUtil.close(file);
                        } catch (IOException e) {
                            Logger2.logExceptionTagged("uiManager save cache file!!!", e);
                        }
                        // After a write attempt, even one that failed and was logged, command 82
                        // is sent and the request's cache policy is cleared.
                        commandProcessor.processCmd(null, (byte) 82, ctx);
                        ctx.cacheControl = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (null == policy
                && ("private".equals(ctx.cacheControl) && last_modified != null)) {
            // modified 存在
            if (StringUtil.isRequestUrl(frame.location)) {
                // With no '=' indexOf gives -1, so substring(0) keeps the whole value. For
                // example, "max-age=60" gives "60", while "Tue" stays "Tue".
                int b = last_modified.indexOf('=');
                ctx.maxAge = last_modified.substring(b + 1);
                commandProcessor.processCmd(null, (byte) 82, ctx);
            }
        } else {
            // 判断http的last-modified 是否存在
            if (ctx.responseHeaders != null) {
                // The header name must be exactly "Last-Modified", since the comparison is
                // case-sensitive. Only the first match is stored.
                Iterator<Map.Entry<String, String>> entryset = ctx.responseHeaders.entrySet().iterator();
                while (entryset.hasNext()) {
                    Map.Entry<String, String> entry = entryset.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("Last-Modified")) {
                        frame.pageInfo.lastModify = value;
                        break;
                    }

                }
            }
            // 进行本地文件存储
            byte[] contents = StringUtil.toBytes(blongs);
            StringUtil.saveCache(contents, ctx, ".xml");
        }

    }

    /**
     * 设置横竖屏
     */
    public static void setScreenOrientation() {
        // Equal width and height count as portrait.
        if (Config.screenWidth > Config.screenHeight) { // 横屏
            PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
        } else { // 竖屏
            PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
        }
    }

    /**
     * 给form中的控件设值
     * 
     * @param form
     * @param values
     */
    public void setValues(final Object form, Object[][] values) {
        // The form must be a BaseWindow, since it is cast without a check. Each row is [name,
        // value]. Every direct child in the content chain whose name equals the row's name
        // receives the value, so duplicate names all change; nested widgets are not searched. Null
        // rows are skipped.
        BaseWindow bw = (BaseWindow) form;
        if (values != null && bw != null && bw.contentWidget != null) {
            for (int i = 0; i < values.length; i++) {
                // id、value loop
                Object[] nv = values[i];
                // 循环查找相应的id
                BaseWidget item2 = bw.contentWidget.firstChild;
                while (item2 != null) {
                    if (nv != null && item2 != null && item2.getName() != null
                            && item2.getName().equals(nv[0])) {
                        // 找到匹配项了,给他赋值
                        item2.setValue(nv[1]);
                    }
                    item2 = item2.focusNext;
                }
            }
        }
    }

    // 按类型显示内容
    public void showTypedView(final Object content) {
        // The type defaults to "form". Any type starting with "table" is parsed into a table
        // screen, and failures there are swallowed. "imageview" shows pictures, and other types
        // show nothing. The loading box is hidden in every case, so it must exist.
        String type = XmlHelper.getAttrOr(content, "type", "form");

        if (type.startsWith("table")) {
            try {
                TableScreen tab = new TableScreen("mod:tabview.xml");

                tab.parseNode(content, (Converter) null);
            } catch (Exception e) {
            }

        } else if (type.equals("imageview")) {
            ComponentBuilder.showPictures(content);
        }
        loadingDialog.hide();
    }

    /**
     * Resets or disposes the frame, dialog, popup and input managers and nulls their static
     * instances. It then disposes the three shared boxes. Afterwards dispatch returns null, and
     * initDialogs would build new boxes.
     */
    public void disposeAll() {
        if (FrameManager.instance != null) {
            FrameManager.instance.reset();
            FrameManager.instance = null;
        }

        if (DialogManager.instance != null) {
            DialogManager.instance.dispose();
            DialogManager.instance = null;
        }
        if (PopupManager.instance != null) {
            PopupManager.instance.dispose();
            PopupManager.instance = null;
        }

        if (InputEventManager.getInstance() != null) {
            InputEventManager.getInstance().dispose();
            instance = null;

        }

        if (messageBox != null) {
            messageBox.dispose();
            messageBox = null;

        }
        if (loadingDialog != null) {
            loadingDialog.dispose();
            loadingDialog = null;

        }
        if (messageDialog != null) {
            messageDialog.dispose();
            messageDialog = null;

        }
        instance = null;
    }

    /**
     * 看下页面是否可以缓存
     * 
     * @param frame
     * @return
     */
    public static boolean isFrameReady(final BaseWindow frame) {
        // A missing frame counts as ready; otherwise the frame's own cacheable flag decides.
        return frame != null ? frame.isCacheable() : true;
    }

    public static void notifyFrameReady(final BaseWindow frame) {
        if (frame != null) {
            // Null frames are ignored.
            frame.notifyReady();
        }
    }

    /**
     * Focuses an element by sending a synthetic touch at its screen position. Non-focusable
     * elements, paragraphs with a click URL, and hidden inputs are skipped. A Frame focuses its
     * first child. A Container focuses the first child of its first Frame. A Spacing finds
     * nothing. The touch is sent only when the screen's content is a scroll container.
     */
    public static void focusOnWidget(final StyledElement source_element, final Object screen_f) {

        if (source_element.isFocusable()) {
            if (source_element instanceof Paragraph
                    && !StringUtil.isEmpty((Object) ((Paragraph) source_element).getClickUrl())) {
                return;
            }
            FormScreen screen = (FormScreen) (screen_f);
            BaseWidget element = null;
            if (source_element instanceof Frame) {
                Frame frame = (Frame) source_element;
                if (frame.children.size() != 0) {
                    element = (BaseWidget) (frame.children.get(0));
                }
            } else if (source_element instanceof Spacing) {
            } else if (source_element instanceof HiddenInput) {
                return;
            } else if (source_element instanceof Container) {
                Container dl =  (Container) source_element;
                if (dl.children.size() != 0) {
                    Frame frame = (Frame) (dl.children.get(0));
                    if (frame != null) {
                        if (frame.children.size() != 0) {
                            element = (BaseWidget) (frame.children.get(0));
                        }
                    }
                }
            } else if (source_element instanceof BaseWidget) {
                element = (BaseWidget) source_element;
            }
            if (element != null) {
                int op_x = element.getScreenX();
                int op_y = element.getScreenY();
                if (screen.contentWidget instanceof PagedScrollContainer) {
                    PagedScrollContainer vs = (PagedScrollContainer) (screen.contentWidget);
                    // The element is touched in place when it lies within the visible bounds or
                    // isInPage says so. A zero-size element is touched at its corner, and any
                    // other one point inside it, so the hit test lands on the element.
                    if (ComponentBuilder.isWithinBounds(op_x, op_y, vs) || isInPage(element)) {
                        // Set only for the duration of the synthetic touch, so layout code that
                        // reads this flag knows the event is programmatic.
                        skipLayout = true;
                        if (element.getWidth() == 0 || element.getHeight() == 0) {
                            screen.onTouchDown(op_x, op_y);
                        } else {
                            screen.onTouchDown(op_x + 1, op_y + 1);
                        }
                        skipLayout = false;
                        if (vs.bottomAnimator != null) {
                            vs.setLayoutDirty(false);
                        }

                    } else {
                        if (vs.bottomAnimator != null) {
                            // Scrolls so the element sits at the computed offset before touching
                            // it. For example, with the scroll container at y 100 and width 480,
                            // and an element 200 wide, targetOffset is 380; an element at y 900
                            // then gives offsetY 520. The coordinates are read again afterwards
                            // because scrolling moved the element.
                            final int targetOffset = (vs.getScreenY() + vs.getWidth())
                                    - element.getWidth();
                            final int offsetY = op_y - targetOffset;
                            vs.setOffsetY(offsetY);
                            vs.bottomAnimator.setPosition(offsetY);
                            // 重新获取坐标
                            op_x = element.getScreenX();
                            op_y = element.getScreenY();
                            skipLayout = true;
                            if (element.getWidth() == 0 || element.getHeight() == 0) {
                                screen.onTouchDown(op_x, op_y);
                            } else {
                                screen.onTouchDown(op_x + 1, op_y + 1);
                            }
                            skipLayout = false;

                            vs.setLayoutDirty(false);
                        }

                    }
                }

            }

        }

    }

    /**
     * Climbs through parents while each widget's layout mode is 5. It returns false only when the
     * last widget reached in mode 5 has no parent and is a Page. For example, widget(5) to
     * parent(5) to Page(5) gives false. A parent in any other mode, or a top that is not a Page,
     * gives true.
     */
    private static boolean isInPage(BaseWidget widget) {

        boolean result = true;
        BaseWidget wg = widget;
        while (true) {
            if (wg.layoutMode == 5) {
                if (wg.parent2 != null) {
                    wg = wg.parent2;
                    continue;
                }

                if (wg instanceof Page) {
                    result = false;
                    break;
                }
            }
            break;
        }

        return result;
    }

    /**
     * 图片抽样，重新保存到temp目录下，并返回路径
     * 
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static String scaleImage(final String path, final int reqWidth, final int reqHeight) {
        // Android scales straight to a file. Elsewhere the image is loaded, scaled and saved as a
        // copy, and the loaded image is disposed afterwards. Any Throwable is printed and yields
        // null, as does an image that failed to decode.
        String temp_file = null;
        if (Config.platform == "Android") {
            temp_file = GraphicsUtil.scaleImageToFile(path, reqWidth, reqHeight);
        } else {
            try {
                CachedImage ci = CachedImageFactory.loadImage(path);
                if (ci.image != null) {
                    temp_file = GraphicsUtil.saveBitmapCopy(GraphicsUtil.scaleBitmap(ci.image, reqWidth,
                            reqHeight));
                }
                ci.dispose();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return temp_file;
    }

    /**
     * 图片压缩，保存到目标路径
     * 
     * @param srcPath
     * @param desPath
     * @param quality
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static int compressImage(final String srcPath, final String desPath, final int quality,
            final int maxWidth, final int maxHeight) {
        // Returns -2 for a non-Android platform, a missing or unreadable source, a "?" source, or
        // a destination outside the accepted prefixes. It returns -3 when either resolved path
        // fails StringUtil.isValidPath. Otherwise it returns the compression result. IOExceptions
        // from the existence checks are only printed, and processing continues.
        if (Config.platform == "Android") {
            String realSrc = null;
            String realDes = null;
            // 检测文件是否合法.
            if (srcPath != null) {
                if (srcPath.startsWith("?")) {
                    return -2;
                }
                if (srcPath.startsWith("jsdata:")) {
                    // Every colon becomes a slash under the app's data directory. For example,
                    // "jsdata:img/a.png" maps to dataRoot + appId + "/jsdata/img/a.png".
                    String relative = srcPath.replace(':', '/');
                    realSrc = Config.dataRoot + AppManager.currentApp.appId + "/" + relative;
                    try {
                        if (FileUtil.openInputStream(realSrc) == null) {
                            return -2;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (srcPath.startsWith("file://")) {
                    try {
                        Object file = FileUtil.openInputStream(srcPath);
                        if (null == file) {
                            return -2;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    realSrc = srcPath;

                } else if (srcPath.startsWith("res:")) {
                    // The part after the first colon is looked up under the resource root. For
                    // example, "res:icons/a.png" gives "icons/a.png".
                    String[] array = StringUtil.split(srcPath, ":");
                    String file = array[1];
                    boolean find = ComponentBuilder.fileExists(Config.resourceRoot
                            + file);
                    if (!find) {
                        return -2;
                    }
                    realSrc = Config.resourceRoot + file;
                } else {
                    // 转换路径
                    realSrc = FileHelper.resolvePath(srcPath);
                    try {
                        Object file = FileUtil.openInputStream(realSrc);
                        if (null == file) {
                            return -2;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return -2;
            }

            // 检测目标文件
            if (desPath != null) {
                if (desPath.startsWith("jsdata:")) {
                    String relative = desPath.replace(':', '/');
                    realDes = Config.dataRoot + AppManager.currentApp.appId + "/" + relative;
                } else if (desPath.startsWith("file://")) {
                    realDes = desPath;
                } else if (desPath.startsWith("/sdcard/")
                        || desPath.startsWith(PlatformInfo.rootDisk)) {
                    realDes = desPath;
                } else {
                    return -2;
                }
            } else {
                return -2;
            }

            if (!StringUtil.isValidPath(realSrc)) {
                return -3;
            }
            if (!StringUtil.isValidPath(realDes)) {
                return -3;
            }
            return GraphicsUtil.compressImageFile(realSrc, realDes, quality, maxWidth, maxHeight);

        }
        return -2;
    }

    /**
     * 读取缓存中的数据
     * 
     * @param ctx
     * @return
     */
    public static Object readCachedObject(HttpRequest ctx) {
        // Looks up the private cache file for the request URL. No app, no cache or no entry gives
        // null. A file that fails to load as XML has its entry removed, so the next read misses
        // instead of failing again.
        String key = (AppManager.currentApp != null && AppManager.currentApp.cache != null ? AppManager.currentApp.cache
                .getCachedFile(ctx.getUrl(), "private") : null);
        Object object = null;
        if (!StringUtil.isEmpty((Object) key)) {
            try {
                Object file = FileUtil.open(key, 1);
                InputStream stream = FileUtil.openInputStream(file);
                object = XmlHelper.loadXml(stream);
                stream.close();
                FileUtil.close(file);
            } catch (Exception e) {
                e.printStackTrace();
                AppManager.currentApp.cache.remove(ctx.getUrl());
            }
        }
        return object;
    }

    /**
     * 读取缓存数据
     * 
     * @param ctx
     * @return
     */
    public static Object[] readCachedResponse(HttpRequest ctx) {
        // Returns null when nothing is cached. Otherwise it copies the cached policy onto the
        // request and builds a tagged array. Images become an "imageview" array; other data
        // becomes "servermsg", "treenode" or "form" with the parsed content. Unreadable entries
        // are removed from the cache and give null.
        String key = (AppManager.currentApp != null && AppManager.currentApp.cache != null ? AppManager.currentApp.cache
                .getCachedFile(ctx.getUrl(), "private") : null);
        if (!StringUtil.isEmpty((Object) key)) {

            Object[] message = null;
            // 处理图片问题。
            String ot = AppManager.currentApp.cache.getCacheControl(ctx.getUrl());// 缓存策略
            ctx.cacheControl = ot;
            String con_ctx_type = AppManager.currentApp.cache.getContentType(ctx.getUrl());

            if (!StringUtil.isEmpty((Object) con_ctx_type) && con_ctx_type.startsWith("image/")) {

                ByteArrayOutputStream bos = null;

                int ch = 0;
                try {
                    Object file = FileUtil.open(key, 1);
                    bos = new ByteArrayOutputStream();
                    InputStream stream = FileUtil.openInputStream(file);
                    // The whole image is read in 10 KB chunks until read returns 0 or -1.
                    byte b[] = new byte[10 * 1024];
                    while ((ch = stream.read(b)) > 0) {
                        bos.write(b, 0, ch);
                    }
                    stream.close();
                    FileUtil.close(file);
                    byte[] data = bos.toByteArray();
                    bos.close();
                    // In cache mode 2, unless a reload is required, command 83 is also sent for
                    // the request while the cached copy is returned.
                    if (ctx.cacheMode == 2 && !ctx.needsReload) {
                        instance.commandProcessor.processCmd(null,
                                (byte) 83, ctx);
                    }
                    // Android gets six entries: the tag, the base URL or URL, screen width, screen
                    // height, the pair "not" and "true", and the raw bytes. Other platforms get
                    // the decoded image and the byte stream instead.
                    if (Config.platform.equals("Android")) {
                        ArrayList ind = new ArrayList();
                        ind.add(String.valueOf(Config.screenWidth));
                        ArrayList field = new ArrayList();
                        field.add(String.valueOf(Config.screenHeight));
                        ArrayList images = new ArrayList();
                        images.add(ctx.getBaseUrl() != null ? ctx.getBaseUrl()
                                : ctx.getUrl() != null ? ctx.getUrl() : null);
                        ArrayList repeat_id = new ArrayList();
                        repeat_id.add("not");
                        repeat_id.add("true");
                        message = new Object[6];
                        message[0] = "imageview";
                        message[1] = images;
                        message[2] = ind;
                        message[3] = field;
                        message[4] = repeat_id;
                        message[5] = data;
                    } else {
                        Object img_raw = GraphicsUtil.decodeImageBytes(data, 0, data.length);
                        message = new Object[3];
                        message[0] = "imageview";
                        message[1] = img_raw;
                        message[2] = bos;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppManager.currentApp.cache.remove(ctx.getUrl());
                }
            } else {
                Object fileData = AppManager.currentApp.cache.readCached(key);
                if (fileData != null) {
                    String type = (XmlHelper.getAttrOr(fileData, "type", "")).toLowerCase();

                    if (ctx.cacheMode == 2 && !ctx.needsReload) {
                        instance.commandProcessor.processCmd(null,
                                (byte) 83, ctx);
                    }
                    // The type was lower-cased above, so "ServerMsgGroup" and "servermsg" both
                    // match here. Any type other than "treenode" is tagged "form".
                    if (type.equals("servermsgGroup".toLowerCase())
                            || type.equals("servermsg".toLowerCase())) {
                        message = new Object[2];
                        message[0] = "servermsg";
                        message[1] = fileData;
                    } else {
                        message = new Object[2];
                        message[0] = StringUtil.equalsIgnoreCase(type, "treenode") ? "treenode"
                                : "form";
                        message[1] = fileData;
                    }
                } else {
                    message = null;
                    AppManager.currentApp.cache.remove(ctx.getUrl());
                }
            }

            return message;
        }
        return null;
    }

    /**
     * The list is created on first use. An item already present, by equals, is not added again.
     */
    public void addPending(StringItem item) {
        if (pendingItems == null) {
            pendingItems = new ArrayList<StringItem>();
        }
        if (!pendingItems.contains(item)) {
            pendingItems.add(item);
        }

    }

    /**
     * 更新等待计数
     */
    public void refreshCounters() {
        // Kind 0 shows the selected info count. Kind 1 shows the pending download count, and keeps
        // its old text when no download queue exists. Kind 2 shows their sum, with a missing queue
        // counted as 0. For example, 3 selected and 2 pending gives "5". Other kinds are left
        // unchanged.
        if (pendingItems != null) {
            int size = pendingItems.size();
            for (int i = 0; i < size; i++) {
                Object item = pendingItems.get(i);
                if (item instanceof StringItem) {
                    final StringItem nl = (StringItem) item;
                    switch (nl.kind) {
                        case 0:
                            nl.setText(String.valueOf(InfoCenterPage.selectedCount));
                            break;
                        case 1:
                            if (DownloadManager.getInstance().taskQueue != null) {
                                nl.setText(String.valueOf(DownloadManager.getInstance().taskQueue.countPending()));
                            }
                            break;
                        case 2:
                            nl.setText(String.valueOf((DownloadManager.getInstance().taskQueue != null ? DownloadManager
                                    .getInstance().taskQueue.countPending() : 0) + InfoCenterPage.selectedCount));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears the waiting flag and releases the held bitmap once.
     */
    public void clearTempFile() {
        waiting = false;
        if (tempFile != null) {
            GraphicsUtil.recycleBitmaps(tempFile);
            tempFile = null;
        }
    }

    /**
     * The dialog panel of the third box, or null when that box is gone.
     */
    public DialogPanel getWindowFrame() {
        return messageDialog != null ? messageDialog.dialog : null;
    }

    /**
     * The array needs at least five entries: URL, width, height, animation and target. A one-shot
     * "showWindow" callback logs the window id, unregisters itself and unlocks input. In async
     * mode the caller blocks until the window callback fires. So it must not run on the thread
     * that later delivers that callback, unless the callback runs inside processHref.
     */
    public PdrComponent showWindow(final String[] object, final boolean async) {
        // 创建一个新的窗口
        final String url = object[0];
        final String w = object[1];
        final String h = object[2];
        final String animMode = object[3];
        final String arges = object[4];
        Logger2.log("showWindow", "window path:" + object);
        PlatformUtil2.registerCallback("showWindow", new Converter() {

            public Object convert(Object from) {
                if (from != null) {
                    NativeWebWindow webwindow = (NativeWebWindow) from;
                    Logger2.logMsc("dhs_window ID_SHOW_WINDOW:" + webwindow.windowId);
                }
                PlatformUtil2.unregisterCallback("showWindow");
                InputEventManager.setEventLocked(false);
                return null;
            }

        });
        Action action = null;
        boolean window_history_updated = false;
        if (StringUtil.isRequestUrl(url)) {
            HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
            action = request;
            request.setUrl(url);
            window_history_updated = true;
        } else {
            action = CommandFactory.createAction(url, AppSettings.proxyName);
        }
        // Input is locked only for non-request URLs; request URLs leave it unlocked.
        if (!window_history_updated) {
            InputEventManager.setEventLocked(true);
        }

        action.setWindowMode(true);
        action.setWidth(w);
        action.setHeight(h);
        action.setAnimation(animMode);
        action.setTarget(arges);

        if (async) {
            action.setCallback(new Converter() {

                public Object convert(Object from) {
                    if (from instanceof PdrComponent) {
                        windowComponent = (PdrComponent) from;
                    }
                    notifyWindow();
                    return null;
                }
            });
            // Cleared before the request is sent. A callback that fires inside processHref sets it
            // again first, and the wait then returns at once.
            synchronized (windowLock) {
                windowReady = false;
            }
            ScriptBridge.engine.processHref(action);
            // Blocks the caller on windowLock until the callback calls notifyWindow.
            waitForWindow();
            return windowComponent;
        } else {
            ScriptBridge.engine.processHref(action);
            return null;
        }
    }

    /**
     * Waits in a loop until windowReady is set. An interrupt ends the wait early with a printed
     * stack trace, and showWindow then returns whatever component is stored.
     */
    private static void waitForWindow() {
        synchronized (windowLock) {
            try {
                while (!windowReady) {
                    windowLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the flag and wakes a single waiter. It is static, so any caller can release a blocked
     * showWindow.
     */
    public static void notifyWindow() {
        synchronized (windowLock) {
            windowReady = true;
            windowLock.notify();
        }
    }

    /**
     * True for the listed page suffixes or an http or https scheme. The checks are case-sensitive,
     * so "index.HTML" gives false. The URL must not be null.
     */
    public static boolean isPageUrl(String url) {
        if (url.endsWith(".html") ||
                url.endsWith(".htm") ||
                url.endsWith(".asp") ||
                url.endsWith(".jsp") ||
                url.endsWith(".txt") ||
                url.endsWith(".php") ||
                url.startsWith("http:") ||
                url.startsWith("https:")) {
            return true;
        } else {
            return false;
        }
    }

}
