// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.TransitOverlay: draws a transit plan,
// its walking parts in one colour and its bus lines in another.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (plan == null) {
			return;
		}
		for (int i = 0; i < plan.getNumRoute(); i++) {
			RouteOverlay.drawLine(canvas, mapView, plan.getRoute(i).points, Color.rgb(0x2e, 0xa0, 0x43));
		}
		for (int i = 0; i < plan.getNumLines(); i++) {
			RouteOverlay.drawLine(canvas, mapView, plan.getLine(i).points, Color.rgb(0x1e, 0x6f, 0xd9));
		}
	}
}
