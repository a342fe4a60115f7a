package com.calvolia.engine;

import com.calvolia.security.AesCipher;

/**
 * Bytes as hex text (two upper-case digits a byte) and back; the conversions are AesCipher's.
 */
public class HexCodec {
	public static String encode(byte[] data) {
		return AesCipher.bytesToHex(data);
	}

	public static String toHex(byte[] data) {
		return encode(data);
	}

	public static String toHexString(byte[] data) {
		return encode(data);
	}

	public static byte[] decode(String hex) {
		return AesCipher.hexToBytes(hex);
	}
}
