/*
 * A unit of work that TaskEngine calls on every pass of its loop thread.
 */
package com.calvolia.engine;

public interface Task {
	public void excute();
}
