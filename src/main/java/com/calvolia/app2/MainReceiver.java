/*
 * Receives HTTP responses for one request at a time and routes each by content type. Application
 * data is buffered in memory and parsed into a tree at the end, while downloads, update files and
 * app packages are streamed to files. The network layer calls it in order: processReceiveCmd picks
 * the route from the headers and opens the sink, processReceiveData runs once per chunk, and
 * processReceiveOver ends with parsing, login, push handling or file completion. Fields such as
 * cmd, contentType, dataBuffer, the file handles and outputStream carry state between these
 * callbacks and into updateTask and finishDownload, while netState reports timeouts and connection
 * errors.
 */
package com.calvolia.app2;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.payment.PaymentHandler;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.callback.DataCallback;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.download.DownloadTask;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.net.NetManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.ActionForwarder;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.ErrorHandler;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.HtmlPage;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.ValueField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 该类是MSCCore的数据接收类
 * 作用 处理 服务器返回给我们的数据信息
 * 分别可以处理 页面数据，push推送页面数据，升级文件，下载文件，显示图片功能
 */
public class MainReceiver implements ReceiveListener, NetStateListener {
    /**
     * Expected byte count, copied from cmd.contentLength. updateTask passes it on as "-1" when it
     * is below zero, and writeChunk shifts it by 10 bits to show kilobytes.
     */
    private long totalSize;//总共大小
    /**
     * Names and values are parallel arrays: index i of one matches index i of the other, and
     * findHeader searches them together.
     */
    String[] headerNames = null; //请求返回的所有Header字段名
    String[] headerValues = null;//与headerNames对应的Header值
    /**
     * Holds the whole body for application, sign and image responses. processReceiveOver parses it
     * and always closes and clears it in its finally block.
     */
    ByteArrayOutputStream dataBuffer = null;  //缓存数据的内存流
    /**
     * Chosen from the headers in processReceiveCmd and read by every later callback to decide
     * between the buffer and the file paths.
     */
    String contentType = null;   //请求返回的ContentType
    /**
     * FileUtil handle of the cache file. For non-download update data it is also stored in
     * targetFile, so both fields name the same file.
     */
    Object tempFile = null;//缓存文件   下载临时名称，格式1234.tmp; 升级缓存文件
    /**
     * FileUtil handle that the finished download ends up in. finishDownload closes it, sets it to
     * null, and runs its normal completion path only while it is set.
     */
    public Object targetFile = null;//升级中的文件名称
    /**
     * Path of a package or background download. finishDownload checks its extension and, after
     * moving a cache file, sets it to the final path.
     */
    public String filePath = null;//下载完成之后的文件名称
    /**
     * Counts the bytes that writeChunk has written, or starts at cmd.cachedBytes when a cached
     * download is resumed. Progress callbacks report this value.
     */
    long receivedBytes = 0;//已下载的字节数
    /**
     * Set by processReceiveOver just before finishDownload, which requires it and resets it once
     * the cache file is handled.
     */
    boolean finished = false;//下载完成
    public HttpRequest cmd = null;//请求命令

    /**
     * While true, finishDownload skips its completion work, and updateTask with no cache file only
     * clears it.
     */
    private boolean paused = false;//下载任务是否挂起

    /**
     * Looked up from cmd's app id in processReceiveCmd, so handleLogin and the ALT branches of
     * netState rely on that callback having run first.
     */
    AppInstance netSession = null;//端口管理
    private MSCCore cmdProcessor = null;//MSC对外的控制接口类

    /**
     * A single write stream shared by every file path. Whichever of processReceiveCmd,
     * handleDownload or openDownload ran last decides which file writeChunk fills.
     */
    public OutputStream outputStream = null;//升级中使用的文件写入流

    /**
     * Non-null only during a background download started by handleDownload. It is also the lock
     * held around progress updates and completion.
     */
    MessageBox progressDialog = null;//下载进度框

    //__________________外部函数________________//

    /**
     * MainReceiver构造器
     *
     * @param core MSC控制接口
     */
    public MainReceiver(MSCCore core) {
        // The core supplies downloadManager, processCmd and the response handlers that receive
        // this receiver's results.
        cmdProcessor = core;
    }

    /**
     * 根据http返回的key 获取对应最新的value 值
     *
     * @param key
     * @return
     */
    private String findHeader(String key) {
        // Case-insensitive linear search over the parallel header arrays. The first matching name
        // wins, so with two Content-Type entries the earlier one is returned. A missing header or
        // absent arrays give null, and key must not be null.
        if (headerNames != null) {
            for (int i = 0; i < headerNames.length; i++) {
                if (headerNames[i] != null && headerNames[i].toLowerCase().equals(key.toLowerCase()))
                    return headerValues[i];
            }
            return null;
        } else return null;
    }

    //________接收http传回来的数据处理 ReceiveListener________//

