/*
 * A "br" line-break element with one-unit default width and height.
 */
package com.calvolia.widget;

import com.calvolia.device.Config;

public class Spacing extends StyledElement {
	static int defaultWidth = Config.unit * 1;
	static int defaultHeight = Config.unit * 1;

	public Spacing() {
		super();
		this.tagName = "br";

	}
}
