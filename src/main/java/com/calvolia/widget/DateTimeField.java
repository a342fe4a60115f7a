/*
 * Combines an optional date part and an optional time part into one input with a single value,
 * type key and lock, enable and visibility state. The constructor or readByte creates the parts.
 * readByte takes a type name and creates, shows or hides parts to match, while hasDate and hasTime
 * track which parts are in use. normalizeUrl passes a string to each part, copies their style
 * fields up and then calls syncLoadState. dispose releases both parts and sets them to null.
 */
package com.calvolia.widget;

import com.calvolia.callback.Disposable;
import com.calvolia.callback.ValueLookup;
import com.calvolia.engine.StringUtil;

public class DateTimeField extends StyledElement implements Disposable, ValueLookup,
		Checkable {
	DateTimeComponent dateField = null;

	DateTimeComponent timeField = null;

	/**
	 * Starts from the theme's text input font color value; setSize replaces it and passes the new
	 * value to each part that exists.
	 */
	private int size = (ColorTheme.textInputFontColor);

	/**
	 * True while that part is in use. A part can exist but be hidden by readByte, so these flags,
	 * not null checks, decide getKey and which parts setVisible(true) shows.
	 */
	boolean hasDate, hasTime;

	/**
	 * Only date mode 0 or 5 creates a date part, and only time mode 1 or 2 creates a time part.
	 * Any other mode leaves that part null and its flag false.
	 */
	public DateTimeField(byte dateMode, byte timeMode) {
		styleSource = "theme:msc";
		if (dateMode == 0 || dateMode == 5) {
			dateField = new DateTimeComponent("", dateMode);
			hasDate = true;
		}
		if (timeMode == 1 || timeMode == 2) {
			timeField = new DateTimeComponent("", timeMode);
			hasTime = true;
		}
	}

	public void setSize(int size) {
		this.size = size;
		if (dateField != null)
			dateField.setStyle(size);
		if (timeField != null)
			timeField.setStyle(size);

	}

	public DateTimeComponent getDateField() {
		return dateField;
	}

	public DateTimeComponent getTimeField() {
		return timeField;
	}

	@Override
	public Object getValue() {
		String value = null;
		// With both parts the value is "date time". Two empty values join to a single space, which
		// becomes an empty string. With no parts the result is null.
		if (dateField != null && timeField != null) {
			value = ((String) dateField.getValue()) + " "
					+ ((String) timeField.getValue());
			if (value.equalsIgnoreCase(" "))
				value = "";
		} else if (dateField != null) {
			value = (String) dateField.getValue();
		} else if (timeField != null) {
			value = (String) timeField.getValue();
		}
		return value;
	}

	public void normalizeUrl(String threadName) {
		if (threadName != null) {
			boolean updated = false;
			if (threadName.equalsIgnoreCase("null") && dateField != null
					&& timeField != null) {
				updated |= dateField.readByte(threadName);
				updated |= timeField.readByte(threadName);
			}
			if (dateField != null) {
				updated |= dateField.readByte(threadName);
				// Style fields come from the date part first; the time part only fills those that
				// are still null.
				if (styleSourceCopy == null) {
					styleSourceCopy = dateField.styleSourceCopy;
				}
				if (styleOverride == null) {
					styleOverride = dateField.styleOverride;
				}
			}
			if (timeField != null) {
				updated |= timeField.readByte(threadName);
				if (styleSourceCopy == null) {
					styleSourceCopy = timeField.styleSourceCopy;
				}
				if (styleOverride == null) {
					styleOverride = timeField.styleOverride;
				}
			}
			// compare runs only when some part reported a change and at least one style field is
			// set.
			if (updated && (styleSourceCopy != null || styleOverride != null)) {
				compare(styleSourceCopy, styleOverride);
			}
			syncLoadState();
		}
	}

	@Override
	public void setLocked(boolean b) {
		super.setLocked(b);
		if (dateField != null) {
			dateField.setLocked(b);
		}
		if (timeField != null) {
			timeField.setLocked(b);
		}
	}

	@Override
	public void setEnabled2(boolean b) {
		super.setEnabled2(b);
		if (dateField != null) {
			dateField.setEnabled2(b);
		}
		if (timeField != null) {
			timeField.setEnabled2(b);
		}
	}

	public void setVisible(boolean visible) {
		// Showing only shows parts whose flag is set, so a part hidden by readByte stays hidden;
		// hiding hides every part that exists.
		if (visible) {
			if (dateField != null && hasDate) {
				dateField.setVisible(visible);
			}
			if (timeField != null && hasTime) {
				timeField.setVisible(visible);
			}
		} else {
			if (dateField != null) {
				dateField.setVisible(visible);
			}
			if (timeField != null) {
				timeField.setVisible(visible);
			}
		}
	}

	public String getTheme() {
		return styleSource;
	}

	public void setTheme(String theme) {
		if (theme != null) {
			this.styleSource = theme;
			// Only a value of the form prefix:name with name "msc" or "native" reaches the parts,
			// e.g. "theme:native" passes "native". Any other value is only stored in styleSource.
			String[] s = StringUtil.split(theme, ":");
			if (s.length == 2) {
				theme = s[1];
				if (theme.equals("msc") || theme.equals("native")) {
					if (dateField != null) {
						dateField.setStyleSource(theme);
					}
					if (timeField != null) {
						timeField.setStyleSource(theme);
					}
				}
			}
		}
	}

	public String getLabel() {
		return dateField != null ? dateField.startYear : null;
	}

	public void setLabel(String label) {
		// A null or empty label is ignored, and without a date part the label is dropped.
		if (label != null) {
			if (!label.equals("")) {
				if (dateField != null) {
					dateField.startYear = label;
				}
			}
		}
	}

	public String getCaption() {
		return dateField != null ? dateField.endYear : null;
	}

	public void setCaption(String date) {
		// Same rules as setLabel, but the value goes to the date part's endYear.
		if (date != null) {
			if (!date.equals("")) {
				if (dateField != null) {
					dateField.endYear = date;
				}
			}
		}
	}

	@Override
	public String getKey() {
		// Returns null when neither flag is set.
		String dateTimeType = null;
		if (hasDate && hasTime) {
			dateTimeType = "datetime";
		} else if (hasDate) {
			dateTimeType = "date";
		} else if (hasTime) {
			dateTimeType = "time";
		}
		return dateTimeType;
	}

	@Override
	public byte readByte(String threadName) {
		byte updated = -1;
		byte dateMode = -1;
		byte timeMode = -1;
		// "datetime" and "longdatetime" ask for both parts, "date" only the date part, and "time"
		// and "longtime" only the time part. Any other name leaves both modes at -1, so nothing
		// changes.
		if (threadName.equals("datetime")) {
			dateMode = (byte) 0;
			timeMode = (byte) 1;
		} else if (threadName.equals("longtime")) {
			timeMode = (byte) 1;
		} else if (threadName.equals("time")) {
			timeMode = (byte) 1;
		} else if (threadName.equals("date")) {
			dateMode = (byte) 0;
		} else if (threadName.equals("longdatetime")) {
			dateMode = (byte) 0;
			timeMode = (byte) 1;
		}
		if (dateMode == 0) {
			// A missing part is created with this field's parent, loaded from empty attributes,
			// given its picker and the current style source.
			if (dateField == null) {
				dateField = new DateTimeComponent("", dateMode);
				if (parent != null) {
					dateField.parent = parent;
				}
				dateField.elementType = "datetime";
				dateField.owner = "date";
				dateField.loadFromAttributes(null);
				dateField.showPicker();
				dateField.setStyleSource(styleSource);
				hasDate = true;
				updated = 1;
			} else if (!dateField.isVisible()) {
				hasDate = true;
				dateField.setVisible(true);
				updated = 1;
			}
			// When the new type has no time, an existing time part is hidden and unflagged. E.g.
			// going from "datetime" to "date" returns 1 with only the date part shown.
			if (timeField != null && timeMode != 1) {
				hasTime = false;
				timeField.setVisible(false);
				updated = 1;
			}
		}
		if (timeMode == 1) {
			if (timeField == null) {
				timeField = new DateTimeComponent("", timeMode);
				if (parent != null) {
					timeField.parent = parent;
				}
				timeField.elementType = "datetime";
				timeField.owner = "time";
				timeField.loadFromAttributes(null);
				timeField.showPicker();
				timeField.setStyleSource(styleSource);
				hasTime = true;
				updated = 1;
			} else if (!timeField.isVisible()) {
				hasTime = true;
				timeField.setVisible(true);
				updated = 1;
			}
			if (dateField != null && dateMode != 0) {
				hasDate = false;
				dateField.setVisible(false);
				updated = 1;
			}
		}
		// While this field is hidden both parts are kept hidden and -1 is returned, even if parts
		// changed above.
		if (!isVisible()) {
			if (dateField != null) {
				dateField.setVisible(false);
			}
			if (timeField != null) {
				timeField.setVisible(false);
			}
			updated = -1;
		}
		return updated;
	}

	/**
	 * If only one of the date and time fields holds a valid value, that one
	 * is reset.
	 */
	public void syncLoadState() {
		if (dateField != null && timeField != null) {
			if ((!dateField.valid) && timeField.valid) {
				timeField.resetValue();
			}
			if (!timeField.valid && dateField.valid) {
				dateField.resetValue();
			}
		}
	}

	public String getInputType() {
		return null;
	}

	public void refreshValue() {
		if (dateField != null) {
			// Runs the date part's raw value through normalizeUrl again; with no date part nothing
			// happens, even if a time part exists.
			normalizeUrl(dateField.getRawValue());
		}
	}

	@Override
	public void dispose() {
		// Parts are set to null after disposal, so later calls see no parts and skip them.
		if (dateField != null) {
			dateField.dispose();
			dateField = null;
		}
		if (timeField != null) {
			timeField.dispose();
			timeField = null;
		}
	}

	public void setBackup(Object backup) {

	}
}
