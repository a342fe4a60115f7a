/*
 * A caller chooses a bot with setBot, optionally sets the user, then asks; answers arrive later
 * through the ResultListener.
 */
package com.d.d;

import java.io.UnsupportedEncodingException;

public interface BotService
{
	public int setUser(String userId, String userName, String userKey);

	public void setBot(String host, int topic, ResultListener l);

	public int ask(String query, String question, int topic) throws UnsupportedEncodingException;
}
