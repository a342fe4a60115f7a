/*
 * A global settings object; its single static instance starts unset.
 */
package com.calvolia.config;

/**
 * Switches the host sets for the native dialogs; GraphicsUtil shows a message box title only when
 * an instance is set and titleVisible is on.
 */
public class InternalConfig {
	public static InternalConfig instance = null;
	/**
	 * Off by default, so titles stay hidden until the host turns it on.
	 */
	public boolean titleVisible = false;
}
