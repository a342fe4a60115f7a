/*
 * Reads one named field from the first X.509 certificate in a PKCS12 keystore, reached through
 * dispatch by API name. "verify" loads the keystore from a file on each call. "getPfxProperty"
 * loads it from bytes and keeps the certificate in static state keyed by id and password, so a
 * repeat call with the same pair skips parsing. getCertProperty reads from that kept certificate,
 * and "destroy" or reset clears all of it; the state is shared by every caller in the process.
 */
package com.calvolia.adapter.database;

import com.calvolia.adapter.Logger2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

public class PfxCertificate {

	/**
	 * Cache key for the byte path. The password is recorded only after a keystore loads, and both
	 * fields are cleared on any load failure.
	 */
	private static String loadedCertId = null;
	private static String loadedPassword = null;

	/**
	 * Last certificate read by either loader; readCertProperty overwrites it without touching the
	 * key fields.
	 */
	private static X509Certificate cert = null;
	
	/**
	 * Within this class only reset writes these, setting them to null.
	 */
	public static String cachedProperty1 = null;
	public static String cachedProperty2 = null;
	public static String cachedProperty3 = null;
	public static String cachedProperty4 = null;
	public static String cachedProperty5 = null;
	public static String cachedProperty6 = null;

	// 按接口名分发调用
	public static Object dispatch(String apiName, Object param) {
		// param must be an Object[] of four entries, cast in order to the arguments below;
		// "destroy" and any unknown name return null.
		if ("getPfxProperty".equals(apiName)) { // 获取证书中某项的值
			return readPfxBytesProperty(					(String) ((Object[]) param)[0],
					(String) ((Object[]) param)[1],
					(String) ((Object[]) param)[2],
					(byte[]) ((Object[]) param)[3]);
		} else if ("verify".equals(apiName)) { // 验证证书
			return readCertProperty(											(String) ((Object[]) param)[0],
					(String) ((Object[]) param)[1],
					(String) ((Object[]) param)[2],
					(String) ((Object[]) param)[3]);
		} else if("destroy".equals(apiName)) {
			reset();
		}
		return null;
	}

