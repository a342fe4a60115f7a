// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.Projection: converts between points
// and the pixels of a MapView with the spherical Mercator projection (256-pixel tiles, the world
// is 256 * 2^zoom pixels wide), centred on the map's centre.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, map.getZoomLevel());
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitudeE6 / 1e6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = map.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(c.getLongitudeE6()) + map.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(c.getLatitudeE6()) + map.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = map.getMapCenter();
		double wx = worldX(c.getLongitudeE6()) + x - map.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6()) + y - map.getHeight() / 2.0;
		double lng = wx / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / (EARTH_CIRCUMFERENCE / worldSize()));
	}
}
