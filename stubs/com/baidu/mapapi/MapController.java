// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.MapController: sets the centre and
// zoom level of its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		map.postInvalidate();
		return map.zoom;
	}

	public void setCenter(GeoPoint point) {
		map.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		map.requestLayout();
		map.postInvalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
