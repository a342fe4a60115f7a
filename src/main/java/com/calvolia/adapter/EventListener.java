/*
 * Callback for events that carry a source, an int type and data, and for text messages.
 */
package com.calvolia.adapter;

public interface EventListener
{
    void onEvent(Object src, int type, Object data);
    
    void onMessage(String msg);
}
