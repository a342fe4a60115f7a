/*
 * Renders sample amplitudes into an off-screen bitmap of vertical bars and paints that bitmap when
 * the view draws. Callers store samples with setSamples, then call renderWaveform with a size. It
 * reduces the samples to one peak per bar through downsample and adds small bumps from
 * drawUpperCurve and drawLowerCurve. onDraw only copies the last rendered bitmap, so nothing
 * appears until renderWaveform has run.
 */
package waveform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveFormView extends View {

	private Bitmap bitmap = null;

	private final Paint paint = new Paint();
	/**
	 * Private copy of the samples; setSamples replaces its array, and clearSamples only zeroes its
	 * length.
	 */
	private WaveSamples samples = new WaveSamples();

	public int barWidth = 4;
	public float scale = 4.0F;
	public int centerY = 0;

	public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	public WaveFormView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint();
	}

	/**
	 * When y1 equals y2 and the run is at least one pixel, as in renderWaveform's calls, this
	 * draws three segments forming a bump deltaX/3 above the line; e.g. barWidth 4 gives deltaX 2
	 * and a bump about 0.67px high. Any slope or a shorter run draws one straight line.
	 */
	private void drawUpperCurve(Canvas canvas, float x1, float y1, float x2,
			float y2, Paint paint) {
		float deltaX = x2 - x1;
		float deltaY = y2 - y1;

		if (Math.abs(deltaX) < 1 || Math.abs(deltaY) > 0.00000001) {
			canvas.drawLine(x1, y1, x2, y2, this.paint);

		} else {
			canvas.drawLine(x1, y1, x1 + deltaX / 3,
					y2 - deltaX / 3, this.paint);
			canvas.drawLine(x1 + deltaX / 3, y1 - deltaX / 3, x2 - deltaX / 3,
					y2 - deltaX / 3, this.paint);
			canvas.drawLine(x2 - deltaX / 3, y1 - deltaX / 3,
					x2, y2, this.paint);
		}
	}

	/**
	 * Mirror of drawUpperCurve, bulging deltaX/3 below the line instead of above it.
	 */
	private void drawLowerCurve(Canvas canvas, float x1, float y1, float x2,
			float y2, Paint paint) {

		float deltaX = x2 - x1;
		float deltaY = y2 - y1;

		if (Math.abs(deltaX) < 1 || Math.abs(deltaY) > 0.00000001) {
			canvas.drawLine(x1, y1, x2, y2, this.paint);

		} else {
			canvas.drawLine(x1, y1, x1 + deltaX / 3,
					y2 + deltaX / 3, this.paint);
			canvas.drawLine(x1 + deltaX / 3, y1 + deltaX / 3, x2 - deltaX / 3,
					y2 + deltaX / 3, this.paint);

			canvas.drawLine(x2 - deltaX / 3, y1 + deltaX / 3,
					x2, y2, this.paint);
		}

	}

	public boolean renderWaveform(int width, int height, int duration) {
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		if (c == null) {
			return false;
		}

		// One bar per barWidth pixels of bitmap width, e.g. 400px at barWidth 4 gives 100 bars.
		int hsize = width;
		int vsize = height;
		// barWidth must be nonzero or this division throws.
		int num_pixels = hsize / barWidth;
		centerY = vsize / 2;

		short wave_sampleValues[] = new short[num_pixels];
		downsample(wave_sampleValues, num_pixels);

		c.drawColor(Color.DKGRAY);

		for (int i = 0; i < num_pixels; i++) {

			// Rounds the peak divided by scale and adds one so silent bars still show; e.g. peak
			// 100 at scale 4 gives 26.
			int amplitude = (int) ((float) wave_sampleValues[i] / scale + 0.5) + 1;

			int yUp = centerY - amplitude;
			int yMid = centerY;
			int yDn = centerY + amplitude;

			// left and right vertical line
			int x1 = i * barWidth;
			int xm = i * barWidth + barWidth / 2; // x value for center of
													// vertical bar
			int x2 = i * barWidth + barWidth;

			// draw the digital waveform
			{
				c.drawLine(x1, yMid, x1, yUp, paint); // left line
				c.drawLine(xm, yUp, xm, yDn, paint); // vertical line
				c.drawLine(x2, yMid, x2, yDn, paint); // right line
				drawUpperCurve(c, x1, yUp, xm, yUp, paint);
				drawLowerCurve(c, xm, yDn, x2, yDn, paint);
			}
		}

		return true;
	}

	public void setBarWidthAndScale(int newBarWidth,float newScale) {
		this.barWidth = newBarWidth;
		this.scale = newScale;
	}

	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
	}

	public void clearSamples() {
		samples.length = 0;
	}

	/**
	 * Each slot gets the largest sample in a run ending at index i*(length-1)/(newLength-1); e.g.
	 * 9 samples into 5 slots end at 0, 2, 4, 6, 8, so slot 1 holds the max of samples 1 and 2.
	 * Slots start at zero, so negative samples never show, and fewer than two samples leave every
	 * slot zero.
	 */
	void downsample(short localBuffer[], int newLength) {
		int sampleIndex = 0;
		int samplesLength = samples.length;
		
		for (int i = 0; i < newLength; i++) {
			localBuffer[i] = 0;
		}

		if (samplesLength > 1) {
			for (int i = 0; i < newLength; i++) {
				int indexTarget = newLength > 1 ? (i * (samplesLength - 1))
						/ (newLength - 1) : samplesLength - 1;
				while (sampleIndex <= indexTarget && sampleIndex < samples.length) {
					if (localBuffer[i] < samples.values[sampleIndex])
						localBuffer[i] = samples.values[sampleIndex];
					sampleIndex++;
				}
			}
		}
	}

	public void setSamples(WaveSamples samples) {

		this.samples.values = new short[samples.length];
		this.samples.length = samples.length;

		for (int i = 0; i < samples.length; i++) {
			this.samples.values[i] = samples.values[i];
		}

	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);

		initPaint();

		if (bitmap != null) {
			Matrix drawMatrix = new Matrix();
			drawMatrix.setRotate(0, (float) (120), (float) (120));
			c.drawBitmap(bitmap, drawMatrix, paint);
		}

	}

}
