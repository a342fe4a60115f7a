/*
 * Base for connection classes: it owns a queue of pending requests, a list of requests in progress
 * and one polling worker thread. The worker hands queued requests to execSyncEvent, which
 * subclasses implement. Cookies and the reconnect count come first from the connection's own
 * TelecomConfig, and otherwise from the config of the app named by id. The lifecycle methods here
 * are empty for subclasses to override, and the read timeout is a static shared by all instances.
 */
package com.calvolia.net;

import com.calvolia.adapter.Logger2;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public abstract class NetWork extends Tekecommunications implements Runnable {
    /**
     * 50 KB, that is 51200 bytes.
     */
    public static int bufferSize = 50 * 1024;
    /**
     * Current read timeout in milliseconds. setReadTimeout changes it for every instance, and
     * reInitReadTimeout restores the 60000 default that TIMEOUT_READ also holds.
     */
    public static int timeout_read = 60 * 1000;

    public static final int TIMEOUT_READ = 60 * 1000;
     Thread mSyncThread;

    public boolean isMain = true;
    public boolean isOnline = false;

    protected boolean isEncrypt = false;

    protected boolean Flag_Online = false;
    protected int trID = 10;

    // Processing the maximum number of requests
    private final int MAX_EXE_REQUESTDATA = 20;
	/**
	 * Requests in progress; the worker only dispatches while it holds fewer than 20 and skips any
	 * request already in it.
	 */
	Vector exeVector = null;

    public Object lock = new Object();

    /**
     * Pending requests; the worker scans it under its own monitor, so changes made under the same
     * monitor cannot interleave with a pass.
     */
    protected Vector questDataList = null;
    /**
     * When set, cookie and reconnect lookups use this config and ignore the app id.
     */
    public TelecomConfig mConfig = null;


    protected ByteArrayOutputStream baos;

    /**
     * Constructor
     */
    public NetWork() {
        questDataList = new Vector();
        exeVector = new Vector();
    }

    /**
     * enabled/disabled the timeouts function
     *
     * @param state true/false
     */
    public void setEnableTimeOut(boolean state) {
    }

    /**
     * start the thread
     */
    public void startThreadPool() {
       // Only one worker is started; a second call while mSyncThread is set does nothing.
       if (mSyncThread == null) {
           mSyncThread = new Thread() {
               public void run() {
                   // restart the loop after an exception, stop once the thread is cleared
                   while (true) {
                       try {
                           // Clearing mSyncThread ends the loop after the current pass. Each pass
                           // dispatches at most one request, the first queued one not in
                           // exeVector. An empty queue sleeps 100 ms twice, so it is polled about
                           // every 200 ms.
                           while (mSyncThread != null) {
                               if (questDataList.isEmpty()) {
                                   sleep(100);
                               } else {
                                   //gets the exe task
                                   if (exeVector.size() < MAX_EXE_REQUESTDATA) {
                                       //synchronized questlist
                                       synchronized (questDataList) {
                                           //traverse execute tasks
                                           for (int i = 0; i < questDataList.size(); i++) {
                                               Object request = questDataList.elementAt(i);
                                               // Requests already executing are skipped, so whether
                                               // a dispatched request is picked again depends on
                                               // what execSyncEvent does with exeVector.
                                               if (!exeVector.contains(request)) {
                                                   //if not in execute the task lists
                                                   execSyncEvent(request);
                                                   break;
                                               }
                                           }
                                       }
                                   }
                               }
                               sleep(100);
                           }
                           return;
                       } catch (InterruptedException ex) {
                           // An interrupt stops the worker for good, while any other exception is
                           // printed and the loop restarts after 100 ms.
                           return;
                       } catch (Exception ex) {
                           ex.printStackTrace();
                           try {
                               sleep(100);
                           } catch (InterruptedException ie) {
                               return;
                           }
                       }
                   }
               }
           };
           mSyncThread.start();
       }
    }
    
    public void setMainNetwork(boolean flag){
    	
    }

    /**
     * event to the secondary thread processing
     *
     * @param request
     */
    public abstract void execSyncEvent(Object request);

    /**
     * clears the executing task list
     */
    final void disposeSyncThread() {
        // Only empties the in-progress list under its monitor; the worker thread itself keeps
        // running.
        if (exeVector != null) {
            synchronized (exeVector) {
                try {
                    exeVector.removeAllElements();
                } catch (Throwable ex) {
                    Logger2.logExceptionTagged("disponseSyncThread", ex);
                }
            }
        }
    }

    public void cancelAll() {

    }

    public void connecteClose() {

    }

    public void networkContinue() {

    }

    public void networkWait() {

    }
    
    public void dispose(){
    	
    }
    
    public void reSend(HttpRequest request) {
		
	}

    /**
     * [Set Encryption Parameters] Encryption parameters
     *
     * @param isEncrypt
     */
    public void setBoolEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * set cookie
     * @param appId
     * @param values
     */
    public synchronized void setCookie(String appId, Vector values,boolean mLockCLIENTID) {
       // Null values are ignored, and each string is handed to the cookie manager in order. The
       // client-id lock is only ever switched on here, never off.
       if(values == null) return;
        CookieManager mCookieManager = getCookieManager(appId);

        if(mCookieManager != null){
        	for (int i = 0;i < values.size();i++) {
        		mCookieManager.setCookie((String)values.elementAt(i));
        	}
        	if(mLockCLIENTID) mCookieManager.setmLockCLIENTID(mLockCLIENTID);
        }
    }
       
    /**
     * obtain cookie
     * @param appId
     */
    public String getCookie(String appId) {
        CookieManager mCookieManager = getCookieManager(appId);
        if(mCookieManager != null) {
            return mCookieManager.getCookie();
        }

        return null;
    }

    public void reInitCookie(String appId) {
        CookieManager mCookieManager = null;
        // Unlike getCookieManager, this never creates a manager; with none present nothing is
        // reset.
        if (mConfig != null && mConfig.mCookieManager != null) {
            mCookieManager = mConfig.mCookieManager;
        } else if (!StringUtil.isEmpty(appId)) {
            AppInstance app = AppManager.findApp(appId);
            if (app != null && app.telecomConfig != null)
            mCookieManager = app.telecomConfig.mCookieManager;
        }
        if(mCookieManager != null)
            mCookieManager.reInit();
    }

    public CookieManager getCookieManager(String appId) {
        CookieManager mCookieManager = null;
        if (mConfig != null) {
            // mCookieManager is static in TelecomConfig, so both branches read and fill the same
            // single manager whatever config or app is involved; the app id is used only when none
            // exists yet.
            if(mConfig.mCookieManager == null)
                mConfig.mCookieManager = new CookieManager(appId);
            mCookieManager = mConfig.mCookieManager;
        } else if (!StringUtil.isEmpty(appId)) {
            // Without mConfig, an empty id, an unknown app or an app lacking a config gives null.
            AppInstance app = AppManager.findApp(appId);
            if (app != null && app.telecomConfig != null) {
                if(app.telecomConfig.mCookieManager == null)
                    app.telecomConfig.mCookieManager = new CookieManager(appId);
                mCookieManager = app.telecomConfig.mCookieManager;
            }
        }
        return mCookieManager;
    }

    /**
     * obtain the automatic reconnect count
     * @param appId
     */
    public int getReconnectCount(String appId){
        // Own config first, then the app's; 0 when neither exists.
        if(mConfig != null)
            return mConfig.autoReconnectCount;
        else if(!StringUtil.isEmpty(appId)){
            AppInstance app = AppManager.findApp(appId);
            if(app != null && app.telecomConfig!=null){
                return app.telecomConfig.autoReconnectCount;
            }
        }
        return 0;
    }

    public static void setReadTimeout(int setting){
        // Takes seconds: 10 gives 10000 ms, while anything under 5, such as 3, leaves the timeout
        // unchanged.
        if(setting >= 5){
            timeout_read = setting * 1000;
        }
    }

    public static void reInitReadTimeout(){
        timeout_read = 60 * 1000;
    }

}
