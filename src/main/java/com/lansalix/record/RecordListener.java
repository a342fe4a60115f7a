/*
 * Receives recognition results through onResult and other numbered events through onEvent.
 */
package com.lansalix.record;

public interface RecordListener {
    public void  onResult(SpeechResult result);
    public void  onEvent(int msg,Object param1, Object param2);
}
