package com.calvolia.widget;

/**
 * A container whose content scrolls (PagedScrollContainer).
 */
public interface Scrollable {
}
