/*
 * A non-HTTP command holding only a content type, url and internal flag; dispose has nothing to
 * release.
 */
package com.calvolia.request;

public class SimpleRequest extends Action {
	public boolean internal;

	protected SimpleRequest( String contentType, String url ) {
		this.contentType = contentType;
		this.url = url;
	}

	public void setInternal( boolean internal ) {
		this.internal = internal;
	}

	public void dispose() {
	}
}
