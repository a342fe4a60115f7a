/*
 * A Paragraph built from a width and a height, adding no behaviour of its own.
 */
package com.calvolia.widget;

public class BasicBox extends Paragraph {

	public BasicBox(int width, int height) {
		super(width, height);
	}

}
