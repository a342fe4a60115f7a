/*
 * Routes app network requests to one shared connection object and manages the push message
 * service. RequestNetCmd is the entry point. It may stop a request with a duplicate-download
 * prompt. It builds the connection on demand through CreateNetWork and adds device and login
 * parameters. It then either queues the request with addCmd2TaskList or parks it in waitingRequest
 * behind a dialog whose buttons release the parked requests. The connection lives in a static
 * field, so onPause and onDestroy tear it down and the next request builds it again. onReady fills
 * the downloader and UI manager references that RequestNetCmd and addCmd2TaskList read.
 */
package com.calvolia.net;

import android.content.Intent;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppManager;
import com.calvolia.app.AppInstance;
import com.calvolia.app2.BaseManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.util.Vector;

public class NetManager extends BaseManager {
    public static String NAME = "netmanager";
    /**
     * Set by the constructor; the static entry points processEvent and getInstance depend on a
     * NetManager having been built first.
     */
    static NetManager mInstance;
    /**
     * Filled by onReady; while it is null, RequestNetCmd skips the duplicate-download checks
     * entirely.
     */
    static DownloadManager downloader;
    static UiManager mUiManager;
    static AppManager mAppManager;
    /**
     * The single connection shared by every caller. It is null until CreateNetWork builds it, and
     * null again after onPause or onDestroy, which is what hasDestroy reports.
     */
    private static Tekecommunications mNetConnection = null;

    /**
     * Requests held back while the network dialog is open; created for the first parked request
     * and set back to null once a button flushes it.
     */
    Vector waitingRequest = null;

    public  NetManager(CoreCallback iCore){
        super(iCore, NAME, 2);
        mInstance = this;
    }

    /**
     * Static bridge into the singleton, so it needs the constructor to have run or mInstance is
     * null.
     */
    public static Object processEvent(int param1, int param2, Object param3, Object param4) {
        return mInstance.dispatchEvent(param1, param2, param3, param4);
    }

    public static NetManager getInstance() {
        return mInstance;
    }

    /**
     * Events whose id does not belong to this manager are passed on to the core; ones for this
     * manager get null, since nothing is handled here.
     */
    public  Object dispatchEvent(int pManagerId, int pAction, Object pData1, Object pData2) {

        if (!checkManagerId(pManagerId)) {
            return mICore.invoke(pManagerId, pAction, pData1, pData2);
        } else {
            //处理自身
            return null;
        }
    }

    public  void setWaitLogin(boolean flag) {
        // Dereferences the shared connection directly, so it is only valid once a connection
        // exists.
        mNetConnection.setWaitLogin(flag);
    }

    public static void disposeApplicationIPPush(String gameID) {
        AppManager.resumeApp(gameID);
    }

