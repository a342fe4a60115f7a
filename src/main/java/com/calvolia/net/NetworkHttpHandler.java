package com.calvolia.net;

import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.Disposable;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.HttpHelper;
import com.calvolia.adapter.wifi.gzip.GzipInputStream;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.Notifier;
import com.calvolia.bridge.UploadTask;
import com.calvolia.bridge.Uploader;
import com.calvolia.device.Config;
import com.calvolia.widget.PicReceiver;
import com.calvolia.widget.ProgressView;
import com.calvolia.widget.UiManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.request.HttpRequest;
import com.calvolia.security.AesCipher;
import com.calvolia.security.RsaCipher;
import com.calvolia.settings.AppSettings;
import com.calvolia.upload.UploadManager;
import com.calvolia.upload.UploadResponseHandler;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Sends HTTP requests, each on its own thread (HttpWork), and schedules retries, re-login waits,
 * APN-change waits and the periodic POL trigger. questDataList holds queued work; exeVector holds
 * work already started.
 */
public class NetworkHttpHandler extends NetWork
{
    boolean receDataError = false;
    private static final String HTTPURLHEAD = "http://";
    private static final String HTTPSURLHEAD = "https://";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String USER_AGENT = "User-Agent";
    private static final String COOKIES = "cookie";
    private static final int INVALIDCOOK = 20403;
    
    private static final String TEMP1 = "application/x-www-form-urlencoded";
    private static final String TEMP2 = "MSC3.0";

    private static final String CHAR_ASK = "?";

    public CmdProcessor callback = null;
    public static final String CONTENT_LENGTH = "Content-Length";

    public LopSendThread lopSendThread;
    private static boolean LONG_LINK_ENABLE = false;

    /**
     * Earliest time the LopSendThread may fire. Failed POL requests and type-2 responses set it to
     * now plus LopTime, which is 60000 ms.
     */
    private static long nextLopTime = 0;
    private static long LopTime = 60000;
    protected static boolean needSendLop=false;

    ReSendThread reSendThread;
    Vector resend = new Vector();
    Vector wait = new Vector();
    Vector waitReloginRequset = new Vector();
    Vector waitApnChangeRequest = new Vector();
    boolean waitReLogin = false;
    
    private boolean useGZIP = true;

    public static long runtime = 0;
    HttpWork longLink = null;
    private boolean longLinkRunning = true;
    private boolean netWorking = true;
    
    public boolean hasUrlHead(String url) {
    	return (url.indexOf("://") > 0);
    }
    
    @Override
    public void init(Object arg)
    {
        if (callback == null) {
            callback = MSCCore.getInstance();
        }
        if (baos == null) {
            baos = new ByteArrayOutputStream(bufferSize);
        }
    }

    @Override
    public void execSyncEvent(Object task) {
        // The task is recorded as started before its thread launches, so addTask2List and
        // cancelRequest can find it in exeVector.
        exeVector.addElement(task);
        HttpWork httpWork = (HttpWork) task;
        Logger2.log("network", "exeTask url:" + (httpWork).requestData.getUrl());
        (httpWork).processCmd();
    }

    /**
     * Queues a request and wakes any thread waiting on questDataList. A blocking request first
     * cancels and removes every other blocking work item. A non-blocking request reuses an
     * existing HttpWork for an equal request rather than adding a second one.
     */
    @Override
    public void addTask2List(HttpRequest requestData)
    {
        HttpWork httpworks = null;
        synchronized (questDataList)
        {
            boolean hasTask = false;
            Logger2.log("network", "addTask url:" + requestData.getUrl());

            // The list is walked from the end because removeElementAt shifts later elements.
            // Walking forwards would skip the element after each removal.
            if (requestData.isShowWaiting()) {
                for (int i = questDataList.size() - 1; i >= 0; i--) {
                    HttpWork tempThreads = null;
                    if (questDataList.elementAt(i) != null) {
                        tempThreads = (HttpWork) questDataList.elementAt(i);
                        if (tempThreads.requestData != null) {

                            if (tempThreads.requestData.equals(requestData)) {
                                hasTask = true;
                            }
                            // This runs for equal requests too, so a matching blocking request is
                            // cancelled as well, and a fresh HttpWork is built below.
                            if (tempThreads.requestData.isShowWaiting()) {
                                tempThreads.requestData.stopTimer();
                                TaskEngine.getInstance().removeTask(tempThreads.requestData);
                                tempThreads.cancelCurrentConection();
                                questDataList.removeElementAt(i);
                                exeVector.removeElement(tempThreads);

                            }
                        }
                    }
                }
            }else {
                for (int i = questDataList.size() - 1; i >= 0; i--)
                {
                    HttpWork tempThreads = null;
                    if (questDataList.elementAt(i) != null
                            && (tempThreads = (HttpWork) questDataList.elementAt(i)).requestData != null
                            && tempThreads.requestData.equals(requestData)) {

                        hasTask = true;
                        httpworks = tempThreads;
                    }
                }
            }
        
            if (httpworks == null) {
                httpworks = new HttpWork(requestData);
                // Sent anew: the cancel of an earlier work item for it no longer holds.
                requestData.cancelled = false;
            }
            // Duplicates, and requests answered through the callback receiver, are marked as
            // repeats before they are queued.
            if (hasTask || requestData.useCallbackReceiver) {
                requestData.markRepeated();
            }
            if (questDataList != null) {

                if (!questDataList.contains(httpworks)) {
                    questDataList.addElement(httpworks);
                }
                // A reused work item is taken out of exeVector so it counts as pending again until
                // execSyncEvent starts it.
                if (exeVector != null && exeVector.contains(httpworks)) {
                    exeVector.removeElement(httpworks);
                }
                questDataList.notifyAll();
            }
        }
    }

    /**
     * Cancels every queued work item. Each pass cancels the current last element, and
     * cancelRequest removes it, so the loop runs exactly the starting size.
     */
    @Override
    public void cancelAll() {
        if (questDataList != null) {
            synchronized (questDataList) {

                for (int i = questDataList.size() - 1; i >= 0; i--) {
                    HttpWork tempThreads = (HttpWork) questDataList.lastElement();
                    cancelRequest(tempThreads);
                }

            }
        }
    }

    /**
     * Used after an invalid session, so that only the request that triggers re-login stays queued.
     * Work items with no request are always cancelled.
     */
    public void cancelOthers(HttpRequest requestData) {
        if (questDataList != null) {
            synchronized (questDataList) {
                for (int i = questDataList.size() - 1; i >= 0; i--) {
                    HttpWork tempThreads = (HttpWork) questDataList.elementAt(i);
                    if (tempThreads.requestData == null || !tempThreads.requestData.equals(requestData)) {
                        cancelRequest(tempThreads);
                    }
                }

            }
        }
    }

    /**
     * Order matters here. The timer task and any pending resend are dropped first, so a retry
     * cannot requeue work that is being cancelled. Then the work leaves both lists. The connection
     * is closed last, outside the list lock.
     */
    private void cancelRequest(HttpWork tempThreads) {
        TaskEngine.getInstance().removeTask(tempThreads.requestData);
        if (resend != null) {
            resend.removeElement(tempThreads.requestData);
        }
        synchronized (questDataList) {
            questDataList.removeElement(tempThreads);
            exeVector.removeElement(tempThreads);
            questDataList.notify();
        }
        tempThreads.cancelCurrentConection();

    }

    @Override
    public void run()
    {

    }

    /**
     * Shutdown path. resend is set to null so later reSend or gzipReSend calls build a new vector
     * rather than adding to the old one.
     */
    @Override
    public void connecteClose() {
        cancelAll();
        resend = null;
        if (reSendThread != null) {
            TaskEngine.getInstance().removeTask(reSendThread);
        }
        if (lopSendThread != null) {
            TaskEngine.getInstance().removeTask(lopSendThread);
        }
    }

    /**
     * Retries once, after 1000 ms, after the gzip stream failed to open. useGZIP stays false for
     * every later request on this handler, so no later request asks for gzip.
     */
    public synchronized void gzipReSend(HttpRequest requestData) {
        if (requestData == null) {
            return;
        }
        useGZIP = false;

        if (resend == null) {
            resend = new Vector();
        }

        if (!resend.contains(requestData)) {
            if (reSendThread == null) {
                reSendThread = new ReSendThread();
            }
            requestData.nextSendTime = System.currentTimeMillis() + 1000;
            resend.addElement(requestData);
            TaskEngine.getInstance().addTask(reSendThread);
        }
    }

