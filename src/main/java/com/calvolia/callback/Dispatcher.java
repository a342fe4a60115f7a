/*
 * Dispatches string data with a Converter, an int flag and one more object.
 */
package com.calvolia.callback;

public interface Dispatcher {
    Object dispatch(Converter converter, String data, int flag, Object obj);
}
