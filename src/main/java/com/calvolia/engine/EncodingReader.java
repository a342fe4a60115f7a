/*
 * Sniffs up to three leading bytes for a byte order mark, then pushes back every byte that is not
 * part of the mark. All later reads and the close go to an InputStreamReader built over that
 * pushback stream.
 */
package com.calvolia.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads text in the encoding its byte order mark names (UTF-8, UTF-16BE/LE), skipping the mark;
 * text without one is read in the given default encoding.
 */
public class EncodingReader extends Reader {
	private final Reader reader;

	public EncodingReader(InputStream in, String defaultEncoding) throws IOException {
		// A pushback buffer of three lets every byte read while sniffing be returned.
		PushbackInputStream pin = new PushbackInputStream(in, 3);
		byte[] bom = new byte[3];
		int n = pin.read(bom, 0, 3);
		String encoding = defaultEncoding;
		int used = 0;
		// The three-byte UTF-8 mark is tested first. The UTF-16 marks use only two bytes, so their
		// third byte belongs to the text.
		if (n == 3 && (bom[0] & 0xff) == 0xef && (bom[1] & 0xff) == 0xbb && (bom[2] & 0xff) == 0xbf) {
			encoding = "UTF-8";
			used = 3;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xfe && (bom[1] & 0xff) == 0xff) {
			encoding = "UTF-16BE";
			used = 2;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xff && (bom[1] & 0xff) == 0xfe) {
			encoding = "UTF-16LE";
			used = 2;
		}
		// Example: FF FE 41 00 gives n=3 and used=2, so byte 41 is unread and becomes the first
		// character's low byte. An empty stream gives n=-1 and nothing is unread.
		if (n > used) {
			pin.unread(bom, used, n - used);
		}
		reader = new InputStreamReader(pin, encoding);
	}

	public int read(char[] buffer, int offset, int length) throws IOException {
		return reader.read(buffer, offset, length);
	}

	public void close() throws IOException {
		reader.close();
	}
}
