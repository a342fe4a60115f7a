/*
 * Plain mutable holder for a label, value, path, size, count and enabled flag, with one getter and
 * setter per field. It enforces no rules, so unset fields stay null, zero or false.
 */
package com.calvolia.adapter.database;

public class DataBean {
	private String label;
	private String value;
	private int    size;
	private String path;
	private int    count;
	private boolean enabled;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
