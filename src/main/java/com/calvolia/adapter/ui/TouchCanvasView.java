/*
 * Custom view that lets a CardGridLayout draw its content and passes it touch down and up
 * positions shifted by a settable offset. Down calls cancelHide and up calls scheduleHide on
 * PicViewActivity.instance.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.callback.Marker;
import com.calvolia.widget.CardGridLayout;

public class TouchCanvasView extends View implements Marker {

	int offsetX = 0;
	int offsetY = 0;

	CardGridLayout drawer;

	public TouchCanvasView(Context context, CardGridLayout drawer) {
		super(context);
		this.drawer = drawer;
	}

	public void refresh() {
		invalidate();
	}

	public boolean onTouchEvent(MotionEvent event) {
		try {

			super.onTouchEvent(event);

			int action = event.getAction();
			int localX = (int) event.getX();
			int localY = (int) event.getY();

			// Offsets are subtracted, so a touch at x 100 with offsetX 20 reaches the drawer at
			// 80.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				drawer.onTouchDown(localX - offsetX, localY - offsetY);
				PicViewActivity.instance.cancelHide();
				redraw();
			} else if (action == MotionEvent.ACTION_UP) {
				drawer.onTouchUp(localX - offsetX, localY - offsetY);
				PicViewActivity.instance.scheduleHide();
				redraw();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning true, even after an exception, keeps the gesture's later events coming to this
		// view.
		return true;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawer.drawTo(canvas);
	}

	public void redraw() {
		this.invalidate();
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
