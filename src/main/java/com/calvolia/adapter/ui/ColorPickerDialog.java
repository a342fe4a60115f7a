package com.calvolia.adapter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color wheel dialog. A tap on the center circle reports the chosen color with the configured
 * alpha and then closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
/** Displays a Dialog which contains only a basic color wheel. The picked
 * color, with the configured alpha, is reported to the ColorSelectionListener
 * and the dialog is dismissed.*/

		private static int wheelRadius = 100;
		private static int wheelBound = wheelRadius;
		private static int centerRadius = 32;
		private static int alpha;
		
		/**The listener interface that the client needs to implement.*/
		public interface ColorSelectionListener {
				public void onColorSelected(int color, int alpha);
		}
		private final ColorSelectionListener listener;
		private int initialColor;

/**Create a dialog with the color wheel.
* @param context the parent context
* @param listener the ColorSelectionListener to attach to the view*/
		public ColorPickerDialog(Context context,
						ColorSelectionListener listener,
								int initialColor, int alpha, DisplayMetrics dm) {
				super(context);
				// The radius and bound are both set to the smaller half-screen minus 20. For
				// example, 720x1280 gives min(340, 620) = 340. These fields are static, so every
				// instance shares them.
				wheelRadius = (dm.widthPixels >> 1)-20;
				wheelBound = (dm.heightPixels >> 1)-20;
				if(wheelRadius<wheelBound)
					wheelBound = wheelRadius;
				else
					wheelRadius = wheelBound;
				// Integer arithmetic gives about a third of the radius: 340*100/3/100 = 113.
				centerRadius = 100*wheelRadius/3/100;
				this.listener = listener;
				this.initialColor = initialColor;
				ColorPickerDialog.alpha = alpha;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

//Wrap the listener so the dialog closes after a color is picked
				ColorSelectionListener colorListener =
								new ColorSelectionListener() {
										public void onColorSelected(int color, int alpha) {
												// Reports the color first and then closes the
												// dialog.
												listener.onColorSelected(color,alpha);
												dismiss();
										}
				};
				setContentView(new ColorWheelView(getContext(), colorListener, initialColor));
				setTitle("Pick a Color");
		}

/**This is a color wheel for selecting a HSL color.*/
		private static class ColorWheelView extends View {

				private Paint ringPaint, centerPaint;
				private final int[] colors;
				private ColorSelectionListener listener;
				private boolean centerTouched, centerHighlighted;

/**Construct the view and setup the graphics and touch tracking.
* @param context the parent context*/
				ColorWheelView(Context context,
					ColorSelectionListener listener, int initialColor) {
						super(context);
						this.listener = listener;
						colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
									0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
						SweepGradient shader = new SweepGradient(0, 0, colors, null);
						ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						ringPaint.setShader(shader);
						ringPaint.setStyle(Paint.Style.STROKE);
						ringPaint.setStrokeWidth(50);
						centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	//2D绘图
						centerPaint.setColor(initialColor);
						centerPaint.setStrokeWidth(10);	
				}

/**Draw the color wheel with a small circle at the center representing
* the selected color.
* @param canvas the graphics instance to draw with*/
				@Override
				protected void onDraw(Canvas canvas) {
						// Inset by half the 50 px stroke so the ring stays inside the measured
						// size.
						float r = wheelRadius - ringPaint.getStrokeWidth() * 0.5f;
						canvas.translate(wheelRadius, wheelRadius);
						canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
						canvas.drawCircle(0, 0, centerRadius, centerPaint);
						if(centerTouched){
							// Restores the color after the alpha change so later draws keep the
							// picked hue.
							int pastCenterColor = centerPaint.getColor();
							centerPaint.setStyle(Paint.Style.STROKE);
							if(centerHighlighted)
								centerPaint.setAlpha(0xFF);
							else
								centerPaint.setAlpha(0x80);
							canvas.drawCircle(0,0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);
							centerPaint.setStyle(Paint.Style.FILL);
							centerPaint.setColor(pastCenterColor);
						}
				}

				@Override
				protected void onMeasure(int w, int h){
					setMeasuredDimension(wheelRadius*2, wheelBound*2); 
				}

				private int lerpInt(int scale, int dstScale, float t){
					return Math.round(t*(dstScale-scale))+scale;
				}
				
				/**
				 * Maps 0..1 around the ring to a color. For example, 0.25 gives p = 1.5, halfway
				 * between magenta and blue.
				 */
				private int colorAt(int[] c,float m_unit) {
						if (m_unit <= 0) {
								return c[0];
					} else if (m_unit >= 1) {
							return c[c.length - 1];
					}
						
					float p = m_unit * (c.length - 1);
					int i = (int)p;
					p -= i;
					int c0 = c[i];
					int c1 = c[i+1];
					
					int a = lerpInt(Color.alpha(c0),Color.alpha(c1),p);
					int r = lerpInt(Color.red(c0),Color.red(c1),p);
					int g = lerpInt(Color.green(c0),Color.green(c1),p);
					int b = lerpInt(Color.blue(c0),Color.blue(c1),p);
					
					return Color.argb(a, r, g, b);
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
						float x = event.getX() - wheelRadius;
						// Uses wheelBound as the center y. It equals wheelRadius after the
						// constructor, which matches the translate in onDraw.
						float y = event.getY() - wheelBound;
						boolean inCenter = java.lang.Math.sqrt(x*x + y*y) <= centerRadius;
						switch (event.getAction()) {
								// A down press outside the center falls through to MOVE, so a
								// single tap on the ring picks a color.
								case MotionEvent.ACTION_DOWN:
									centerTouched = inCenter;
									if(centerTouched){
										centerHighlighted = true;
										invalidate();
										break;
									}
				        case MotionEvent.ACTION_MOVE:
										if(centerTouched){
											if(centerHighlighted!=inCenter){
												centerHighlighted = inCenter;
												invalidate();
											}
										}else{
											float angle = (float)java.lang.Math.atan2(y, x);
				//                  need to turn angle [-PI ... PI] into unit [0....1]
											float unit = angle/6.283185f;
											if(unit<0){
												unit += 1;
											}
											centerPaint.setColor(colorAt(colors, unit));
											invalidate();
										}
										break;
								case MotionEvent.ACTION_UP:
									if(centerTouched){
										if(inCenter){
											// The configured alpha is applied only on release
											// inside the center.
											centerPaint.setAlpha(alpha);
											listener.onColorSelected(centerPaint.getColor(), centerPaint.getAlpha());
										}
										centerTouched=false;
										invalidate();
									}
									break;
						}
						return true;
				}
		}

}
