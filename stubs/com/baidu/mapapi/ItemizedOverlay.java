// Stand-in for the Baidu Maps SDK v1 class com.baidu.mapapi.ItemizedOverlay: draws its items'
// markers at their projected points and turns a tap on a marker into onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses call populate() to copy createItem(0) through createItem(size()-1) into a list, which
 * draw and onTap lock while they read it. draw ignores the shadow flag. onTap checks items from
 * last to first, so the marker drawn on top is chosen and becomes the last focused index.
 */
public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final List<OverlayItem> populated = new ArrayList<OverlayItem>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	protected final void populate() {
		synchronized (populated) {
			populated.clear();
			for (int i = 0; i < size(); i++) {
				populated.add(createItem(i));
			}
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	public void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	private Drawable markerOf(OverlayItem item) {
		Drawable marker = item == null ? null : item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		synchronized (populated) {
			Point p = new Point();
			for (OverlayItem item : populated) {
				Drawable marker = markerOf(item);
				if (item == null || marker == null) {
					continue;
				}
				mapView.getProjection().toPixels(item.getPoint(), p);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point p = new Point();
		synchronized (populated) {
			for (int i = populated.size() - 1; i >= 0; i--) {
				OverlayItem item = populated.get(i);
				Drawable marker = markerOf(item);
				if (item == null || marker == null) {
					continue;
				}
				mapView.getProjection().toPixels(item.getPoint(), p);
				Rect r = new Rect(marker.getBounds());
				r.offset(p.x, p.y);
				if (r.contains(tap.x, tap.y)) {
					lastFocusedIndex = i;
					return onTap(i);
				}
			}
		}
		return false;
	}
}
