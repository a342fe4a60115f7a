package com.calvolia.request;

import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;

/**
 * Base for request commands. Text fields start as empty strings and target as "_self", so getters
 * return non-null unless a setter stores null. url has no setter and is assigned by subclasses.
 */
public abstract class Action implements Disposable{
	protected String contentType = "";
	protected String url;
	protected String baseUrl = "";
	protected String query = "";
	protected String body = "";
	private boolean active = false;
	protected boolean finished;
	private String target = "_self";
	protected Converter listener;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl( String baseUrl ) {
		this.baseUrl = baseUrl;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery( String query ) {
		this.query = query;
	}

	public String getBody() {
		return body;
	}

	public void setBody( String body ) {
		this.body = body;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished( boolean finished ) {
		this.finished = finished;
	}


	public String getUrl() {
		return url;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType( String contentType ) {
		this.contentType = contentType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget( String target ) {
		this.target = target;
	}
	
	public Converter getListener() {
		return listener;
	}

	

	public void setListener(Converter listener) {
		this.listener = listener;
	}

	public void dispose() {
	}
}
