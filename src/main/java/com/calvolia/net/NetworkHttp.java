/*
 * Connection class that NetManager creates by name through ClassFactory and then calls init and
 * startThreadPool on, in that order. It builds a NetworkHttpHandler in its constructor and
 * forwards every Tekecommunications call to it unchanged, plus the long-link, send-thread and
 * cookie reset calls. The handler is never replaced, so all connection state lives there.
 */
package com.calvolia.net;

import com.calvolia.request.HttpRequest;

public class NetworkHttp extends Tekecommunications {
    /**
     * Created once per instance and never null afterwards, so the forwarding methods need no
     * guard.
     */
    NetworkHttpHandler nativeHttpNet = null;

    public NetworkHttp() {
        nativeHttpNet = new NetworkHttpHandler();
    }

    public void cancelAll() {
        nativeHttpNet.cancelAll();
    }

    public void connecteClose() {
        nativeHttpNet.connecteClose();
    }

    public void disposeLongLink() {
        nativeHttpNet.disposeLongLink();
    }

    public void disposeLopThread() {
        nativeHttpNet.disposeLopThread();
    }
    
    public void dispose() {
        nativeHttpNet.dispose();
    }
    
    public void networkContinue() {
        nativeHttpNet.networkContinue();
    }
    
    public void networkWait() {
        nativeHttpNet.networkWait();
    }
    
 

    public void addTask2List(HttpRequest aRequest) {
        nativeHttpNet.addTask2List(aRequest);
    }

    public void init(Object options) {
        nativeHttpNet.init(options);
    }

    public void reSend(HttpRequest request) {
        nativeHttpNet.reSend(request);
    }

    public void setEnableTimeOut(boolean state) {
        nativeHttpNet.setEnableTimeOut(state);
    }

    public void setMainNetwork(boolean flag) {
        nativeHttpNet.setMainNetwork(flag);
    }

	@Override
	public void cancelRequest(HttpRequest request, boolean isDownloadCancel) {
        nativeHttpNet.cancelRequest(request,isDownloadCancel);
	}

	@Override
	public void resetRequestDatas(boolean exeOverRequest) {
        nativeHttpNet.resetRequestDatas(exeOverRequest);
	}

    public void setWaitLogin(boolean flag) {
       nativeHttpNet.setWaitLogin(flag);
    }

    public void reInitCookie(String appId) {
        // NetManager.reInitCookie reaches the handler only through this method, after checking for
        // this class.
        nativeHttpNet.reInitCookie(appId);
    }

	@Override
	public void startThreadPool() {
        nativeHttpNet.startThreadPool();

	}
}
