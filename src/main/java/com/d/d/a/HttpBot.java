/*
 * Base class for the HTTP bots. ask stores the question name, the UTF-8 URL-encoded question text
 * and the topic, and clears the cancel flag; subclasses then build a URL and fetch on a worker
 * thread. deliver posts the result to a handler, which calls the listener on the thread whose
 * looper created the bot, and only while not cancelled.
 */
package com.d.d.a;

import com.d.d.ResultListener;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

public class HttpBot
{
	protected ResultListener resultListener = null;

	protected String question;
	
	protected String encodedQuestion;

	protected String userId = null;

	protected String host = "192.168.22.37:8088";

	protected String userName = "nxx";

	protected String userKey = "sxx";

	protected int topic = 0;

	private boolean cancelled = false;

	public HttpBot(ResultListener l)
	{
		resultListener = l;
	}
	
	public int ask(String botQName, String botQuestion, int topic) throws UnsupportedEncodingException
	{
		question = botQName;
		// Encoded so the text can be put straight into a query string.
		encodedQuestion = URLEncoder.encode(botQuestion, "UTF-8");
		
		cancelled = false;
		
		this.topic = topic;
		return 0;
	}

	public void setUser(String userId, String userName, String userKey)
	{
		this.userId = userId;
		this.userName = userName;
		this.userKey = userKey;
	}

	/**
	 * Only topic 0 replaces the host; other topics keep the subclass default.
	 */
	public void setHost(String hostName, int topic)
	{
		if (topic == 0)
		{
			host = hostName;
		}
	}
	
	/**
	 * Safe to call from a worker thread because the handler moves the call onto its own looper.
	 */
	protected void deliver(int msgt, Object obj)
	{
		Message msg = handler.obtainMessage(msgt, obj);
		handler.sendMessage(msg);
	}

	protected Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			
			if (resultListener != null&&cancelled==false) {
				resultListener.deliver(msg.what, msg.obj);
			}
		}

	};

	/**
	 * Returns null for a null URL and routes through the system's default HTTP proxy when one is
	 * set. It uses 50-second connect and read timeouts and the POST method.
	 */
	protected HttpURLConnection openConnection(String urlString) throws IOException
	{
		if (urlString == null) return null;

		URL url = new URL(urlString);
		HttpURLConnection httpURLConnection;
		if (android.net.Proxy.getDefaultHost() != null)
		{
			httpURLConnection = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort())));
		}
		else
		{
			httpURLConnection = (HttpURLConnection) url.openConnection();
		}
		httpURLConnection.setConnectTimeout(50000);
		httpURLConnection.setReadTimeout(50000);
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setRequestMethod("POST");
		return httpURLConnection;
	}
}
