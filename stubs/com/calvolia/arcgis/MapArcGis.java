// Stands in for the ArcGIS map screen that DHS_ArcGis starts by name (a plugin activity over the
// ArcGIS map SDK and the GIS server given in its extras, which can't be had). It shows a plain map
// centred on the extras' longitude/latitude (a grid, 1e-5 degrees a pixel, the centre marked); a
// tap reports the tapped point to the script through DHS_ArcGis.callbackArcGis and closes the
// screen. The area and address names come from the GIS server's layers, so they stay empty.
package com.calvolia.arcgis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.dhs.DHS_ArcGis;

public class MapArcGis extends Activity {
	static final double DEGREES_PER_PIXEL = 1e-5;
	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		longitude = parse(getIntent().getStringExtra(DHS_ArcGis.LONGITUDE_KEY));
		latitude = parse(getIntent().getStringExtra(DHS_ArcGis.MLATITUDE_KEY));
		setContentView(new MapPane(this));
	}

	private static double parse(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	class MapPane extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapPane(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(0xf2, 0xef, 0xe9));
			paint.setColor(Color.rgb(0xdd, 0xd8, 0xcc));
			for (int x = 0; x < getWidth(); x += 64) {
				canvas.drawLine(x, 0, x, getHeight(), paint);
			}
			for (int y = 0; y < getHeight(); y += 64) {
				canvas.drawLine(0, y, getWidth(), y, paint);
			}
			paint.setColor(Color.rgb(0xeb, 0x57, 0x57));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 8, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				double x = longitude + (event.getX() - getWidth() / 2.0) * DEGREES_PER_PIXEL;
				double y = latitude - (event.getY() - getHeight() / 2.0) * DEGREES_PER_PIXEL;
				DHS_ArcGis.callbackArcGis(x, y, "", "");
				finish();
			}
			return true;
		}
	}
}
