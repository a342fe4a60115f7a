/*
 * Draws one straight segment between two points of interest on the map. The constructor fixes both
 * ends as geographic points in microdegrees. Each draw call projects those points to current
 * screen pixels, so the line follows panning and zooming. After construction, only the colour can
 * change.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.ColorTheme;

/**
 * 两点之间画直线
 *
 */
public class LineOverlay extends Overlay {
	private int color = ColorTheme.blue;
	private GeoPoint startPoint;
	private GeoPoint endPoint;

	/**
	 * 构造函数
	 * @param startPoiItem
	 * @param endPoiItem
	 */
	public LineOverlay(PoiItem startPoiItem, PoiItem endPoiItem) {
		// The conversion helpers replace out-of-range coordinates with 0, so a latitude such as
		// 95.0 puts that end on the equator.
		startPoint = new GeoPoint(PoiItem.toLatitudeE6(startPoiItem.latitude), PoiItem
				.toLongitudeE6(startPoiItem.longitude));
		endPoint = new GeoPoint(PoiItem.toLatitudeE6(endPoiItem.latitude), PoiItem
				.toLongitudeE6(endPoiItem.longitude));
	}

	public void setColor(int color) {
		// Adds a fully opaque alpha byte to an RGB value, for example 0x3366CC becomes 0xFF3366CC.
		this.color = color + 0XFF000000;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Point startScreenPoint = new Point();
		Point endScreenPoint = new Point();
		// The projection is fetched on every draw because screen positions depend on the current
		// zoom and centre.
		Projection proj = mapView.getProjection();
		proj.toPixels(startPoint, startScreenPoint);
		proj.toPixels(endPoint, endScreenPoint);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(3.0f);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(startScreenPoint.x, startScreenPoint.y,
				endScreenPoint.x, endScreenPoint.y, paint);
	}
}
