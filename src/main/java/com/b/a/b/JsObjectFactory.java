/*
 * Gives native constructors a new object for a type code and global object.
 */
package com.b.a.b;

/**
 * Factory of script objects: native constructors ask it for a new object of
 * their type, then run their constructor id on it.
 */
public interface JsObjectFactory {

    JsObject newInstance(int type, JsObject scope);
}
