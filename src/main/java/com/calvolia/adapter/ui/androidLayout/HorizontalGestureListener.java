package com.calvolia.adapter.ui.androidLayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Use with GestureDetector so that only mainly sideways drags count as a scroll.
 */
public class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	/*
	 * Reports a scroll only when it is mainly horizontal.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// A pure diagonal (|dx| == |dy|) is rejected; only a strictly larger horizontal distance
		// passes.
		return Math.abs(distanceX) > Math.abs(distanceY);
	}

}
