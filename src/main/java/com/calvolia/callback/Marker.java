package com.calvolia.callback;

/**
 * Tagging type only; implementers are recognised by type check.
 */
public interface Marker {
    // Marker interface with no methods or fields
}
