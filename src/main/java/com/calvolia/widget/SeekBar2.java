/*
 * Builds a percentage slider as a container of text labels (minimum, maximum, a track label
 * showing the current percent, and optional value and extra text) plus a SeekButton that draws the
 * bar and knob. The value is kept in valueString as a bare integer: getValue adds the '%' sign,
 * and setValue accepts only '%'-suffixed input, clamping it to minValue..maxValue. applyValue and
 * setValueFromString push a value into the track label text and, through updatePosition, into the
 * knob offset. SeekButton calls back into readByte, updatePosition and setValue while it is
 * dragged. relayout sets the heights from the display flags, rebuilds the children in layoutParts
 * and reapplies the stored value.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.LayoutSizes;
import com.calvolia.engine.StringUtil;

public class SeekBar2 extends Container2 implements Checkable{
	
	public static Object smallStyle = GraphicsUtil.setFontSizeCode(
			GraphicsUtil.createDefaultTextStyle(), 8);

	public static Object defaultStyle = GraphicsUtil.setFontSizeCode(
			GraphicsUtil.createDefaultTextStyle(), 0);
	
	public static Object trackStyle = GraphicsUtil.createTextStyle(0, 1, 16);

	String minText;
	String maxText;
	String barText;
	String valueText;
	String extraText;

	public StringItem minLabel;
	public StringItem maxLabel;
	public StringItem trackBar;
	public StringItem valueLabel;
	public StringItem extraLabel;
	public SeekButton seekButton = null;
	/**
	 * Display mode name; only 'all', 'main' and 'percentage' are kept, and anything else becomes
	 * 'none'.
	 */
	public String mode = "none";
	public boolean showValue = false;
	public boolean showBounds = false;
	public boolean hasValueText = false;
	public boolean hasExtraText = false;
	/**
	 * When set, relayout and layoutParts use the three-row arrangement regardless of the mode
	 * flags.
	 */
	public boolean showAll = false;

	public String theme = "msc";
	int minValue = 0;
	int maxValue = 100;
	String valueString = "0";
	/**
	 * Current value clamped to the range; inside setValue it briefly holds the raw parsed number.
	 */
	public int value3 = 0;
	/**
	 * Knob offset along the track in pixels, then shifted back to place the track label.
	 */
	public int thumbOffset = 0;

	/**
	 * The labels and the button are created before any layout uses them; the button's length is
	 * the given width and its thickness is 20.
	 */
	public SeekBar2(int width, int height) {
		super(width, height);
		initColors();
		createLabels();
		createButton(width);
		tagName = "seekbar";
	}

	private void initColors() {
		paddingTop = LayoutSizes.PADDING_XS;
		paddingRight = LayoutSizes.PADDING_M;
		paddingBottom = LayoutSizes.PADDING_L;
		paddingLeft = LayoutSizes.PADDING_S;
	}

	/**
	 * Each label is created only if it is absent, so calling this again keeps the existing labels
	 * and their text.
	 */
	public void createLabels() {
		if (minLabel == null) {
			minLabel = new StringItem();
			minLabel.setLayout((byte) 4);
			minLabel.setData(smallStyle);
			minLabel.setBackgroundColor(7566195);
		}

		if (maxLabel == null) {
			maxLabel = new StringItem();
			maxLabel.setLayout((byte) 4);
			maxLabel.setData(smallStyle);
			maxLabel.setBackgroundColor(7566195);
		}

		if (trackBar == null) {
			trackBar = new StringItem();
			trackBar.setLayout((byte) 4);
			trackBar.setData(trackStyle);
			trackBar.setMarginLeft(0);
 
			trackBar.setBackgroundColor(3289650);
		}

		if (valueLabel == null) {
			valueLabel = new StringItem();
			valueLabel.setLayout((byte) 4);
			valueLabel.setData(defaultStyle);
			valueLabel.setBackgroundColor(7566195);
		}

		if (extraLabel == null) {
			extraLabel = new StringItem();
			extraLabel.setLayout((byte) 4);
			extraLabel.setData(smallStyle);
			extraLabel.setBackgroundColor(7566195);
		}

	}

	public void createButton(int width) {
		if (seekButton == null) {
			seekButton = new SeekButton(width, 20);
		}

	}

	@Override
	public void onDraw(Object canvas) {
		if (this.isEnabled()) {
			super.onDraw(canvas);
		}
	}

	public void setMaxValue(int value) {
		this.maxValue = value;
	}

	public void setMinValue(int value) {
		this.minValue = value;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * Maps a mode name, ignoring case, onto the two visibility flags: 'all' shows the value and
	 * the bounds, 'main' only the bounds, 'percentage' only the value.
	 */
	private void applyMode(String value) {
		if (StringUtil.equalsIgnoreCase(value, "all")) {
			this.showValue = true;
			this.showBounds = true;
			this.mode = "all";
		} else if (StringUtil.equalsIgnoreCase(value, "main")) {
			this.showValue = false;
			this.showBounds = true;
			this.mode = "main";
		} else if (StringUtil.equalsIgnoreCase(value, "percentage")) {
			this.showValue = true;
			this.showBounds = false;
			this.mode = "percentage";
		} else {
			this.showValue = false;
			this.showBounds = false;
			this.mode = "none";
		}

	}

	public void readByte(String text) {
		this.barText = text;
		this.trackBar.normalizeUrl(this.barText);
	}

	public void normalizeUrl(String text) {
		this.minText = text;
		this.minLabel.normalizeUrl(this.minText);
	}

	public void setMaxText(String text) {
		this.maxText = text;
		this.maxLabel.normalizeUrl(this.maxText);
	}

	public String getValueText2() {
		return this.valueText;
	}

	/**
	 * hasValueText follows the argument even when the text is unchanged; the method returns 1 when
	 * the text changed and -1 otherwise, and only a change reaches the label.
	 */
	public byte setValueText(String text) {
		byte result = -1;
		if (text != null && !"".equals(text)) {
			this.hasValueText = true;
		} else {
			this.hasValueText = false;
		}

		if (!StringUtil.objectsEqual(this.valueText, text)) {
			this.valueText = text;
			this.valueLabel.normalizeUrl(this.valueText);
			result = 1;
		}

		return result;
	}

	public String getExtraText() {
		return this.extraText;
	}

	public byte setExtraText(String text) {
		byte result = -1;
		if (text != null && !"".equals(text)) {
			this.hasExtraText = true;
		} else {
			this.hasExtraText = false;
		}

		if (!StringUtil.objectsEqual(this.extraText, text)) {
			this.extraText = text;
			this.extraLabel.normalizeUrl(this.extraText);
			result = 1;
		}

		return result;
	}

	public String getMode() {
		return this.mode;
	}

	public byte setMode(String value) {
		// The result compares against the old mode case-sensitively before applying the new one,
		// so setMode("ALL") while in 'all' returns 1 though nothing changes, and an unknown name
		// returns 1 while the mode stays or becomes 'none'.
		byte result = (byte) (this.mode.equals(value) ? -1 : 1);
		this.applyMode(value);
		return result;
	}

	@Override
	public void applyStyleSet(BaseWindow styleSet) {
		super.applyStyleSet(styleSet);
		if (this.styleSet != null) {
			// The 'theme' style entry replaces the default only when a style set is present.
			this.theme = this.styleSet.getOrDefault("theme", this.theme);
		}

	}

	public String getHint() {
		return null;
	}

	public void reset() {
	}

	public void onEvent(Object event) {
	}

	/**
	 * The widget's width is its children's heights, stacked as in layoutParts, inside its padding
	 * and borders. currentValue is reapplied so the thumb matches the new size.
	 */
	public void relayout(int size) {
		// The inner height sums the rows that will be shown (bounds labels, track label and
		// button); the value and extra labels sit on the top row and add nothing.
		this.setOuterHeight(size);
		if (this.showAll) {
			this.setInnerHeight(this.minLabel.getTotalHeight() + this.trackBar.getTotalHeight() + this.seekButton.getTotalHeight());
		} else if (this.showValue && this.showBounds) {
			this.setInnerHeight(this.minLabel.getTotalHeight() + this.trackBar.getTotalHeight() + this.seekButton.getTotalHeight());
		} else if (this.showBounds) {
			this.setInnerHeight(this.minLabel.getTotalHeight() + this.seekButton.getTotalHeight());
		} else if (this.showValue) {
			this.setInnerHeight(this.trackBar.getTotalHeight() + this.seekButton.getTotalHeight());
		} else {
			this.setInnerHeight(this.seekButton.getTotalHeight());
		}

		// Layout runs before the value is reapplied, because updatePosition reads the track length
		// from the new sizes.
		this.layoutParts(this.getInnerWidth(), this.getInnerHeight(), this.showValue, this.showBounds);
		this.setValueFromString(this.valueString.toString());
		Logger2.log("seekBar", "reLayout:\u9ad8" + this.getWidth() + "reLayout:\u5bbd" + this.getHeight());
	}

	private void layoutParts(int width, int height, boolean withValue, boolean withBounds) {
		// Children are cleared first so that repeated relayouts do not append duplicates.
		this.clearChildren();
		int left = this.getOuterLeft() - this.getLeft();
		int top = this.getOuterTop() - this.getTop();
		this.setInnerTop(top);
		this.setInnerLeft(left);
				
		int buttonTop;
		int minLabelTop;
		int maxLabelTop;
		// The showAll branch matches the value-shown branch: the track label is on top, the button
		// beneath it, and the bounds labels, if any, beneath the button; without the value row the
		// button sits at the top.
		if (this.showAll) {
			buttonTop = top + trackBar.getTotalHeight();
			if (withBounds) {
				minLabelTop = trackBar.getTotalHeight() + top + this.seekButton.getTotalHeight();
				maxLabelTop = trackBar.getTotalHeight() + top + this.seekButton.getTotalHeight();
			} else {
				minLabelTop = top;
				maxLabelTop = top;
			}
		} else if (!withValue) {
			if (withBounds) {
				minLabelTop = this.seekButton.getTotalHeight() + top;
				maxLabelTop = this.seekButton.getTotalHeight() + top;
				buttonTop = top;
			} else {
				minLabelTop = top;
				maxLabelTop = top;
				buttonTop = top;
			}
		} else {
			buttonTop = top + trackBar.getTotalHeight();
			if (withBounds) {
				minLabelTop = trackBar.getTotalHeight() + top + this.seekButton.getTotalHeight();
				maxLabelTop = trackBar.getTotalHeight() + top + this.seekButton.getTotalHeight();
			} else {
				minLabelTop = top;
				maxLabelTop = top;
			}
		}

		int textWidth;
		if (this.hasValueText) {
			this.appendChild(this.valueLabel);
			this.valueLabel.setLeft(left);
			this.valueLabel.setTop(top);
		}

		if (this.hasExtraText) {
			this.appendChild(this.extraLabel);
			// Placed by subtracting the label's outer height from the inner width; maxLabel below
			// follows the same rule.
			this.extraLabel.setLeft(this.getInnerWidth() - this.extraLabel.getOuterHeight());
			this.extraLabel.setTop(top);
		}

		this.appendChild(this.seekButton);
		this.seekButton.setLeft(left);
		this.seekButton.setTop(buttonTop);
		this.seekButton.updateHeight(width);
		if (withValue) {
			this.appendChild(this.trackBar);
			this.trackBar.setTop(top);
			
			if (!this.hasValueText && !this.hasExtraText) {
				this.trackBar.setLeft(left);
			} else {
				textWidth = GraphicsUtil.measureTextWidth(this.trackBar.getData(), "00%",
						this.trackBar.renderContext);
				// The shift binds after the subtraction, so this is (width - textWidth) / 2; for
				// example, width 200 and a 40-pixel '00%' give 80.
				this.trackBar.setLeft(width - textWidth >> 1);
			}
		}

		if (withBounds) {
			this.appendChild(this.minLabel);
			this.minLabel.setLeft(left);
			this.minLabel.setTop(minLabelTop);
			this.appendChild(this.maxLabel);
			this.maxLabel.setLeft(this.getInnerWidth() - this.maxLabel.getOuterHeight());
			this.maxLabel.setTop(maxLabelTop);
		}

	}

	@Override
	public void setValue(Object value) {
		this.valueString = value.toString();
		if (this.valueString.endsWith("%")) {
			this.value3 = Integer.parseInt(this.valueString.substring(0, this.valueString.length() - 1));
			if (this.value3 >= this.maxValue) {
				this.valueString = Integer.toString(this.maxValue);
			} else if (this.value3 <= this.minValue) {
				this.valueString = Integer.toString(this.minValue);
			} else {
				this.valueString = Integer.toString(this.value3);
			}
		} else {
			this.valueString = Integer.toString(this.minValue);
		}

		super.setValue(this.valueString);
	}

	@Override
	public Object getValue() {
		return this.valueString + "%";
	}

	/**
	 * Returns 0 when the number (with any '%' removed) differs from the stored one, after running
	 * the style comparison, and -1 when it is equal; in both cases the value is reapplied to the
	 * labels and the knob.
	 */
	public byte applyValue(String value) {
		byte result = -1;
		String number = value;
		if (value.endsWith("%")) {
			number = value.substring(0, value.length() - 1);
		}

		if (!this.valueString.toString().equals(number)) {
			if(this.styleSourceCopy != null || this.styleOverride != null) {
				this.compare(this.styleSourceCopy, this.styleOverride);
			}
			result = 0;
		}
		
		this.setValue(value);
		this.setValueFromString(this.valueString.toString());
		return result;
	}

	public void setValueFromString(String value) {
		// Clamps again, then writes the percent into the track label and moves the knob.
		int parsed = Integer.parseInt(value);
		if (parsed <= this.minValue) {
			this.value3 = this.minValue;
		} else if (parsed >= this.maxValue) {
			this.value3 = this.maxValue;
		} else {
			this.value3 = parsed;
		}

		this.readByte(this.value3 + "%");
		this.updatePosition(this.value3);
	}

	/**
	 * The track length is the height less the knob's height, matching SeekButton.getTrackLength;
	 * without a button it is the full height.
	 */
	protected int getTrackWidth() {
		int width = this.getHeight();
		return this.seekButton != null ? this.getHeight() - this.seekButton.knob.getHeight() : width;
	}

	protected void updatePosition(int percent) {
		// Example: a track of 180 at 50 percent puts the knob at 90; the offset then moves back by
		// half the track label's height, floored at 0.
		this.thumbOffset = this.getTrackWidth() * percent / 100;
		this.seekButton.setPosition(this.thumbOffset);
		if(this.thumbOffset - this.trackBar.getHeight() / 2 <= 0) {
			this.thumbOffset = 0;
		} else {		
			this.thumbOffset -= this.trackBar.getHeight() / 2;
		}

		// The track label follows the knob only when no value or extra text is shown; otherwise
		// layoutParts has already centred it.
		if (!hasValueText && !hasExtraText) {
			this.trackBar.setInnerLeft(this.thumbOffset);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		this.seekButton = null;
		this.trackBar = null;
		this.minLabel = null;
		this.maxLabel = null;
		this.valueLabel = null;
		this.valueText = null;
		this.extraLabel = null;
		this.extraText = null;
		this.valueString = null;

	}

}
