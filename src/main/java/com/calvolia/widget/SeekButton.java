/*
 * Draws the slider bar and knob for a SeekBar2 parent and turns touch drags into percent values
 * for it. The button's thickness comes from the button image height and the knob's length from the
 * image width, so getTrackLength is the bar length less one knob. onDraw places the knob at
 * position and paints a full track and a progress segment of that length from the Resources frame
 * arrays. Drags go through updateValueFromPosition, which converts the touch offset to a clamped
 * percent and pushes it back through the parent's readByte, updatePosition and setValue;
 * updatePosition in turn sets position here.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.device.Config;

public class SeekButton extends Container2 {
	public static final CachedImage buttonImage = CachedImageFactory.loadImage(Config.IMAGE_DIR
			+ "seekbar_button.png");
	public static final CachedImage buttonPressedImage = CachedImageFactory
			.loadImage(Config.IMAGE_DIR + "seekbar_button2.png");
	public TextItem knob = null;
	/**
	 * Knob offset in pixels along the bar, set by SeekBar2.updatePosition.
	 */
	public int position = 0;

	public SeekButton(int width, int height) {
		super(width, height);
		this.setWidth(buttonImage.getHeight());
		this.createKnob();
	}

	private void createKnob() {
		if (this.knob == null) {
			knob = new TextItem(buttonImage, "", 100, 100, 14, 0);
			knob.background = buttonImage;
			knob.backgroundDown = buttonPressedImage;
			knob.setWidth(this.getWidth());
			knob.setHeight(buttonImage.getWidth());
			this.appendChild(knob);
		}

	}

	@Override
	public void updateHeight(int size) {
		super.updateHeight(size);
		this.setOuterHeight(size);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTrackLength() {
		return getHeight() - knob.getHeight();
	}

	@Override
	public void onDraw(Object canvas) {
		int screenX = this.getScreenX();
		int screenY = this.getScreenY();
		int size = this.getHeight();
		CachedImage trackImage = Resources.getSeekBarBgImage1();
		// Offset that centres the track image within the button width, applied on the y axis.
		int offsetY = (this.getWidth() - trackImage.getHeight()) / 2;
		this.knob.setLeft(this.position);
		int knobSize = this.knob.getHeight();
		Object[] trackImages = Resources.getSeekBarFrames();
		Object[] progressImages = Resources.getSeekBarFrames2();
		if (trackImages != null && trackImages.length != 0) {
			// Both segments start half a knob in, so the bar runs from the knob's centre at one
			// end to its centre at the other; the progress length equals position.
			ImageUtil.drawThreePartOffset(canvas, trackImages, knobSize / 2 + screenX, screenY + offsetY, size - knobSize,
					trackImage.getHeight(), 0);
		}

		if (progressImages != null && progressImages.length != 0) {
			ImageUtil.drawThreePartOffset(canvas, progressImages, screenX + knobSize / 2, screenY + offsetY, this.position,
					trackImage.getHeight(), 0);
		}

		Logger2.log("seekBar", "paint" + position);
		super.onDraw(canvas);
	}

	private int getParentOffset() {
		// Offset added to the touch x: the parent's scrollbar height when the parent has a layout,
		// otherwise its horizontal offset.
		return parent2.hasLayout() ? this.parent2.getScrollbarHeight() : this.parent2.getOffsetX();
	}

	@Override
	public void onTouchDown(int x, int y) {
		super.onTouchDown(this.getParentOffset() + x, y);
		Logger2.log("seekBar", "执行pressed" + this.knob.isPressed() + x + "and" + y);
		if (this.knob.isLayoutDirty()) {
			UiManager.getCurrentContainer().setCurrentSeekBar((SeekBar2) this.getParent2());
		}

	}

	@Override
	public boolean[] onTouchMove(int x, int y) {
		// The cast requires the parent to be a SeekBar2; a drag updates the value only while
		// knob.isLayoutDirty() holds.
		SeekBar2 seekBar = (SeekBar2) this.getParent2();
		if (this.knob.isLayoutDirty()) {
			UiManager.getCurrentContainer().setCurrentSeekBar((SeekBar2) this.getParent2());
			this.updateValueFromPosition(x, seekBar);
			Logger2.log("seekBar", "imageButtonSeekPressed是设定current" + (SeekBar2) this.getParent2());
		}

		Logger2.log("seekBar", "pointerDragged" + x + "and" + y);
		return super.onTouchMove(x, y);
	}

	public void updateValueFromPosition(int offset, SeekBar2 seekBar) {
		// A move of more than one percent of the track triggers the parent's style comparison.
		if (Math.abs(this.position - offset) > this.getTrackLength() * 1 / 100) {
			if (seekBar.styleSourceCopy != null || seekBar.styleOverride != null) {
				seekBar.compare(seekBar.styleSourceCopy, seekBar.styleOverride);
			}
		}

		Logger2.log("seekBar", "controlLocation" + (this.position - offset));
		int previousPosition = this.position;
		int value;
		// Example: a track of 200, a range of 0..100 and offset 50 give 50·100/200 = 25. Offsets
		// at or beyond the max fraction or the track end give maxValue, and offsets at or below
		// the min fraction give minValue.
		if (offset < seekBar.maxValue * this.getTrackLength() / 100
				&& offset < this.getTrackLength()) {
			if (offset <= seekBar.minValue * this.getTrackLength() / 100) {
				value = seekBar.minValue;
			} else {
				value = offset * 100 / this.getTrackLength();
			}
		} else {
			value = seekBar.maxValue;
		}

		// The label and the knob move first; setValue then clamps the value again and stores it.
		seekBar.readByte(Integer.toString(value) + "%");
		seekBar.updatePosition(value);
		seekBar.setValue(Integer.toString(value) + "%");
		Logger2.log("seekBar", "controlLocation" + offset + "and" + value);
	}

	@Override
	public void onTouchUp(int x, int y) {
		super.onTouchUp(x, y);
		Logger2.log("seekBar", "非空执行Released" + this.knob.isPressed() + x + "and" + y);
	}

	@Override
	public void dispose() {
		super.dispose();
		this.knob = null;
	}

}
