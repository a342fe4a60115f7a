/*
 * Receives a CachedImage with its data and an operation code.
 */
package com.calvolia.callback;

import com.calvolia.widget.CachedImage;

public interface ResultCallback {

    public void onResult(CachedImage cachedImage, Object data, int opCode);
}
