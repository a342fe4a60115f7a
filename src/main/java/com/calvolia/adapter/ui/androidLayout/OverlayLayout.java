/*
 * Draws a progress indicator over a tiled background sized from a Paragraph, in an absolute layout
 * that is otherwise transparent and handles touches as its parent class does.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ImageUtil;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.ProgressView;
import com.calvolia.widget.Resources;

public class OverlayLayout extends AbsoluteLayout implements AbsoluteLayoutProvider {

	ProgressView drawable;
	private int offsetX = 0;
	private int offsetY = 0;
	Paragraph element;

	public OverlayLayout(Context c, Paragraph element, ProgressView drawable) {
		super(c);
		setDrawable(drawable);
		this.element = element;
		setBackgroundColor(Color.alpha(0));
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (drawable != null)
		{
			int areaWidth;
			int areaHeight;
			if (element != null)
			{
				areaWidth = element.getHeight();
				areaHeight = element.getWidth();
			}
			else
			{
				areaWidth = 0;
				areaHeight = 0;
			}
			// With no element the area is 0 by 0, so the tiled background covers nothing.
			ImageUtil.tileArea(canvas, Resources.getProgressBgImage1().getImage(), 0, 0, areaWidth, areaHeight);

			int size = Resources.getProgressSnowImage1().getHeight();
			// Centers the drawable using the snow image's height as its size: a 200-pixel area and
			// a 40-pixel image give an offset of 80.
			drawable.setLeft(Math.abs(areaWidth - size) / 2);
			drawable.setTop(Math.abs(areaHeight - size) / 2);
			drawable.drawTo(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return this;
	}

	public void setDrawable(BaseWidget drawable) {
		// Any other widget, including null, is ignored and leaves the previous drawable, so
		// nothing is drawn when none was ever set.
		if (drawable instanceof ProgressView) {
			this.drawable = (ProgressView) drawable;
		}
	}
}
