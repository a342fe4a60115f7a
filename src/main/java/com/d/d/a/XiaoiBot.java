/*
 * Asks a fixed default host on a new thread, sending the user id, the platform and an XML format
 * request along with the encoded question. It delivers the reply parsed by parse2, or a BotResult
 * error, under code 201238.
 */
package com.d.d.a;

import com.d.d.BotResult;
import com.d.d.ResultListener;
import com.tordabex.bot.parser.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class XiaoiBot extends HttpBot
{

	public XiaoiBot(ResultListener l)
	{
		super(l);
		// BotClient passes topic 1 for this bot, and HttpBot.setHost ignores that topic, so this
		// host stays in use.
		host = "italk.xiaoi.com";
	}

	public int ask(final String botName, final String question, final int topic) throws UnsupportedEncodingException
	{
		super.ask(botName, question, topic);

		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					requestAnswer();
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException is reported with errorCode -500 and the exception text.
					BotResult result = new BotResult();
					result.errorCode = -500;
					result.errorMessage = e.toString();
					deliver(201238, result);
				}

			}
		}).start();

		return 0;
	}

	private void requestAnswer() throws IOException
	{
		String urlString = "http://" + host + "/ask?ver=100&userId=" + userId + "&platform=android&format=xml&question=" + encodedQuestion  ;
		HttpURLConnection httpURLConnection = openConnection(urlString);
		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
		httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		httpURLConnection.connect();


		int responseCode = httpURLConnection.getResponseCode();
		if (responseCode == 200)
		{
			InputStream is = httpURLConnection.getInputStream();
			ResponseParser p = new ResponseParser();
			deliver(201238, p.parse2(is));
		}
		else
		{
			// A non-200 status gives errorCode -1 with the status code as the message.
			BotResult result = new BotResult();
			result.errorCode = -1;
			result.errorMessage = String.valueOf(responseCode);
			deliver(201238, result);
		}

		httpURLConnection.disconnect();
	}
}
