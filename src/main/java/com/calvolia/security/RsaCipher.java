/*
 * Encrypts and decrypts with an RSA public key using PKCS#1 v1.5 padding. The constructor loads
 * one of three built-in keys into publicKey or backupPublicKey and sizes the chunk limits from the
 * key length. encrypt and the hex methods use publicKey, while decryptToObject uses
 * backupPublicKey. cryptBlocks splits long input so each chunk fits one RSA operation. Most
 * methods print failures and return null, while the hex methods let cipher exceptions propagate.
 */
package com.calvolia.security;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.engine.HexCodec;
import com.calvolia.engine.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
	public final String transformation = "RSA/ECB/PKCS1Padding";
	
	private int maxEncryptBlock = 117;
	private int maxDecryptBlock = 128;
	private int keySize = 1024;
	private String algorithm = "RSA/ECB/PKCS1Padding";
	
	private PublicKey publicKey = null;
	private PublicKey backupPublicKey = null;

	/**
	 * For keySize 1024 the limits become 1024/8-11 = 117 plaintext bytes per chunk and 128
	 * ciphertext bytes; the 11 bytes leave room for the PKCS#1 padding. The key is loaded before
	 * keySize is set, so loading does not depend on it.
	 */
	public RsaCipher(int index,int keySize){
		loadKey(index);
		this.keySize = keySize;
		this.maxEncryptBlock = keySize / 8-11;
		this.maxDecryptBlock = keySize / 8;
	}

	/**
	 * Indexes 0 and 2 both fill publicKey, and index 1 fills backupPublicKey. A key already set is
	 * kept, any other index does nothing, and a failed build leaves the field null.
	 */
	public void loadKey(int index) {
		byte[] bytes = null;
		switch(index) {
		case 0:
			if(publicKey == null) {
				// A missing resource gives null bytes, which decodeX509PublicKey turns into a null
				// key.
				bytes = readResource("/res/RSA_512_Public_key@20120618.dat");
				try {
					publicKey = decodeX509PublicKey(bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if(backupPublicKey == null) {
				try {
					backupPublicKey = buildPublicKey("7828956807925354542708352131946700016838372653839518784614737741770587059204837306109977677447831157520399721360028878370546055261102033274312282767938323", "65537");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if(publicKey == null) {
				try {
					publicKey = buildPublicKey("128577589170773079805320178949358825867814632135321344029742920649631508841609263340804277940563013584719180696689688361959820569397138484636643656606809213761199505401099728292274520217092419280681512508672297036297632775527480239512668040207565921570516260544396808350182633920971493217904573082187694685189", "65537");
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
			break;			
		}
	}
	
	/**
	 * The modulus and public exponent are parsed as decimal strings.
	 */
	public PublicKey buildPublicKey(String module, String exponent) throws Exception {
		BigInteger b1 = new BigInteger(module);
		BigInteger b2 = new BigInteger(exponent);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return  keyFactory.generatePublic(keySpec);		
	}
	
	/**
	 * Reads the whole resource into memory in chunks of up to 204800 bytes. Returns null if the
	 * stream is absent or reading fails, and always closes the stream.
	 */
	private byte[] readResource(String fileName) {
		byte[] bytes = null;
		InputStream fis = PlatformUtil2.getResourceAsStream2(fileName,true);
		if (fis == null)
			return bytes;	
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = 0;
			byte[] buff;
			while (true) {
				buff = new byte[204800];
				len = fis.read(buff);
				if (len == -1)
					break;
				out.write(buff, 0, len);
			}
			bytes = out.toByteArray();
		} catch (FileNotFoundException e) {
		} catch (SecurityException e) {
			Logger2.log("MSC_LOG", "readAll 1:" + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger2.log("MSC_LOG", "readAll 2:" + e.getLocalizedMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	} 
	
	private static PublicKey decodeX509PublicKey(byte[] keyBytes) throws Exception {
		PublicKey pubKey = null;		
		if(keyBytes==null)
			return pubKey;		
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		pubKey = keyFactory.generatePublic(keySpec);		
		return pubKey;
	}
	
	/**
	 * The text is encoded with the platform charset and encrypted as one block, so input longer
	 * than maxEncryptBlock makes doFinal fail and null is returned.
	 */
	public byte[] encrypt(String plainText) {
		if (publicKey == null)
			return null;		
		byte[] bytes = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(algorithm);
			byte[] keyBytes = plainText.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			bytes = cipher.doFinal(keyBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bytes;		
	}

	/**
	 * Decrypts the stream with backupPublicKey in 64-byte ciphertext blocks and concatenates the
	 * results for StringUtil.fromBytes. A block that fails to decrypt is skipped, and any other
	 * failure returns null.
	 */
	public Object decryptToObject(InputStream fis) {
		Object e = null;		
		if(fis==null){
			return e;
		}
		Object s = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE,backupPublicKey);
			byte bufferBytes[] = new byte[64];
			ByteArrayOutputStream buffStream = new ByteArrayOutputStream();
			try {				
				while((fis.read(bufferBytes, 0, bufferBytes.length))>0) {
					try {
						buffStream.write(cipher.doFinal(bufferBytes));
					}catch(Exception ex) {
					}
				}
				byte[] resultByte=buffStream.toByteArray();				
				try {
					buffStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					s = resultByte==null ? null : StringUtil.fromBytes(resultByte);
				} catch (Exception ex) {					
					ex.printStackTrace();
					s = null;
				}
			
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}
	/**
	 * Unlike encrypt, this accepts input of any length by chunking and lets cipher exceptions
	 * reach the caller. The result is hex text encoded in the given charset.
	 */
	public byte[] encryptHexBytes(byte[] content, String encoding) 
				throws InvalidKeyException, NoSuchAlgorithmException,NoSuchPaddingException, 
				IllegalBlockSizeException, BadPaddingException, IOException {		
		return toHexSafe(
				cryptBlocks(Cipher.ENCRYPT_MODE, content, publicKey, maxEncryptBlock)
				).getBytes(encoding);
	}	

	/**
	 * Reverses encryptHexBytes: the bytes are read as hex text in the given charset, decoded, and
	 * decrypted in chunks of maxDecryptBlock.
	 */
	public byte[] decryptHexBytes(byte[] inBytes, String encoding) 
					throws InvalidKeyException, NoSuchAlgorithmException,NoSuchPaddingException,
					IllegalBlockSizeException, BadPaddingException, IOException {
		return cryptBlocks(Cipher.DECRYPT_MODE,HexCodec.decode(new String(inBytes,encoding)),
				publicKey, maxDecryptBlock);
	};

	// processes the input in chunks of at most blockSize bytes
	private byte[] cryptBlocks(int mode, byte[] src, PublicKey publicKey, int blockSize)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,	BadPaddingException, IOException {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(mode, publicKey);
		int src_len = src.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each pass processes the first blockSize bytes and keeps the rest. For 300 bytes with
		// blockSize 117 the chunks are 117, 117 and a final 66; with a 1024-bit key each
		// encrypting doFinal yields 128 bytes, so 384 bytes come out. Input of blockSize or less
		// goes straight to the last doFinal.
		while (src_len > blockSize) {
			byte[] temp = new byte[blockSize];
			System.arraycopy(src, 0, temp, 0, blockSize);
			byte[] last = new byte[src_len - blockSize];
			out.write(cipher.doFinal(temp));

			System.arraycopy(src, blockSize, last, 0, src_len - blockSize);
			src = last;
			src_len = src.length;
		}
		out.write(cipher.doFinal(src));
		return out.toByteArray();
	}

	private static String toHexSafe(byte[] bytes) {
		return bytes == null ? "" : HexCodec.encode(bytes);
	}	
}
