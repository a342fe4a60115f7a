/*
 * Callback contract for progress given as text and a count out of a total, then completion.
 */
package com.calvolia.adapter.ui;

public interface ProgressListener {

    void onProgress(String text, int progress, int total);
    
    void onFinished();

}
