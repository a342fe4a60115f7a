/*
 * Draws an unfilled, anti-aliased circle of a set radius in metres around a PoiItem on a Baidu
 * MapView. The circle is worked out again at the current projection on every draw call, so it
 * stays in place as the map pans or zooms. The stroke colour starts from a theme value and
 * setColor can replace it.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.ColorTheme;

public class CircleOverlay extends Overlay {
	private PoiItem location;
	private double radius;
	private int color;
	
	public CircleOverlay(PoiItem location, double radius){
		color = ColorTheme.unusedColor45;
		this.location = location;
		this.radius = radius;
	}
	
	public void setColor(int parseToRGB){
		// Adding Color.BLACK makes a plain RGB value opaque by filling the alpha byte, e.g.
		// 0x3366CC becomes 0xFF3366CC.
		this.color = Color.BLACK + parseToRGB;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		Point pt = new Point();
		Projection projection = mapView.getProjection();
		projection.toPixels(location.getPoint(), pt);
		// The radius in metres is converted by the projection to a pixel length at the current
		// zoom before drawing.
		float pix = projection.metersToEquatorPixels((float)radius);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(pt.x, pt.y, pix, p);
	}
}
