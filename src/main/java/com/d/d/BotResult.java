/*
 * Carries one bot reply or failure to a ResultListener; on failure the bots fill errorCode and
 * errorMessage.
 */
package com.d.d;

import java.util.ArrayList;
import java.util.List;

public class BotResult
{
	public boolean done = false;

	public int resultCode = -1;

	public String text = "";

	public String extra = "";

	public String source = null;

	public List<String> messages = null;
	
	public int errorCode = 0;
	
	public String errorMessage = null;
	
	/**
	 * The list is created with capacity 10 on the first message, so messages is null until then.
	 */
	public void addMessage(String msg) {
		if(messages==null) {
			messages = new ArrayList<String>(10);
		}
		messages.add(msg);
	}
}
