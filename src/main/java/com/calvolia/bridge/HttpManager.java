/*
 * Runs XMLHttpRequest operations on one background thread: callers enqueue {Integer index,
 * XMLHttpRequest, String[] args} triples, and the worker takes them first-in, first-out. Each
 * index drives the request's readyState: open needs state 0 and moves to 1, send needs state 1 and
 * moves to 2 before handing the connection to the engine, and the reset case returns the state to
 * 0. Any failure, including a state error, is printed and that request is dropped.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger2;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.request.CommandFactory;
import com.calvolia.settings.AppSettings;

import java.util.Vector;

/**
 * XMLHttpRequest内部管理器
 */
public class HttpManager implements Runnable {
	static HttpManager instance;
	protected Vector queue = null;
	private boolean running = true;
	
	private HttpManager() {
		queue = new Vector();
	}
	
	/**
	 * Creates the singleton and starts its worker on first use; after stop clears instance, the
	 * next call builds and starts a new one.
	 */
	static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
			instance.start4();
		}
		return instance;
	}
	
	void start4() {
		new Thread(this).start();
	}
	
	/**
	 * processRequest casts the elements in the fixed order {Integer index, XMLHttpRequest,
	 * String[] args}, so any other layout fails when the entry is processed.
	 */
	public void enqueue(Object[] obj) {
		queue.addElement(obj);
	}
	
	public void processRequest(Object[] eventObj) {
		try {
			Integer index = (Integer)eventObj[0];
			XMLHttpRequest xmlHttp = (XMLHttpRequest) eventObj[1];
			String[] args = (String[])eventObj[2];
			Logger2.logMsc("index=" + index.intValue() + ";readyState="
					+ xmlHttp.readyState + ";xmlHttp=" + xmlHttp.hashCode());
			switch (index.intValue()) {
				case 100001: {
					// A new connection replaces any earlier one before the state check, even when
					// the check then throws.
					xmlHttp.connection = CommandFactory.createRequest(AppSettings.proxyName);
					if (xmlHttp.readyState == 0) {
						// Two- and three-element args are handled alike and a third element is
						// ignored; a length of 5 or any other length leaves readyState at 0 and
						// fires no event.
						if (args.length == 2) {
							xmlHttp.connection.setMethod(args[0]);  //设置请求方式
							xmlHttp.connection.setUrl(args[1]);  //设置请求的url
							// Any method ending in "POST", such as "POST" or "HTTP_POST", is
							// normalised to "HTTP_POST".
							if (xmlHttp.connection.getMethod().endsWith("POST")) {
								xmlHttp.connection.setMethod("HTTP_POST");
							}
							xmlHttp.readyState = 1;
							xmlHttp.fireReadyStateChange();
						} else if (args.length == 3) {
							xmlHttp.connection.setMethod(args[0]);
							xmlHttp.connection.setUrl(args[1]);
							if (xmlHttp.connection.getMethod().endsWith("POST")) {
								xmlHttp.connection.setMethod("HTTP_POST");
							} 
							xmlHttp.readyState = 1;
							xmlHttp.fireReadyStateChange();
						} else if (args.length == 5) {
						}
						
					} else {
						throw new Exception("readyState error when use open()");
					}
					break;
				}
				case 100002: {
					String data = args[0];
					if (xmlHttp.readyState == 1) {
						xmlHttp.readyState = 2;
						xmlHttp.connection.setCacheable(false);
						xmlHttp.connection.setAction(data);
						xmlHttp.connection.setCallback((ReceiveListener) xmlHttp);
						xmlHttp.connection.setNetStateListener((NetStateListener) xmlHttp);
						xmlHttp.connection.setTarget("_blank");
						xmlHttp.connection.sync = false;
						ScriptBridge.engine.processHref(xmlHttp.connection);
						// No state-change event is fired if the request was marked aborted by the
						// time processHref returns.
						if (!xmlHttp.aborted) {
							xmlHttp.fireReadyStateChange();
						}
					} else {
						throw new Exception("readyState error when use send()");
					}
					break;
				}
				case 100003:
					xmlHttp.connection.putHeader(args[0], args[1]);
					break;
				case 100004: {
					// Resets state and status, then clears the connection's listener fields before
					// passing the connection to command 11; the null check covers a request that
					// was never opened.
					xmlHttp.readyState = 0;
					xmlHttp.status = 0;
					if (null != xmlHttp.connection) {
						xmlHttp.connection.listener = null;
						xmlHttp.connection.stateListener = null;
					}
	                ScriptBridge.engine.processCmd(null, (byte) 11, xmlHttp.connection);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		// Polls every 100 ms while the queue is empty, otherwise removes and processes element 0;
		// an exception from one step is logged and the loop continues.
		while (running) {
			try {
				if (queue.isEmpty()) {
					Thread.sleep(100);					
				} else if (queue.size() > 0) {
					Object[] event = (Object[]) queue.elementAt(0);
					queue.removeElementAt(0);
					processRequest(event);
				}
			} catch (Exception e) {
				Logger2.logExceptionTagged("HttpManager", e);
			}
		}
	}
	
	/**
	 * Ends the loop, drops queued requests and clears the singleton; a second call finds queue
	 * null and only clears instance again.
	 */
	public void stop() {
		if (queue != null) {
			running = false;
			queue.removeAllElements();
			queue = null;
		}
		instance = null;
	}
}
