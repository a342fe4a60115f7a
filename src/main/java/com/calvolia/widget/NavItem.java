/*
 * A list entry for navigation or file lists that holds display text, a level, a path, per-item
 * state flags, download details and capability flags. The constructor applies the file-set theme
 * colors and starts an empty item list. setHeight and readByte both fit the text to its first line
 * within height minus 2 minus leftWidth. isBefore gives the order used for sorting.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;

import java.util.ArrayList;

public class NavItem extends BaseWidget2 {

	public ArrayList<MenuItem2> items = null;

	public boolean visible3 = true;

	public boolean enabled8 = true;

	public boolean focusable = true;

	public boolean clickable3 = true;

	public boolean selected6 = false;

	public boolean checked = false;

	public boolean loaded = false;

	public boolean dirty6 = false;

	public boolean pressed5 = false;

	public boolean hidden3 = false;

	public boolean locked4 = false;

	public boolean expanded5 = false;

	public boolean remote = false;

	public String url2 = null;

	public String sourceType = "internet";

	public AttachmentPage.AttachmentItem protocol = null;

	public AttachmentPage handler = null;

	public long timestamp = 0;

	public String title6 = "";

	public String description = "";

	public String summary = "";

	public int level = 0;

	public String name4 = null;

	public String path = null;

	public String alias = "";

	public String hint2 = "";


	public boolean flagged = false;

	/** Download entry: the file name and its type with a leading dot (".pdf"). */
	public String fileName = "";

	public String fileExtension = null;

	/** Each *Set flag says the markup gave the capability beside it. */
	public boolean deleteSet = false;

	public boolean deletable = true;

	public boolean downloadSet = false;

	public boolean downloadable = true;

	public boolean openable = true;

	public NavItem(int city) {
		super(city);
		bgColor2 = ColorTheme.fileSetFocusBgColor1;
		borderColor2 = ColorTheme.fileSetFocusBgColor2;
		textColor = ColorTheme.fileSetDisableFontColor;
		lineColor = ColorTheme.fileSetLine;
		pressedTextColor = ColorTheme.fileSetFocusFontColor;
		items = new ArrayList<MenuItem2>();
	}

	@Override
	public Object getValue() {
		return getText2();
	}

	public int getLevel() {
		return this.level;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;

		// The text is refitted here because the available extent depends on the new height; e.g.
		// height 40 with leftWidth 10 leaves 28.
		displayText = TextWrapper.create().firstLine(text2,
				(this.height - 2 - leftWidth), textFont, renderContext);
	}

	/**
	 * 设置新的名称
	 * 
	 * @return 名称有变化时返回1，否则返回-1
	 */
	@Override
	public byte readByte(String name) {
		byte readByte = -1;
		// A null name, or one equal to the current text, leaves the display text untouched.
		if (name != null && !name.equals(text2)) {
			text2 = name;
			displayText = TextWrapper.create().firstLine(text2,
					(height - 2 - leftWidth), textFont, renderContext);
			readByte = 1;
		}
		return readByte;
	}

	/**
	 * 用于判断排序的字符串的比较
	 */
	public boolean isBefore(NavItem item) {
		// Items at level -1 sort before all others. Within the same group (both -1 or both not),
		// names are compared with String.compareTo, so equal names give false in both directions.
		if (getLevel() == -1) {
			if (item.getLevel() == -1) {
				return name.compareTo(item.name) < 0;
			} else {
				return true;
			}
		} else if (item.getLevel() == -1) {
			return false;
		} else {
			return name.compareTo(item.name) < 0;
		}
	}

	public String getPath() {
		return path;
	}
}
