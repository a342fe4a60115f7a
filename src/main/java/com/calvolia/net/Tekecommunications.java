/*
 * Abstract contract that NetManager holds for its one shared connection: queueing, cancelling and
 * resending requests, waiting and continuing, closing and disposing, plus init and
 * startThreadPool, which NetManager calls in that order after creating an implementation.
 */
package com.calvolia.net;

import com.calvolia.request.HttpRequest;

public abstract class Tekecommunications {
    abstract public void addTask2List(HttpRequest aRequest);

    abstract public void cancelAll();

    abstract public void connecteClose();

    abstract public void networkContinue();

    abstract public void networkWait();

    abstract public void dispose();

    abstract public void reSend(HttpRequest request);

    abstract public void init(Object options);

    abstract public void setEnableTimeOut(boolean state);

    abstract public void setMainNetwork(boolean flag);

    abstract public void cancelRequest(HttpRequest request, boolean isDownloadCancel);

    abstract public void resetRequestDatas(boolean exeOverRequest);

    abstract public void setWaitLogin(boolean flag);
    
    abstract public void startThreadPool();
}
