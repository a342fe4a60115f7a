/*
 * Callbacks for an HttpRequest being sent, failing, timing out with a flag byte, or completing.
 */
package com.calvolia.net;

import com.calvolia.request.HttpRequest;

interface IFTransferStateListener
{
    void onCmdSend(HttpRequest request);
    void onCmdError(HttpRequest request);
    void onCmdTimeOut(HttpRequest request, byte timeoutFlag);
    void onCmdComplete(HttpRequest request);
}
