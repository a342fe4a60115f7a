/*
 * A line widget, hidden when built, that tiles the shared line image over its area while enabled;
 * its width tracks a size value.
 */
package com.calvolia.widget;

import com.calvolia.device.Config;

public class NumberField extends BaseWidget {

	public static int defaultSizeValue = Config.defaultSize * 1;

	private int size = Config.defaultSize * 1;
	public int marginValue = 0;
	public int gapValue = 0;
	public int dock = ColorTheme.hrColor;

	public NumberField() {
		this.setWidth(size);
		this.marginValue = 0;
		this.setShown(false);
	}

	@Override
	public void onDraw(Object ctx) {

		if (this.isEnabled()) {

			int x = this.getScreenX();
			int y = this.getScreenY();

			ImageUtil.tileArea(ctx, Resources.getLineImage().getImage(), x, y, this.getHeight(), this.getWidth());
		}

	}

	/**
	 * Returns -1 when the dock is unchanged and 0 after storing a new one.
	 */
	public byte setDock(int dock) {
		byte result;
		if (dock == this.dock) {
			result = -1;
		} else {

			this.dock = dock;
			result = 0;
		}

		return result;
	}

	@Override
	public void updateHeight(int passedHeight) {
		if (passedHeight != this.height) {
			this.height = passedHeight;
		}
	}

	public byte setSize(int s) {
		byte result;
		// Sizes clamp to the range 1 to 10, so 0 becomes 1 and 15 becomes 10; a change resets the
		// width and returns 1, otherwise the result is -1.
		if (s < 1) {
			s = 1;
		} else if (s > 10) {
			s = 10;
		}

		if (s != this.size) {
			this.size = s;
			this.setWidth(this.size);
			result = 1;
		} else {
			result = -1;
		}

		return result;

	}

	public int getSize() {
		return this.size;
	}
}
