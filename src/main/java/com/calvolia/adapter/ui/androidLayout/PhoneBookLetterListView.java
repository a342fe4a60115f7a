/*
 * Splits the height into 26 equal cells, one per letter. onDraw and onTouchEvent use the same
 * split, so the letter drawn in a cell is the one reported for a touch there. selected marks the
 * letter under the finger and is drawn bold until the finger lifts.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar at the side of the phone book (phonebooklayout.xml): draws the letters from top
 * to bottom and reports the letter under the finger to its LetterSelectListener.
 */
public class PhoneBookLetterListView extends View {
	public interface LetterSelectListener {
		void onLetterSelected(String letter);
	}

	private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LetterSelectListener listener;
	private final Paint paint = new Paint();
	/**
	 * -1 while no finger is down.
	 */
	private int selected = -1;

	public PhoneBookLetterListView(Context context) {
		this(context, null);
	}

	public PhoneBookLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.GRAY);
	}

	public void setOnLetterSelectListener(LetterSelectListener listener) {
		this.listener = listener;
	}

	/** A colour string such as "#808080". */
	public void setLetterColor(String color) {
		paint.setColor(Color.parseColor(color));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A height of 520 gives cells of 20 and text of 16, with 'A' drawn on a baseline at 16.
		float cell = (float) getHeight() / letters.length();
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < letters.length(); i++) {
			paint.setFakeBoldText(i == selected);
			canvas.drawText(letters.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y 105 on a height of 520 gives 105*26/520 = 5.25, so cell 5, "F". Touches above or below
		// the bar are clamped to A or Z.
		int index = getHeight() > 0 ? (int) (event.getY() * letters.length() / getHeight()) : -1;
		index = Math.max(0, Math.min(letters.length() - 1, index));
		// Lifting or cancelling only clears the highlight and reports nothing.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			selected = -1;
		} else if (index != selected) {
			selected = index;
			if (listener != null) {
				listener.onLetterSelected(letters.substring(index, index + 1));
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
