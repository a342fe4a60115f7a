/*
 * Draws a closed shape through a list of map points, with a stroked border and an optional filled
 * interior. Points come from PoiItems at construction, from a flat longitude/latitude list through
 * setPoints, or one at a time through addPoint, and all are stored in microdegrees. On every draw
 * the points are projected into screenPoints, then the outline is stroked and, when fillColor is
 * non-zero, the fill is painted. The style setters only store values, which take effect at the
 * next draw.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.ColorTheme;

import java.util.ArrayList;

public class PolygonOverlay extends Overlay {
	/**
	 * 颜色
	 */
	private int color = ColorTheme.blue;
	/**
	 * 透明度
	 */
	private float alpha =1.0f;
	/**
	 * 宽度
	 */
	private float strokeWidth = 5f;
	/**
	 * 填充颜色
	 */
	private int fillColor=0;
	/**
	 * 填充透明度
	 */
	private float fillAlpha =1.0f;
	
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<Point> screenPoints;
	
	/**
	 * 构造函数
	 * @param poiItems
	 */
	public PolygonOverlay(ArrayList<PoiItem> poiItems) {
		
	    // Each point is copied into a new GeoPoint, so moving a PoiItem later through its setters
	    // does not move this shape.
	    geoPoints = new ArrayList<GeoPoint>();
	    
		if (poiItems != null && poiItems.size() > 0) {
	        PoiItem poiItem = null;
			for (int i = 0; i < poiItems.size(); i++) {
			    poiItem = poiItems.get(i);
			    GeoPoint p1 = poiItem.getPoint();
				GeoPoint p2 = new GeoPoint(p1.getLatitudeE6(),
						p1.getLongitudeE6());
				geoPoints.add(p2);
			}
		}
	}
	
	/**
	 * This path is reused across draws and is reset before each outline is built.
	 */
	Path path =new Path();
	
	/**
	 * 设置点参数
	 * @param points
	 */
	public void setPoints(ArrayList<Double> points){
		// Replaces all existing points. The list alternates longitude then latitude, so [116.40,
		// 39.91, 116.41, 39.92] gives two points, and an odd trailing value is ignored.
		geoPoints=new ArrayList<GeoPoint>();
    	if(points!=null&&points.size()>0){
    		for(int i=0;i+1<points.size();i=i+2){
    			GeoPoint gp=new GeoPoint((int)(points.get(i+1)*1E6),(int)(points.get(i)*1E6));
    			geoPoints.add(gp);
    		}
    	}
	}
	private ArrayList<Point> toScreenPoints(MapView mapView,
			ArrayList<GeoPoint> geoPoints) {
	    // Rebuilt on every draw to match the current projection. draw reads this field rather than
	    // the return value.
	    screenPoints = new ArrayList<Point>();
		Projection proj = mapView.getProjection();
		for(int i=0;i<geoPoints.size();i++){
			Point p = new Point();
			proj.toPixels(geoPoints.get(i), p);
			screenPoints.add(p);
		}
		return screenPoints;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		toScreenPoints(mapView, geoPoints);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// A zero width makes the outline fully transparent instead of letting it draw as an
		// Android hairline.
		if(0==strokeWidth){
			paint.setAlpha(0);
		}
		else{
			paint.setStrokeWidth(strokeWidth);
			// alpha is a fraction from 0 to 1, so 0.5 gives 127.
			paint.setAlpha((int)(alpha*255));
		}
		paint.setStyle(Paint.Style.STROKE);
		drawPolygon(canvas,screenPoints,paint);
		
		// The fill is painted after the outline, so it covers the inner half of the border stroke.
		// fillColor is used as given, without the opaque byte that setColor adds, and fillAlpha
		// then replaces its alpha.
		if(fillColor!=0){
			Paint fillpaint=new Paint();
			drawPolyline(canvas,screenPoints,fillpaint);
		}
	}
	private void drawPolyline(Canvas canvas, ArrayList<Point> points, Paint paint){
		// Fewer than three points enclose no area, so nothing is painted.
		if(points!=null&&points.size()>2){
			paint.setColor(fillColor);
			paint.setAlpha((int)(fillAlpha*255));
			Path p = new Path();
			p.moveTo(points.get(0).x, points.get(0).y);
			for(int j=1;j<points.size();j++){
				p.lineTo(points.get(j).x, points.get(j).y);
			}
			p.close();
			canvas.drawPath(p, paint);
		}
	}
	
	private void drawPolygon(Canvas canvas,ArrayList<Point> points,Paint paint){
    	if(points!=null&&points.size()>2){
    		path.reset();
    		path.moveTo(points.get(0).x, points.get(0).y);
    		for(int j=1;j<points.size();j++){
    			path.lineTo(points.get(j).x, points.get(j).y);
    		}
    		path.lineTo(points.get(0).x, points.get(0).y);
    		path.close();
    		// Rounds each corner of the outline with a radius of 10 pixels.
    		paint.setPathEffect(new CornerPathEffect(10));  
    		canvas.drawPath(path, paint);
    	}
    }
	
	
	public void addPoint(double longitude,double latitude ){
		// The argument order is longitude first, like setPoints, while GeoPoint takes latitude
		// first.
		GeoPoint gp=new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		geoPoints.add(gp);
	}
	
	
	/**
	 * 以下为参数设置
	 */
	public void setColor(int color) {
		this.color = color + 0XFF000000;
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public void setFillAlpha(float fillyAlpha) {
		this.fillAlpha = fillyAlpha;
	}
	
	
}
