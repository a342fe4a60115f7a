// Stand-in for the outside ID-card reading SDK behind the script object IDCardParser (camera or
// picture): there is no reader here, so no card gives a text (null).
package com.calvolia.sdk;

public class IdCardRecognizer {

	/** The card's fields as text, or null when nothing was read. */
	public static String scan(int cardType, String imagePath) {
		return null;
	}
}
