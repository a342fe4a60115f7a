/*
 * A checkbox or radio field whose checked state is held in its first child's focus flag when it
 * has children. Radios join a ToggleGroup that is stored under their name in the parent's
 * lineLayout.radioGroups. Checking a radio through toggle first clears the other members of its
 * group. A string stored by setPendingValue is later turned into a checked state by applyPending.
 */
package com.calvolia.widget;

// 单复选框
public class ToggleField extends Frame implements Selectable, Checkable {

	/**
	 * toggle reacts only to 1 and 2; any other value makes it do nothing.
	 */
	public byte type3 = 1;// 1(checkbox),2(radio)

	public byte state = 1;
	public boolean checked = false;

	private String pendingValue = null;

	protected ToggleGroup group = null;

	public ToggleField(String tag, byte type) {
		this.type3 = type;
		this.tag = tag;
	}

	/** check this checkbox if selected is true */
	@Override
	public void setChecked(boolean selected) {
		this.checked = selected;
		if (children != null && children.size() > 0) {
			// The first child's focus flag is where the checked state is kept, and isChecked reads
			// it back.
			children.get(0).setFocused(this.checked);
		}
	}

	public byte updateValue(String var) {
		// Returns 1 when the tag changed and -1 for null or the same text.
		if (var != null && !var.equals(tag)) {
			tag = var;
			return 1;
		}
		return -1;
	}

	/** return true if this checkbox is selected */
	@Override
	public boolean isChecked() {
		if (children != null && children.size() > 0) {
			this.checked = children.get(0).isFocused2();
		}
		return checked;
	}

	@Override
	public void setValue(Object value) {
		this.value = (String) value;
	}

	/** if the checkbox be selected return this value,otherwise return null */
	@Override
	public Object getValue() {
		return (isChecked() ? value : null);
	}

	@Override
	public String getTypeName() {
		return "txt";
	}

	public void attachTo(StyledElement node) {
		// A missing or empty name becomes "UNNAMED". name is cleared first so setGroupName finds
		// no previous group to leave.
		if ("radio".equals(inputType)) {
			parent = node;

			String value = name;
			if (name == null || "".equals(name)) {
				value = "UNNAMED";
			}
			name = null;
			setGroupName(value);
		}
	}

	public void setGroupName(String name) {
		if ("radio".equals(inputType)) {

			String oldGroupName = this.name;
			super.setName(name);
			LineLayout parentLayout = null;
			if (parent instanceof Container) {
				parentLayout = ((Container) parent).lineLayout;
			} else if (parent instanceof Paragraph) {
				parentLayout = ((Paragraph) parent).lineLayout;
			}
			if (parentLayout != null) {
				ToggleGroup rGoup;
				// The radio joins the group for the new name, creating it if needed. It is then
				// removed from its old group, and an old group left empty is dropped from the map.
				if (parentLayout.radioGroups.containsKey(name)) {
					rGoup = parentLayout.radioGroups.get(name);
				} else {
					rGoup = new ToggleGroup();
					parentLayout.radioGroups.put(name, rGoup);
				}
				rGoup.addItem(this);
				if (oldGroupName != null) {
					rGoup = parentLayout.radioGroups.get(oldGroupName);
					if (rGoup != null) {
						rGoup.items.remove(this);
						if (rGoup.items.size() == 0) {
							parentLayout.radioGroups.remove(oldGroupName);
						}
					}
				}
			}
		} else if ("checkbox".equals(inputType)) {
			super.setName(name);
		}
	}

	@Override
	public void applyPending() {
		// Only "true" and "false" change the state; any other text leaves it as it is.
		if (pendingValue.equals("true")) {
			setChecked(true);
		} else if (pendingValue.equals("false")) {
			setChecked(false);
		}
	}

	@Override
	public void setPendingValue(Object value) {
		this.pendingValue = (String) value;
	}

	public Object getRawValue() {
		return value;
	}

	public void toggle(boolean isChecked) {
		// For radios, checking one first clears the rest of the group, then this one is
		// set.
		if (this.type3 == 2) {
			// Unchecking a radio leaves the rest of its group untouched.
			if (this.group != null && isChecked) {
				this.group.setAllSelected(false);
			}
			setChecked(isChecked);
		} else if (this.type3 == 1) {
			setChecked(isChecked);
		}
	}

	public void setState(byte state) {
		this.state = state;
	}

	public byte getState() {
		return state;
	}
}
