/*
 * Sends the question, user name, user key and a topic name to the host's /programd/ path on a new
 * thread. It delivers either the parsed reply or a BotResult error, always under code 201238.
 */
package com.d.d.a;

import com.d.d.BotResult;
import com.d.d.ResultListener;
import com.tordabex.bot.parser.ReplyParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class ProgramdBot extends HttpBot
{

	public ProgramdBot(ResultListener l)
	{
		super(l);
	}

	/**
	 * Returns 0 at once, and the answer arrives later through deliver.
	 */
	public int ask(final String botQName, final String botQuestion, final int topic) throws UnsupportedEncodingException
	{
		super.ask(botQName, botQuestion, topic);

		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					requestAnswer();
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, including a connect failure, is reported with errorCode
					// -500 and the exception text.
					BotResult result = new BotResult();
					result.errorCode = -500;
					result.errorMessage = e.toString();
					deliver(201238, result);
				}

			}
		}).start();

		return 0;
	}

	/**
	 * Topic 1 maps to "weather" and 2 to "media"; every other topic sends "NULL".
	 */
	private String topicName(int topic)
	{
		String name = "NULL";

		switch (topic)
		{
		case 1:
			name = "weather";
			break;
		case 2:
			name = "media";
			break;
		default:
			break;
		}
		return name;
	}

	private void requestAnswer() throws IOException
	{
		// userKey is sent as the userid parameter.
		String urlString = "http://" + host + "/programd/?ask=" + encodedQuestion + "&username="+userName+"&userid=" + userKey + "&topic=" + topicName(topic)  ;
		HttpURLConnection httpURLConnection = openConnection(urlString);
		httpURLConnection.setRequestProperty("Connection", "close");
		httpURLConnection.connect();

		int responseCode = httpURLConnection.getResponseCode();
		if (responseCode == 200)
		{
			InputStream is = httpURLConnection.getInputStream();
			
			ReplyParser p = new ReplyParser();
			deliver(201238, p.parse(is));
		}
		else
		{
			// A status other than 200 gives errorCode -1 with the status code as the message, so a
			// 404 yields errorMessage "404".
			BotResult result = new BotResult();
			result.errorCode = -1;
			result.errorMessage = String.valueOf(responseCode);
			deliver(201238, result);
		}

		httpURLConnection.disconnect();
	}

}
