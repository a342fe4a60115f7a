// Stand-in for the outside card-recognition SDK behind the script object CardParser (a card read
// from a picture): there is no recognizer here, so no picture gives a text (null).
package com.calvolia.sdk;

public class CardRecognizer {

	public static void init() {
	}

	/** The card's text, or null when nothing was recognized. */
	public static String parse(String imagePath) {
		return null;
	}
}
