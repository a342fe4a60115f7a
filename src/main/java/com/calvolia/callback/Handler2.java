/*
 * Handles an int operation code with two operands and returns a result.
 */
package com.calvolia.callback;

public interface Handler2 {
    Object handle(int opCode, Object first, Object second);
}
