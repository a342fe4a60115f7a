package com.calvolia.widget;

/**
 * The container a scroll bar (Scroller2) belongs to.
 */
public interface ScrollListener {
}
