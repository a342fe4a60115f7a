/*
 * Declares abstract methods only, so each implementing element supplies its own signal, start and
 * enter behaviour.
 */
package com.calvolia.widget;

/**
 * Lifecycle calls that the frames and managers send to every element.
 */
public interface UiElement {

	public void onSignal(byte type);

	public void onStart();

	public boolean handleEnter(boolean bids, Page form);
}
