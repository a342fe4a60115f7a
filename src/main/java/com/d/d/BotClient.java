/*
 * Selects and drives one HttpBot. setBot picks the implementation by topic (0 for ProgramdBot, 1
 * for XiaoiBot; any other topic keeps the previous bot) and passes it the host. setUser and ask
 * return -1 until a bot exists.
 */
package com.d.d;

import com.d.d.a.HttpBot;
import com.d.d.a.ProgramdBot;
import com.d.d.a.XiaoiBot;

import java.io.UnsupportedEncodingException;

public class BotClient implements BotService
{
	public HttpBot bot = null;

	public int setUser(String userId, String userName, String userKey)
	{
		if (bot == null) return -1;
		bot.setUser(userId, userName, userKey);
		return 0;
	}

	public void setBot(String hostName, int topic, ResultListener l)
	{
		if (topic == 0)
		{
			bot = new ProgramdBot(l);
		}
		else if (topic == 1)
		{
			bot = new XiaoiBot(l);
		}
		if (bot != null)
		{
			bot.setHost(hostName, topic);
		}
	}

	public int ask(String botQName, String botQuestion, int topic) throws UnsupportedEncodingException
	{
		if (bot == null) return -1;

		return bot.ask(botQName, botQuestion, topic);
	}

}
