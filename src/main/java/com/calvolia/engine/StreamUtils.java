/*
 * Closes any Closeable with null checks and swallowed IOExceptions.
 */
package com.calvolia.engine;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams in finally blocks: null is allowed and a failing close is ignored.
 */
public class StreamUtils {
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more to do with a stream that is done with
			}
		}
	}

	/**
	 * closeQuietly and closeStream are other names for close.
	 */
	public static void closeQuietly(Closeable stream) {
		close(stream);
	}

	public static void closeStream(Closeable stream) {
		close(stream);
	}
}
