/*
 * A hidden input element that reports the type name "txt" and ignores pending values.
 */
package com.calvolia.widget;

public class HiddenInput extends StyledElement implements Checkable {

	public HiddenInput() {
		this.type = "input";
		this.inputType = "hidden";
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	@Override
	public void setPendingValue(Object v) {

	}

	@Override
	public void applyPending() {
	}
}