	/**
	 * 用于验证证书
	 */
	private static String readCertProperty(String filename, String certId,
			String password, String field) {
		try {
			// An empty certId is rejected, yet the certificate is read from filename with password
			// alone. A null password throws inside the try and yields null.
			if (certId == null || certId.equals("")) {
				return null;
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			Object url = FileUtil.open(filename);
			InputStream fis = FileUtil.openInputStream(url);
			long t = System.currentTimeMillis();
			ks.load(fis, password.toCharArray());
			
			Logger2.log("MSC LOG",
					"cert load use time:" + (System.currentTimeMillis() - t));
			fis.close();
			FileUtil.close(url);
			// Aliases are scanned in the keystore's order and the first X.509 certificate answers;
			// if none is found the result is null.
			Enumeration<String> enu = ks.aliases();
			while (enu.hasMoreElements()) {
				Object alias = enu.nextElement();
				if (alias instanceof String) {
					Certificate cert = ks.getCertificate((String) alias);
					if (cert instanceof X509Certificate) {
						PfxCertificate.cert = (X509Certificate) cert;
						return getCertField(PfxCertificate.cert, field);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static Object readPfxBytesProperty(String certId, String password,
			String field, byte[] cerData) {
		InputStream fis = null;
		try {
			// With A/p1 already loaded, another A/p1 call answers from the kept certificate. A
			// B/p1 call switches the id to B and parses again, and after a failure, when both key
			// fields are null, the new id is recorded and parsed.
			if (loadedCertId != null && loadedPassword != null) {
				if (loadedCertId.equals(certId)
						&& loadedPassword.equals(password)) {
					// When id and password match but no certificate was kept, for example because
					// the keystore had no X.509 entry, control falls through and the bytes are
					// parsed again.
					if (cert != null) {
						return getCertField(cert, field);
					}
				} else {
					// loadedCertId是一个况态，做为判断当前证书已加载标记
					// 当前加载证书是一个新证书 ，老证书以及不需要重新加载了
					loadedCertId = certId;
					cert = null;
				}
			} else {
				// loadedCertId是一个况态，做为判断当前证书已加载标记
				// 当前加载证书是一个新证书 ，老证书以及不需要重新加载了
				loadedCertId = certId;
			}
			fis = new ByteArrayInputStream(cerData);
			// 第一次进行解析
			long t = System.currentTimeMillis();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(fis, password.toCharArray());
			fis.close();
			// The password joins the key only after load succeeds, so a wrong password never
			// becomes a cache hit.
			loadedPassword = password;
			
			Logger2.log("MSC LOG",
					"cert load use time:" + (System.currentTimeMillis() - t));

			Enumeration<String> enu = ks.aliases();
			while (enu.hasMoreElements()) {
				Object alias = enu.nextElement();
				if (alias instanceof String) {
					Certificate cert = ks.getCertificate((String) alias);
					if (cert instanceof X509Certificate) {
						PfxCertificate.cert = (X509Certificate) cert;
						return getCertField(PfxCertificate.cert, field);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including a null password or null data, empties the cache so the next
			// call parses afresh.
			Logger2.logExceptionTagged("cert error", ex);
			loadedCertId = null;
			cert = null;
			loadedPassword = null;
		} finally {
			if (fis != null) {// 确保关闭流
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String getCertProperty(String field) {
		String result = null;
		try {
			// Answers only while a keystore loaded through the byte path is recorded; otherwise,
			// and for unknown fields, the result is null.
			if (loadedCertId != null && loadedPassword != null) {
				if (cert != null) {
					result = getCertField(cert, field);
				}
			}
		} catch (Exception ex) {
			Logger2.logExceptionTagged("get cer property" + field + " error", ex);
		}
		return result;
	}

	private static String getCertField(X509Certificate cert, String field) {
		String result = null;
		// Names are matched exactly and case-sensitively; an unrecognised name gives null.
		if ("Version".equals(field)) {
			result = String.valueOf(cert.getVersion());
		} else if ("SerialNumber".equals(field)) {
			// The serial is lowercase hex without padding, so 255 becomes "ff".
			result = cert.getSerialNumber().toString(16);
		} else if ("SignatureAlgorithm".equals(field)) {
			result = cert.getSigAlgName();
		} else if ("IssuerName".equals(field)) {
			result = cert.getIssuerDN().getName();
		} else if ("ValidityFrom".equals(field)) {
			java.util.Date d = cert.getNotBefore();
			java.util.GregorianCalendar calendar = new java.util.GregorianCalendar();
			calendar.setTime(d);
			result = formatDate(calendar);
		} else if ("ValidityTo".equals(field)) {
			java.util.Date d = cert.getNotAfter();
			java.util.GregorianCalendar calendar = new java.util.GregorianCalendar();
			calendar.setTime(d);
			result = formatDate(calendar);
		} else if ("SubjectName".equals(field)) {
			result = cert.getSubjectDN().getName();
		} else if ("PublicKeyAlgorithm".equals(field)) {
			result = cert.getPublicKey().getAlgorithm();
		} else if ("PublicKeyCode".equals(field)) {
			// Returns the key's encoding format name, such as "X.509" for standard public keys.
			result = cert.getPublicKey().getFormat();
		} else if ("keyEncode".equals(field)) {
			StringBuffer buf = new StringBuffer();
			byte[] encode = cert.getPublicKey().getEncoded();
			// Bytes from index 22 onward are printed as unpadded lowercase hex, each followed by a
			// space, so 0x05 and 0xAB give "5 ab ". A key of 22 bytes or fewer gives an empty
			// string.
			for (int i = 22; i < encode.length; i++)
				buf.append(Integer.toHexString(encode[i] & 0xFF)).append(' ');
			result = buf.toString();
		}
		return result;
	}

	private static String formatDate(GregorianCalendar c) {
		if (c == null) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		// Calendar months count from 0, hence the +1. Month and day are zero-padded but hour,
		// minute and second are not, so month field 2, day 5 and 9:07:03 give "<year>-03-05 9:7:3"
		// in the default time zone.
		b.append(c.get(Calendar.YEAR)).append('-');
		int n = c.get(Calendar.MONTH) + 1;
		if (n < 10)
			b.append('0');
		b.append(n).append('-');
		n = c.get(Calendar.DAY_OF_MONTH);
		if (n < 10)
			b.append('0');
		b.append(n).append(' ')
				.append(c.get(Calendar.HOUR_OF_DAY)).append(':')
				.append(c.get(Calendar.MINUTE)).append(':')
				.append(c.get(Calendar.SECOND));
		return b.toString();
	}

	// 释放资源，制空证书
	public static void reset() {
		// Clears the byte-path cache and the six public slots, so the next getPfxProperty call
		// parses again and getCertProperty returns null until then.
		loadedCertId = null;
		loadedPassword = null;
		cert = null;
		
		cachedProperty1 = null;
		cachedProperty2 = null;
		cachedProperty3 = null;
		cachedProperty4 = null;
		cachedProperty5 = null;
		cachedProperty6 = null;
	}

}
