/*
 * Receives a byte network state for an HttpRequest.
 */
package com.calvolia.callback;

import com.calvolia.request.HttpRequest;

public interface NetStateListener {
    void netState(byte state, HttpRequest request);
}
