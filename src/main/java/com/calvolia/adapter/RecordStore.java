/*
 * Stores a value under a key in a namespace and checks whether one exists; exists takes the value
 * before the key.
 */
package com.calvolia.adapter;

public interface RecordStore
{
    void write(String key, String value, String nameSpace);
    
    boolean exists(String value, String key, String nameSpace);
}
