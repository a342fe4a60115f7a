/*
 * Callback that receives the scrolled list, a cell, and the first, visible and total counts.
 */
package com.calvolia.widget;

/**
 * Told when a list inside a container scrolls.
 */
public interface ListScrollListener {

	public void onListScrolled(ListContainer list, ListCell cell, int first, int visible, int total);
}
