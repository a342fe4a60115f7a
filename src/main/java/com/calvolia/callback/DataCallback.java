/*
 * Receives data for an HttpRequest together with an int flag.
 */
package com.calvolia.callback;

import com.calvolia.request.HttpRequest;

public interface DataCallback {
    void onData(HttpRequest request, int flag, Object data);
}
