/*
 * Imports X.509 certificate files into a BKS key store file under the app directory and builds the
 * https scheme for the HTTP client. importCertificate() parses the file and takes the
 * certificate's hex serial number as its identity. It then either creates a new store or loads the
 * existing one and adds the certificate only if no stored entry has the same serial. The singleton
 * and the scheme are static: getInstance() creates the instance lazily and also sets the scheme,
 * while dispose() clears only the instance.
 */
package com.calvolia.adapter.database;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.engine.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.scheme.Scheme;

/**
 * Keeps imported certificates in a local BKS key store and provides the https scheme.
 */
public class CertificateStore implements Disposable {

	private static CertificateStore instance;

	public static int port = 8443;
	public static String host = "127.0.0.1";

	public static Scheme scheme = null;

	/**
	 * Computed once at class initialisation from the root disk and app directory, so later changes
	 * to those values do not move the store.
	 */
	static String keyStorePath = PlatformInfo.rootDisk + Config.appDir + "/root.bks";

	public static CertificateStore getInstance() {
		if (instance == null) {
			instance = CertificateStore.createDefault();
		}

		return instance;
	}

	/**
	 * Writes cert under alias into a store and saves it to keyStorePath, parsing the file only
	 * when cert is null. isExists chooses between loading the current file and starting an empty
	 * store, so passing false replaces any existing file with a one-entry store. It returns
	 * without writing when certPath is null, and failures are printed, not thrown.
	 */
	public static void storeCertificate(String alias, String certPath,
			Certificate cert, boolean isExists) throws Exception {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (certPath instanceof String) {
				in = new FileInputStream(certPath);
			}

			if (null == in) {
				return;
			}

			if (cert == null) {
				CertificateFactory cf = CertificateFactory
						.getInstance("X.509");
				cert = cf.generateCertificate(in);
			}

			KeyStore ks = null;

			if (isExists) {
				ks = loadKeyStore();
			} else {
				ks = KeyStore.getInstance("BKS");
				ks.load(null, null);
			}

			if (ks != null) {
				ks.setCertificateEntry(alias, cert);
				out = new FileOutputStream(new File(keyStorePath));
				ks.store(out, "000000".toCharArray());
				out.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}

	}

	public static CertificateStore createDefault() {
		CertificateStore ks = new CertificateStore();
		try {
			// The scheme uses the static port, so port must be set before this runs for a
			// different value to apply.
			scheme = new Scheme("https", new HttpsSocketFactory(), port);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ks;
	}

	public Scheme createScheme() {

		try {
			scheme = new Scheme("https", new HttpsSocketFactory(), port);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scheme;
	}

	private static KeyStore loadKeyStore() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore ks = KeyStore.getInstance("BKS");
		FileInputStream instream = new FileInputStream(new File(keyStorePath));
		ks.load(instream, "000000".toCharArray());
		instream.close();
		return ks;
	}

	/**
	 * Scans every alias and compares each certificate's hex serial with idStr. A KeyStoreException
	 * is printed and yields false.
	 */
	public static boolean containsCertificate(KeyStore ks, String idStr)
			throws Exception {
		boolean result = false;
		try {
			Enumeration<String> e = ks.aliases();
			for (; e.hasMoreElements();) {
				String alias = e.nextElement();
				Certificate c = ks.getCertificate(alias);
				String certificateHex = certificateId(c);
				if (certificateHex != null) {
					if (certificateHex.equals(idStr)) {
						result = true;
						break;
					}
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Certificate loadCertificate(String certPath) throws Exception {
		Certificate cert = null;
		if (certPath != null) {

			InputStream in = null;
			if (certPath instanceof String) {
				in = new FileInputStream(certPath);
			}

			if (in != null) {
				CertificateFactory cf = CertificateFactory
						.getInstance("X.509");
				cert = cf.generateCertificate(in);
				in.close();
			}

		}
		return cert;

	}

	private static String serialHex(Certificate c) {
		X509Certificate x509 = (X509Certificate) c;
		BigInteger serialNumber = x509.getSerialNumber();
		// Radix 16 without padding, so serial 255 gives "ff" and serial 16 gives "10".
		String serial = serialNumber.toString(16);
		serial = serial.equals("") ? null : serial;
		return serial;
	}

	private static String certificateId(Certificate c) {
		return serialHex(c);
	}

	public static void importCertificate(String certPath) {
		try {
			Certificate cert = loadCertificate(certPath);

			if (cert != null) {

				String certificateHex = certificateId(cert);

				if (certificateHex != null) {

					File keyStoreFile = new File(keyStorePath);
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					// Aliases are 17-digit timestamps of the import moment down to milliseconds.
					String aliasStr = sdf.format(date);
					if (!keyStoreFile.exists()) {
						storeCertificate(aliasStr, certPath, cert, false);
					} else {
						KeyStore keyStore = loadKeyStore();
						// Duplicates are detected by serial number only, so a second file whose
						// serial is already stored is skipped without any report.
						if (!containsCertificate(keyStore, certificateHex)) {
							storeCertificate(aliasStr, certPath, cert, true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		instance = null;
	}
}
