// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MyLocationOverlay: while enabled it
// listens to the device's GPS provider and draws a dot at the last fix.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private Location fix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			enabled = true;
		} catch (RuntimeException e) {
			enabled = false;
		}
		return enabled;
	}

	public void disableMyLocation() {
		if (enabled) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}
		enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	public GeoPoint getMyLocation() {
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
	}

	@Override
	public void draw(Canvas canvas, MapView map, boolean shadow) {
		GeoPoint me = enabled ? getMyLocation() : null;
		if (me != null) {
			Point p = map.getProjection().toPixels(me, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(0x1e, 0x6f, 0xd9));
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	public void onLocationChanged(Location location) {
		fix = location;
		mapView.postInvalidate();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
