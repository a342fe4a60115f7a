/*
 * Holds one map marker with its descriptive fields and keeps decimal-degree latitude and longitude
 * in step with the microdegree point the base overlay item draws. The string setters parse and
 * range-check coordinates, then write both the field and the drawn point. setIcon asks the image
 * cache for the marker picture and registers this item as the listener for the load. onResult
 * applies the picture when it arrives and then requests a repaint. Every setter except setUid is
 * synchronized on the item, as is the marker update in onResult.
 */
package com.calvolia.adapter.map;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.callback.ResultCallback;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.CachedImageFactory;
import com.calvolia.widget.InputEventManager;

public class PoiItem extends OverlayItem implements ResultCallback{
    
    
	public PoiItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
		// Decimal degrees are derived from microdegrees, for example 39915000 becomes 39.915.
		latitude = point.getLatitudeE6()/1E6;
		longitude = point.getLongitudeE6()/1E6;
		// setTitle and setSnippet later write only these fields and call nothing on the base
		// class.
		this.title = title;
		this.snippet = snippet;
	}
	public double latitude; 
	public double longitude; 
	public String uid;
	public String iconUrl; 
	public int category; 
	public String title;
	public String address; 
	public String tel; 
	public String phone;
	public String snippet;
	
	public CachedImage overlayData;
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public synchronized void setSnippet(String snippet) {
		this.snippet = snippet;
	}
	public synchronized void setPhone(String phone) {
		this.phone = phone;
	}

	public synchronized void setTitle(String title) {
        this.title = title;
    }
	
	public synchronized void setLongitude(String longitude) {
		// Unparsable text falls back to 0.0 through the default argument, and values outside ±180
		// are also reset to 0.0.
		Double d = StringUtil.parseDouble(longitude, 0.0);
		if (d > 180 || d < -180) {
            d = 0.0;    
        }
		this.longitude = d;
		// Moves the drawn point in place. The cast truncates toward zero, so 116.4043218 gives
		// 116404321.
		getPoint().setLongitudeE6((int) (d *1E6));
	}
	
	public synchronized void setLatitude(String latitude) {
		Double d = StringUtil.parseDouble(latitude, 0.0);
		// Applies the same rule as for longitude, but with the range ±90.
		if (d > 90 || d < -90) {
			d = 0.0;	
		}
		this.latitude = d;
		getPoint().setLatitudeE6((int) (d *1E6));
	}
	
	public synchronized void setIcon(String icon) {
		
		// If the returned image has no BitmapDrawable yet, the marker is cleared here and onResult
		// can set it later. If the call returns null, the current marker is left unchanged.
		this.overlayData = CachedImageFactory.loadImageWithListener(icon, this, 0);
		
		if (overlayData != null) {
			if (overlayData.image != null && overlayData.image instanceof BitmapDrawable) {
				BitmapDrawable overlayDrawable = (BitmapDrawable) overlayData.image;
				int w = overlayDrawable.getIntrinsicWidth();
				int h = overlayDrawable.getIntrinsicHeight();
				// These bounds put the bottom centre of the picture on the point. A 32x48 icon
				// spans x from -16 to 16 and y from -48 to 0, so its lower edge touches the
				// location.
				overlayDrawable.setBounds(-w/2, -h, w/2, 0);
				setMarker(overlayDrawable);				
			} else {
				setMarker(null);
			}
		}
	}
	
	public synchronized void setCategory(int category) {
        this.category = category;
    }
	
	public synchronized void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
	
	public synchronized void setAddress(String address) {
        this.address = address;
    }
	
	public synchronized void setTel(String tel) {
        this.tel = tel;
    }
	
	/**
	 * Static counterparts of the setters for callers that hold a Double. Out-of-range values
	 * become 0, and the result is truncated microdegrees. The argument must be non-null, because
	 * unboxing null throws.
	 */
	public static int toLongitudeE6(Double longitude) {
		Double d = longitude;
		if (d > 180 || d < -180) {
            d = 0.0;    
        }
		return (int) (d *1E6);
	}
	
	public static int toLatitudeE6(Double latitude) {
		Double d = latitude;
		if (d > 90 || d < -90) {
			d = 0.0;	
		}
		return (int) (d *1E6);
	}

	public String getLatitudeText() { 
		// Reads from the drawn point rather than the latitude field, so the text shows the
		// truncated microdegree value.
		return String.valueOf(this.getPoint().getLatitudeE6()/1E6);
	}
	
	public String getLongitudeText() {
		return String.valueOf(this.getPoint().getLongitudeE6()/1E6);
	}

    @Override
    public void onResult(CachedImage image, Object customData, int result) {
        // Sets the arrived icon as the marker, then requests a repaint.
        synchronized (this) {
            // Pictures that are not a BitmapDrawable leave the marker as it is, whereas setIcon
            // clears the marker in that case.
            if (image != null && image.image instanceof BitmapDrawable) {
                BitmapDrawable overlayDrawable = (BitmapDrawable) image.image;
                int w = overlayDrawable.getIntrinsicWidth();
                int h = overlayDrawable.getIntrinsicHeight();
                overlayDrawable.setBounds(-w/2, -h, w/2, 0);
                setMarker(overlayDrawable);
            }
        }
        // Runs after the lock is released, and runs even when the image was not applied.
        InputEventManager.requestUpdate();
    }
}
