/*
 * Hosts a map for a MapPage widget: construction creates a map holder, binds the page to it and
 * fills this layout with it. It then layers a transparent absolute container inside the map view
 * that holds the page's enabled Paragraph items as positioned ElementViews. Script calls come in
 * through handleEvent, which dispatches on the method name and reads or writes the page's
 * mapParams, locations, overlays and pageCache. handleEvent drives the instance returned by
 * BaiduMapHolder.getInstance rather than the mapView field.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.LineOverlay;
import com.calvolia.bridge.SearchObject;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.DataWrapper;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.SourceWrapper;
import com.calvolia.widget.StyledElement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MapViewLayout extends BaseTouchLayout
{
	
	private BaiduMapHolder mapView;
	private AbsoluteLayout overlayContainer;
	MessageHandler2 handler;
	
	public MapViewLayout(Context context, BaseWidget target) 
	{
		super(context, target);
		// Bound to the main looper, so its messages are handled on the UI thread whichever thread
		// builds this layout.
		handler = new MessageHandler2(Looper.getMainLooper());
		initMapView(context, target);
	}
	
	private void initMapView(Context context, BaseWidget target) 
	{
		if (target instanceof MapPage)
		{
			String licenseKey = PlatformUtil2.licenseKey;
			mapView = BaiduMapHolder.create(MscAppController.getActivity(), licenseKey);
			if (mapView != null)
			{
				fillMapView(context, mapView, (MapPage)target);
				this.removeAllViews();
				MapView.LayoutParams mapParams = new MapView.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 0, 0, 3);
				this.addView(mapView, mapParams);
				mapView.setVisibility(View.VISIBLE);
				mapView.requestFocus();
				
				// Runs only after the map is attached, because the overlay container is added as a
				// child of the map view itself.
				setupOverlayContainer(context, target);
			}
		}
	}
	
	private void fillMapView(Context context, BaiduMapHolder mapView, MapPage mapPage) 
	{
		if (mapView != null)
		{
			// A view can have only one parent, and addView in initMapView throws
			// IllegalStateException if the map is still attached elsewhere; this clears every
			// child of that old parent, not only the map.
			if (mapView.getParent() != null)
			{
				((ViewGroup)mapView.getParent()).removeAllViews();
			}
			mapView.removeAllViews();
			mapView.setDetached(true);
			mapView.bindPage(mapPage, mapView);
		}
	}
	
	private void setupOverlayContainer(Context context, BaseWidget target) 
	{
		overlayContainer = new AbsoluteLayout(context) {};
	
		overlayContainer.setBackgroundColor(Color.alpha(0));
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        if (mapView != null) {
        	mapView.addView(overlayContainer, containerParams);
        	if (target instanceof MapPage) {
        		addOverlayElements(context, (MapPage)target);
        	}
        }
	}

	private void addOverlayElements(Context context, MapPage target) 
	{
		// Only enabled Paragraph items become overlays; each one is laid out, wrapped in an
		// ElementView and linked back to it with setView.
		Vector<StyledElement> overlayElements = target.getItems();
		int length = overlayElements.size();
		for (int i = 0 ; i < length; i++)
		{
			StyledElement layerElement = overlayElements.elementAt(i);
			if (layerElement instanceof Paragraph && layerElement.isEnabled())
			{
				Paragraph overlayElement = (Paragraph) layerElement;
				if (overlayElement.fixed &&
					overlayElement.minWidth != -1.0F)
				{
					// minWidth is read as a percentage of the screen width: 25 on a 480-pixel
					// screen gives scrollX 120, and -1 marks it unset, so the old offset is kept.
					overlayElement.scrollX = (int)(overlayElement.minWidth * Config.screenWidth/100);
				}
				if (overlayElement.dirty &&
					overlayElement.minHeight != -1.0F)
				{
					overlayElement.scrollY = (int)(overlayElement.minHeight * Config.screenHeight/100);
				}
				if (overlayElement.widthIsPercent &&
					overlayElement.widthPercentValue != -1.0F)
				{
					overlayElement.setOuterHeight((int)(overlayElement.widthPercentValue * ComponentBuilder.getContentWidth((StyledElement)overlayElement)/100));
				}
				if (overlayElement.heightIsPercent &&
					overlayElement.heightPercentValue != -1.0F)
				{
					// Math.ceil rounds the scaled size up before the int cast, so 33.5 percent of
					// 100 gives 34 where truncation would give 33.
					overlayElement.setOuterWidth((int)Math.ceil(overlayElement.heightPercentValue * ComponentBuilder.getContentHeight(overlayElement)/100));
				}
				if (overlayElement.widthIsPercent &&
					overlayElement.widthPercentValue != -1.0F)
				{
					overlayElement.layout(overlayElement.getInnerWidth());
				}
				else
				{
					overlayElement.layout(Config.screenWidth -(overlayElement.getOuterHeight() - overlayElement.getInnerWidth()));		
				}
				overlayElement.setHasLayout(true);

				ElementView view = new ElementView(context, overlayElement); 
				view.setBackgroundColor(Color.alpha(0));
				
				// Each view is placed at the scroll offsets computed above, inside the overlay
				// container rather than this layout.
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(overlayElement.getHeight(), 
						overlayElement.getWidth(), overlayElement.scrollX, overlayElement.scrollY);
				overlayContainer.addView(view, layoutParams);	
				overlayElement.setView(view);
			}
		}
	}
	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return overlayContainer;
	}
    
	/**
	 * Returns a value for longitude, latitude, createPosition, createSearch, scale, showlocation,
	 * setClick and mode, and the saved file path for snapshot. Setters, unknown names and calls
	 * with no target or no holder instance all return null; getTarget is cast to MapPage without a
	 * check.
	 */
	public Object handleEvent(Converter response, String method, int callbackId, Object data) 
	{
		Object rtnValue = null;
		if ((getTarget() != null) && (BaiduMapHolder.getInstance() != null))
		{
			MapPage mappage = (MapPage)getTarget();
			BaiduMapHolder mapholder = BaiduMapHolder.getInstance(); 
			if (method.equals("longitude"))
			{				
				// The first read copies the holder's current longitude into mapParams as a string;
				// later reads return whatever that entry then holds.
				if (StringUtil.isEmpty((Object) mappage.mapParams.get("longitude")))
				{
					mappage.mapParams.put("longitude", String.valueOf(mapholder.longitude));	
				}
				rtnValue = mappage.mapParams.get("longitude");
			}
			else if (method.equals("setLongitude"))
			{
				// Moves to the new longitude and keeps the latitude stored in mapParams; data must
				// be a String.
				mapholder.moveTo((String)data,
					       mappage.mapParams.get("latitude"));
			}
			else if (method.equals("latitude"))
			{
				if (StringUtil.isEmpty((Object) mappage.mapParams.get("latitude")))
				{
					mappage.mapParams.put("latitude", String.valueOf(mapholder.latitude));	
				}
				return mappage.mapParams.get("latitude");
			}
			else if (method.equals("setLatitude"))
			{
				mapholder.moveTo(mappage.mapParams.get("longitude"),
							(String)data );
			}
			else if (method.equals("createPosition"))
			{
				// data must be a String array whose first two entries are passed to MapPoint in
				// order; a shorter array throws ArrayIndexOutOfBoundsException.
				MapPoint im_position = new MapPoint(
									((String[])data)[0],
									((String[])data)[1]);
				return im_position;
			}
			else if (method.equals("drawPosition"))
			{
				if (data != null)
				{
					MapPoint n2gposition = (MapPoint) data;
					// The point's overlay and the point itself are both stored under the point's
					// tag before drawPoint, which receives only the tag.
					mappage.locations.put(n2gposition.getPointTag(),n2gposition.getOverlay());
					mappage.getOverlays().put(n2gposition.getPointTag(), n2gposition);
					mapholder.drawPoint(n2gposition.getPointTag());
					if(mappage.getRootLayer() != null){
						mappage.getRootLayer().addPoint(n2gposition);
					}
					
				}
			}
			else if (method.equals("clearPosition"))
			{
				MapPoint n2gposition = (MapPoint) data;
				mappage.getOverlays().remove(n2gposition.getPointTag());
				mapholder.clearPoint(n2gposition.getPointTag());
				if(mappage.getRootLayer() != null){
					mappage.getRootLayer().removePoint(n2gposition);
				}
			}
			else if (method.equals("drawRoute"))
			{
				if (data != null)
				{
					DataWrapper route = (DataWrapper) data;
					// The route is cached under its description, and that description is the only
					// key passed to drawRoute.
					mappage.pageCache.put(route.getDescription(), route);
					mapholder.drawRoute(route.getDescription());
				}
			}
			else if (method.equals("clearRoute"))
			{
				DataWrapper route = (DataWrapper) data;
				mappage.pageCache.put(route.getDescription(), route);
				mapholder.clearRoute(route.getDescription());
			}
			else if(method.equals("snapshot"))
			{
				Bitmap bmIcon = mapholder.snapshot();
				if (bmIcon == null)
					return null;
				
				FileOutputStream fos = null;
				try
				{
					// Writes to a fixed path on external storage and overwrites any earlier
					// snapshot; an exception leaves the result null because rtnValue is set only
					// after compress returns.
					fos = new FileOutputStream("/sdcard/snapshot.png");
					// PNG is lossless, so the quality value of 90 does not change the output.
					bmIcon.compress(Bitmap.CompressFormat.PNG, 90, fos);
					rtnValue = "/sdcard/snapshot.png";
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
				    if (fos != null) {
	                    try {
	                        fos.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
				}
			}
			else if (method.equals("moveto"))
			{
			    mapholder.moveTo(((String[])data)[0], ((String[])data)[1]);
			}
			else if (method.equals("scale"))
			{
			    return mapholder.getScale();
			}
			else if (method.equals("setScale"))
			{
                mapholder.setScale((String)data);
                // Recording the value in mapParams keeps the page's parameters matched to the
                // holder; setMode does the same with mode.
                mappage.mapParams.put("scale", (String)data);
			}
			else if (method.equals("clearObject"))
			{
			    mapholder.clearObject(false);
			}
			else if (method.equals("createSearch"))
			{
			    return new SearchObject(new SourceWrapper());
			}
			else if (method.equals("drawLine"))
			{
				if (data != null)
				{
					LineOverlay line = (LineOverlay) data;
					mapholder.drawLine(line);
				}
			}
			else if (method.equals("drawCircle"))
			{
				if (data != null)
				{
					CircleOverlay circle = (CircleOverlay) data;
					mapholder.drawCircle(circle);
				}
			}
			else if (method.equals("clearLine"))
			{
				if (data != null)
				{
					LineOverlay line = (LineOverlay) data;
					mapholder.clearLine(line);
				}
			}
			else if (method.equals("clearCircle"))
			{
				if (data != null)
				{
					CircleOverlay circle = (CircleOverlay) data;
					mapholder.clearCircle(circle);
				}
			}
			else if (method.equals("setshowlocation"))
			{	
				if (data != null)
				{
					// Boolean.valueOf parses the string, so anything other than a case-insensitive
					// "true" turns location display off.
					mappage.setShowLocation(Boolean.valueOf((String)data));						
					mapholder.setShowLocation(mappage.getShowLocation());
					
				}					
			}
			else if (method.equals("showlocation"))
			{
				return mappage.getShowLocation();				
			}
			else if (method.equals("setClick"))
			{
				mappage.setReady(((Boolean)data).booleanValue());
				return mappage.isReady();
			}
			else if (method.equals("mode"))
			{
				return mapholder.getMode();
			}
			else if (method.equals("setMode"))
			{
				mapholder.setMode((String)data);
				mappage.mapParams.put("mode", (String)data);
			}
			else if (method.equals("drawOverlay"))
			{
				if (data != null && data instanceof Overlay)
				{
					mapholder.drawOverlay((Overlay)data);
				}
			}
			else if (method.equals("clearOverlay"))
			{
				if (data != null && data instanceof Overlay)
				{
					mapholder.clearOverlay((Overlay)data);
				}
			}
		}
		else {
			Logger2.log("DHMapViewLayout", "HandleEvent return null because Frame_MapView or DHMapView is null ");
		}
		return rtnValue;
	}
	
	/**
	 * Removes every queued message with the same what value and does nothing else; no code in this
	 * class posts to it.
	 */
	class MessageHandler2 extends Handler {
		MessageHandler2(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			default: {
				handler.removeMessages(message.what);

				return;
			}
			}
		}
	}
}