    /**
     * Decides whether a failed request is retried later or ends now. A request already in resend
     * is ignored, so the same request is never scheduled twice.
     */
    @Override
    public synchronized void reSend(HttpRequest requestData)
    {

        if (requestData == null) {
            return;
        }
        if (resend == null) {
            resend = new Vector();
        }

        if (!resend.contains(requestData)) {
            if (requestData.stateListener != null) {
                requestData.stateListener.netState((byte) 6, requestData);
            }
            // State 7 after the state-6 notice means the listener stopped the request, so nothing
            // is scheduled.
            if (requestData.getState() == 7) {
                return;
            }
            requestData.stopTimer();
            // Branch for type-1 requests and download requests not yet dispatched. These go to
            // wait after their last retry rather than failing, and wait is requeued on the next
            // ReSendThread pass.
            if (requestData.getType() == 1
                    || (requestData.downloadInfo != null && requestData.getUrl() != null
                            && requestData.getUrl().endsWith("do=download") && !requestData.dispatched)) {

                if (requestData.retryCount >= getReconnectCount(requestData.getAppId()) + 1) {
                    wait.addElement(requestData);
                    requestData.stateListener.netState((byte) 2, requestData);
                } else {
                    // Exponential backoff: retryInterval * 1000 * 2^retryCount / 2 ms. With
                    // retryInterval 5: retryCount 1 waits 5000 ms, 2 waits 10000 ms, 3 waits 20000
                    // ms. A large retryCount overflows the int shift.
                    requestData.nextSendTime = (System.currentTimeMillis() + AppSettings.timeout * 1000L * (1 << requestData.retryCount) / 2L);
                    requestData.retryCount++;
                    requestData.setRetrying(true);
                    // A non-zero received byte count resumes with an open-ended "bytes=N-" range,
                    // so bytes already received are not fetched again.
                    if (!String.valueOf(requestData.receivedBytes).equals("0"))
                    {
                        requestData.putHeader("range", "bytes=" + requestData.receivedBytes + "-");
                        requestData.fullRequest = false;
                        requestData.setResumeMode(1);
                    }
                    resend.addElement(requestData);
                }

            } else if ("ALT".equals(requestData.getRequestType())) {
                // After the last ALT retry, the long link is given up. Polling takes over through
                // a single LopSendThread, and needSendLop makes its first run send right away.
                if (requestData.retryCount >= getReconnectCount(requestData.getAppId()) + 1) {
                    if (LONG_LINK_ENABLE) {
                        LONG_LINK_ENABLE = false;
                        cancelRequest(requestData, true);
                    }
                    if (lopSendThread == null) {
                        lopSendThread = new LopSendThread();
                        needSendLop = true;
                        TaskEngine.getInstance().addTask(lopSendThread);
                    }
                    Logger2.logMsc("resend start POL request");

                } else {
                    requestData.nextSendTime = (System.currentTimeMillis() + AppSettings.timeout * 1000L * (1 << requestData.retryCount) / 2L);
                    requestData.retryCount++;
                    resend.addElement(requestData);
                    Logger2.logMsc("resend add ALT request");

                }
            } else if (requestData.resumable) {
                // Resumable requests retry one segment at a time. Once retries run out, listeners
                // see state 2 and the request is disposed.
                requestData.resuming = true;
                if (requestData.retryCount >= getReconnectCount(requestData.getAppId()) + 1) {
                    requestData.setState((byte) 2);
                    requestData.lastActiveTime = System.currentTimeMillis();
                    requestData.stopTimer();
                    TaskEngine.getInstance().removeTask(requestData);
                    if (requestData.listener != null) {
                        requestData.listener.processReceiveOver(null);
                    }
                    requestData.stateListener.netState((byte) 2, requestData);
                    cancelRequest(requestData, true);
                } else {
                    requestData.nextSendTime = (System.currentTimeMillis() + AppSettings.timeout * 1000L * (1 << requestData.retryCount) / 2L);
                    requestData.retryCount++;
                    requestData.setRetrying(true);
                    if (!String.valueOf(requestData.receivedBytes).equals("0"))
                    {
                        // The range end is capped at the last byte of the file. With receivedBytes
                        // 100000, segmentSize 65536, startOffset 0 and totalLength 150000, this
                        // gives "bytes=100000-149999". With totalLength 300000 it gives
                        // "bytes=100000-165535".
                        long end = (requestData.receivedBytes + HttpRequest.bufferLimit + requestData.startOffset >= requestData.contentLength)?
                                (requestData.contentLength - 1):(requestData.receivedBytes + HttpRequest.bufferLimit + requestData.startOffset - 1);
                        StringBuffer range = new StringBuffer();
                        range.append("bytes=").append(requestData.receivedBytes).append('-').append(end);
                        Logger2.logMsc("file received:" + range.toString());
                        requestData.putHeader("range", range.toString());
                        requestData.fullRequest = false;
                    }
                    resend.addElement(requestData);
                }
            }else {
            	
				//消息超时之后通知回调
            	if("SUS".equals(requestData.getRequestType())){
            		callback.processCmd(null, (byte) 60, requestData);
            	}
                if (requestData.getCallback() instanceof Uploader && requestData.stateListener instanceof UploadResponseHandler) {
                    // Upload backoff is (2^retryCount) * 15000 / 2 ms: 7.5 s, 15 s, 30 s and 60 s
                    // for counts 0 to 3, then a flat 60000 ms.
                    if (requestData.retryCount < UploadManager.getTimeout() + 1) {
                        if (requestData.retryCount <= 3) {
                            requestData.nextSendTime = System.currentTimeMillis() + ((1 << requestData.retryCount) * 15 * 1000 / 2);
                        } else {
                            requestData.nextSendTime = System.currentTimeMillis() + 60000;
                        }
                        requestData.retryCount++;
                        resend.addElement(requestData);
                    } else if (requestData.retryCount >= UploadManager.getTimeout() + 1) {
                        requestData.setRetrying(false);
                        requestData.setState((byte) 2);
                        requestData.lastActiveTime = System.currentTimeMillis();
                        requestData.stopTimer();
                        TaskEngine.getInstance().removeTask(requestData);
                        if (((Object[]) requestData.userData)[0] != null
                                && ((Object[]) requestData.userData)[0] instanceof UploadTask) {
                            ((UploadTask) ((Object[]) requestData.userData)[0]).setState(-2);
                        }
                        if (requestData.stateListener != null) {
                            requestData.stateListener.netState(requestData.getState(), requestData);
                        }
                        requestData.getCallback().convert(new Object[] { String.valueOf(-2), ((Object[]) requestData.userData)[0] });
                    }
                } else if (requestData.canRetry()) {
                    if (requestData.retryCount < getReconnectCount(requestData.getAppId()) + 1) {
                        requestData.nextSendTime = (System.currentTimeMillis() + AppSettings.timeout * 1000L * (1 << requestData.retryCount) / 2L);
                        requestData.retryCount++;
                        resend.addElement(requestData);
                    }
                }
            }
            // Every path that reaches this point schedules the ReSendThread, even if nothing was
            // added to resend.
            if (reSendThread == null) {
                reSendThread = new ReSendThread();
                Logger2.logMsc("reSend init reSendThread");

            }
            TaskEngine.getInstance().addTask(reSendThread);
        }
    }

    /**
     * Cancels the first queued work item whose request equals requestData, disposing the request
     * when isDestr is true. Work items with no request are cancelled along the way.
     */
    @Override
    public void cancelRequest(HttpRequest requestData, boolean isDestr)
    {
        synchronized (questDataList)
        {
            for (int i = questDataList.size() - 1; i >= 0; i--) {
                HttpWork tempThreads = null;
                tempThreads = (HttpWork) questDataList.elementAt(i);
                HttpRequest tempRequestData = (tempThreads).requestData;

                Logger2.log("network", "cancelTask url:" + requestData.getUrl());
                if (tempRequestData == null) {
                    cancelRequest(tempThreads);
                    continue;
                }

                if (tempRequestData.equals(requestData)) {
                    if (isDestr) {
                        tempRequestData.dispose();
                    }
                    cancelRequest(tempThreads);
                    return;
                }

            }
        }
    }

    /**
     * Used when the network comes back. Every pending request becomes due at once (nextSendTime 0)
     * and restarts its backoff from retryCount 1.
     */
    public void resetWaitRequests() {
        if (resend != null) {
            for (int i = 0; i < resend.size(); i++) {
                HttpRequest req = (HttpRequest) resend.elementAt(i);
                req.nextSendTime = 0;
                req.setRetrying(true);
                req.retryCount = 1;
            }
        }
        if (wait != null) {
            for (int i = 0; i < wait.size(); i++) {
                HttpRequest req = (HttpRequest) wait.elementAt(i);
                req.nextSendTime = 0;
                req.setRetrying(true);
                req.retryCount = 1;
            }
        }

    }

    public class LopSendThread implements Task {

        LopSendThread() {
        }

