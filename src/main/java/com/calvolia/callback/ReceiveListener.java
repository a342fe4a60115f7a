/*
 * Receives incoming bytes with their length, a completion notice, and parsed commands with their
 * attributes and connection; processReceiveData may throw.
 */
package com.calvolia.callback;

import com.calvolia.request.HttpRequest;

public interface ReceiveListener {

    public void processReceiveData(byte[] src, int len) throws Throwable;

    public void processReceiveOver(Object obj);

    public void processReceiveCmd(String[] cmd, String[] attr, int size,
            int len, HttpRequest conn);

}
