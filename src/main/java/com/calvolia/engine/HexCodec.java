/*
 * Hex text conversions that validate input on the way in and delegate both directions to
 * AesCipher.
 */
package com.calvolia.engine;

import com.calvolia.security.AesCipher;

import java.io.IOException;

/**
 * Bytes as hex text (two upper-case digits a byte) and back; the conversions are AesCipher's.
 */
public class HexCodec {
	public static String encode(byte[] data) {
		return AesCipher.bytesToHex(data);
	}

	/**
	 * toHex and toHexString are other names for encode.
	 */
	public static String toHex(byte[] data) {
		return encode(data);
	}

	public static String toHexString(byte[] data) {
		return encode(data);
	}

	/** IOException when the text is no hex: an odd length or another character. */
	public static byte[] decode(String hex) throws IOException {
		// Example: "a1F" fails on its odd length, and "zz" fails the pattern, before hexToBytes is
		// reached.
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			throw new IOException("not hex: " + hex);
		}
		return AesCipher.hexToBytes(hex);
	}
}
