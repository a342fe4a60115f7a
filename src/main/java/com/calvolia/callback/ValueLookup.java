/*
 * Supplies a key and reads a byte value by key.
 */
package com.calvolia.callback;

public interface ValueLookup {

    String getKey();

    byte readByte(String key);

}