    /**
     * 收取服务器返回头部开始时的回调接口
     * 分别可以处理 页面数据，push推送页面数据，升级文件，下载文件，显示图片功能
     *
     * @param headerNames  http返回的key值数组
     * @param headerValues http返回的value值数组
     * @param cmd          http内部请求对象
     */
    @Override
    public void processReceiveCmd(String[] headerNames, String[] headerValues,
                                  int length, int responseCode, HttpRequest cmd) {
        // The request and headers are stored on fields first, because processReceiveData and
        // processReceiveOver read them later instead of taking them as arguments.
        this.cmd = cmd;
        netSession = AppManager.findApp(this.cmd.getAppId());
        this.headerNames = headerNames;
        this.headerValues = headerValues;
        this.contentType = findHeader("Content-Type");
        this.totalSize = cmd.contentLength;
        //没有获取到back, 则默认为 应用中的数据
        if (contentType == null) {
            // With no Content-Type header, the body is treated as application data and buffered.
            contentType = "application/vnd.dh-msc";
        }
        //轮询请求按应用数据处理
        if ("POL".equals(this.cmd.getRequestType())) {
            // Polling replies are always buffered and parsed, whatever type the server sent, so a
            // POL response never reaches the file paths.
            contentType = "application/vnd.dh-msc";
        }
        if (this.cmd.isShowWaiting()) {
            UiManager.showMessage(UiManager.getInstance().loadingDialog, null, LanguageManager.transferText, null,
                    1, (byte) 6, true, true, null);
        }
        // Binary and update types are streamed to a file. For ValueField and PicViewActivity
        // listeners, no file is opened here.
        if (contentType.startsWith("application/octet-stream")//未知二进制文件(升级或者下载)
                || contentType.startsWith("application/vnd.dh-mscupdate")) {//等待升级数据
            if (this.cmd.listener instanceof ValueField) {//循环下载

            } else if (this.cmd.listener instanceof PicViewActivity) {//服务器返回图片 查看图片

            } else {
                // Applies the headers onto cmd, then keeps only the last path segment of the file
                // name before it is joined onto a local folder.
                StringUtil.applyHeaders(cmd, this.headerNames, this.headerValues);
                cmd.fileName = toFileName(cmd.fileName);
                // Download requests go to handleDownload, which picks a target file. Other binary
                // data, such as update files, goes to a fresh file under Config.tempPath.
                if (this.cmd.download) {
                    this.handleDownload(cmd);
                } else {
                    try {
                        //获取TempFile 临时文件存放路径，并存放数据内容
                        tempFile = FileUtil.open(Config.tempPath + cmd.fileName);
                        Object tempFile = this.tempFile;
                        // An older file of the same name is deleted, so writing starts at offset 0
                        // rather than after stale bytes.
                        if (FileUtil.exists(tempFile))
                            FileUtil.delete(tempFile);
                        // targetFile and tempFile refer to the same handle here, so finishDownload
                        // later treats the cache file itself as the target.
                        targetFile = tempFile;
                        FileUtil.create(targetFile);
                        outputStream = FileUtil.openOutput(targetFile, false, 0L);
                    } catch (Exception ex) {
                        Logger2.logExceptionTagged("processReceiveCmd", ex);
                    }
                }
            }
        } else if (contentType.startsWith("application/vnd.dh-mscpackage")) {//App 应用
            StringUtil.applyHeaders(cmd, this.headerNames, this.headerValues);
            cmd.fileName = toFileName(cmd.fileName);
            // Packages are written straight into the download folder under their header file name,
            // and filePath keeps that path.
            filePath = AppSettings.downloadPath + cmd.fileName;
            try {
                Object tempFile = FileUtil.open(this.filePath);
                FileUtil.create(tempFile);
                outputStream = FileUtil.openOutput(tempFile, false, 0L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (contentType.startsWith("application/vnd.dh-sign")) {//签名数据在此不做处理
            // Sign responses are buffered, but processReceiveOver takes no action on them.
            dataBuffer = new ByteArrayOutputStream();
        }
        //如果为默认的数据
        else {
            dataBuffer = new ByteArrayOutputStream();//数据流对象
            // For a type 1 request the data callback receives code 6 before any body arrives.
            if (cmd.getType() == 1//登录
                    && cmd.dataCallback != null) {
                // 触发登录中的状态
                cmd.dataCallback.onData(cmd, 6, null);
            }
            // A request bound to a record has its record index set to -1 through ScriptBridge, and
            // its converter is called with the record before the body is read.
            if (cmd.record != null) {
                ScriptBridge.setRecordIndex(cmd.record, -1);
                if (cmd.getCallback() != null) {
                    cmd.getCallback().convert(cmd.record);
                }
            }
        }
    }

    /**
     * 频繁的接收返回内容
     *
     * @param source 原始数据
     * @param length 数据当前接收长度
     */
    @Override
    public void processReceiveData(byte[] source, int length) {
        //写入输出流中
        if (contentType.startsWith("application/octet-stream")) {//未知二进制文件
            // Binary, package and update chunks go through writeChunk, which writes to
            // outputStream, counts the bytes and reports progress. contentType must already have
            // been set by processReceiveCmd.
            writeChunk(source, length);
        } else if (contentType.startsWith("application/vnd.dh-mscpackage")
                || contentType.startsWith("application/vnd.dh-mscupdate")) {
            writeChunk(source, length);
        } else {
            // dataBuffer is created in processReceiveCmd only for the buffered types, so this line
            // depends on that call having run for the same response.
            dataBuffer.write(source, 0, length);//写入buffer当中
        }
        //分别可以处理 页面数据，push推送页面数据，升级文件，下载文件，显示图片功能
        if ((
                (contentType.startsWith("application/octet-stream") && !"SUS".equals(this.cmd.getRequestType())// 未知二进制 + 不是SUS
                        && !this.cmd.background//不是后台下载
                        && !(this.cmd.listener instanceof ValueField)// 轮询下载文件内容
                        && !(this.cmd.listener instanceof PicViewActivity))// 图片查看
                        || contentType.startsWith("application/vnd.dh-mscupdate"))//或者等待升级
                || (contentType.startsWith("application/octet-stream") && this.cmd.background)
        ) {//后台下载
            // Progress code 8 with the running byte count goes out for update data, for background
            // binary downloads, and for foreground binary data that is not an SUS request and has
            // no ValueField or PicViewActivity listener. The callback is fetched from the download
            // manager the first time it is needed.
            if (cmd.dataCallback == null) {
                cmd.dataCallback = (DataCallback) this.cmdProcessor.downloadManager.handleCommand("getinstance", (Object) null);
            }
            // receivedBytes already includes this chunk, because writeChunk added it above.
            // Buffered types never change it.
            cmd.dataCallback.onData(cmd, 8, String.valueOf(this.receivedBytes));
        }
    }

    /**
     * http数据阅读 ，处理服务器返回的业务
     *
     * @param data http返回的数据内容
     */
    @Override
    public void processReceiveOver(Object data) {
        // The checks below run in a fixed order. Most early exits convert null through cmd's
        // callback, so a waiting caller still gets an answer.
        try {
            //null pointer for runtime.instance
            if (MscAppController.runtime == null ||
                    cmd == null ||
                    !(cmd == null || cmd.getType() != 3)) {
                // Returns without parsing when there is no runtime, no cmd, or cmd is type 3,
                // which is the type handlePush gives its acknowledgement requests.
                if (cmd != null && cmd.getCallback() != null) {
                    cmd.getCallback().convert(null);
                }
                return;
            }
            // The string "ERROR" as data marks a failed transfer, and nothing is parsed.
            if ("ERROR".equals(data)) {
                if (cmd != null && cmd.getCallback() != null) {
                    cmd.getCallback().convert(null);
                }
                return;
            }
            if (cmd.isShowWaiting()) {
                UiManager.showMessage(UiManager.getInstance().loadingDialog, null, LanguageManager.parsingText, null,
                        1, (byte) 6, true, true, null);
            }
            // The request is removed from the task engine before any result handling, so it is
            // gone even if parsing fails below.
            TaskEngine.getInstance().removeTask(cmd);
            if (contentType == null) {
                contentType = "application/vnd.dh-msc";
            }
            // Lowercased here so the checks below match whatever casing the server used.
            // processReceiveCmd and processReceiveData compare the raw value.
            contentType = contentType.toLowerCase();
            //后台下载或升级页面
            if ((contentType.startsWith("application/octet-stream") && (cmd.downloadDone || "SUS".equals(cmd.getRequestType()) || cmd.background)) ||
                    contentType.startsWith("application/vnd.dh-mscupdate")) {
                // Binary data counts as a finished file when the request was already done, is an
                // SUS request, or is a background download; update data always counts as finished.
                // finished must be true first, or finishDownload does nothing for a download
                // without a progress dialog.
                finished = true;
                finishDownload(cmd.clientOrder);
                return;
            } else if (contentType.startsWith("image/")) {
                // Images are decoded from dataBuffer by showImage, which runs before the finally
                // block below clears the buffer.
                showImage();
                return;
            } else if (contentType.startsWith("application/vnd.dh-mscpackage")//安装包
                    || contentType.startsWith("application/vnd.dh-sign")//签名
            ) {

            } else {
                // A null buffer means processReceiveCmd opened a file rather than a buffer, for
                // example for binary data bound to a listener. Only non-binary types show the XML
                // error.
                if (dataBuffer == null) {
                    if (cmd.isShowWaiting())
                        UiManager.getInstance().loadingDialog.hide();//退出交互页面
                    if (!contentType.startsWith("application/octet-stream"))
                        ErrorHandler.showError(LanguageManager.xmlErrorText);
                    if (cmd.getCallback() != null) {
                        cmd.getCallback().convert(null);
                    }
                    return;
                }
                // An empty body ends the request quietly: the wait dialog closes and no error
                // message is shown.
                if (dataBuffer.size() == 0) {
                    if (cmd.isShowWaiting())
                        UiManager.getInstance().loadingDialog.hide();
                    if (cmd.getCallback() != null) {
                        cmd.getCallback().convert(null);
                    }
                    return;
                }

                //原始数据解析
                Object root = null;
                // Parsing works on a byte-array copy of the buffer, and a garbage collection is
                // then requested to reclaim memory.
                byte[] pdata = dataBuffer.toByteArray();
                try {
                    root = StringUtil.parse(pdata);
                    System.gc();//手动释放buffer
                } catch (Exception ex) {
                    UiManager.getInstance().loadingDialog.hide();
                    ErrorHandler.showError(LanguageManager.xmlErrorText);
                    if (cmd.getCallback() != null) {
                        cmd.getCallback().convert(null);
                    }
                    return;
                }
                if (root == null) {
                    if (cmd.isShowWaiting())
                        UiManager.getInstance().loadingDialog.hide();
                    ErrorHandler.showError(LanguageManager.xmlErrorText);
                    if (cmd.getCallback() != null) {
                        cmd.getCallback().convert(null);
                    }
                    return;
                }
                // USR responses are login replies and go only to handleLogin, skipping push and
                // listener dispatch.
                if ("USR".equals(cmd.getRequestType())) {
                    handleLogin(root);
                    return;
                }
                //退出进行export信息处理
                if (NetManager.hasDestroy()) {
                    // Once NetManager reports that it was destroyed, the parsed data is dropped.
                    if (cmd.getCallback() != null) {
                        cmd.getCallback().convert(null);
                    }
                    return;
                }

                // The root "type" attribute decides between push messages, payments and ordinary
                // responses.
                String serverMsgType = null;
                if (root != null) {
                    serverMsgType = XmlHelper.getAttr(root, "type");
                }
                if (serverMsgType != null) {
                    // Matches "servermsggroup" in any case but "servermsg" only in lower case. If
                    // canHandle refuses, the push falls through to the normal response path.
                    if ((serverMsgType.toLowerCase().equals("servermsgGroup".toLowerCase()) || serverMsgType.equals("servermsg"))
                            && this.canHandle(serverMsgType)) {
                        handlePush(serverMsgType, root);
                        if (cmd.getCallback() != null) {
                            cmd.getCallback().convert(null);
                        }
                        return;
                    } else if (serverMsgType.toLowerCase().equals("payment")) {
                        // Payment replies go to PaymentHandler alone, and cmd's callback is not
                        // converted on this path.
                        PaymentHandler.dispatch(root);
                        return;
                    }
                }
                //根据callback 回调
                if (cmd.listener == null || cmd.listener == this) {
                    // With no listener of its own, cmd's response is handled by the core for cmd's
                    // target. Otherwise the listener receives the parsed root, and the converter
                    // gets null afterwards.
                    cmdProcessor.processResponse(root, cmd, cmd.getTarget(), serverMsgType, false);
                } else {//开始执行回调事件
                    cmd.listener.processReceiveOver(root);
                    if (cmd.getCallback() != null)
                        cmd.getCallback().convert(null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs after every path, including the early returns, so a buffer never outlives one
            // response.
            try {
                if (dataBuffer != null)
                    dataBuffer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dataBuffer = null;
        }
    }

    /**
     * Hides the wait dialog and hands the message to the core. It then acknowledges a servermsg on
     * an ALT request, or any POL reply, and finally reports code 4 to the data callback.
     */
    private void handlePush(String serverMsgType, Object root) {
        if (cmd.isShowWaiting()) {
            UiManager.getInstance().loadingDialog.hide();
        }
        cmdProcessor.handleServerMessage(root, cmd.getRequestType());
        if ((serverMsgType.equals("servermsg")
                && "ALT".equals(cmd.getRequestType()))
                || "POL".equals(cmd.getRequestType())) {
            //用服务器当前返回的id告知服务器该条信息已收到
            String id = XmlHelper.getAttrOr(root, "id", "");
            // The acknowledgement reuses the request type and sets action=pushresp with the
            // message id, which is empty when the root has none. It is type 3, silent, shows no
            // wait dialog and ignores errors; type 3 is also the type at which processReceiveOver
            // stops at its first check.
            HttpRequest altNotify = CommandFactory.create(AppSettings.proxyName);

            if ("ALT".equals(cmd.getRequestType())) {
                altNotify.setRequestType("ALT");
            } else {
                altNotify.setRequestType("POL");
            }
            altNotify.setType(3);
            //back param
            altNotify.addParam("action", (Object) "pushresp");
            altNotify.addParam("id", (Object) id);

            altNotify.setShowWaiting(false);
            altNotify.ignoreErrors = true;
            altNotify.setSilent(true);

            // 控制接口传入信息
            cmdProcessor.processHref(altNotify);
        }
        // Code 4 goes out for every push, whether or not it was acknowledged.
        if (cmd.dataCallback != null) {
            cmd.dataCallback.onData(cmd, 4, null);
        }
    }

    /**
     * Decodes the buffered bytes into a bitmap. The bitmap either goes to cmd's own listener or is
     * shown: on Android through the platform picture viewer, elsewhere by writing it out with
     * PlatformUtil2.
     */
    private void showImage() {
        try {
            byte[] pdata = dataBuffer.toByteArray();
            //创建图片对象实例
            Object mbitmap = GraphicsUtil.decodeImageBytes(pdata, 0, pdata.length);
            if (cmd.listener != null && cmd.listener != this) {
                cmd.listener.processReceiveOver(mbitmap);
            } else {

                // The viewer takes parallel lists with one entry each: album name, screen width,
                // screen height and orientation.
                if (Config.platform.equals("Android")) {
                    ArrayList<String> albumNames = new ArrayList<>();
                    ArrayList<String> widthRestraints = new ArrayList<>();
                    ArrayList<String> heightRestraints = new ArrayList<>();
                    widthRestraints.add(String.valueOf(Config.screenWidth));
                    heightRestraints.add(String.valueOf(Config.screenHeight));

                    // The album name is the title, else the action, else null. addOrientation
                    // reads an orientation option from the same string.
                    String albumName = null;
                    if (cmd.getTitle() != null) {
                        albumName = cmd.getTitle();
                    } else if (cmd.getAction() != null) {
                        albumName = cmd.getAction();
                    }

                    albumNames.add(albumName);
                    ArrayList<String> orientations = new ArrayList<>();
                    this.addOrientation(albumName, orientations);
                    final String backTarget = cmd.getTarget();
                    //图片查看关闭时的回调
                    PlatformUtil2.registerConverter("selfImageView", new Converter() {
                        @Override
                        public Object convert(Object data) {
                            if (UiManager.getCurrentFrame().pageType == 13) {
                                UiManager.refreshFrame(false, false);
                            }
                            if (!StringUtil.isEqual("_blank", backTarget)) {
                                UiManager.refreshFrame(false, false);
                            }
                            PlatformUtil2.releaseConverter("selfImageView");
                            return null;
                        }
                    });
                    //显示图片操作
                    PlatformUtil2.openPicViewer(albumNames, widthRestraints, heightRestraints, orientations, pdata,
                            true, null, true, null);
                } else {
                    PlatformUtil2.writeToStream(mbitmap, cmd, dataBuffer);
                }
                // Clearing the buffer here makes the finally block in processReceiveOver skip
                // closing it.
                dataBuffer = null;
                if (cmd.isShowWaiting()) {
                    UiManager.getInstance().loadingDialog.hide();
                }
                InputEventManager.requestUpdate();
            }
        } catch (OutOfMemoryError ex) {
            // When memory runs out, cached memory is released and the out-of-memory message is
            // shown. Any other failure shows the exception text instead.
            StringUtil.releaseMemory();
            UiManager.getInstance().messageDialog.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, LanguageManager.outOfMemoryText,
                    null, 0, (byte) 4, false, false, null);
        } catch (Throwable ex) {
            ex.printStackTrace();
            UiManager.getInstance().messageDialog.hide();
            UiManager.getInstance().messageDialog.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, ex.toString(), null,
                    0, (byte) 4, false, false, null);
        }
    }

    private void handleLogin(Object dataToSave) {
        // Marks scripts as no longer running before the login result is read.
        ScriptBridge.scriptRunning = false;
        //XML有数据，未出错
        if (dataToSave != null) {
            //无重命令操作的登录
            if (StringUtil.isEqual(String.valueOf(cmd.getParam("relogin")), "false")) {
                // First-login path, taken when the relogin param reads false. A servermsg or
                // servermsggroup reply is applied, and on success the frames, push user name,
                // saved settings, login service and system event 93 are brought up in that order.
                if (XmlHelper.getAttrOr(dataToSave, "type", "")
                        .equals("servermsg")
                        || XmlHelper.getAttrOr(dataToSave, "type", "")
                        .toLowerCase()
                        .equals("servermsgGroup".
                                toLowerCase())) { // server level
                    // isLoginSuccess decides the outcome, and setOwnerRequest records it on the
                    // app session together with this request.
                    boolean loginOk = MSCCore.isLoginSuccess(dataToSave);
                    netSession.setOwnerRequest(loginOk, cmd);//重置可以随机访问端口
                    //根据服务端返回内容，做出相对应的框架刷新操作
                    cmdProcessor.handleServerMessage(dataToSave, cmd.getRequestType());
                    //登录成功操作 front page
                    if (loginOk) {
                        //设置框架可切换页面
                        FrameManager.transitionsEnabled = true;
                        //标识application就绪
                        netSession.setReady(loginOk);
                        //设置初始化第一次加载页面为完成状态
                        HtmlPage.initialized = true;
                        //框架元素创建
                        FrameManager.getInstance().ensureFrameState();
                        // Push registration uses the stored user name, and settings are saved
                        // before the login service starts.
                        PlatformInfo.setPushUserName(AppSettings.username);
                        AppSettings.saveSystemSettings(true);
                        NetManager.loginStartService();
                        //系统events 调用
                        AppManager.getInstance().processor.processCmd(null, (byte) 93, null);
                    }
                    // login failed
                    else {
                        //退出网络监听圈  loading圈
                        if (cmd.isShowWaiting())
                            UiManager.getInstance().loadingDialog.hide();
                    }
                }

            } else {
                // Relogin path: only an exact "servermsg" reply counts. Pending requests are reset
                // with the result, and event 93 is sent through the core whether or not the login
                // worked.
                if (XmlHelper.getAttrOr(dataToSave, "type", "")
                        .equals("servermsg")) {
                    boolean loginOk = MSCCore.isLoginSuccess(dataToSave);
                    netSession.setOwnerRequest(loginOk, cmd);//重置可以随机访问端口为该请求端口，互斥
                    if (loginOk) {
                        //应用状态更改
                        AppManager.findApp(cmd.getAppId()).setReady(true);
                        AppInstance.instanceCount = 0;
                        NetManager.loginStartService();
                    }
                    NetManager.resetRequestDatas(loginOk);
                    if (cmd.isShowWaiting()) {
                        UiManager.getInstance().loadingDialog.hide();
                    }
                    cmdProcessor.processCmd(null, (byte) 93, null);
                }
            }
        }
    }

    /**
     * Takes the text after "=" in the first "&"-separated option that contains "orientation",
     * defaulting to "auto", and appends the normalized value. For example,
     * "photo&orientation=landscape" gives "landscape". If that option has no '=', indexOf returns
     * -1 and the whole option is kept.
     */
    private void addOrientation(String albumName, ArrayList<String> orientations) {
        String orientation = "auto";
        String[] options = StringUtil.split(albumName, "&");
        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].indexOf("orientation") != -1) {
                    orientation = options[i]
                            .substring(options[i].indexOf('=') + 1);
                    break;
                }
            }
        }
        orientation = ComponentBuilder.normalizeOrientation(orientation);
        orientations.add(orientation);
    }

    /**
     * A push is handled only when the listener is not a ValueField or PicViewActivity, and cmd
     * either expects no particular type or expects exactly this one.
     */
    private boolean canHandle(String serverMsgType) {
        return !(cmd.listener instanceof ValueField)
                && !(cmd.listener instanceof PicViewActivity)
                && (cmd.expectedMsgType == null || cmd.expectedMsgType.equals(serverMsgType));
    }

    /**
     * 网络处理事件
     *
     * @param s   网络状态
     * @param cmd 对应的请求命令
     */
    @Override
    public void netState(byte s, HttpRequest cmd) {

        switch (s) {
            //超时事件
            case 1:
            // An ALT timeout is retried at once: the pending flag is cleared, the running request
            // is cancelled, and the same cmd is sent again, with no message shown.
            case 10:
                //ALT的超时处理
                if ("ALT".equals(cmd.getRequestType())) {
                    // send immediately
                    netSession.requestPending = false;
                    //cancel sending request
                    NetManager.getInstance().cancelRequest(cmd, false);
                    NetManager.getInstance().reSend(cmd);
                } else {
                    // Other timeouts give the data callback code 3. Without a callback, and unless
                    // errors are ignored, the timeout is logged and a dialog is shown whose text
                    // depends on whether s was 1 or 10.
                    if (cmd.dataCallback != null) {
                        cmd.dataCallback.onData(cmd, 3, null);
                    } else if (!cmd.ignoreErrors) {
                        Logger2.logMsg("MainReceiver NetState Timeout:cmd type "
                                        + cmd.getRequestType() + ";cmd action "
                                        + cmd.getAction()
                        );

                        UiManager.getInstance().loadingDialog.hide();
                        UiManager.getInstance().messageDialog.setFirstButtonListener();
                        if (1 == s) {
                            UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title,
                                    LanguageManager.errorTimeout, null, 0, (byte) 1, false, false, null);
                        } else if (10 == s) {
                            UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title,
                                    LanguageManager.errorReadTimeout, null, 0, (byte) 1, false, false, null);
                        } else {
                            UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title,
                                    LanguageManager.errorTimeout, null, 0, (byte) 1, false, false, null);
                        }
                    }
                }
                break;
            //网络连接错误提示
            case 2:
            // Connection errors are logged first. With a data callback the switch ends after code
            // 3; otherwise a dialog appears for waiting or SUS requests, and ALT clears the
            // session's pending flag.
            case 11:

                Logger2.logMsg("NetState Error:cmd type " + cmd.getRequestType() +
                        ";cmd action " + cmd.getAction());
                if (cmd.dataCallback != null) {
                    cmd.dataCallback.onData(cmd, 3, null);
                    break;
                }
                if (cmd.isShowWaiting()
                        || "SUS".equals(cmd.getRequestType())) {
                    // reset UI
                    UiManager.getInstance().loadingDialog.hide();
                    UiManager.getInstance().messageDialog.setFirstButtonListener();
                    UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, LanguageManager.errorDial, null,
                            0, (byte) 4, false, false, null);
                }
                if ("ALT".equals(cmd.getRequestType()))
                    netSession.requestPending = false;
                break;
            //无网络连接提示
            case 4:
                // Hands cmd to the core as command 17; nothing is shown here.
                cmdProcessor.processCmd(null, (byte) 17, cmd);//脚本回调
                break;
            case 6:
                // Forwarded to the data callback as code 9. Without a callback nothing happens.
                if (cmd.dataCallback != null) {
                    cmd.dataCallback.onData(cmd, 9, null);
                }
                break;
            //用户登出监听
            case 8: {
                // A new dialog is built each time. Its click hides it and opens the login page in
                // a "_blank" target, logging any failure.
                MessageBox needLoginDialog = new MessageBox(1);
                needLoginDialog.addClickListener(new ClickListener() {
                    @Override
                    public void componentClick(BaseWidget component, int keyCode, int px, int py) {
                        needLoginDialog.hide();
                        try {
                            //打开登录页面
                            AppManager.currentApp.openLoginPage("_blank", false);
                        } catch (Exception ex) {
                            Logger2.logException(ex);
                        }
                    }
                });
                UiManager.showMessage(needLoginDialog, MessageBox.title,
                        LanguageManager.errorResponse, null, 0,
                        (byte) 6, false, false, null);
                break;
            }
            case 12:
                if (cmd.isShowWaiting()) {
                    UiManager.getInstance().loadingDialog.hide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开一个下载进程
     *
     * @param targetFile       下载完成后的目标文件路径
     * @param tempFile         下载缓存文件路径
     * @param continueDownload 是否续传
     * @param downloadedBytes  已下载的字节数
     */
    public void openDownload(String targetFile, String tempFile, boolean continueDownload, long downloadedBytes) {
        // Opens the target and cache handles. When resuming, the cache stream is opened at
        // downloadedBytes; otherwise the cache file is created if needed and written from the
        // start. A failure is only logged, and outputStream keeps its old value.
        try {
            this.targetFile = FileUtil.open(targetFile);
            this.tempFile = FileUtil.open(tempFile);
            if (continueDownload) {
                this.outputStream = FileUtil.openOutput(this.tempFile, continueDownload, downloadedBytes);
            } else {
                if (!FileUtil.isCreated(this.tempFile))
                    FileUtil.create(this.tempFile);
                this.outputStream = FileUtil.openOutputStream(this.tempFile);//创建文件流
            }
        } catch (Exception exception) {
            Logger2.logMsg("open download file fail");
        }
    }

    /**
     * 更新当前的处理进程
     *
     * @param fileBrowser 用户选择的保存位置
     * @param currentPath 保存目录
     * @param autoPath    为true时按currentPath自动生成文件名，否则使用fileBrowser的选择结果
     */
    public void updateTask(ActionForwarder fileBrowser, String currentPath, boolean autoPath) {
        // With a user-chosen location (autoPath false), a cancel before completion or an empty
        // browser choice drops the task, releases cmd and deletes the cache file. When autoPath is
        // true fileBrowser is never read, which is why handleDownload can pass null.
        if (!autoPath && (!cmd.downloadDone && cmd.cancelled || fileBrowser.result == null)) {//非后台下载且取消
            this.cmdProcessor.downloadManager.handleCommand("deltask", cmd);
            cmd.release();
            if (tempFile != null) {
                try {
                    FileUtil.delete(tempFile);
                    FileUtil.close(tempFile);
                    outputStream.close();
                    tempFile = null;
                    outputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (tempFile == null && paused) {
            // A paused download with no cache file only clears the pause flag.
            paused = false;
        } else {//其他继续后台下载
            try {
                if (autoPath) {
                    String fileName = cmd.fileName;
                    if (fileName != null) {   // start download
                        String filePrefix = fileName;
                        String fileExtension = "";

                        // Splits at the last dot after the first character. "report.pdf" gives
                        // "report" and ".pdf", while ".profile" keeps the whole name and an empty
                        // extension.
                        int index = fileName.lastIndexOf('.');
                        if (index > 0) {
                            filePrefix = fileName.substring(0, index);
                            fileExtension = fileName.substring(filePrefix.
                                    length());
                        }
                        String defaultFileName;
                        // Hidden downloads go under Config.hiddenPath, and all others under
                        // currentPath.
                        if (cmd.hidden) {
                            // hidden file
                            defaultFileName = Config.hiddenPath + fileName;
                        } else {
                            //user folder
                            defaultFileName = currentPath + fileName;
                        }
                        if (!StringUtil.isEmpty((Object) defaultFileName)) {
                            targetFile = FileUtil.open(defaultFileName);
                        }
                        int k = 0;
                        //文件已存在时，按 [filename_prefix][k][filename_suffix] 重新命名
                        while (FileUtil.exists(targetFile)) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(currentPath).append(filePrefix).append('[').
                                    append(k).append(']').append(fileExtension);
                            targetFile = FileUtil.open(buffer.toString());
                            k++;
                        }
                    }
                } else {
                    //下载路径从fileBrowser 中获取，用户选择
                    targetFile = FileUtil.open(FileUtil.getFolder(fileBrowser.result) +
                            FileUtil.getName(fileBrowser.result));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The task is registered only when a cache file exists. Its arguments are the target,
            // cmd, the size as text ("-1" when unknown) and the cache file path, and
            // finishDownload follows at once.
            if (tempFile != null) {
                Object task = cmdProcessor.downloadManager.
                        handleCommand("newtask", new Object[]{
                                this.targetFile, cmd,
                                totalSize >
                                        -1 ? String.valueOf(totalSize) :
                                        "-1",
                                FileUtil.getFolderUrl(tempFile) +
                                        FileUtil.getName(tempFile)});

                cmdProcessor.downloadManager.handleCommand("addtask", task);
                finishDownload(cmd.clientOrder);
            }
        }
    }


    /**
     * Chooses how a download is stored. Background downloads (the background flag, or SUS unless
     * the type is 4) write directly into the download folder behind a progress dialog. Polled
     * downloads write to a cache file under Config.tempPath and then pick a target, and other type
     * 1 requests with cached bytes only resume from that offset.
     */
    private void handleDownload(HttpRequest cmd) {
        this.receivedBytes = 0;
        // cmd.totalBytes takes the content length only while it is still 0 and the request is not
        // type 1.
        if (this.cmd.totalBytes == 0 && cmd.getType() != 1) {
            this.cmd.totalBytes = this.totalSize;
        }
        if (((cmd.getType() != 4 &&
                "SUS".equals(cmd.getRequestType())) || cmd.background)) {//后台下载
            try {
                cmd.setShowWaiting(false);
                UiManager.getInstance().loadingDialog.hide();

                filePath = AppSettings.downloadPath + cmd.fileName;
                targetFile = FileUtil.open(filePath);
                // An existing file of the same name is deleted and reopened, so the download
                // replaces it.
                if (FileUtil.exists(targetFile)) {//已存在
                    FileUtil.delete(targetFile);
                    targetFile = FileUtil.open(filePath);
                }
                FileUtil.create(targetFile);
                outputStream = FileUtil.openOutput(targetFile, false, 0L);
                // The shared message dialog doubles as the progress box. writeChunk updates its
                // text, and finishDownload hides it and opens the file.
                progressDialog = UiManager.getInstance().messageDialog;
                //创建下载进度框
                progressDialog.removeClickListener(new ClickListener() {
                    @Override
                    public void componentClick(BaseWidget component, int keyCode, int px, int py) {
                        try {
                            if (progressDialog != null) {
                                synchronized (progressDialog) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                            }
                            cmdProcessor.processCmd(null, (byte) 11, cmd);
                            receivedBytes = 0;
                            totalSize = 0;
                            outputStream.flush();
                            outputStream.close();
                            outputStream = null;
                            FileUtil.delete(targetFile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                UiManager.showMessage(progressDialog, MessageBox.title,
                        LanguageManager.downloadText2,
                        "", 8, (byte) 6,
                        false, false,
                        new TextItem[]{progressDialog.getSecondButton()});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            cmd.setShowWaiting(false);
            UiManager.getInstance().loadingDialog.hide();
            if (this.cmd.polling) {//轮询下载
                try {
                    // There are three cases by cache state. With no file, one is created. An
                    // existing file with cachedBytes above 0 is appended to from that offset, with
                    // receivedBytes starting there. An existing file with no cached bytes is
                    // recreated empty.
                    tempFile = FileUtil.open(Config.tempPath + cmd.fileName);
                    if (!FileUtil.exists(tempFile)) {
                        FileUtil.create(tempFile);//未存在，创建文件
                        outputStream = FileUtil.openOutputStream(tempFile);
                    } else if (FileUtil.exists(tempFile) &&
                            this.cmd.cachedBytes > 0) {//有缓存内容
                        receivedBytes = this.cmd.cachedBytes;
                        outputStream = FileUtil.openOutput(tempFile, true, this.cmd.cachedBytes);
                    } else if (FileUtil.exists(tempFile) &&
                            this.cmd.cachedBytes <= 0) {//无缓存，移除存在的缓存文件
                        FileUtil.delete(tempFile);
                        FileUtil.create(tempFile);//创建新的文件
                        outputStream = FileUtil.openOutputStream(tempFile);
                    }

                } catch (IOException noRootDir) {
                    noRootDir.printStackTrace();
                }
                // Record-bound downloads save to the download folder automatically. Otherwise a
                // given savePath is used with a trailing slash added, or a file browser lets the
                // user pick, given an ActionForwarder for this receiver.
                if (this.cmd.record != null) {
                    this.updateTask(null, AppSettings.downloadPath, true);
                } else {
                    if (!StringUtil.isEmpty((Object) cmd.savePath)) {//从传入获取到路径
                        if (!cmd.savePath.endsWith("/")) {
                            cmd.savePath += "/";
                        }
                        this.updateTask(null, cmd.savePath, true);
                    } else {//跳转到文件目录，让用户自选
                        FileBrowser fileBrowser = FileBrowser.create(
                                (byte) 3,
                                cmd.fileName, false);
                        fileBrowser.startBrowse(new ActionForwarder(this),
                                AppSettings.downloadPath,
                                "_blank");
                    }
                }
                if (this.cmd.dataCallback == null) {
                    this.cmd.dataCallback = (DataCallback) this.cmdProcessor.downloadManager.handleCommand("getinstance", (Object) null);
                }
                // The data callback gets code 1 with "0", even when receivedBytes started from
                // cached bytes.
                this.cmd.dataCallback.onData(this.cmd, 1, "0");
            } else if (cmd.getType() == 1 &&
                    this.receivedBytes == 0
                    && cmd.cachedBytes > 0) {
                // Continues a cached type 1 download: counting starts at cachedBytes, and
                // cmd.startOffset is set to match.
                this.receivedBytes = cmd.cachedBytes;
                cmd.startOffset = cmd.cachedBytes;

            }
        }
    }

    /**
     * There are two completion paths. With a progress dialog it hides the dialog, closes the file
     * and opens the result: .mscp files go to command 20 with the path, "true" and clientOrder,
     * and .apk files go to the platform file opener. Otherwise it needs finished, a target and no
     * pause, and then moves the cache file into place.
     */
    private void finishDownload(boolean clientOrder) {
        Object backTarget;
        if (progressDialog != null) {
            synchronized (progressDialog) {
                // The null check is repeated inside the lock, because progressDialog may have been
                // cleared before the lock was taken.
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog = null;
                    try {
                        outputStream.flush();
                        outputStream.close();
                        FileUtil.close(targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    targetFile = null;
                    outputStream = null;

                    try {
                        if (filePath.endsWith(".mscp")) {
                            UiManager.getInstance().commandProcessor.processCmd(
                                    null,
                                    (byte) 20, new String[]{
                                            filePath, "true", String.valueOf(clientOrder)});
                        } else {
                            //operate file
                            if (filePath.endsWith(".apk")) {
                                PlatformUtil2.openFile((Object) filePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (finished && targetFile != null) {
                if (!paused) {
                    if (this.cmd != null &&
                            (this.cmd.listener instanceof PicViewActivity ||
                                    this.cmd.listener instanceof ValueField)) {
                        // ValueField and PicViewActivity listeners are told of completion with
                        // null, and then the data callback gets code 2 with the final byte count.
                        this.cmd.listener.processReceiveOver(null);
                    }
                    if (this.cmd.dataCallback == null) {
                        this.cmd.dataCallback = (DataCallback) this.cmdProcessor.downloadManager.handleCommand("getinstance", (Object) null);
                    }
                    this.cmd.dataCallback.onData(this.cmd, 2, String.valueOf(this.receivedBytes));
                    this.receivedBytes = 0;
                    String tempPathFile;
                    if (tempFile != null) {
                        // For downloads, the cache file is moved to the target path when the two
                        // differ. If the move fails, filePath and the result fall back to the
                        // cache file, which is then kept.
                        if (cmd.download) {
                            tempPathFile = FileUtil.getFolder(tempFile) + FileUtil.getName(tempFile);
                            String targetPath = FileUtil.getFolder(targetFile) + FileUtil.getName(targetFile);
                            filePath = targetPath;
                            if (!tempPathFile.equals(targetPath)) {
                                try {
                                    FileUtil.move(tempPathFile, targetPath);
                                    backTarget = targetPath;
                                } catch (Exception exception) {
                                    Logger2.logMsg(exception.toString());
                                    filePath = tempPathFile;
                                    backTarget = tempPathFile;
                                }
                            } else {
                                backTarget = targetPath;
                            }
                        } else {
                            backTarget = "";
                            tempPathFile = "";
                        }

                        // The matching task in the download queue is set to state 2.
                        if (cmd.record != null) {
                            DownloadTask taskItem = DownloadManager.getInstance().
                                    taskQueue.findTaskByView(false, cmd.record);
                            if (taskItem != null) {
                                DownloadManager.getInstance().taskQueue.setTaskState(taskItem, 2);
                            }
                        }
                        try {
                            if (targetFile != null) {
                                FileUtil.close(targetFile);
                                targetFile = null;
                            }
                            // After a successful move the cache path no longer equals filePath, so
                            // the cache file is deleted. Non-download data, such as update files,
                            // is instead opened straight from the cache file, and the request is
                            // marked done.
                            if (cmd.download) {
                                if (!tempPathFile.equals(filePath)) {
                                    FileUtil.deletePath(tempPathFile);
                                }
                            } else {
                                UiManager.getInstance().loadingDialog.hide();
                                cmd.setShowWaiting(false);
                                cmd.downloadDone = true;
                                StringUtil.openDownloadedFile(FileUtil.getFolder(tempFile) + FileUtil.getName(tempFile));
                            }
                            // Closes the stream and cache handle, and clears the data callback so
                            // that a later request fetches it again.
                            outputStream.close();
                            FileUtil.close(tempFile);
                            tempFile = null;
                            outputStream = null;
                            if (cmd != null) {
                                cmd.dataCallback = null;
                            }
                        } catch (Exception ex) {
                            Logger2.logMsg(ex.toString());
                        }
                        // finished is cleared here, so a later call does nothing until the next
                        // completion sets it again.
                        this.finished = false;
                        try {
                            Logger2.logMsg("size 2:" + FileUtil.size(backTarget));
                        } catch (IOException IOexc) {
                            IOexc.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes and clears the write stream and the target handle, skipping whichever one is already
     * null.
     */
    public void closeTargetFile() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (targetFile != null) {
                FileUtil.close(targetFile);
                targetFile = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the stream and the cache handle. tempFile itself stays set after closing.
     */
    public void closeDownloadCacheFile() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (tempFile != null) {
                FileUtil.close(tempFile);
            }
        } catch (Exception ex) {
            Logger2.logExceptionTagged("closeDownloadCacheFile", ex);
        }
    }

    public void deleteDownloadCacheFile() {
        try {
            // Deletes the cache file before closing its stream, and ignores any failure.
            FileUtil.delete(tempFile);
            closeDownloadCacheFile();
        } catch (Exception ex) {

        }
    }

    public void setPaused(boolean paused) {
        // Read by updateTask and finishDownload.
        this.paused = paused;
    }

    /**
     * 取文件名中最后一段，不含目录部分
     */
    private static String toFileName(String name) {
        // Keeps the text after the last '/' or '\\', so "a/b\\c.txt" becomes "c.txt" and "docs/"
        // becomes an empty name. A bare "." or ".." becomes "_" or "__", and null passes through
        // unchanged.
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = name.substring(index + 1);
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '_');
        }
        return result;
    }

    private void writeChunk(byte[] pdata, int dl) {
        // Frees memory before each chunk. When outputStream is null, nothing is written and no
        // progress is counted.
        StringUtil.releaseMemory();

        if (outputStream != null) {
            try {
                outputStream.write(pdata, 0, dl);
                this.receivedBytes += dl;
                // Each chunk that is written is followed by a 50 ms pause.
                Thread.sleep(50);
            } catch (IOException ioe) {
                Logger2.logExceptionTagged("writeChunk", ioe);
                // A write error reports code 3 to the data callback, and the byte count is not
                // advanced.
                if (cmd.dataCallback != null) {
                    cmd.dataCallback.onData(cmd, 3, null);
                }
            } catch (Exception ioe) {
            }
            //通知下载进度
            if (cmd.download) {

                // For downloads, code 1 carries the running byte count after every chunk.
                if (cmd.dataCallback != null) {
                    cmd.dataCallback.onData(cmd, 1, String.valueOf(receivedBytes));
                }
                if (progressDialog != null) {
                    synchronized (progressDialog) {
                        // Sizes are shown in whole kilobytes by shifting right by 10 bits. For
                        // example, 5000 of 20480 bytes shows [4K/20K], and the shown count is
                        // capped at the total.
                        long k1 = (receivedBytes >> 10);//当前已收取下载的数据大小
                        long k2 = (totalSize >> 10);//整体下载大小
                        if (k1 >= k2) {
                            k1 = k2;
                        }
                        StringBuffer buf = new StringBuffer();
                        buf.append("[").append(k1).append("K/").append(k2).append("K]");
                        progressDialog.updateMessage(LanguageManager.downloadText2 + buf.toString());
                    }
                }
            }
        }

    }
}
