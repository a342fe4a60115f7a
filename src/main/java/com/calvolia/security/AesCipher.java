/*
 * Encrypts and decrypts with AES in ECB mode without cipher padding. The string methods carry
 * ciphertext as hex text, and the byte methods work on raw arrays. Every path runs through aesEcb,
 * which zero-fills unaligned input, uses the key bytes as given and returns null on any cipher
 * failure.
 */
package com.calvolia.security;

import com.calvolia.engine.HexCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	/**
	 * These values equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, so they are passed unchanged
	 * to cipher.init.
	 */
	private static int ENCRYPT_MODE = 1, DECRYPT_MODE = 2;

	public static String encrypt(String str, String key, String encoding)
			throws UnsupportedEncodingException {
		
		// A failed encryption yields null from aesEcb, which toHexSafe turns into an empty string
		// rather than an exception.
		return toHexSafe
					(aesEcb(ENCRYPT_MODE, str.getBytes(encoding), key.getBytes(encoding)));
	}

	public static String decrypt(String str, String key, String encoding)
			throws IOException {
		return new String(aesEcb(DECRYPT_MODE, decodeHex(str), key.getBytes(encoding)), encoding);
	}

	public static byte[] decryptBytes(byte[] inBytes,String key, String encoding) throws IOException {
        return aesEcb(DECRYPT_MODE, HexCodec.decode(new String(inBytes)),key.getBytes(encoding));
    }
	
	public static byte[] encodeBytes(byte[] src, byte[] key) {
		return aesEcb(ENCRYPT_MODE, src, key);
	}

	/** The decrypted bytes without the zero padding encodeBytes added. */
	public static byte[] decodeBytes(byte[] src, byte[] key) {
		byte[] out = aesEcb(DECRYPT_MODE, src, key);
		int n = out == null ? 0 : out.length;
		while (n > 0 && out[n - 1] == 0) n--;
		return out == null ? null : java.util.Arrays.copyOf(out, n);
	}

	private static String toHexSafe(byte[] bytes) {
		return bytes == null ? "" : HexCodec.encode(bytes);
	}

	private static byte[] decodeHex(String hexStr) throws IOException {
		return HexCodec.decode(hexStr);
	}

	private static byte[] aesEcb(int mode, byte[] src, byte[] key) {

		byte[] cont = null;
		// NoPadding needs block-aligned input, so unaligned data is zero-padded
		if (src.length % 16 != 0) {
			// The length is rounded up to the next multiple of 32: 20 bytes become a 32-byte array
			// whose last 12 bytes stay zero.
			cont = new byte[(src.length / (16 * 2) + 1) * (16 * 2)];
			System.arraycopy(src, 0, cont, 0, src.length);
			
		} else {
			cont = src;
		}
		// AES accepts only 16, 24 or 32 key bytes; any other length makes init throw, so null is
		// returned.
		Key k = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, k);
			return cipher.doFinal(cont);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] hexToBytes(String srcBytes) {
		// An empty string gives null. With odd length the last character is ignored, and a non-hex
		// pair makes parseInt throw.
		if (srcBytes.length() < 1) {
			return null;
		}
		byte[] tmpbytes = new byte[srcBytes.length() / 2];
		for (int i = 0; i < srcBytes.length() / 2; i++) {
			tmpbytes[i] = (byte) Integer.parseInt(srcBytes.substring(i * 2, i * 2 + 2), 16);
		}
		return tmpbytes;
	}

	public static String bytesToHex(byte[] src) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xff makes the byte unsigned, so -1 becomes ff and 10 becomes a, which
			// is then left-padded to 0A.
			String val = Integer.toHexString(src[i] & 0xff);
			if (val.length() == 1) {
				val = "0" + val;
			}
			strBuf.append(val.toUpperCase());
		}
		return strBuf.toString();
	}

}
