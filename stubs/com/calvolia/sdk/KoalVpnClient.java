// Stand-in for the outside Koal VPN SDK behind the script object KoalVpn (certificate download by
// auth code, then the VPN link): there is no VPN module here, so both steps fail (-1).
package com.calvolia.sdk;

public class KoalVpnClient {
	public static final int FAILED = -1;

	public static int downloadCert(String authCode, String certPath, String certName, String pin) {
		return FAILED;
	}

	public static int connect(String host, String port, String certPath, String pin, String model) {
		return FAILED;
	}

	public static void disconnect() {
	}
}
