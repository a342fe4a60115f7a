/*
 * Wraps one MD5 digest, fed either from a stream in 4 KB chunks or from a string's bytes. The
 * string form returns hex through HexCodec.
 */
package com.calvolia.engine;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of streams (app files checked against msc.dat, uploaded files) and of text (tokens,
 * as hex).
 */
public class StreamHasher {
	/**
	 * One digest per instance. digest() resets it after each call, so one object can hash many
	 * inputs in turn, but not from two threads at once.
	 */
	private final MessageDigest md5;

	public StreamHasher() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The digest of everything left in the stream; the stream stays open. */
	public byte[] hash(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			md5.update(buffer, 0, n);
		}
		return md5.digest();
	}

	/**
	 * The digest methods are other names for the hash methods.
	 */
	public byte[] digest(InputStream in) throws IOException {
		return hash(in);
	}

	/** The digest of the UTF-8 text, as hex. */
	public String hash(String text) {
		return HexCodec.toHex(md5.digest(StringUtil.getBytes(text)));
	}

	public String digest(String text) {
		return hash(text);
	}
}
