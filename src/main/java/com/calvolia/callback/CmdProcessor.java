/*
 * Handles a typed source, an href and a byte command, reporting through a ReceiveListener.
 */
package com.calvolia.callback;

public interface CmdProcessor {

    public Object processSrc(byte srcType, Object src, String cmd, Object v,
            ReceiveListener listener);

    public void processHref(Object href);

    public int processCmd(ReceiveListener listener, byte cmd,
            Object attr);
}
