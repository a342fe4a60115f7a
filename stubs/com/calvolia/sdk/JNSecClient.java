// Stand-in for the outside JNSec security SDK behind the script object JNSec (parameters of the
// security environment by name): there is no security module here, so no parameter has a value.
package com.calvolia.sdk;

public class JNSecClient {

	public static String getParam(String name) {
		return null;
	}
}
