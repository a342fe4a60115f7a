/*
 * An ImageView whose drawing cannot throw: any exception from the standard draw is caught, and the
 * view's id and stack trace are printed instead.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DHImageView extends ImageView{

	public DHImageView(Context context) {
		super(context);
	}

	public DHImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DHImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch (Exception e) {
			System.out.println(getId());
			e.printStackTrace();
		}
	}


}
