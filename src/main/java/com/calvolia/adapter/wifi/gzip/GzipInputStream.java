/*
 * Subclasses the standard GZIPInputStream without changes, inflating gzip data from the wrapped
 * stream.
 */
package com.calvolia.adapter.wifi.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipInputStream extends GZIPInputStream {

	public GzipInputStream(InputStream in) throws IOException {
		super(in);
	}

}
