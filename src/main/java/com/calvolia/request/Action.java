package com.calvolia.request;

import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;

/**
 * Base for request commands. Text fields start as empty strings and target as "_self", so getters
 * return non-null unless a setter stores null.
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
	protected Converter callback;
	private String referrer;
	public boolean replace;
	public boolean redirect;
	public boolean windowMode;
	public String width;
	public String height;
	public String transition;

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

	public void setUrl( String url ) {
		this.url = url;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer( String referrer ) {
		this.referrer = referrer;
	}

	public boolean isReplace() {
		return replace;
	}

	public void setReplace( boolean replace ) {
		this.replace = replace;
	}

	public void setRedirect( boolean redirect ) {
		this.redirect = redirect;
	}

	public void setWindowMode( boolean windowMode ) {
		this.windowMode = windowMode;
	}

	public void setWidth( String width ) {
		this.width = width;
	}

	public void setHeight( String height ) {
		this.height = height;
	}

	public void setAnimation( String transition ) {
		this.transition = transition;
	}

	public String getTransition() {
		return transition;
	}

	/**
	 * Window size for a page opened as a window ({width, height}); null for an ordinary page.
	 */
	public Object prepare() {
		return windowMode ? new String[] { width, height } : null;
	}

	/**
	 * The page (or window) the request is loaded into: the base url given when it was made.
	 */
	public String getLoadingSrc() {
		return baseUrl;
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
	
	public Converter getCallback() {
		return callback;
	}

	

	public void setCallback(Converter listener) {
		this.callback = listener;
	}

	public void dispose() {
	}
}
