/*
 * Lets an object release what it holds when dispose is called.
 */
package com.calvolia.callback;

public interface Disposable {
    void dispose();
}
