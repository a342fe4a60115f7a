/*
 * Draws an open line through a sequence of map points with a settable colour, opacity and width.
 * Points are copied from PoiItems at construction, replaced by setPoints or appended by addPoint,
 * and held in microdegrees. Each draw projects them into screenPoints and strokes a single path
 * through them in order. Unlike the polygon overlay, the path is not closed and two points are
 * enough.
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

public class PolylineOverlay extends Overlay {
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
		
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<Point> screenPoints;
	
	/**
	 * 构造函数
	 * @param poiItems
	 */
	public PolylineOverlay(ArrayList<PoiItem> poiItems) {
		
	    // Coordinates are copied, so later changes to a PoiItem's point do not change this line.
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
	
	Path path =new Path();
	
	/**
	 * 设置点参数
	 * @param points
	 */
	public void setPoints(ArrayList<Double> points){
		// Pairs are read as longitude then latitude. With five values, only the first four are
		// used.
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
	    screenPoints = new ArrayList<Point>();
		Projection proj = mapView.getProjection();
		
		// Without a projection or any points, the list stays empty and drawPolyline paints
		// nothing.
		if(geoPoints !=null && proj != null && geoPoints.size() > 0) {
			for(int i=0;i<geoPoints.size();i++){
				Point p = new Point();
				proj.toPixels(geoPoints.get(i), p);
				screenPoints.add(p);
			}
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
		// Width 0 would draw a hairline in Android, so the stroke is made fully transparent
		// instead.
		if(0==strokeWidth){
			paint.setAlpha(0);
		}
		else{
			paint.setStrokeWidth(strokeWidth);
			paint.setAlpha((int)(alpha*255));
		}
		paint.setStyle(Paint.Style.STROKE);
		drawPolyline(canvas,screenPoints,paint);
	}
	private void drawPolyline(Canvas canvas, ArrayList<Point> points, Paint paint){
		// Two points are the minimum for a visible segment.
		if(points!=null&&points.size()>=2){
			path.reset();
			path.moveTo(points.get(0).x, points.get(0).y);
			for(int j=1;j<points.size();j++){
				path.lineTo(points.get(j).x, points.get(j).y);
			}

    		// Rounds the joints between segments with a 10-pixel radius.
    		paint.setPathEffect(new CornerPathEffect(10));  
    		canvas.drawPath(path, paint);
    	}
    }

	public void addPoint(double longitude,double latitude ){
		// GeoPoint takes latitude first, so the two arguments swap places here.
		GeoPoint gp=new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		geoPoints.add(gp);
	}
	
	
	/**
	 * 以下为参数设置
	 */
	public void setColor(int color) {
		// Gives an RGB colour full alpha, for example 0x00FF00 becomes 0xFF00FF00. Opacity is
		// applied separately at draw time from setAlpha.
		this.color = color + 0XFF000000;
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
	
	
}
