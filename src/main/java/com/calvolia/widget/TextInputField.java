/*
 * Builds an input control from three parts: a TextAreaView that holds the text, an optional
 * TextListView caption, and a SelectBox whose menu items insert preset phrases into that text. The
 * constructor and updateOptions turn a "|"-separated options string into menu items through
 * setOptions, addOptions and addOption, and attach the menu only when that string is non-empty.
 * Choosing an item reaches componentClick, which splices the item's value in at the caret. Sizing
 * runs through setLineCount, which updateHeight calls again after moving the menu and caption.
 * storeValue only records a string, which restoreValue later writes into the field.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

public class TextInputField extends Container2 implements ClickListener,
		Checkable {
	/**
	 * Computed once when the class loads: one font line plus a border on each side. The
	 * constructor passes four of these units to the container.
	 */
	private static int unitSize = Config.fontHeight + (2 * Config.borderWidth);
	TextAreaView editField = null;
	private TextItem popupHandler = null;
	private DialogPanel clickHandler = null;
	private SelectBox menuPart = null;

	// control flag for menu
	public boolean visibleFlag = true;

	public String label = null;
	private String pendingText = null;// custom temporary data

	public String optionsText = null;
	public int lineCount;
	private int maxLines = 3;

	private TextListView labelPart;
	private boolean wrapFlag;

	public TextInputField(String label1, String description, int maxLength, boolean wrapFlag1, int fieldWidth, boolean enableRTE,
			String options, boolean isPassword) {
		super(fieldWidth, unitSize*4, false);
		wrapFlag = wrapFlag1;
		setShown(true);
		edgeAction = 2;
		navMode = 2;
		//edit field in this component
		editField = new TextAreaView(label1, description, maxLength, enableRTE, fieldWidth, isPassword);
		editField.setOuterHeight(fieldWidth);
		editField.setInnerLeft(0);
		editField.setInnerTop(0);
		this.label = label1;
		//prepare system menu
		int lwidth = GraphicsUtil.measureTextWidth(GraphicsUtil.createTextStyle(0, 0, 0),
				LanguageManager.quickInput, renderContext)
				+ SelectBox.buttonWidth + Resources.selectInset * 2;
		int menuH = fieldWidth - lwidth;
		optionsText = options;
		menuPart = new SelectBox();
		menuPart.createMenu();
		menuPart.busy = true;
		menuPart.readByte(LanguageManager.quickInput);
		// With no caption the button sits at half the leftover space; with one it is pushed the
		// full leftover distance. For example, fieldWidth 240 and lwidth 80 give 80 or 160.
		if (StringUtil.isEmpty((Object) this.label)) {
			menuPart.setLeft(menuH / 2);
		} else {
			menuPart.setLeft(menuH);
		}
		menuPart.setTop(0);
		menuPart.setHeight(lwidth);
		this.setOptions(options);
		// A null or empty options string leaves the menu disabled and unattached, so later
		// isEnabled and containsChild checks treat it as absent.
		if (options == null || options.equals("")) {
			menuPart.setEnabled(false);
		} else {
			menuPart.setEnabled(true);
			appendChild(menuPart);
		}
		
		// The caption is narrowed by the button's extent only when the button is shown.
		int textW = fieldWidth;
		if (menuPart.isEnabled()) {
			textW = fieldWidth - menuPart.getHeight();
		}
		
		if(label1 != null && !label1.equals("")) {
			labelPart = new TextListView(label1, textW, 1);
			labelPart.setLeft(0);
			labelPart.setTop(0);
			this.appendChild(labelPart);
		}
		
		if (!visibleFlag && !wrapFlag) {//compact layout		
			editField.setInnerLeft(0);
			editField.setInnerTop(0);
		} else {//normal layout
			editField.setInnerLeft(0);
			if (menuPart != null && menuPart.isEnabled()) {
				editField.setInnerTop(menuPart.getWidth());
				if(label1 != null && !label1.equals("")) {
					// Centers the caption within one menu row. For example, rowHeight 40 and a
					// caption extent of 24 give an offset of 8.
					labelPart.setInnerTop((SelectBox.rowHeight - labelPart
							.getWidth()) / 2);
				}
			} else if(labelPart != null) {//only label position adjust
				editField.setInnerTop(labelPart.getWidth());
			} else {
				editField.setInnerTop(0);
			}
		}
		
		appendChild(editField);		
		// Asks the container to lay out the newly appended parts before they are next used.
		this.needsLayout = true;
	}
	
	/**
	 * The first call creates and attaches the caption, grows the container by its size, and
	 * offsets the edit field below the menu or caption. Later calls only replace the caption text.
	 */
	public void setLabel(String lbl) {
		this.label = lbl;
		if(labelPart == null) {
			labelPart = new TextListView(lbl, getHeight(), 1);
			labelPart.setTop(0);
			labelPart.setLeft(0);
			this.appendChild(labelPart);
			super.setWidth(this.getWidth() + labelPart.getWidth());
			if (menuPart != null && menuPart.isEnabled()) {
				editField.setInnerTop(menuPart.getWidth());
				if(lbl != null && !lbl.equals("")) {
					labelPart.setInnerTop((SelectBox.rowHeight - labelPart
							.getWidth()) / 2);
				}
			} else if(labelPart != null) {//only label position adjust
				editField.setInnerTop(labelPart.getWidth());
			} else {
				editField.setInnerTop(0);
			}
		} else {
			labelPart.setText(lbl);//modify text of label
		}
	}
	
	/**
	 * Returns 1 when the caption changed. Returns -1 when lbl is null or equals the current label,
	 * and leaves the caption untouched.
	 */
	public byte updateLabel(String lbl) {
		if(lbl != null && !lbl.equals(label)) {//don't set if null or same
			this.setLabel(lbl);
			return 1;
		} else {
			return -1;
		}
	}
	
	/** The common-phrase menu button beside the field. */
	public SelectBox getPhraseButton() {
		return menuPart;
	}

	/**
	 * Rebuilds the menu only when the options text is new, so repeating the same text does
	 * nothing. The popup's old items are cleared first, so updates do not pile up entries. The
	 * button is attached and the container widened only the first time it is needed.
	 */
	public void updateOptions(String options) {
		if (optionsText == null || (optionsText != null && !optionsText.equals(options))) {
			menuPart.popup.clearChildren();
			this.setOptions(options);
			optionsText = options;
			visibleFlag = true;
			
			int target = this.getHeight();
			
			if (!this.containsChild(menuPart) || !menuPart.isEnabled()) {//enable menu and layout
				menuPart.setEnabled(true);
				int menuH = target - menuPart.getHeight();
				if (!this.containsChild(menuPart)) {
					this.appendChild(menuPart);
					super.setWidth(this.getWidth() + menuPart.getWidth());
				}
				if (!visibleFlag && !wrapFlag) {//compact layout		
					editField.setInnerLeft(0);
					editField.setInnerTop(0);
				} else {//normal layout
					editField.setLeft(0);
					if (menuPart != null && menuPart.isEnabled()) {
						editField.setInnerTop(menuPart.getWidth());
						if(label != null && !label.equals("")) {
							labelPart.setInnerTop((SelectBox.rowHeight - labelPart
									.getWidth()) / 2);
						}
					} else if(labelPart != null) {
						editField.setInnerTop(labelPart.getWidth());
					} else {
						editField.setInnerTop(0);
					}
				}
			}
		}		
	}
	
	/**
	 * Labels and values are the same array, so each item's value equals its label. The spaces put
	 * around each separator are removed again by the trim in addOptions.
	 */
	private void setOptions(String options) {
		String[] rawOption = null;
		if (options != null) {
			String dup = StringUtil.replace(options, "|", " | ", false);
			rawOption = StringUtil.split(dup, "|");
		}
		String[] optionValues;
		if (rawOption != null && rawOption.length > 0) {
			optionValues = rawOption;
			this.addOptions(rawOption, optionValues);
		}
	}
	
	@Override
	public void setEnabled(boolean b1) {
		super.setEnabled(b1);
		if (menuPart != null)
			menuPart.setEnabled(b1);
		editField.setEnabled(b1);
	}
	
	public void addOption(String label, String value) {
		MenuItem2 item = new MenuItem2();
		item.setType(1);
		item.setWidth(Resources.getListItemBgImage().getHeight());
		item.readByte(label);
		item.setValue(value);
		menuPart.addItemWith(item, menuPart);
	}
	
	/**
	 * values must be at least as long as labels. The loop stops at the first null label, and both
	 * strings are trimmed before use.
	 */
	public void addOptions(String[] labels, String[] values) {
		if (labels == null || values == null)
			return;

		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] == null)
					break;
				this.addOption(labels[i].trim(), values[i].trim());
			}
		}
	}

	@Override
	public void dispose() {
	}

	/**
	 * For a menu item, the popup is closed and the item's value is inserted inside the text when
	 * the caret is neither -1 nor at the end; otherwise it is appended. For example, text "abcd",
	 * caret 2 and value "XY" give "abXYcd". The caret then moves forward by the value's length,
	 * and notifyChanged receives the text as it was before the insertion.
	 */
	@Override
	public void componentClick(BaseWidget sender, int x, int y, int button) {
		if (sender == popupHandler) {
			DialogManager.showDialog(clickHandler);
		} else if (sender instanceof MenuItem2) {
			PopupManager.hidePopup(menuPart.popup);
			String item = (String) ((MenuItem2) sender).getValue();
			if (item != null && !item.equals("")) {
				String text = editField.getText4();
				int pos = editField.getSelectedIndex();
				// add to last or between
				if (pos != text.length() && pos != -1) {
					this.setValue(text.substring(0, pos) + item
							+ text.substring(pos));
				} else {
					this.setValue(editField.getText4() + item);
				}
				if (pos != -1) {
					editField.setSelectedIndex(item.length() + editField.getSelectedIndex());
				}
				editField.notifyChanged(text);
			}
		}
	}

	@Override
	public Object getValue() {
		return editField.getValue();
	}

	@Override
	public void setValue(Object data) {
		editField.setText5((String) data);
	}

	@Override
	public void setEnabled2(boolean b1) {
		editField.setEnabled2(b1);
		if (menuPart != null) {
			menuPart.setEnabled2(b1);
		}
		super.setEnabled2(b1);
	}

	public void setTitle(String title) {
		editField.setTitle(title);
	}

	@Override
	public void setLocked(boolean b1) {
		editField.setLocked(b1);
		if (menuPart != null) {
			menuPart.setLocked(b1);
		}
		super.setLocked(b1);
	}
	
	/**
	 * Values below 1 are raised to 1 and kept in lineCount so updateHeight can reapply them. One
	 * line is fontHeight plus 14 paddingUnits (paddingUnit*4/2 is 2 units, plus 5, doubled); for
	 * example, 20 and 2 give 48. More lines use lineHeight per line, maxLines as the gap between
	 * lines, and both margins: 3 lines of 20 with margins 4 and 4 give 60 + 6 + 8 = 74.
	 */
	public void setLineCount(int line) {
		if (line < 1)
			line = 1;
		this.lineCount = line;//record for resize
		if (line == 1) {
			editField.setOuterWidth(Config.fontHeight + (Config.paddingUnit * 4 / 2
					+ Config.paddingUnit * 5) * 2);
		} else {
			editField.setOuterWidth(editField.lineHeight * line + (line - 1) * maxLines
					+ editField.marginTop + editField.marginBottom);
		}
		editField.setPadding(line);
		// The container covers the edit field's offset plus its size, so the caption and menu
		// above it stay inside.
		this.setOuterWidth(editField.getInnerTop() + editField.getOuterWidth());
	}
	
	public void applyStyleSet(Page pageSet) {
		super.applyStyleSet(pageSet);
		//alignment style
		if (styleSet != null) {
			// Font size is applied only when the style sets one. Both alignment values are passed
			// on as read, even when absent.
			String fontSize = styleSet.getProperty("font-size");
			if (fontSize != null) {
				editField.applySize(fontSize);
			}
			// alignment from style
			String align = styleSet.getProperty("alt_align");
			editField.setHorizontalAlign(align);
			align = styleSet.getProperty("alt_valign");
			editField.setVerticalAlign(align);
		}
	}
	
	/**
	 * Returns -1 without work when the count is unchanged, otherwise 1 after resizing.
	 */
	public byte updateLineCount(int line) {
		if (line == lineCount) {
			return -1;
		} else {
			setLineCount(line);
			return 1;
		}
	}
	
	/**
	 * Does nothing when the size is unchanged. The menu's outer size is taken off the target, and
	 * the rest places the menu (halved when there is no caption) and sizes the caption.
	 * setLineCount runs last because it recomputes this container's extent from the edit field.
	 */
	@Override
	public void updateHeight(int target) {		
		if (height != target) {
			editField.setOuterHeight(target);
			int o = target;
			if (menuPart != null) {
				o -= menuPart.getOuterHeight();
				if (StringUtil.isEmpty((Object) label)) {// no label
					menuPart.setLeft(o/2);//adjust smaller size
				} else {
					menuPart.setLeft(o);
				}
			}
			if (!StringUtil.isEmpty((Object) label)) {
				labelPart.setHeight(o);
				labelPart.setText(label);
				if(menuPart != null){
					labelPart.setTop((SelectBox.rowHeight - labelPart.getWidth()) / 2);	
				}	
				labelPart.setText(label);
			}
			setOuterHeight(target);
			setLineCount(lineCount);
		}
	}
	
	public TextAreaView getEditField() {
		return editField;
	}

	@Override
	public void setName(String title) {
		this.editField.setName(title);
	}

	public SelectBox getMenuPart() {
		return menuPart;
	}

	@Override
	public String getName() {
		return editField != null ? editField.getName() : null;
	}

	/**
	 * Fixed type code reported for this control.
	 */
	public String getType() {
		return "txt";
	}

	/**
	 * Writes the text saved by storeValue into the field, or null if none was stored. Then
	 * unfocuses and clears any selected menu item.
	 */
	public void restoreValue() {
		//restore multi-entry data
		editField.setText5(pendingText);
		//clear the menu selection
		if(menuPart.selectedItem != null) {
			menuPart.selectedItem.setFocused(false);
			menuPart.selectedItem = null;
			menuPart.setValue(null);
		}
	}

	public void storeValue(Object data) {
		// update data only
		pendingText = (String)data;
	}

	/**
	 * Reapplies saved styles only when a backup exists, then requests a redraw.
	 */
	public void onFocusChanged(boolean b1) {
		if(styleSourceBackup != null || styleSourceBackupAlt != null) {
			compare(this.styleSourceBackup, this.styleSourceBackupAlt);
		}
		InputEventManager.requestUpdate();
	}

	public void onHighlightChanged(boolean b1) {
		InputEventManager.requestUpdate();
	}

	/**
	 * Lets the edit field finish its input when this control is hidden.
	 */
	public void onHide() {
		super.onHide();
		this.editField.onFinished();
	}
}
