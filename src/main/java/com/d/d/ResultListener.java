/*
 * Receives a bot's message code and object on the bot handler's thread.
 */
package com.d.d;

public interface ResultListener
{
	public void deliver(int what, Object obj);
}
