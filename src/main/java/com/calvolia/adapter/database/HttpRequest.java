/*
 * Mutable state behind one HttpHelper handle: target host and path, method, pending headers, the
 * built client with its GET or POST, the response, and an abort flag.
 */
package com.calvolia.adapter.database;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

class HttpRequest {

	String host;
	String path;

	String method = null;
	Hashtable<String, String> headers = new Hashtable<String, String>();
	
	HttpClient client = null;
	HttpPost postRequest = null;
	HttpGet getRequest = null;
	HttpResponse response;
	boolean aborted;
}