    public  void RequestNetCmd(HttpRequest pCmd, String pTarget) {

        // A URL starting with '?' is stripped and then given its prefix back before the downloader
        // is queried, so the lookup uses the URL as passed. Request types 1 and 4 and requests
        // marked noDownload skip the downloader checks.
        if (pCmd.getUrl() != null) {
            String command = pCmd.getUrl();
            boolean downLoadPasue = false;
            if (command.startsWith("?")) {
                command = command.substring(1);
                downLoadPasue = true;
            }

            if (!pCmd.noDownload && downloader != null && pCmd.getType() != 1 &&
                    pCmd.getType() != 4){
                if (downLoadPasue) {
                    command = "?" + command;
                }
                Object bFlag = downloader.handleCommand("isDownloading", command);

                // A download of the same link already running ends the request here with a
                // one-button notice.
                if ("true".equals(bFlag)) {
                    //Other App is downloading the same link
                    UiManager.getInstance().messageBox.setFirstButtonListener();
                    UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.promptDuplicate, null,
                            0, (byte) 3, false, false, null);
                    return;
                }

                // A finished download of this link turns the request into a prompt: the second
                // button just closes it, while the first deletes the task and its file and then
                // calls RequestNetCmd again with the same request and target.
                final Object dItem = downloader.handleCommand("isDownloaded", command);

                if (dItem != null) {
                    //another App has downloaded this game
                    UiManager.getInstance().messageBox.setButton2Listener(new ClickListener() {
                        @Override
                        public void componentClick(BaseWidget source, int setDataFlag, int retValue, int histroyOperation) {
                            UiManager.getInstance().messageBox.hide();
                        }});
                    UiManager.getInstance().messageBox.setButton1Listener(new ClickListener() {
                        @Override
                        public void componentClick(BaseWidget source, int setDataFlag, int retValue, int histroyOperation) {

                            UiManager.getInstance().messageBox.hide();
                            downloader.handleCommand("deltask", dItem);
                            downloader.handleCommand("deleteFile", dItem);

                            RequestNetCmd(pCmd, pTarget);
                        }});
                    UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.promptTaskExist, null,
                            5, (byte) 6, false, false, null);
                    return;
                }
            }
        }

        // Set from the app's running flag; an unknown app leaves it false, so then only a missing
        // connection leads into the setup block.
        boolean IsFirstRequest = false;
        final AppInstance app = AppManager.findApp(pCmd.getAppId());
        if (app != null) {
            IsFirstRequest = app.running;
        }
        Logger2.logMsc("NetManager RequestNetCmd IsFirstRequest " + IsFirstRequest);

        // Setup runs when there is no connection or the app is running. CreateNetWork builds
        // nothing when a connection already exists, so in that case a running app only gets its
        // host URL reset and the parameters added again.
        if (mNetConnection == null || IsFirstRequest) {
            CreateNetWork(AppSettings.serverUrl);

            if (app != null && app.telecomConfig!=null)
                app.telecomConfig.mHostUrl = AppSettings.serverUrl;

            String op = pCmd.getRequestType();

            // Request types USR and SUS go out without device identifiers and login parameters.
            if (!"USR".equals(op) && !"SUS".equals(op)) {

                pCmd.addParameter("imei", Config.getImei());
                pCmd.addParameter("imsi", Config.getImsi());
                pCmd.addParameter("cellid", Config.getCellId());
                pCmd.addParameter("lac", Config.getLocationAreaCode());

                // A nologin parameter makes the login parameters be added with null username and
                // password instead of the stored ones.
                if (pCmd.getParam("nologin") != null) {
                    AppManager.addLoginParams(pCmd, null, null);
                } else {
                    AppManager.addLoginParams(pCmd, AppSettings.username, AppSettings.password);
                }
            }
        }

        // The request is queued at once if the script bridge is loaded, the current app has wifi
        // disabled, no APN is connected, or the network state is anything other than -1 or 0. Only
        // when all of these fail is it parked and the dialog offered.
        if (ScriptBridge.scriptLoaded || (!AppManager.currentApp.wifiEnabled) || (!PlatformUtil2.isApnConnected()) ||
                !(HttpHelper.networkState == -1 || HttpHelper.networkState == 0)) {
            addCmd2TaskList(pCmd);
        } else {
            if (waitingRequest == null) {
                waitingRequest = new Vector();
            }

            waitingRequest.addElement(pCmd);

            // locationFlag keeps a single dialog on screen; later requests only join
            // waitingRequest until a button resets the flag.
            if (!AppManager.currentApp.locationFlag) {
                AppManager.currentApp.locationFlag = true;
                final MessageBox mbInstalling = UiManager.createMessageBox();
                // Second button: enables and resets the APN, waits 1.5 seconds, then queues every
                // parked request in order and clears the list. pCmd here is the request that
                // opened the dialog, so only its carrier value is replaced, and only when the
                // state was not 2.
                mbInstalling.setButton2Listener(new ClickListener() {
                    @Override
                    public void componentClick(BaseWidget source, int setDataFlag, int retValue, int histroyOperation) {

                        int state = HttpHelper.networkState;
                        PlatformUtil2.setApnEnabled(true);
                        if (state != 2 && pCmd != null && pCmd.hasParam("carrier")) {
                            pCmd.replaceParam("carrier", PlatformInfo.getCarrier());
                        }

                        PlatformUtil2.resetApn();
                        try {
                            Thread.sleep(1500);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mbInstalling.hide();

                        for (int i = 0; i < waitingRequest.size(); i++) {
                            addCmd2TaskList((HttpRequest) waitingRequest.elementAt(i));
                        }
                        waitingRequest.removeAllElements();
                        waitingRequest = null;
                        AppManager.currentApp.locationFlag = false;
                    }});
                mbInstalling.setButton1Listener(new ClickListener() {
                    @Override
                    public void componentClick(BaseWidget source, int setDataFlag, int retValue, int histroyOperation) {
                        // First button: forces the network state to 1 and queues the parked
                        // requests without touching the APN. The carrier of the opening request is
                        // refreshed unless the state already was 1.
                        int state = HttpHelper.networkState;
                        HttpHelper.networkState = 1;
                        if (state != 1 && pCmd != null && pCmd.hasParam("carrier")) {
                            pCmd.replaceParam("carrier", PlatformInfo.getCarrier());
                        }

                        mbInstalling.hide();
                        if (waitingRequest != null) {
                            for (int i = 0; i < waitingRequest.size(); i++) {
                                addCmd2TaskList((HttpRequest) waitingRequest.elementAt(i));
                            }
                            waitingRequest.removeAllElements();
                            waitingRequest = null;
                        }
                        AppManager.currentApp.locationFlag = false;
                    }});

                UiManager.showMessage(mbInstalling, MessageBox.title, LanguageManager.switchToWlanText, null, 5, (byte) 6, false, false, null);
            }
        }
    }

    /***
     * to add to the message queue
     */
    public static void addCmd2TaskList(HttpRequest pCmd) {
        // Requests that ask for a waiting indicator get the connecting dialog before they are
        // queued; mUiManager must have been set by onReady.
        if (pCmd.isShowWaiting()) {
            Logger2.log("network", "showwaiting");
            UiManager.showMessage(mUiManager.loadingDialog, null, LanguageManager.connectingText, null,
                    1, (byte) 6, true, true, null);
        }

        if (mNetConnection != null) {
            // Resumable requests without a range header get one for the first buffer. With a
            // bufferLimit of 1024 the header reads bytes=0-1023, the end being inclusive.
            if (pCmd.resumable && !pCmd.hasHeader("range")) {
                pCmd.putHeader("range", "bytes=0-" + (HttpRequest.bufferLimit - 1L));
            }
            mNetConnection.addTask2List(pCmd);
        } else {
            // Without a connection the request is not queued; the loading dialog is closed and a
            // dial error shown.
            UiManager.getInstance().loadingDialog.hide();
            UiManager.getInstance().messageBox.setFirstButtonListener();
            UiManager.showMessage(UiManager.getInstance().messageBox, MessageBox.title, LanguageManager.errorDial, null,
                    0, (byte) 4, false, false, null);
        }
    }

    public void removeCmd2TaskList(HttpRequest pCmd) {

        // Cancels without the download flag; does nothing when no connection exists.
        if (mNetConnection != null) {
            mNetConnection.cancelRequest(pCmd, false);
        }
    }

    /**
     * if network has settings, then create.
     */
    private static void CreateNetWork(String host) {

        // No current app means no connection is built, so later requests see a null connection and
        // get the dial error.
        if (AppManager.currentApp == null) return;

        // A connection is built only while the field is null, and only for hosts beginning with
        // http, which also covers https. It is instantiated by class name, initialised with no
        // options and its worker started.
        if (mNetConnection == null && host != null && (host.startsWith("http") || host.startsWith("https"))) {
            mNetConnection = (Tekecommunications) ClassFactory.createInstance("com.calvolia.net.NetworkHttp");
            mNetConnection.init(null);
            mNetConnection.startThreadPool();
        }
    }

    public void onReady() {
        // Managers are looked up by their registered names; RequestNetCmd and addCmd2TaskList read
        // these static references.
        downloader = (DownloadManager) this.getManagerByName("downloadmananger");
        mUiManager = (UiManager) this.getManagerByName("uimanager");
        mAppManager = (AppManager) this.getManagerByName("appmanager");
    }

    public void onStart(String param, String[] dataUrls) {
    }

    public void onDestroy() {
        // Closes, disposes and forgets the connection; the class factory is cleared only when a
        // connection existed.
        if (mNetConnection != null) {
            mNetConnection.connecteClose();
            mNetConnection.dispose();
            mNetConnection = null;
            ClassFactory.clear();
        }
    }

    public void onPause() {
        // Unlike onDestroy, each teardown step is guarded, so a failing close still leads to
        // dispose and to the field being cleared. The class factory is cleared even with no
        // connection, and the next RequestNetCmd rebuilds the connection.
        if (mNetConnection != null) {

            try {
                mNetConnection.connecteClose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                mNetConnection.dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mNetConnection = null;
        }
        ClassFactory.clear();
    }

    public void onResume() {
    }

    public static void cancelRequest(HttpRequest request, boolean isDownloadCancel) {

        // Null-guarded, unlike cancelAll, resetRequestDatas and reSend below, which all require a
        // live connection.
        if (mNetConnection != null) {
            mNetConnection.cancelRequest(request, isDownloadCancel);
        }
    }


    public static void cancelAll() {
        mNetConnection.cancelAll();
    }

    public static void resetRequestDatas(boolean exeOverRequest) {
        mNetConnection.resetRequestDatas(exeOverRequest);
    }

    /**
     * resend request
     *
     * @param request
     */
    public static void reSend(HttpRequest request) {
        mNetConnection.reSend(request);
    }

    public static void reInitCookie(String gameID) {
        // Only a NetworkHttp connection has cookies to reset here; any other connection, or none,
        // makes this a no-op.
        if (mNetConnection instanceof NetworkHttp)
            ((NetworkHttp) mNetConnection).reInitCookie(gameID);
    }

    public void onStop() {
    }

    public static void logout() {
        // On logout the message service is stopped only when it is enabled and its boot flag is
        // not set.
        if (MessageService.service && !MessageService.boot) {
            stopMsgService();
        }
    }

    public static boolean hasDestroy() {
        return mNetConnection == null;
    }

    public static void loginStartService() {
        // With the service flag set, the service is started for the current app; otherwise it is
        // stopped and event (1, 6) is dispatched through AppManager.
        if (MessageService.service)
            startMsgService(null);
        else {
            stopMsgService();
            AppManager.dispatch(1, 6, null, null);
        }
    }

    public static void startMsgService(String appId) {
        // An empty app id falls back to the current app's id, so currentApp must be set in that
        // case.
        if(StringUtil.isEmpty(appId))
            appId = AppManager.currentApp.appId;

        boolean hasServer = false;

        MessageNetworkHttp msgNetworkHandler = (MessageNetworkHttp) MessageService.getNetConnection();
        if(msgNetworkHandler != null){
            String token = PlatformInfo.imei + appId + PlatformInfo.getPushUserName();

            if(!StringUtil.isEqual(msgNetworkHandler.userToken,token) || msgNetworkHandler.isLop()) {
            }
        }

        if(!hasServer){
            // The app id is stored on MessageService before the start intent is sent from the
            // activity context.
            MessageService.setAppId(appId);
            Intent msgSsrvice = new Intent(PlatformUtil2.activityContext,MessageService.class);
            PlatformUtil2.activityContext.startService(msgSsrvice);
        }
    }

    public static void stopMsgService() {
        Intent msgSsrvice = new Intent(PlatformUtil2.activityContext,MessageService.class);
        PlatformUtil2.activityContext.stopService(msgSsrvice);
        // Clears the started flag that isStartedService reports.
        MessageService.startService = false;
    }

    public static boolean isStartedService(){
        return MessageService.startService;
    }

    public static Object getServiceLopThread(){
        Object osLopThreadObjec = null;
        // Reads the send thread of the message service's connection, which must be a
        // NetworkHttpHandler; returns null when the service has no connection.
        if(MessageService.getNetConnection() != null)
            osLopThreadObjec = ((NetworkHttpHandler) MessageService.getNetConnection()).lopSendThread;
        return osLopThreadObjec;
    }
}
