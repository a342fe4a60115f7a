// Stand-in for the outside GDCA certificate SDK behind the script object GDCACert (choose a
// certificate and log in to a host with it): there is no certificate module here, so nothing is
// chosen (null).
package com.calvolia.sdk;

public class GdcaCertClient {

	/** The chosen certificate's name, or null when none. */
	public static String selectCert(String certPath, String password, String host) {
		return null;
	}
}
