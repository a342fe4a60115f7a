package com.b.a.b;

/**
 * Factory of script objects (JsObjectFactory): native constructors ask it for a new object of
 * their type, then run their constructor id on it.
 */
public interface h {

    g a(int type, g scope);
}