        @Override
        public void excute() {
            // The flag is read once. It is cleared only when the send actually happens, so a run
            // made before nextLopTime leaves it set for a later run.
            boolean needSend=needSendLop;
            
            if (needSend && System.currentTimeMillis() > nextLopTime) {
                needSendLop = false;
                // Dispatch 38 goes to the message service callback. Any other callback gets app
                // dispatch (1,7) instead.
                if (callback instanceof MessageNetworkHttp) {
                    callback.processCmd(null, (byte) 38, null);
                }else {
                    AppManager.dispatch(1,7,null,null);
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        disposeLongLink();
        disposeLopThread();
    }

    public void disposeLopThread() {
        if (lopSendThread != null) {
            TaskEngine.getInstance().removeTask(lopSendThread);
            lopSendThread = null;
            needSendLop=false;
        }
    }
    
    /**
     * longLinkRunning is cleared before the streams are dropped so the read loop in
     * receiveDataDealByLongLink stops instead of looping again.
     */
    public void disposeLongLink() {
        if (longLink != null) {
            longLinkRunning = false;
            longLink.destroyNetwork();
            longLink.is = null;
            longLink.os = null;
            longLink = null;
        }
    }

    /**
     * flag true: the network is back, so all waiting requests are made due at once. flag false:
     * listeners see 8 or 2, and every request is disposed except ALT, type-1 and undispatched
     * downloads, which stay queued for later.
     */
    @Override
    public void resetRequestDatas(boolean flag) {
        Logger2.logMsc("resetRequestDatas:"+flag);
        netWorking = flag;
        waitReLogin = false;
        if (flag) {
            resetWaitRequests();
        }else {
            if (resend != null) {
                // Walked from the end because entries are removed inside the loop.
                for (int i = resend.size() - 1; i > -1; i--) {
                    HttpRequest hreq = (HttpRequest) resend.elementAt(i);
                    if (hreq.stateListener != null) {
                        hreq.stateListener.netState((byte) 8, hreq);
                    }
                    if (!"ALT".equals(hreq.getRequestType()) && !(hreq.getType() == 1)
                            && !(hreq.downloadInfo != null && hreq.getUrl() != null && hreq.getUrl().endsWith("do=download") && !hreq.dispatched)) {
                        hreq.dispose();
                        resend.removeElement(hreq);
                    }
                    
                }
            }
            if (wait != null) {
                for (int i = wait.size() - 1; i > -1; i--) {
                    HttpRequest hreq = (HttpRequest) wait.elementAt(i);
                    if (hreq.stateListener != null) {
                        hreq.stateListener.netState((byte) 2, hreq);
                    }
                    if (!"ALT".equals(hreq.getRequestType()) && !(hreq.getType() == 1)
                            && !(hreq.downloadInfo != null && hreq.getUrl() != null && hreq.getUrl().endsWith("do=download") && !hreq.dispatched)) {
                        hreq.dispose();
                        wait.removeElement(hreq);
                    }
                }
            }
        }
    }

    @Override
    public void setWaitLogin(boolean login) {
        waitReLogin = login;
    }

    /**
     * Periodic task that requeues due requests. Nothing runs while netWorking is false. resend,
     * wait and relogin requests also wait for waitReLogin to clear. APN-change requests are
     * released as soon as the APN switch ends, whatever the login state.
     */
    public class ReSendThread implements Task
    {
        @Override
        public void excute() {
            if (netWorking) {
                if (!waitReLogin) {
                    if (resend != null) {
                        for (int i = resend.size() - 1; i > -1; i--) {
                            HttpRequest req = (HttpRequest) resend.elementAt(i);
                            // Due when the current time is past nextSendTime. A nextSendTime of 0,
                            // as set by resetWaitRequests, is due at once.
                            if ((System.currentTimeMillis() - req.nextSendTime) > 0)
                            {
                                if (req.getRequestType()=="ALT") {
                                    
                                    Logger2.logMsc("ReSendThread resend ALT");
                                }
                                // The "rerequest" parameter is added only when the request's app
                                // is running.
                                if (AppManager.isAppRunning(req.getAppId())) {
                                    req.addParam("rerequest", "true");
                                }
                                // Taken out before it is queued: a send that fails at once calls
                                // reSend, which skips a request still in resend.
                                resend.removeElementAt(i);
                                addTask2List(req);
                            }
                        }
                    }
                    if (wait != null) {
                        // wait entries have used up their backoff, so they are requeued on every
                        // pass with no time check.
                        for (int i = wait.size() - 1; i > -1; i--) {

                            HttpRequest req = (HttpRequest) wait.elementAt(i);
                            addTask2List(req);
                            wait.removeElementAt(i);
                        }
                    }
                    if (waitReloginRequset != null) {
                        for (int i = waitReloginRequset.size() - 1; i > -1; i--) {
                            HttpRequest requestData = (HttpRequest) waitReloginRequset.elementAt(i);
                            addTask2List(requestData);
                            // The timer was stopped when the request was parked, so it restarts on
                            // requeue.
                            requestData.restartTimer();
                            waitReloginRequset.removeElementAt(i);
                        }

                    }

                }
                APNManager apnManager = APNManager.getInstance();
                if (apnManager != null && !apnManager.apnChanging && waitApnChangeRequest != null) {
                    for (int i = waitApnChangeRequest.size() - 1; i > -1; i--) {
                        HttpRequest requestData = (HttpRequest) waitApnChangeRequest.elementAt(i);
                        addTask2List(requestData);
                        requestData.restartTimer();
                        waitApnChangeRequest.removeElementAt(i);
                    }
                }
            }
        }

    }

    /**
     * One HTTP exchange on its own thread: connect, send, read status and headers, then stream the
     * body to the receiver and, where set, to a cache file. For ALT it keeps reading framed
     * messages over a long-lived connection.
     */
    public class HttpWork implements Disposable, IFTransferStateListener, Runnable
    {
        private Object httpHandler = null;
        public HttpRequest requestData = null;
        AppInstance mMscApp = null;
        protected InputStream is = null;
        protected OutputStream os = null;
        private int rc;
        long wholeLength = -1;
        long receivedLength = 0;
        boolean receDataError = false;

        HttpWork(HttpRequest requestData)
        {
            this.requestData = requestData;
            mMscApp = AppManager.findApp(this.requestData.getAppId());

        }

        /**
         * The 100 ms sleep holds back the caller, which spaces out the thread starts.
         */
        void processCmd()
        {
            try {
                new Thread(this).start();
                Thread.sleep(100);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the response headers, works out the full size, then streams the body. For ranged
         * responses it requests the next segment or finishes.
         */
        private void receiveDataDeal(HttpRequest requestData) throws Throwable
        {
            ArrayList vec = HttpHelper.getHeaderPairs(httpHandler);
            if (requestData.responseHeaders != null) {
                requestData.responseHeaders.clear();
            }else {
                requestData.responseHeaders = new HashMap<String, String>();
            }
            String value;
            // The row width does not matter. Each row is replaced by the header pair from vec.
            String[][] temp = new String[vec.size()][vec.size()];
            String[] keys = new String[vec.size()];
            String[] values = new String[vec.size()];
            boolean byteRequest = false;

            long bytes = 0;
            String str = "";
            String range = "";
            
            for (int i = 0; i < keys.length; i++)
            {
                temp[i] = (String[]) vec.get(i);
                keys[i] = temp[i][0];
                values[i] = temp[i][1];

                if (keys[i] == null) {
                    continue;
                }

                if (keys[i].toLowerCase().equals("content-length"))
                {
                    bytes = StringUtil.parseInt(values[i], 0);
                } 
                else if (keys[i].toLowerCase().equals("content-range")) {

                    {

                        byteRequest = true;
                        value = values[i];
                        int a = value.indexOf('/');
                        // For "Content-Range: bytes 0-99/1000" the total after '/' is 1000.
                        // Anything that cannot be parsed gives 0.
                        if (a >= 0) {
                            wholeLength = StringUtil.parseInt(value.substring(a + 1), 0);
                        }
                    }
                } else if (keys[i].toLowerCase().equals("accept-ranges")) {
                    range = values[i];
                } else if (keys[i].toLowerCase().equals("content-type")) {
                    str = values[i];
                } else if (keys[i].toLowerCase().equals("cache-control")) {
                    requestData.cacheControl = values[i];
                } else if (keys[i].toLowerCase().equals("last-modified")) {
                    System.out.println("last-modified:" + values[i]);
                    requestData.lastModified = values[i];
                }
                else if (keys[i].toLowerCase().equals("dhencode")) {
                    System.out.println("dhencode:" + values[i]);
                    requestData.responseEncode = values[i];
                }
                requestData.responseHeaders.put(keys[i], values[i]);
                StringBuffer httpHeadLogger = new StringBuffer();
                httpHeadLogger.append("http heads:").append(keys[i]).append(':').append(values[i]);
                Logger2.logMsc(httpHeadLogger.toString());
            }

            // Cacheable and prefetch responses get a cache file name. Image content types get
            // ".png"; everything else gets ".xml".
            if (requestData.isCacheable() || requestData.prefetchMode == 1) {
                if (requestData.userData == null) {
                    if (!StringUtil.isEmpty((Object) str) && str.startsWith("image/")) {
                        requestData.userData = requestData.createId(".png");
                    }else {
                        requestData.userData = requestData.createId(".xml");
                    }
                }
            }
            // If the server does not send "Accept-Ranges: bytes", Content-Length is taken as the
            // full size and any Content-Range total is ignored.
            if (range == null || !"bytes".equals(range)) {
                wholeLength = bytes;
            }

            if (wholeLength == -1) {
                wholeLength = bytes;
            }
            requestData.contentLength = wholeLength;

            ReceiveListener receive = null;
            if (requestData.useCallbackReceiver) {
                receive = (ReceiveListener) callback.processSrc(
                        (byte) 58,
                        null,
                        null,
                        this, null);
            }
            else {
                receive = requestData.listener;
            }
            
            // Headers are delivered to the receiver only once per request, on the first segment,
            // and never in prefetch mode.
            if (this.requestData.headersPending) {
                if (receive != null && this.requestData.prefetchMode != 1) {
                    receive.processReceiveCmd(keys, values, 0, rc, requestData);
                }
                this.requestData.headersPending = false;
            }
            if(requestData.downloadInfo != null && requestData.cancelled){
            	   cancelRequest(this);
            }else{
            	boolean receiveInterrupt = false;
            	long time1 = System.currentTimeMillis();
            	// A type-1 request already holding totalLength bytes reads nothing more and is
            	// only marked dispatched.
            	if (requestData.getType() == 1) {
                 if (requestData.receivedBytes < requestData.contentLength) {
                     receiveInterrupt = receiveData(requestData, receive);
                 }else {
                     this.requestData.dispatched = true;
                 }
            	} else {
            		receiveInterrupt = receiveData(requestData, receive);
            	}
            	long time2 = System.currentTimeMillis();
            	Logger2.logMsc("time:" + (time2-time1));
            	// Bytes received in this work item, counted from startOffset.
            	receivedLength = this.requestData.receivedBytes - this.requestData.startOffset;
            	if (!byteRequest)
            	{
            		// An interrupted read that can be retried is left to reSend, which receiveData
            		// already called, so the receiver is not told it has finished.
            		if(receiveInterrupt && requestData.canRetry()){
            		}else{
            			receiveDataOver(requestData, receive);	
            		}
            	} else {
            		// Ranged response: finish once startOffset plus received bytes reach the full
            		// size. Otherwise request the next segment on this same thread, unless a retry
            		// already covers it.
            		if ((receivedLength + this.requestData.startOffset) >= wholeLength) {
            			receiveDataOver(requestData, receive);	
            		} else if (receiveInterrupt && ((requestData instanceof PicReceiver)  || requestData.canRetry())) {
            			//断点请求情况处理
            		}else {
            			StringBuffer range1 = new StringBuffer();
            			// Same capping as in reSend. Received 65536 of 150000 with segment 65536
            			// gives "bytes=65536-131071".
            			long end1 = (receivedLength + HttpRequest.bufferLimit + this.requestData.startOffset >= wholeLength)?
            					(wholeLength - 1):(receivedLength + HttpRequest.bufferLimit + this.requestData.startOffset - 1);
            			range1.append("bytes=").append(this.requestData.receivedBytes).append('-').append(end1);
            			requestData.putHeader("range", range1.toString());
            			Logger2.logMsc("file received:" + range1.toString());
            			Logger2.logMsc("send next segment:whole size:" + wholeLength + " this segment:" + range1.toString());
            			httpRequest();
            		}
            	}
            	
              
        }
            
         
            
        }
            
        /**
         * Marks the request dispatched, reports completion and closes the receiver. keepCache
         * marks only undispatched downloads. Type-5 requests stay queued after completion.
         */
        private void receiveDataOver(HttpRequest requestData, ReceiveListener receive){
              if (this.requestData.keepCache) {// 保留缓存
                  if (this.requestData.downloadInfo != null && requestData.getUrl() != null
                          && requestData.getUrl().endsWith("do=download")
                          && !this.requestData.dispatched) {// 未分发
                      this.requestData.dispatched = true;
                  }
              } else {
                  this.requestData.dispatched = true;
              }
              // 通知请求数据完成
              onCmdComplete(requestData);
              receive.processReceiveOver(null);
              if (requestData.isCacheable() || requestData.prefetchMode == 1) {
                  if (callback != null)
                      callback.processCmd(null, (byte) 82, requestData);
              }
              if (this.requestData.getType() != 5)
                  cancelRequest(this);
          }
          

        /**
         * Streams the body into buffers of bufferSize and hands each full buffer, and then the
         * final partial buffer, to the listener. Cacheable and prefetch data is also appended to a
         * file. Returns true when the read stopped early: cancel, I/O error, listener failure or
         * no receiver.
         */
        public boolean receiveData(HttpRequest req2, ReceiveListener request) throws Throwable
        {
            byte[] b = null;
            OutputStream fos = null;
            Object bufferKey = null;
            
            int receiveMaxLength = bufferSize;

            if (req2.isCacheable() || req2.prefetchMode == 1) {//处理缓存文件对象
                try {
                	
                    callback.processCmd(null, (byte) 83, req2);

                    String pathKey = null;
                    if (req2.isCacheable()) {
                        pathKey = (String) callback.processSrc((byte) 82, null, null, this, null);
                    }else if (req2.prefetchMode == 1) {
                        req2.cacheControl = "prefetch";
                        pathKey = Config.prefetchPath;
                    }
                    String filePath = pathKey + (String)req2.userData;
                    bufferKey = FileUtil.open(filePath, 3);
                    if (!FileUtil.exists(bufferKey)) {
                        FileUtil.create(bufferKey);
                    }
                    // Opened in append mode at the current file size, so later segments add to the
                    // same cache file.
                    fos = FileUtil.openOutputStream(bufferKey, true, FileUtil.getSize(bufferKey));
                    if ("private".equals(req2.cacheControl)) {
                        // Private-cache files are stamped with Last-Modified, or with the current
                        // time formatted if the server sent none. The stamp is used later as
                        // If-Modified-Since.
                        req2.lastModified = req2.responseHeaders.get("Last-Modified");
                        if (req2.lastModified == null) {
                            req2.lastModified = StringUtil.formatTime(System.currentTimeMillis(), (byte)4);
                        }
                    }
                    
                } catch (IOException e) {
                    Logger2.logExceptionTagged("create cacheObj", e);
                }
            }
            
            
            b = new byte[receiveMaxLength];

            int length;
            if (req2.listener != null) {
                int readed = 0;
                // The loop exits when the stream ends or when the receiver is cleared elsewhere.
                while (req2.listener != null) {
                    if (b == null) {
                        b = new byte[receiveMaxLength];
                    }
                    try {
                        // is or requestData become null when the connection is cancelled from
                        // another thread. That is treated as a user cancel, not an error.
                        if (is == null || requestData == null) {
                            Logger2.logMsc("user cancel this request!!!!");
                            return false;
                        }
                        length = is.read(b, readed, receiveMaxLength - readed);
                    } catch (IOException e) {
                        e.printStackTrace();
                        
                        // Without a live connection handler the error is treated as end of data
                        // (length 0) rather than failure.
                        if(httpHandler != null){
                      	
	                        if (req2.canRetry()) {
	                        	// A partly written cache file is deleted before the retry so the
	                        	// next attempt does not append to it.
	                        	if (req2.isCacheable()) {
	                                    try {
	                                        fos.close();
	                                        FileUtil.delete(bufferKey);
	                                    } catch (IOException e1) {
	                                        e1.printStackTrace();
	                                    }
	                                }
	                            reSend(req2);
	                        } else {
	                            Logger2.logMsc("receive data OnCmdError.." );
	                          if (requestData.prefetchMode !=1) {
	                          	  Logger2.logMsc("receiveData IOException");
	                              onCmdError(req2);
								}
	                        }
	                        return true;
                      }
                        length = 0;
                    }
                    if (length >= 0) {
                        
                        readed += length;
                        // Data is delivered only in whole buffers. A short read keeps filling the
                        // same buffer from offset "readed".
                        if (readed == b.length) {
                            req2.receivedBytes += readed;
                            if (requestData.prefetchMode != 1) {
                                try {
                                	// Response encoding "1" means the whole buffer is
                                	// AES-decrypted before delivery. Encoding "2" is handled only
                                	// for the final partial buffer below.
                                	if (requestData.responseEncode.equals("1")) {
                                		 b = AesCipher.decryptBytes(b,StringUtil.getSecretKey(),"utf-8");
                                		 request.processReceiveData(b, b.length);
									}
                                	else {
										request.processReceiveData(b, readed);
									}
                                }catch (Throwable e2) {
                                    receDataError = true;
                                    e2.printStackTrace();
                                    return true;
                                }
                            }
                            if (req2.isCacheable() || req2.prefetchMode == 1) {
                                try {
                                    fos.write(b, 0, b.length);
                                } catch (IOException e1) {
                                    receDataError = true;
                                    e1.printStackTrace();
                                    return true;
                                }
                            }
                            // The buffer is set to null so the next loop pass allocates a new one.
                            // The listener may still hold the old array.
                            readed = 0;
                            b = null;
                            
                        }
                        // Each read refreshes the activity time and sets idleCount to -1.
                        onReceiveData(req2);
                    } else {
                        if (readed > 0) {
                            req2.receivedBytes += readed;
                            if (requestData.prefetchMode != 1) {
	                            try {
		                            if (requestData.responseEncode.equals("1")) {
		                            	 b = AesCipher.decryptBytes(b,StringUtil.getSecretKey(),"utf-8");
		                            	request.processReceiveData(b, b.length);
									}else if (requestData.responseEncode.equals("2")) {
										RsaCipher cipher=new RsaCipher(2, 1024);
										b=cipher.decryptHexBytes(b, "utf-8");
		                            	request.processReceiveData(b, b.length);
									}else {
		                            	request.processReceiveData(b, readed);
										
									}
	                            }catch (Throwable e2) {
	                                e2.printStackTrace();
	                                receDataError = true;
	                                return true;
	                            }
                            }
                            
                            if (req2.isCacheable() || req2.prefetchMode == 1) {
                                try {
                                    fos.write(b, 0, readed);
                                } catch (IOException e1) {
                                    receDataError = true;
                                    e1.printStackTrace();
                                    return true;
                                }
                            }
                        }
                        break;
                    }
                }
            } else {
                Logger2.logMsc("request rece is null!!!!" );
                return true;
            }
            if (req2.isCacheable() || req2.prefetchMode == 1) {
                try {
                    fos.close();
                    FileUtil.closeFile(bufferKey);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                
            }
            return false;
        }

        /**
         * Builds host and path from the request URL and sends the request. Requests may be parked
         * for re-login or an APN change, or failed at once when the network is down; type 1 and
         * type 5 are exempt from that failure.
         */
        private void httpRequest()
        {
        	if (!MscAppController.networkReady && requestData != null && requestData.getType() != 1 && requestData.getType() != 5) {
        		requestData.failed = true;
                onNetWorkError(requestData);
                cancelRequest(requestData, true);
                return;
        	}
            try {                
                    if (requestData == null) {
                        Logger2.logMsc("requestData is null!!");
                        UiManager.getInstance().loadingDialog.hide();
                        return;
                    }
                    // While re-login is pending, only "USR" requests go out. Others are parked
                    // once and reported complete, so their timers do not fire.
                    if (waitReLogin && !"USR".equals(requestData.getRequestType())) {
                        if (!waitReloginRequset.contains(requestData)) {
                            requestData.stopTimer();
                            waitReloginRequset.addElement(requestData);
                            Logger2.logMsc("requestData is null!!!");
                            UiManager.getInstance().loadingDialog.hide();
                            onCmdComplete(requestData);
                            return;
                        }
                    }

                    APNManager apnManager = APNManager.getInstance();
                    // During an APN change, requests are parked. The ReSendThread is started here
                    // so it can release them once the change ends.
                    if (apnManager != null && apnManager.apnChanging) {
                        if (reSendThread == null) {
                            reSendThread = new ReSendThread();
                            TaskEngine.getInstance().addTask(reSendThread);

                            Logger2.logMsc("httpRequest init reSendThread");
                        }
                        if (!waitApnChangeRequest.contains(requestData)) {
                            requestData.stopTimer();
                            waitApnChangeRequest.addElement(requestData);
                            Logger2.logMsc("APN changing requestData waitting");
                            onCmdComplete(requestData);
                            return;
                        }
                    }

                    runtime = System.currentTimeMillis();

                    String url = requestData.getRequestUrl();

                    if (requestData == null) {
                        Logger2.logMsc("requestData is null!!!!!!");
                        UiManager.getInstance().loadingDialog.hide();
                        return;
                    }

                    if (url != null && url.startsWith(HTTPURLHEAD)) {
                        url = url.substring(HTTPURLHEAD.length());
                        ProgressView.sslMode = false;
                    }else if (url != null && url.startsWith(HTTPSURLHEAD)) {
                        ProgressView.sslMode = true;
                        url = url.substring(HTTPSURLHEAD.length());
                    }
                    int index=0;
                    if(url!=null && !"".equals(url))
                     index=url.indexOf("/");
                    String content = null;
                    if(url != null)
                     content = url.substring(index + 1);
                    String host = null;
                    // With no '/', index is -1: host stays null and content is the whole
                    // remainder.
                    if (index < url.length()) {
                        if (index >= 0)
                            host = url.substring(0, index);
                    }
                    Logger2.logMsc("mainUrl=" + host + ";subUrl=" + content);

                    if ("HTTP_GET".equals(requestData.getMethod())) {
                        // GET parameters are appended after a single '?'. A path that already ends
                        // with '?' gets no second one.
                        if (content != null && !content.endsWith(CHAR_ASK)) {
                            content = content + CHAR_ASK;
                        }
                        content = content
                                + Util.getGetModeContent(requestData);
                    }

                    onCmdSend(requestData);
                    sendAndReceive(host, content);

            } catch (Exception e) {
                e.printStackTrace();
                if (requestData != null) {
                	requestData.failed = true;
                }
                
                Logger2.logException(e);
                Logger2.logMsc("httpWorks:"+e.getMessage());

            }
        }

        /**
         * Runs one exchange. A receive error flagged during it becomes a final error, and the
         * request is disposed.
         */
        @Override
        public synchronized void run()
        {
            Logger2.logMsc("start link ...");
            httpRequest();
            if (receDataError) {
                receDataError = false;
                onCmdError(requestData);
                if (requestData != null){
                    cancelRequest(requestData, true);
                    requestData = null;
                }
            }
        }

        /**
         * Checks the cache entry for the request. Fields are split on "$3$": [0] file name, which
         * starts with the save time in ms before '-'; [1] cache control; [2] max-age in seconds or
         * a last-modified time; [3] stored headers. Returns true when there is no entry. An
         * expired max-age file is deleted.
         */
        private boolean isCacheValid(){
            // 是否使用缓存，并且清除无用缓存
            Object cache = callback.processSrc(
                    (byte) 83,
                    requestData, null, this, null);
            if (cache != null) {
                try {
                    String[] cacheData = StringUtil
                            .split((String)cache, "$3$");
                    String path;
                    if ("prefetch".equals(cacheData[1])) {
                        // A prefetch file is used only by a request with prefetchMode 2.
                        if (requestData.prefetchMode != 2) {
                            return false;
                        }
                        path = Config.prefetchPath;
                    } else {
                        path = (String) callback.processSrc(
                                (byte) 82,
                                null, null, this, null);
                    }
                    String filePath = path + cacheData[0];

                    requestData.cacheControl = cacheData[1];
                    if (requestData.cacheControl.toLowerCase().startsWith("max-age")) {
                        requestData.lastModified = cacheData[2];
                    }
                    if (!FileUtil.exists(filePath)) {
                        return false;
                    }
                    if (requestData.isCacheable() 
                            && requestData.cacheControl.toLowerCase().startsWith("max-age")) {
                        long max_age_time = StringUtil.parseInt(
                                cacheData[2], 0) * 1000L;
                        long cur_time = System
                                .currentTimeMillis();
                        long file_time = Long
                                .parseLong(cacheData[0]
                                        .substring(
                                                0,
                                                cacheData[0]
                                                        .indexOf('-')));
                        // With max-age 60 (60000 ms) and a file saved 70000 ms ago, the file has
                        // expired and is deleted.
                        if (max_age_time <= cur_time
                                - file_time) {
                            Logger2.logMsc("cache max age ="
                                    + cacheData[2]
                                    + " invalid");
                            FileUtil
                                    .delete(filePath);
                            return false;
                        } else {
                            Logger2.logMsc("after "
                                    + (max_age_time
                                            - (cur_time - file_time))
                                    / 1000 + "s invalid");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.logExceptionTagged("isCacheValid", e);
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Opens the connection, applies cache and encoding headers, connects and sends, then
         * handles the status. Each early return leaves cleanup to the finally block.
         */
        private void sendAndReceive(String host, String request) {

        	boolean dealHttpError = false;
            
            String boundry = null;
            try {
                Logger2.logMsc("CreateNetwork start");
                requestData.failed = false;
                httpHandler = HttpHelper.createRequest(host, request);
                if (httpHandler == null) {
                    Logger2.logMsc("CreateNetwork OnCmdError.." );
                    onCmdError(requestData);
                    return;
                }
                Object cache = callback.processSrc(
                        (byte) 83,
                        requestData, null, this, null);
                
                // A valid private entry turns into a conditional GET (If-Modified-Since). Other
                // valid entries are served from disk, and no request is sent.
                if (requestData.isCacheable() || cache != null) {
                    if (isCacheValid()) {
                        String[] cacheData = StringUtil
                                .split((String)cache, "$3$");
                        if (cacheData != null) {
                            String t = cacheData[1];
                            // 可缓存数据进行对应处理
                            if ("private".equals(t)) {
                                requestData.cacheControl = t;
                                if (cache != null) {
                                    String ifModifySince = cacheData[2];
                                    HttpHelper.putHeader(httpHandler, "If-Modified-Since", ifModifySince);
                                }
                            } else {
                                if (useCache()) {
                                    cancelRequest(this);
                                   return;
                                }
                            }
                        }
                    } else {
                        // An invalid entry is dropped through callback 83 so a fresh copy can
                        // replace it.
                        callback.processCmd(null,
                                (byte) 83, requestData);
                    }
                }
                Logger2.logMsc("CreateNetwork end");
                
                //设置完成后发送请求

                if (requestData.isMultipart()) {
                    boundry = Util.getBoundry();
                    // cacheType 0 sends no Content-Type at all.
                    if (requestData.cacheMode != 0)
                        HttpHelper.putHeader(httpHandler, CONTENT_TYPE,
                                "multipart/form-data;boundary=" + boundry);
                } else {
                    if (requestData.cacheMode != 0)
                        HttpHelper.putHeader(httpHandler, CONTENT_TYPE,
                                TEMP1);
                }
                // gzip is not requested for ALT or POL, nor on the listed device models. The
                // long-link framing is read byte by byte from the raw stream.
                if (useGZIP
                        && !StringUtil.isEqual((Object)"ALT",(Object)requestData.getRequestType())
                        && !StringUtil.isEqual((Object)"POL",(Object)requestData.getRequestType())
                        && !StringUtil.isEqual((Object)PlatformInfo.androidModel, (Object)"HTC T328w")
                        && !StringUtil.isEqual((Object)PlatformInfo.androidModel, (Object)"HTC T528w")
                        && !StringUtil.isEqual((Object)PlatformInfo.androidModel, (Object)"HTC oneX")
                        ) {
                    HttpHelper.putHeader(httpHandler, "Accept-Encoding",
                            "gzip");
                }

                HttpHelper.putHeader(httpHandler, USER_AGENT, TEMP2);

                String cookie = getCookie(requestData.getAppId());
                // A request sent with no cookie is tagged "nocookie" so later handling can tell it
                // apart.
                if (!StringUtil.isEmpty((Object)cookie)) {
                    Logger2.log(COOKIES, "MySession: set");
                    HttpHelper.putHeader(httpHandler, COOKIES, cookie);
                } else {
                    Logger2.log(COOKIES, "no cookie");
					// 记录
				    requestData.addParameter("nocookie",Boolean.valueOf(true));
                }

                if (requestData.headers != null) {
                    for (Map.Entry<String, String> entry : requestData.headers.entrySet()) {
                        HttpHelper.putHeader(httpHandler, entry.getKey(), entry.getValue());
                    }
                }
                long st = System.currentTimeMillis();
                if ("HTTP_GET".equals(requestData.getMethod())) {
                    HttpHelper.setMethod(httpHandler, "GET");
                } else if ("HTTP_POST".equals(requestData.getMethod())) {
                    HttpHelper.setMethod(httpHandler, "POST");
                }
                
             // 长链接时一定要设置connection为keep-alive
			if ("ALT".equals(requestData.getRequestType())) {
				HttpHelper.putHeader(httpHandler,"Connection", "keep-alive");
			}
						
				// The current app's dhEncode setting goes first. The request's own requestEncode
				// is sent next. A "&dhencode=N" parameter in the URL comes last; it is removed
				// from the URL and sets the header.
				if (AppManager.currentApp != null) {
					String au = AppManager.currentApp.dhEncode;
					if (au.equals("1")) {
						HttpHelper.putHeader(httpHandler,"dhencode", "1");
						requestData.requestEncode = "1";
					}else if (au.equals("2")) {
						HttpHelper.putHeader(httpHandler,"dhencode", "2");
						requestData.requestEncode = "2";
					}
				}
            	if (requestData.requestEncode.equals("1")) {
					HttpHelper.putHeader(httpHandler,"dhencode", "1");
				}else if (requestData.requestEncode.equals("2")) {
					HttpHelper.putHeader(httpHandler,"dhencode", "2");
				}
				String url = requestData.getUrl();
				if (url.contains("dhencode=1")) {
					url =url.replace("&dhencode=1", "");
					requestData.setUrl(url);
					HttpHelper.putHeader(httpHandler,"dhencode", "1");
					requestData.requestEncode = "1";
				}else if (url.contains("dhencode=2")) {
					url =url.replace("&dhencode=2", "");
					requestData.setUrl(url);
					HttpHelper.putHeader(httpHandler,"dhencode", "2");
					requestData.requestEncode = "2";
				}

                try {

                    // ALT connections are switched to long-link mode right after connecting,
                    // before the send.
                    boolean success = HttpHelper.openConnection(httpHandler);

                    if ("ALT".equals(requestData.getRequestType())) {
                        HttpHelper.setSocketTimeout(httpHandler);
                    }

                    if (!success) {
                        if (requestData != null && requestData.canRetry()
                                && requestData.retryCount < getReconnectCount(requestData.getAppId()) + 1) {
                            reSend(requestData);
                        }else {
                            onCmdError(requestData);
                            cancelRequest(this);
                        }
                        return;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (requestData != null && requestData.canRetry() 
                            && requestData.retryCount < getReconnectCount(requestData.getAppId()) + 1) {
                        // dealHttpError makes the finally block destroy the connection after the
                        // retry has been scheduled.
                        dealHttpError = true;
                        reSend(requestData);
                    }else {
                        onCmdError(requestData);
                    }
                    return;
                }
                
                try{

                    os = HttpHelper.getOutputStream(httpHandler);

                    Util.sendPostModeContent(httpHandler,requestData,os,boundry);

              //    发送完成后获取响应状态
                    rc = HttpHelper.getResponseCode(httpHandler);

                    Logger2.logMsc("CertificateException:" + requestData.hasCertificateError());
                    Logger2.logMsc("connect usetime:"+(System.currentTimeMillis()-st));
                
                    Logger2.logMsc("ResponseCode:" + rc);

                if (requestData.hasCertificateError()) {
                    waitReLogin = false;

                    onCmdError(requestData);
                    return;
                }
                // These codes mean an invalid session. The request waits for re-login rather than
                // failing.
                if (rc == INVALIDCOOK || rc == 463
                        || rc == 803 ||rc == 207 ||rc == 100) {

                    if (mMscApp != null) {
                        mMscApp.running = true;
                    }
                    handleInvalidSession();
                    return;
                } else if (rc == -1 || rc == 464
                        || rc == 404 ||rc == 403  || rc == 401) {
                    waitReLogin = false;

                    onCmdError(requestData);
                    // "==" compares references, so this matches only when the command is the same
                    // String instance as the literal.
                    if (requestData.getRequestType() == "ALT") {
                        if (mMscApp != null) {
                            Logger2.logMsc("sendAndReceiver ALT resposeCode 464");
                            mMscApp.requestPending = false;
                        }
                    }
                    return;

                } else if (rc == 500 || rc == 502) {

                    waitReLogin = false;

                    onCmdError(requestData);
                    return;
                } else if (rc == 206 || rc== 200) {
                    if (mMscApp != null && mMscApp.running && !"ALT".equals(requestData.getRequestType())
                            && !"POL".equals(requestData.getRequestType())) {
                        mMscApp.running = false;
                    }
                    rc = 200;
                    netWorking = true;
                    Logger2.logMsc("continue send!!!");

                }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    if (requestData != null) {
                        Logger2.log("network", "request url:" + requestData.getUrl());
                    }

                    if (requestData != null) {
                        requestData.failed = true;
                    }

                    waitReLogin = false;

                    // Exceptions that HttpHelper classes as ignorable end the exchange quietly.
                    if (HttpHelper.isRecoverable(e1)) {
                        return;
                    }
                    // When the app sets dealSendError and the failure is not a network one, QRY,
                    // USR and blocking requests fail at once with send error 12 and event 1, and
                    // are not retried.
                    if (!HttpHelper.isUnknownHost(e1) && (AppManager.currentApp != null ? AppManager.currentApp.dealSendError : false))//非网络异常
                    {
                        boolean bln = requestData.isShowWaiting();
                        String method = requestData.getRequestType();
                        if ("QRY".equals(method) || "USR".equals(method) || bln) 
                        {
                            Logger2.log("network", method + " waiting " + bln + " isUnknownHostException ");

                            onCmdSendError(requestData);
                            cancelRequest(requestData, true);
                            destroyNetwork();

                            Notifier.getInstance().fireIntEvent(1);

                            return;
                        }
                    }

                    if (requestData != null && "ALT".equals(requestData.getRequestType())) {
                        reSend(requestData);
                     }else if (requestData != null && "POL".equals(requestData.getRequestType())) {
                            TaskEngine.getInstance().removeTask(requestData);
                            needSendLop = true;
                            nextLopTime = System.currentTimeMillis() + LopTime;
                        } else {
                        if (requestData.getType() == 1
                                || (requestData.downloadInfo != null 
                                        && requestData.getUrl() != null 
                                        && requestData.getUrl().endsWith("do=download")
                                        && !requestData.dispatched)) {
                            reSend(requestData);
                        }else {
                            if (requestData != null && requestData.canRetry() 
                                    && (requestData.retryCount < getReconnectCount(requestData.getAppId()) + 1
                                    || ((requestData.getCallback() instanceof Uploader) 
                                            && requestData.stateListener instanceof UploadResponseHandler))) {
                                reSend(requestData);
                            } else {
                                if (HttpHelper.isTimeout(e1)) {
                                    onCmdTimeOut(requestData, (byte) 10);
                                } else if (HttpHelper.isOperationTimedOut(e1)) {
                                    onCmdTimeOut(requestData, (byte) 1);
                                }else {
                                    Logger2.logMsc("send and receiver error" );
                                    onCmdError(requestData);
                                }
                                cancelRequest(requestData, true);
                                if(os!=null){
                                	os.close();
                                }
                                os = null;
                            }
                        }
                    }
                    
                    return ;
                }
                
                // After a successful response the retry count resets to 1, so later failures start
                // from the short backoff again.
                requestData.retryCount = 1;
                boolean havePreCookie = StringUtil.equalsIgnoreCase(
                        HttpHelper.getHeader(httpHandler, "Login-Success"),
                        "true");
                setCookie(requestData.getAppId(), HttpHelper.getSetCookies(httpHandler), havePreCookie);

                String contentEncoding = null;
                if (httpHandler != null) {
                    contentEncoding = HttpHelper.getHeader(
                            httpHandler, "content-encoding");
                }

                try {

                    if (contentEncoding != null
                            && "gzip".equals(contentEncoding.toLowerCase()))// 处理gzip
                    // 解压缩
                    {

                        // If opening the gzip stream fails, the request is sent again without
                        // Accept-Encoding, through gzipReSend.
                        Logger2.logMsc("gzip");
                        is = new GzipInputStream(HttpHelper.getInputStream(httpHandler));
                    } else {
                        is = HttpHelper.getInputStream(httpHandler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gzipReSend(requestData);
                    Logger2.logMsc("nonsupport gzip");
                    return;
                }

                // 304 on a private entry serves the cached file. If that file is gone, the request
                // is sent again.
                if (("private".equals(requestData.cacheControl)) && rc == 304) {
                    if (useCache()) {
                        cancelRequest(this);
                        return;
                    } else {
                        reSend(requestData);
                        return;
                    }
                } else {
                    if (is == null) {
                        requestData.listener.processReceiveOver(null);
                        return;
                    } else {
                        Logger2.logMsc("data length:"+ (is.available()));
                        if (requestData.getType() == 2) {
                        	needSendLop=true;
                            nextLopTime = System.currentTimeMillis()+LopTime;
                        }
                        // Type 3 expects no body. The work is dropped once the stream is open.
                        if (requestData.getType() == 3) {
                            cancelRequest(this);
                        }else if ("ALT".equals(requestData.getRequestType())) {
                            // cacheType 2 ALT requests are not kept as the handler's long link.
                            if (requestData.cacheMode != 2 && mMscApp != null) {
                                mMscApp.requestPending = true;
                                longLink = this;
                            }
                            receiveDataDealByLongLink(requestData);
                            onCmdComplete(requestData);
                        }else {
                            receiveDataDeal(requestData);

                            Logger2.logMsc("send and receive time:"
                                    +(System.currentTimeMillis()-st));
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                Logger2.logException(e);
                if (requestData != null) {
                    requestData.failed = true;
                } 
                onCmdError(requestData);
            } 
            catch (Throwable e) {
                e.printStackTrace();

                Logger2.logException(e);
                if (requestData != null) {
                    requestData.failed = true;
                    onCmdError(requestData);
                }
            }finally{
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (Exception e) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                        os = null;
                    } catch (Exception e) {
                    }
                }
                // Runs after the streams are closed. It also clears requestData.
                if (dealHttpError) {
                    destroyNetwork();
                }
            }
        }
        
        /**
        * 使用缓存 
        */
        private boolean useCache() {
            // Serves a cached or prefetched file to the receiver as a 200 response. cacheType 1
            // and "fresh" always skip the cache. Returns true only when the data was served.
            if (requestData.cacheMode == 1
                    || requestData.cacheControl
                            .equals("fresh")) {
                return false;
            }
            Object cache = callback.processSrc(
                    (byte) 83,
                    requestData, null, this, null);
            if (cache != null) {
                try {
                    String[] cacheData = StringUtil
                            .split((String)cache, "$3$");
                    String path;
                    if ("prefetch".equals(cacheData[1])) {
                        if (requestData.prefetchMode != 2) {
                            return false;
                        }
                        path = Config.prefetchPath;
                    } else {
                        path = (String)callback.processSrc(
                                (byte) 82, null, null, this, null);
                    }
                    String filePath = path
                            + cacheData[0];

                    requestData.userData = cacheData[0];
                    requestData.lastModified = cacheData[2];
                    if (!FileUtil.exists(filePath)) {
                        return false;
                    }

                    if (requestData.responseHeaders != null) {
                        requestData.responseHeaders.clear();
                    }else {
                        requestData.responseHeaders = new HashMap();
                    }
                    
				    String[] heads = null;
				    String[] values = null;
                    // 处理第一次获取的http head
                    if (cacheData.length >= 4) {
                        heads = StringUtil.split(cacheData[3],
                                "$4$");
                        if (heads != null) {
                            Vector headsVec = new Vector(2);
                            Vector valuesVec = new Vector(2);
                            for (int i = 0; i < heads.length; i++) {
                                String[] temHead = StringUtil
                                        .split(heads[i], "$5$");
                                if (temHead.length == 2) {
                                    headsVec
                                            .addElement(temHead[0]);
                                    valuesVec
                                            .addElement(temHead[1]);
                                    requestData.responseHeaders.put(temHead[0], temHead[1]);
                                }
                            }
                            heads = new String[headsVec.size()];
                            headsVec.copyInto(heads);
                            values = new String[valuesVec
                                    .size()];
                            valuesVec.copyInto(values);

                        }
                    } else {
						heads = new String[]{};
						values = new String[]{};
                    }
                    // Prefetch mode 1 only checks that the file exists; nothing is sent to the
                    // receiver.
                    if (requestData.prefetchMode == 1) {//预料请求不返回到界面
                        return true;
                    }
                    
                    requestData.listener.processReceiveCmd(heads, values,
                            0, 200, requestData);

                    int n = 0;
                    byte[] b = new byte[10240];

                    InputStream fis = FileUtil
                            .openInputStream(FileUtil.open(filePath,
                                    1));
                    // Copies in 10240-byte chunks. A failure in the receiver for one chunk does
                    // not stop the copy.
                    while ((n = fis.read(b)) > 0) {

                        try {
                            requestData.listener
                                    .processReceiveData(b, n);
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                    fis.close();
                    if ("prefetch".equals(cacheData[1])) {// 处理预取后接收完数据delete
                        Logger2.log("cache", "url(" + requestData.getUrl()
                                + ")use prefetch file");
                        // A prefetch file is single-use: it is deleted after a mode-2 request
                        // reads it.
                        if (requestData.prefetchMode == 2) {
                            FileUtil.delete(filePath);
                            Logger2.log("cache", "delete prefetch");
                            callback.processCmd(null,
                                    (byte) 83, requestData);
                        }
                    } else {
                        Logger2.log("cache", "url(" + requestData.getUrl()
                                + ")use cache!!!");
                    }
                } catch (IOException e) {
                    Logger2.logExceptionTagged("handleCacheRequest", e);
                    return false;
                }
                requestData.listener.processReceiveOver(null);
                return true;
            }
            return false;
        }

        private void destroyNetwork()
        {
            if(httpHandler != null){
          	try {
      	        HttpHelper.abort(httpHandler);
      	        httpHandler = null;
      	    } catch (IOException e) {
      	     
      	    }
          }
          requestData = null;
          StringUtil.cleanup();
        }

        /**
         * Invalid session. Outside the long-link service, or for commands other than ALT and POL,
         * the first request to get here starts login (callback 17), keeps itself for resend, and
         * cancels the others; later ones are cancelled. Otherwise the request and polling stop.
         */
        private void handleInvalidSession()
        {
            if (!NetManager.isStartedService() || (!"ALT".equals(requestData.getRequestType()) && !"POL".equals(requestData.getRequestType())) ) {
                requestData.setRetrying(true);
                netWorking = false;

                requestData.stopTimer();

                TaskEngine.getInstance().removeTask(requestData);

                boolean exectUsrLogin = !waitReLogin;

                if (exectUsrLogin) {
                    waitReLogin = true;
                }

                if (exectUsrLogin) {
                    if (AppManager.currentApp.loginData != null) {
                        if (requestData.getType() == 1) {
                            cancelRequest(requestData, true);
                        }else {
                            reSend(requestData);
                        }
                    }
                    cancelOthers(requestData);

                    callback.processCmd(null, (byte) 17, requestData);
                }else {
                    cancelRequest(requestData, true);
                }
            }else{
                cancelRequest(requestData, true);
                TaskEngine.getInstance().removeTask(requestData);
                if (lopSendThread != null) {
                    TaskEngine.getInstance().removeTask(lopSendThread);
                    lopSendThread = null;
                    needSendLop=false;
                }
            }
        }

        public void cancelCurrentConection()
        {

            try {
                if (httpHandler != null) {
                    HttpHelper.abort(httpHandler);
                }
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }

            os = null;
            is = null;
            // cancelled is set before the reference is cleared so that code still holding the
            // request sees the cancel.
            if (requestData != null) {
                requestData.cancelled = true;
            }
            requestData = null;

            dispose();
            StringUtil.cleanup();
        }

        /**
         * Reads length-prefixed frames until the link is stopped or a read fails. Each frame is a
         * 4-byte length, 1-byte type, 4-byte task id, 4-byte data size, the data block, and then
         * length - 9 bytes of payload (9 = 1 + 4 + 4). Each payload goes to the receiver as a full
         * response.
         */
        private void receiveDataDealByLongLink(HttpRequest req)
        {

            String[][] temp;
            try {
                LONG_LINK_ENABLE = true;
                ArrayList vec = HttpHelper.getHeaderPairs(httpHandler);
                temp = new String[vec.size()][vec.size()];
                String[] keys = new String[vec.size()];
                String[] values = new String[vec.size()];
                for (int i = 0; i < keys.length; i++) {
                    temp[i] = (String[]) vec.get(i);
                    keys[i] = temp[i][0];
                    values[i] = temp[i][1];
                }
                if (req != null && req.listener != null) {
                    req.listener.processReceiveCmd(keys, values, 0, rc, req);
                   
                    longLinkRunning  = true;
                    DataInputStream dataIn = new DataInputStream(is);
                    while (longLinkRunning) {
                        if (longLinkRunning) {
                            byte[] fileLenBuf = new byte[4];
                            if (is.read(fileLenBuf, 0, 1) <= -1) {
                                Logger2.logMsc("receiveDataDealByLongLink is can't read date throw IOException");
                                throw new IOException();
                            }
                            dataIn.readFully(fileLenBuf, 1, 3);
                            int lenFlag = byte2int(fileLenBuf);
                            onReceiveData(req);
                            byte[] typeBuf = new byte[1];
                            if (is.read(typeBuf) < 0) {
                                continue;
                            }
                            byte type = typeBuf[0];
                            Logger2.logMsc("type "+type);
                            // Frames of other types skip straight to reading the next length.
                            // Their bytes are left in the stream.
                            if (type != 1 && type != 0)
                                continue;
                            byte[] taskid = new byte[4];
                            dataIn.readFully(taskid);
                            byte2int(taskid);
                            byte[] data = new byte[4];
                            dataIn.readFully(data);
                            int datasize = byte2int(data);
                            // Data sizes outside 0..999998 are treated as a broken stream, which
                            // ends the link and triggers a resend.
                            if (datasize < 0 || datasize >= 999999) {
                                Logger2.logMsc("receiveDataDealByLongLink invalid data size " + datasize);
                                throw new IOException();
                            }
                            byte[] content = new byte[datasize];
                            dataIn.readFully(content);
                            if (lenFlag <= 9 || lenFlag >= 999999) {
                                continue;
                            }
                            byte[] contentbyte = new byte[lenFlag - 9];

                            int len = is.read(contentbyte, 0, contentbyte.length);
                            int current = 0;
                            // Keeps reading until the payload is full, because a single read may
                            // return fewer bytes.
                            while (len != -1) {
                                current = current + len;
                                if (current == contentbyte.length) {
                                    break;
                                }
                                len = is.read(contentbyte, current, contentbyte.length
                                        - current);
                            }
                            req.listener.processReceiveCmd(keys, values, 0, rc, req);
                            try {
                                req.listener.processReceiveData(contentbyte, contentbyte.length);
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }
                            req.listener.processReceiveOver(null);

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.logMsc("ALT type="+ req.cacheMode+" receiveDataDealByLongLink " + e.toString());
                if (req != null && req.listener != null ) {
                    // A failed long link is retried only while no re-login is pending. Otherwise
                    // the ALT request is completed and disposed.
                    if (!waitReLogin) {//不需要重新登录才会重发
                        reSend(req);
                        Logger2.logMsc("receiveDataDealByLongLink resend ALT");
                    }else {
                        onCmdComplete(req);
                        req.dispose();
                        Logger2.logMsc("receiveDataDealByLongLink MySession is null don't resend ALT");
                    }
                }
                else {
                    Logger2.logMsc("receiveDataDealByLongLink ALT reuqest has destroied");
                }
            }
        }

        // big-endian 4 bytes to int
        private int byte2int(byte[] buf)
        {
            // Big-endian: bytes 00 00 01 02 give 258. A first byte of 0x80 or more gives a
            // negative value.
            int nl0 = (buf[3] & 0xff);
            nl0 = nl0 | (buf[2] & 0xff) << 8;
            nl0 = nl0 | (buf[1] & 0xff) << 16;
            nl0 = nl0 | (((buf[0] & 0xff) << 24));
            return nl0;
        }

        /**
         * State 3: completed. The timeout task and the timer are stopped.
         */
        @Override
        public synchronized void onCmdComplete(HttpRequest requestData)
        {
            if (requestData == null) {
                return;
            }

            requestData.setState((byte) 3);
            TaskEngine.getInstance().removeTask(requestData);
            requestData.stopTimer();
            if (requestData.stateListener != null) {
                requestData.stateListener.netState(requestData.getState(), requestData);
            }
        }

        public synchronized void onCmdSent(HttpRequest httpRequest)
        {
            if (httpRequest == null) {
                return;
            }
            httpRequest.setState((byte) 9);
            if (httpRequest.stateListener != null) {
                httpRequest.stateListener.netState(httpRequest.getState(), httpRequest);
            }
        }
        public synchronized void onNetWorkError(HttpRequest httpRequest){
            if (httpRequest == null) {
                return;
            }
            httpRequest.setState((byte) 11);
            TaskEngine.getInstance().removeTask(httpRequest);
            if (httpRequest.stateListener != null) {
                httpRequest.stateListener.netState(httpRequest.getState(), httpRequest);
            }
            if (httpRequest.listener != null) {
                httpRequest.listener.processReceiveOver(null);
            }
        }

        @Override
        public synchronized void onCmdError(HttpRequest requestData)
        {
            // Nothing is reported for a connection already aborted by a cancel, so a cancelled
            // request gets no "ERROR".
            if (requestData == null || HttpHelper.isAborted(httpHandler)) {
                return;
            }
            requestData.setState((byte) 2);
            requestData.lastActiveTime = System.currentTimeMillis();
            requestData.stopTimer();
            TaskEngine.getInstance().removeTask(requestData);
            if (requestData.stateListener != null) {
                requestData.stateListener.netState(requestData.getState(), requestData);
            }
            if (requestData.listener != null) {
                requestData.listener.processReceiveOver("ERROR");
            }
        }

        public synchronized void onCmdSendError(HttpRequest requestData)
        {
            if (requestData == null || HttpHelper.isAborted(httpHandler)) {
                return;
            }
            requestData.setState((byte) 12);
            requestData.lastActiveTime = System.currentTimeMillis();
            requestData.stopTimer();
            TaskEngine.getInstance().removeTask(requestData);
            if (requestData.stateListener != null) {
                requestData.stateListener.netState(requestData.getState(), requestData);
            }
            if (requestData.listener != null) {
                requestData.listener.processReceiveOver("ERROR");
            }
        }

        @Override
        public synchronized void onCmdSend(HttpRequest requestData)
        {

            if (requestData == null) {
                return;
            }
            // The request is added as a timer task here. Every end state below removes it again.
            TaskEngine.getInstance().addTask(requestData);

            requestData.setState((byte) 0);
            requestData.lastActiveTime = System.currentTimeMillis();

            requestData.idleTicks = 0;
            if (requestData.stateListener != null) {
                requestData.stateListener.netState(requestData.getState(), requestData);
            }
        }

        @Override
        public synchronized void onCmdTimeOut(HttpRequest requestData, byte status)
        {
            if (requestData == null) {
                return;
            }
            requestData.setState(status);
            requestData.stopTimer();
            TaskEngine.getInstance().removeTask(requestData);
            if (requestData.stateListener != null) {
                requestData.stateListener.netState(requestData.getState(), requestData);
            }
        }

        public synchronized void onReceiveData(HttpRequest httpRequest)
        {
            if (httpRequest == null) {
                return;
            }
            httpRequest.setState((byte) 0);
            // idleCount -1 marks an active transfer; onCmdSend sets 0 for a request still waiting
            // on its response.
            httpRequest.idleTicks = -1;
            httpRequest.lastActiveTime = System.currentTimeMillis();
        }

        @Override
        public void dispose()
        {
            if (httpHandler != null) {
                HttpHelper.clearRequest(httpHandler);
            }
            httpHandler = null;

        }

    }
}
