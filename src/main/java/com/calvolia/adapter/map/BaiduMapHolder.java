/*
 * Wraps one map view as a shared singleton that a map page binds to, drives with commands, and
 * then disposes. bind reads the centre, zoom, mode and location options from the page's
 * parameters, falling back to the last centre saved in shared preferences. It then installs the
 * marker, touch and my-location overlays and inflates a hidden callout. Most public operations,
 * whether script commands routed through convert or the alias methods at the end, don't touch the
 * view directly: they post a Message to MapHandler on the main looper, which applies the change
 * and invalidates the view. dispose stops the session and map manager, saves the screen centre for
 * the next bind, clears the overlays and posts a hide; releaseInstance also drops the static
 * instance.
 */
package com.calvolia.adapter.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.gps.BaiduGpsManager;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.ElementView;
import com.calvolia.adapter.ui.androidLayout.PageTouchLayout;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.DataWrapper;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.IconTextButton;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.Resources;
import com.calvolia.widget.UiManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * bind registers this holder under "mapview" so that script commands reach convert; dispose is the
 * matching teardown.
 */
public class BaiduMapHolder extends MapView implements Converter, Disposable{
	private MapPage page;   /** 保存mapPage控件的引用 */
	/**
	 * create and getInstance build this singleton lazily, bind overwrites it with the view passed
	 * in, and releaseInstance sets it back to null. Handler cases act on this field rather than on
	 * this, so they affect whichever holder is current when the message runs.
	 */
	private static volatile BaiduMapHolder instance = null;
	/**
	 * dispose empties and nulls this vector; nothing in this class adds to it.
	 */
	public static volatile Vector<ElementView> elements = null;	
	/**
	 * Set by attachLayout. Any touch on the map removes it and nulls it, and bind shows it again
	 * if it is still set.
	 */
	private PageTouchLayout pendingLayout;     /** 云应用图层 */
	private DialogPanel dialog;                /** PageTouchLayout与dialog对应 */

    private MyLocationOverlay myLocationOverlay;
    private TouchOverlay touchOverlay;
    private RouteOverlay routeOverlay;
    private TransitOverlay transitOverlay;
    private Projection projection;  
	/**
	 * The last centre handed to the controller, rebuilt by the move and centre-update handler
	 * cases.
	 */
	private GeoPoint centerPoint;
    /**
     * Static, so it outlives holders: create builds and initialises it only while it is null, bind
     * starts it, and dispose stops it.
     */
    public static BMapManager mapManager;
    private MapController controller;
    
    private MapActivity activity;  /** MapView父容器,new BaiduMapHolder时自动传入 */
    private SharedPreferences prefs;

    public String sessionId = null;
	/**
	 * Current centre in degrees; HANDLER_CENTER_UPDATE centres the map on these two fields.
	 */
	public double latitude;
	public double longitude;
    /**
     * Built-in fallback centre. bind replaces it with the saved preference values, and saveCenter
     * replaces it with the screen centre.
     */
    Double centerLat = 39.915136;
	Double centerLng = 116.403865;
	
	Drawable markerDrawable = null;
	List<Overlay> overlays = null;
	MarkerOverlay markerOverlay = null;
	
	View popupView;
	ImageButton callButton = null;
	ImageButton smsButton = null;
	/**
	 * bind clamps this to 1..21, while setZoomLevel stores whatever it parses.
	 */
	private int zoomLevel = 12;
	
	/**
	 * The GPS options are read from the page only when showlocation is true. gpsStarted records
	 * whether GPS was online right after initGPS in bind, so dispose stops GPS only if it was not
	 * already online then; a map tap clears gpsOpen.
	 */
	private boolean gpsOpen = true;
	private boolean queryGps = false;
	private boolean resetGps = false;
	private boolean showLocation = false;
	private boolean gpsStarted = false;
	
	/**
	 * Written only by HANDLER_SET_MAP_MODE and only for "satellite", "street" or "traffic"; any
	 * other name leaves it unchanged.
	 */
	private String mapType;    /** 记录当前地图模式 */
	
	/**
	 * activity is set only when the context is a MapActivity. bind, inflateCallout, onTap and
	 * saveCenter all use activity, so they need such a context.
	 */
	private BaiduMapHolder(Context context,String key){
		super(context);
		if(context instanceof MapActivity){
			activity =(MapActivity) context;
		}
	}
	/**
	 * 获得一个BaiduMapHolder实例
	 * @param context:容器view
	 * @param key:密钥
	 */
	public static BaiduMapHolder create(Context context,String key){
		// Builds the singleton only while it is null. The manager is created and initialised with
		// the key only while it is null too, so a later call with another key keeps the first
		// manager. The listener only logs permission and network errors.
		if(instance == null){
			if(mapManager == null)
			{
		        mapManager= new BMapManager(context);
		        mapManager.init(key,new MKGeneralListener(){
					@Override
					public void onGetPermissionState(int iError) {
						Logger2.logMsc("DHMapView:地图授权错误！！请检查KEY");
					}
					@Override
					public void onGetNetworkState(int iError) {
						Logger2.logMsc("DHMapView:地图网络错误！！请检查网络连接");
					}
		        });
			}
			instance = new BaiduMapHolder(context,key);  
		}
		return instance;
	}
	/**
	 * Falls back to the app's activity and the platform licence key when nothing has been created
	 * yet.
	 */
	public static BaiduMapHolder getInstance(){
		if(instance == null){  
			instance = BaiduMapHolder.create(MscAppController.getActivity(), PlatformUtil2.licenseKey); 
		}
		return instance;	
	}
	/**
	 * Must run before most other calls, because it sets page, controller, projection, overlays and
	 * the marker drawable that the handlers dereference. Order matters: markers are added from
	 * page.locations before the overlay is attached, the buttons exist before inflateCallout puts
	 * them into the popup, and an attached layout is re-shown last.
	 */
	public void bind(MapPage page,BaiduMapHolder mapView){
		mapManager.start();
		if(needsInit == true){ 
			// initMapActivity runs while needsInit is true and sets it to false once it succeeds;
			// dispose sets needsInit from the result of mapManager.stop().
			needsInit = !activity.initMapActivity(mapManager);
		}
		this.page = page;	
		this.page.animationIn ="glide";
		Logger2.logMsc("The worker thread id = " + Thread.currentThread().getId() + "------myHandler");
		// The field initializer already creates a handler; this line only replaces one that has
		// been nulled.
		if(handler==null)handler = new MapHandler(Looper.getMainLooper());
		markerDrawable = this.getResources().getDrawable(ResourceIds.mapMarker);
		HashMap<String, String> map = this.page.mapParams;
		String latitude = map.get("latitude");
		String longitude = map.get("longitude");
		zoomLevel =(int)StringUtil.toDouble(map.get("scale"), 12.0);		
		if(zoomLevel<1){
			zoomLevel = 1;
		}else if(zoomLevel>21){
			zoomLevel = 21;
		}
		try {			
			prefs = activity.getSharedPreferences("map", Context.MODE_PRIVATE);		
			// The saved centre is read first so it can act as the fallback. A missing or
			// unparsable page coordinate throws from parseDouble, as does an out-of-range one
			// through the explicit throw. The catch then uses the saved centre, or the built-in
			// default if nothing was saved.
			centerLat = Double.parseDouble(prefs.getString("centerLati", String.valueOf(centerLat)));
			centerLng = Double.parseDouble(prefs.getString("centerLong", String.valueOf(centerLng)));
			this.latitude = Double.parseDouble(latitude);
			this.longitude = Double.parseDouble(longitude);
			
			if(this.latitude > 90 || this.latitude < -90 || this.longitude > 180 || this.longitude < -180){
				// Range check: latitude must be within ±90 and longitude within ±180. Failing it
				// jumps to the same fallback as a parse error.
				throw new RuntimeException();
			}
		} catch (Exception e) {
			this.latitude = centerLat;
			this.longitude = centerLng;
		}
        PlatformUtil2.registerCallback("mapview", this);
 
        try{
        	// From here on the view passed in becomes the singleton and is configured through
        	// instance. This holder's own fields receive its controller, projection and overlay
        	// list.
        	this.instance = mapView;
        	if(this.instance != null){	        
		        this.controller = this.instance.getController();
		        this.projection = this.instance.getProjection();
		        this.instance.setEnabled(true);
		        this.instance.setClickable(true);
		        this.controller.setZoom(this.zoomLevel);
		        // The mode is applied later on the main thread, so getMapType still returns the
		        // old value until that message runs.
		        this.setMapType(map.get("mode"));
		        this.overlays = this.instance.getOverlays();                 
		        // Queues centring on the coordinates just resolved above.
		        postCenterUpdate(); 
		        	    
			    markerDrawable.setBounds(0, 0,markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight());
				// The overlay is reused across binds when one still exists, so its earlier items
				// remain; addItem skips items already present.
				if(markerOverlay==null)markerOverlay = new MarkerOverlay(markerDrawable,activity); 
				
			    addPoiMarkers();
			    // Overlays are added in the order marker, touch, my-location.
			    overlays.add(markerOverlay);
			    
			    if(touchOverlay==null)this.touchOverlay = new TouchOverlay(); 			      
			    overlays.add(touchOverlay); 
			    
			    createButtons();
			    			   
			    myLocationOverlay = new MyLocationOverlay(activity, this);
		        overlays.add(myLocationOverlay);
		        
		    	this.showLocation =
		    		Boolean.parseBoolean(map.get("showlocation"));
				if(showLocation){
					this.gpsOpen = StringUtil.toBoolean(map.get("open"), true);				
					this.queryGps = StringUtil.toBoolean(map.get("query"), false);
					this.resetGps = StringUtil.toBoolean(map.get("reset"), false);
				}
				if(showLocation && gpsOpen){
					PlatformUtil2.callAdapter(this, "initGPS");			
					gpsStarted = BaiduGpsManager.isGpsOnline();
					
					// If GPS is still off after initGPS, either ask the user before toggling the
					// setting (query) or toggle it directly.
					if(!gpsStarted){
						if(queryGps){
							new AlertDialog.Builder(activity).setMessage(LanguageManager.queryGpsText).setPositiveButton(LanguageManager.okDialog,
									new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which){
											BaiduGpsManager.toggleGpsSetting();
										}
							}).create().show();
						}else{
							BaiduGpsManager.toggleGpsSetting();
						}
					}
				}
					// Posts enabling or disabling of the my-location overlay to match
					// showLocation.
					this.setLocationEnabled(showLocation);	
							      
			    inflateCallout();
	    
			    // A layout attached before this bind is shown again. The dialog's showAt runs
			    // immediately, while the view's removal and re-add are posted in that order.
			    if(this.pendingLayout != null){
			    	this.instance.removeLayoutView();
			    	this.dialog.showAt(true);
			    	this.instance.addLayoutView();
			    }
			    Logger2.logMsc("The worker thread id = " +Thread.currentThread().getId());
		        instance.postInvalidate();
        	}
	    }catch(Exception ex){
	    	// Failures are only logged, so bind can return with part of the setup done.
	    	ex.printStackTrace();
	    	Logger2.logException(ex);	  
	    }
	}
	/**
	 * Turns on and rebuilds the drawing cache on every call, and returns the view's cache bitmap.
	 */
	public Bitmap captureBitmap(){		
		this.instance.setDrawingCacheEnabled(true);		
		this.instance.buildDrawingCache();		
		return instance.getDrawingCache();		
	}
	/**
	 * The callout starts hidden, anchored to the map with a null point; onTap later sets the point
	 * and shows it. Both buttons are inserted at index 0 in turn, so call ends up before SMS. The
	 * touch listener returns false, so touches still reach the callout's click handlers.
	 */
	private void inflateCallout()
	{
	        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        popupView = inflater.inflate(ResourceIds.mapPopup, null);
	 
	        popupView.setVisibility(View.GONE);
	        ((LinearLayout)popupView).addView(smsButton,  0);
	        ((LinearLayout)popupView).addView(callButton, 0);
		    instance.addView(popupView, new MapView.LayoutParams(
		                             MapView.LayoutParams.WRAP_CONTENT,
		                             MapView.LayoutParams.WRAP_CONTENT,
		                             null, 81));
	
		    popupView.setOnTouchListener(new OnTouchListener(){
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		        return false;
		      }
		    });
	}
	/**
	 * Creates fresh buttons on every bind. Their click listeners are attached in onTap, per tapped
	 * item.
	 */
	private void createButtons()
	{
		callButton = new ImageButton(activity);
	    Bitmap bmpCall = BitmapFactory.decodeResource(getResources(), ResourceIds.callIcon);
	    callButton.setImageBitmap(bmpCall);
	    callButton.setAdjustViewBounds(true);
	
	    smsButton = new ImageButton(activity);
	    Bitmap bmpSms = BitmapFactory.decodeResource(getResources(), ResourceIds.smsIcon);
	    smsButton.setImageBitmap(bmpSms);
	    smsButton.setAdjustViewBounds(true);
	}
	/**
	 * Adds every location the page already holds. Items are keyed by their uid, and addItem drops
	 * duplicates.
	 */
	private void addPoiMarkers(){
		// 在地图上加Mark标志
		if(page.locations != null){ 
			for(Enumeration<PoiItem> e = page.locations.elements();e.hasMoreElements();){
				PoiItem p = e.nextElement();
				markerOverlay.addItem(p.uid, p);
			}
		}		
	}	
	/**
	 * Turns a short press into a map click. A tap is a press and release that differ by less than
	 * lineSpacing horizontally and less than lineSpacingB vertically. Anything larger falls
	 * through to the base handling, so the map can still pan.
	 */
	class TouchOverlay extends Overlay {
	    private int downX;
	    private int downY;
	    Paint paint = new Paint();
	    private final ArrayList<String> labels = new ArrayList<String>();
	    private final ArrayList<PoiItem> items=new ArrayList<PoiItem>();
	
	    public TouchOverlay() { 
	    	paint.set(GraphicsUtil.sharedPaint);
			paint.setTextSize(FontSizes.getMediumSize());
	    }
	 
	    @Override
	    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
	      super.draw(canvas, mapView, shadow);
	      // Returns the shadow flag; the overlay draws nothing of its own beyond the base class.
	      return shadow;
	    }
	 
	    @Override
	    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
	        final int action = event.getAction();
	        final int x = (int) event.getX();
	        final int y = (int) event.getY();
	 
	        if (action == MotionEvent.ACTION_DOWN) {
	        	downX = x;
	            downY = y;
	        } else if (action == MotionEvent.ACTION_UP){
	          // For example, with a lineSpacing of 10, a release 4 px right of the press still
	          // counts as a tap, but one 12 px away does not.
	          int dx = Math.abs(x-downX);
	          int dy = Math.abs(y-downY);
	          if((dx<GraphicsUtil.lineSpacing)&&
	        		  (dy<GraphicsUtil.lineSpacingB)){
	        	if(page.isReady()){ 
	        		// The tap is forwarded to scripts only once the page is ready, but the callout
	        		// is hidden and gpsOpen cleared either way.
	        		BaiduMapHolder.this.onMapClick(event);  
	        	}
	        	BaiduMapHolder.this.popupView.setVisibility(View.GONE);
	        	BaiduMapHolder.this.gpsOpen = false;
	            return page.isReady();
	          }
	        }
	        return super.onTouchEvent(event, mapView);
	    }
	} 
	 
	/**
	 * Holds PoiItem markers. Hit-testing and marker drawing are left to ItemizedOverlay, which
	 * reads size and createItem. populate must follow every change to items, or the base class
	 * keeps a stale count. Access to items is synchronized on the overlay.
	 */
	class MarkerOverlay extends ItemizedOverlay {
	    private List<OverlayItem> items = new ArrayList<OverlayItem>();
	    private boolean popupShown = false;
	    Paint paint = new Paint();
	
	    public MarkerOverlay(Drawable defaultMarker,Context activity) { 
	    	// boundCenterBottom anchors the bottom centre of the marker image on the item's point.
	    	super(boundCenterBottom(defaultMarker));	
	    	paint.set(GraphicsUtil.sharedPaint);
			paint.setTextSize(FontSizes.getMediumSize());

	        // Populates with the empty list, so the base class starts with a consistent count of
	        // zero.
	        populate(); 
	    }
	 
	    @Override
	    protected OverlayItem createItem(int i) {
	      synchronized (this) {
	        return items.get(i);
	      }
	    }
	 
	 
	    @Override
	    public int size() {
	        return items.size();
	    }
	 
	 
	  @Override
	  protected synchronized boolean onTap(final int index) {
		  System.out.println("index:"+index);/**索引*/
		  if(items != null && items.size() > index){
		      final PoiItem item = (PoiItem)items.get(index);
		      if (popupView == null) {
		        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        popupView = inflater.inflate(ResourceIds.mapPopup, null);
		      }
		
		      
		      if (item != null){ 
		        // The listeners are rebound on every tap to the current item. An item without a
		        // uid ignores clicks.
		        popupView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(item.uid != null){
			        		page.handleAction(item.uid, "onLongClick");   					
			        	}
						return true;
					}
				});
		        popupView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(item.uid != null){
			        		page.handleAction(item.uid, "onClick");   					
			        	} 
					}
		        });/**处理点击事件*/
		
		        MapView.LayoutParams mapParams = (MapView.LayoutParams) popupView.getLayoutParams();
		        // Moves the callout's anchor to the tapped marker's point; updateViewLayout below
		        // applies it.
		        mapParams.point = item.getPoint();
				TextView title = (TextView) popupView.findViewById(ResourceIds.popupSnippet);/**气泡图层上的自定义view*/
				
				//人性化的处理，判断snippet的长度，如果长度是空，那么就隐藏覆盖物对应的控件
				if(item.snippet==null||item.snippet.length()==0){
					title.setVisibility(View.GONE);
				}
				else{
			        title.setVisibility(View.VISIBLE);
			        title.setText(item.snippet);
				}
				// null, empty and the literal "null" all count as no value. Otherwise iconUrl
				// fills the phone text and becomes the target of the tel: and sms: buttons.
				if(item.iconUrl==null||item.iconUrl.equals("")||item.iconUrl.equals("null")){
					//如果一个覆盖物的跟电话号码相关的数据为空，那么拨打电话以及发送短信的按钮都隐藏
					callButton.setVisibility(View.GONE);
			        smsButton.setVisibility(View.GONE);
				}else{
					((TextView)popupView.findViewById(ResourceIds.popupPhone)).setText(item.iconUrl);
			        callButton.setVisibility(View.VISIBLE);
			        callButton.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View v) {			
							PlatformUtil2.callWapBrowser("tel:"+item.iconUrl );
						}
					});
			        
			        smsButton.setVisibility(View.VISIBLE);
			        smsButton.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {			
							PlatformUtil2.callWapBrowser("sms:"+item.iconUrl );
						}
					});
				}
		        instance.updateViewLayout(popupView, mapParams);
		        
		        
		        //判断snippet和电话号码的位置，如果都为空那么就不弹出气泡了
		        if ((callButton.getVisibility()==View.GONE&&title.getVisibility()==View.GONE)||this.popupShown){
		          popupView.setVisibility(View.GONE);
		          this.popupShown = false;
		        }else{
		          popupView.setVisibility(View.VISIBLE);
		          this.popupShown = true;
		        }
		      }
		      return true;
		  }
		return false;
	  }
	 
	  /**
	   * uid is not used here. Items already in the list (by equals) are skipped, but populate
	   * still runs.
	   */
	  public void addItem(final String uid, final OverlayItem item) {
	    synchronized (this) {
	    	// 不允许重复更新点坐标
	    	if(!items.contains(item)){ 
	    		items.add(item);
	    	}	    
	    }
	    populate();
	  }
	  
	  public synchronized void removeItem(final OverlayItem item){
		  if(items.contains(item)){
		      items.remove(item);
		      // Indices shift after a removal, so the last focused index is reset before
		      // repopulating.
		      this.setLastFocusedIndex(-1);
		      populate();
		  }
	  }
	  /**overlay的方法*/
	  @Override
	  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	    super.draw(canvas, mapView, shadow);
	    synchronized (this){
			for(int i=0;i<size();i++){
				PoiItem item = (PoiItem)items.get(i);
				GeoPoint geogPoint=item.getPoint();
				Point screenPoint = projection.toPixels(geogPoint, null);	
				GraphicsUtil.setPaintColor(canvas, item.category,paint);
				if(item.title!=null){			    
					GraphicsUtil.drawText(canvas, item.title, screenPoint.x, screenPoint.y,49,paint);
				}	
			}
	    }
	  }
	 
	}	
	@Override 
	public void dispose() {
		this.stopSession();
		needsInit = mapManager.stop();
		PlatformUtil2.unregisterCallback("mapactivity");
		if(elements != null){
			elements.removeAllElements();
			elements = null;
		}	
		pendingLayout = null;
		// GPS is stopped only when the page asked for a reset and it was not already online at
		// bind.
		if(showLocation && resetGps && !gpsStarted && BaiduGpsManager.isGpsOnline()){
			PlatformUtil2.callAdapter(this, "stop");
		}			
        saveCenter();
		
		if(routeOverlay != null){
			overlays.remove(routeOverlay); 
			routeOverlay = null;
		}
		if(transitOverlay != null){
			overlays.remove(transitOverlay); 
			transitOverlay = null;
		}
		if(overlays != null){
			overlays.clear();
		}
		if(markerOverlay != null){
			if(markerOverlay.items != null){
			    markerOverlay.items.clear();
			}
			markerOverlay = null;
		}	
		centerPoint = null;
		controller = null;
		page = null;
		callButton = null;
		smsButton = null;
		// The view is hidden and emptied on the main thread after this
		// method returns.
		Message msg = Message.obtain();
		msg.what = HANDLER_DISPOSE;
		handler.sendMessage(msg);		
	}
	/**
	 * 保存下屏幕中间坐标
	 */
	private void saveCenter(){
		// Takes the geo point under the centre of the screen size in Config and stores it as
		// strings that bind parses back. For example, a latitudeE6 of 39915136 is saved as
		// "39.915136".
		GeoPoint p = instance.getProjection().fromPixels
				(Config.screenWidth / 2, Config.screenHeight / 2);
		centerLat = p.getLatitudeE6() / 1e6;
		centerLng = p.getLongitudeE6() / 1e6;	
        prefs = activity.getSharedPreferences("map",
        		Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("centerLati", centerLat.toString());
        editor.putString("centerLong", centerLng.toString());
        // commit writes to storage before returning, so the next bind sees the new centre.
        editor.commit();
	}
	/**
	 * 释放静态变量
	 */
	public static void releaseInstance(){
		// Unlike dispose, this nulls the list fields and the singleton itself, so the next
		// getInstance builds a new holder. It runs on the calling thread.
		if(instance != null){
			instance.setOnTouchListener(null);
			instance.setOnFocusChangeListener(null);
			instance.touchOverlay = null;
			if(instance.routeOverlay != null){
				instance.overlays.remove(instance.routeOverlay); 
				instance.routeOverlay = null;
			}
			if(instance.transitOverlay != null){
				instance.overlays.remove(instance.transitOverlay); 
				instance.transitOverlay = null;
			}
			if(instance.overlays != null){
				instance.overlays.clear();
				instance.overlays = null;
			}
			if(instance.markerOverlay != null){
				if(instance.markerOverlay.items != null){
				    instance.markerOverlay.items.clear();
				    instance.markerOverlay.items = null;
				}
				instance.markerOverlay = null;
			}
			instance.setVisibility(GONE);
			instance.removeAllViews();
			instance.removeAllViewsInLayout();
			
			instance = null;
		}
	}
	 /**
	  * true means the next bind calls initMapActivity again.
	  */
	 private boolean needsInit = true;
	 public void setNeedsInit(boolean needsInit) {
	        this.needsInit = needsInit;
	    }
	public void stopSession(){ 					
		// The dispatch result is read as a boolean string, so a null result ("null") or anything
		// other than "true" counts as not open. That path ends the session identified by
		// sessionId, refreshes every UI, and clears sessionId.
		Object result = UiManager.dispatch(1, 3, null, null);
		boolean isOpened = Boolean.valueOf(String.valueOf(result));	
		if(!isOpened){ 
			UiManager.dispatch(1, 2, null, sessionId);					
			UiManager.getInstance().refreshAll();
			sessionId = null;
		}		
	}
	/**
	 *  添加云应用图层
	 * @param layout
	 * @param panel
	 */
	public void attachLayout(PageTouchLayout layout,DialogPanel panel){	
		// Both are kept so bind can re-show the layout later; the add itself is posted.
		dialog = panel;
		pendingLayout = layout;
		addLayoutView();
	}
	private void addLayoutView(){
		// The message carries the layout as it is at posting time, so nulling pendingLayout
		// afterwards does not affect a queued add or removal.
		Message msg = Message.obtain();
		msg.what = HANDLER_ADD_PAGETOUCHLAYOUT;
		msg.obj  = pendingLayout;
		handler.sendMessage(msg);		
	}
	public void removeLayoutView(){
		Message msg = Message.obtain();
		msg.what = HANDLER_REMOVE_PAGETOUCHLAYOUT;
		msg.obj  = pendingLayout;
		handler.sendMessage(msg);		
	}
	@Override
	public boolean onTouchEvent(MotionEvent p){
		// Any touch on the map dismisses the attached layout once, then the touch goes on to
		// normal map handling.
		if(pendingLayout != null){
			removeLayoutView();
			pendingLayout = null;
		}
		return super.onTouchEvent(p);		
	}
	
	/**
	 * Message codes for MapHandler; each one selects a single switch case, so they must stay
	 * distinct.
	 */
	private static final int          HANDLER_ADD_OVERLAY          = 17;
	private static final int          HANDLER_REMOVE_OVERLAY       = 18;
	private static final int          HANDLER_DRAW_POSITION        = 1;
	private static final int          HANDLER_CLEAR_POSITION       = 2;
	private static final int          HANDLER_SHOW_OR_HIDEN_VIEW   = 9;
	private static final int          HANDLER_CENTER_UPDATE        = 10;
	private static final int          HANDLER_CLEAR_OVERLAYS_ALL  = 12;
	private static final int          HANDLER_DRAW_ROUTE           = 3;	
	private static final int          HANDLER_CLEAR_ROUTE          = 4;
	private static final int          HANDLER_DISPOSE              = 5;
	private static final int          HANDLER_OLCATION_EVENT       = 11;
	private static final int          HANDLER_MOVE_TO              = 7;
	
	private static final int          HANDLER_APPLY_ZOOM           = 13;
	private static final int          HANDLER_ADD_PAGETOUCHLAYOUT  = 14;
	private static final int          HANDLER_REMOVE_PAGETOUCHLAYOUT = 15;
	private static final int          HANDLER_SET_MAP_MODE   = 16;
	/**
	 * Bound to the main looper, so every case runs on the UI thread whatever thread posted it.
	 */
	volatile MapHandler handler = new MapHandler(Looper.getMainLooper());
	class MapHandler extends Handler{
		MapHandler(Looper looper)
		{
			super(looper); 
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
	        case HANDLER_DRAW_POSITION:{
	        	String uid = (String)msg.obj;
	  
				// Looks the item up by uid in the page's locations and adds it as a marker.
				PoiItem p = page.locations.get(uid);	
				// 在地图上加Mark标志
				markerOverlay.addItem(uid, p);
				Logger2.logMsc("pointOverlay.size():"+markerOverlay.size());
	        }break;   	
	        case HANDLER_CLEAR_POSITION:{ 
	        	BaiduMapHolder.this.popupView.setVisibility(View.GONE);
	        	// Clears the item's overlay data, removes its marker, then drops it from
	        	// page.locations. The callout is hidden first, since it could point at the removed
	        	// item.
	        	String uid = ((String[])msg.obj)[0];
				if(BaiduMapHolder.this.page.locations.get(uid) != null){  
					BaiduMapHolder.this.page.locations.get(uid).overlayData = null;
					markerOverlay.removeItem(page.locations.get(uid)); 
					if(page.locations != null && page.locations.containsKey(uid)){					
						page.locations.remove(uid);	   					
					}
				} 
			}break;    	
	        case HANDLER_SHOW_OR_HIDEN_VIEW:{ 
	        	// Only the exact string "true" shows the view; any other value hides it.
	        	if("true".equals(((String[])msg.obj)[0])){
	        		instance.setVisibility(VISIBLE);
	        	}else{
	        		instance.setVisibility(GONE);	
	        	}		        
	        }break;
	        case HANDLER_CLEAR_OVERLAYS_ALL:{
	        	// Only hides the callout; resetOverlays clears and rebuilds the overlay list on
	        	// its calling thread.
	        	BaiduMapHolder.this.popupView.setVisibility(View.GONE);

	        }break;
	        case HANDLER_DRAW_ROUTE:{ 
	        	try{
	        		String routeId = ((String[])msg.obj)[0];
		        	DataWrapper routePlan = MapPage.pageCache.get(routeId);		
	        		// A cached plan labelled "3" is drawn as a transit overlay, and any other
	        		// label is cast to a route. The previous overlay of the same kind is removed
	        		// first, so at most one of each is on the map.
	        		if(routePlan != null && StringUtil.isEqual(routePlan.getLabel(), "3")){
	        			if(transitOverlay != null){
	        				overlays.remove(transitOverlay);
	        			}
	        			transitOverlay = new TransitOverlay(activity,instance);
		        	    transitOverlay.setData((MKTransitRoutePlan)routePlan.getData());
		        	    overlays.add(transitOverlay); 
	        		}else{
	        			if(routeOverlay != null){
	        				overlays.remove(routeOverlay);
	        			}
	        			routeOverlay = new RouteOverlay(activity, instance);							
		        	    routeOverlay.setData((MKRoute)routePlan.getData());
		                overlays.add(routeOverlay);
	        		}        				                                    	      
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}	         
	        }break;
	        case HANDLER_CLEAR_ROUTE:{ 
	        	// Removes both kinds regardless of the routeId carried in the message; the fields
	        	// keep their overlay objects.
	        	if(routeOverlay != null){
		        	overlays.remove(routeOverlay); 
	        	}
	        	if(transitOverlay != null){ 
		        	overlays.remove(transitOverlay); 
	        	}
	        }break;
	        case HANDLER_DISPOSE:{
	        	if(instance != null){	        		
	    	        instance.setVisibility(GONE);
	    	        instance.removeAllViews();  
	        	}
	        }break;
	        
	        case HANDLER_MOVE_TO:{
	        	try{
		        	// The array order is longitude, then latitude, as moveTo packs it. If either
		        	// value is missing the case stops without moving.
		        	String lg = ((String[])msg.obj)[0];	        	
					Double longitude = null;
					if(lg != null){
						longitude = Double.parseDouble(lg);        		
					}        	
		        	String la = ((String[])msg.obj)[1];	        	
					Double latitude = null;
					if(la != null){
						latitude = Double.parseDouble(la);        		
					}			
					
					if(longitude == null || latitude == null){
						break;
					}
					// An out-of-range latitude is reset to 0. For example, moveTo("116.4", "95")
					// centres on latitude 0.0 and longitude 116.4.
					if(latitude > 90 || latitude < -90 || longitude > 180 || longitude < -180){
						if(latitude > 90 || latitude < -90){
							latitude = 0.0;
						}else if(longitude > 180 || longitude < -180){
							longitude = 0.0;
						}
					}
					
					// GeoPoint takes microdegree integers; 39.915136 becomes 39915136.
					centerPoint = new GeoPoint((int) (latitude * 1e6)
							, (int) (longitude * 1e6));
			    	BaiduMapHolder.this.latitude = latitude;
	            	BaiduMapHolder.this.longitude = longitude;
			    	// Writes the new centre back to the page parameters, so a later bind of the
			    	// same page starts here.
			    	page.mapParams.put("longitude", String.valueOf(longitude));
			    	page.mapParams.put("latitude", String.valueOf(latitude));

		            controller.animateTo(centerPoint);
		            controller.setCenter(centerPoint);
				}catch(Exception e){
					e.printStackTrace();
					Logger2.logException(e);
				}
	        }break;
	        case HANDLER_CENTER_UPDATE:{
	        	try{
	        		// Uses the current fields, so bind and applyZoom recentre on whatever latitude
	        		// and longitude were last set.
	        		centerPoint = new GeoPoint((int) (BaiduMapHolder.this.latitude * 1e6)
	        				, (int) (BaiduMapHolder.this.longitude * 1e6));
	        		controller.animateTo(centerPoint);
	        		controller.setCenter(centerPoint);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }break;
	        case HANDLER_REMOVE_PAGETOUCHLAYOUT:{ 
	        	PageTouchLayout view = (PageTouchLayout)msg.obj;
				if(view != null){
					instance.removeView(view);
				}
	        }break;
	        case HANDLER_ADD_PAGETOUCHLAYOUT:{ 
	        	// Places the layout at its container's screen position. When the container is
	        	// selected, iconPosition 0 or 1 widens the area leftward by the line image width,
	        	// and 2 or 3 extends it upward by the second line image height.
	        	PageTouchLayout view = (PageTouchLayout)msg.obj;
				IconTextButton container = null;
				if(view != null){
					container = ((DialogPanel)view.getTarget()).container;
				}
				if(container != null){ 
					if(container.selected2){		
						if(container.iconPosition == 1
								|| container.iconPosition == 0){
							int iconWidth = GraphicsUtil.getDrawableWidth(
									Resources.getLineImage().getImage());//得到线的宽度							
							instance.addView(view, new MapView.LayoutParams(
									container.getOuterHeight() + iconWidth
									, container.getOuterWidth()
									, container.getScreenX() - iconWidth
									, container.getScreenY()
									, 3));
							
						}else if(container.iconPosition == 2
								|| container.iconPosition == 3){
							int iconHeight = GraphicsUtil.getDrawableHeight(
									Resources.getLineImage2().getImage());
							instance.addView(view, new MapView.LayoutParams(
									container.getOuterHeight()
									, container.getOuterWidth() + iconHeight
									, container.getScreenX()
									, container.getScreenY() - iconHeight
									, 3));												
						}else{
							instance.addView(view, new MapView.LayoutParams(
									container.getOuterHeight()
									, container.getOuterWidth()
									, container.getScreenX()
									, container.getScreenY()
									, 3));											
						}					
					}else{
						instance.addView(view, new MapView.LayoutParams(
								container.getOuterHeight()
								, container.getOuterWidth()
								, container.getScreenX()
								, container.getScreenY()
								, 3));																
					}					
				}				
	        }break;
	        case HANDLER_APPLY_ZOOM:{ 	 
	        	applyZoom();    
	        }break;
	        case HANDLER_OLCATION_EVENT:{ 
	        	// Only "true" enables the my-location overlay; anything else disables it.
	        	try{
		      		String startLocation = ((String[])msg.obj)[0];
		      		if(startLocation != null && startLocation.equals("true")){
			    		myLocationOverlay.enableMyLocation();	    	      		
		      		}else{
			    		myLocationOverlay.disableMyLocation();	    	      		
		      		}
	        	}catch(Exception e){
	        		e.printStackTrace();  
	        	} 
	        }break;
	        case HANDLER_SET_MAP_MODE:{ 
	        	// Mode names other than the three listed are ignored, and mapType keeps its
	        	// previous value.
	        	String modeName = (String)msg.obj;
				if("satellite".equals(modeName)){
			    	instance.setSatellite(true);
			    	instance.setTraffic(false);
			    	mapType = modeName;
				}else if("street".equals(modeName)){
			    	instance.setSatellite(false);
			    	instance.setTraffic(false);
			    	mapType = modeName;
				}else if("traffic".equals(modeName)){
			    	instance.setSatellite(false);
			    	instance.setTraffic(true);
					mapType = modeName;
				}
	        }break;
	        case HANDLER_ADD_OVERLAY:{ 		        	
	        	overlays.add((Overlay)msg.obj);
	        }break;
	        case HANDLER_REMOVE_OVERLAY:{ 
	        	overlays.remove((Overlay)msg.obj);

	        }break;
	    }
		// Every message, including unmatched codes, ends with a redraw while a singleton exists.
		if(instance != null){
			instance.postInvalidate();
		}
		
		Logger2.logMsc("The worker thread id = " +Thread.currentThread().getId()+"------myHandler"+msg.what);
	}
	}
	
    /**
     * Posted, so the overlay appears only after the main thread handles the message.
     */
    public void    addOverlay(Overlay p){
    	Message msg = Message.obtain();
		msg.obj  = p;
		msg.what = HANDLER_ADD_OVERLAY;
		handler.sendMessage(msg);
    }
    /**
     * 根据经纬坐标，把一个点从WGS84坐标系转换到百度坐标系
     * @param longiStr
     * @param latiStr
     * @return 纬度、经度
     */
    public static String[] convertCoordinates(String longiStr,String  latiStr){
		double g_lo = StringUtil.toDouble(longiStr,0);
		double g_la = StringUtil.toDouble(latiStr,0);
		GeoPoint point = new GeoPoint((int) (g_lo * 1e6),(int) (g_la * 1e6));
    	Bundle bundle=CoordinateConvert.fromWgs84ToBaidu(point);

    	point=CoordinateConvert.bundleDecode(bundle);
		String longiStrConvert = String.valueOf(point.getLatitudeE6()/1e6);   
		String latiStrConvert  = String.valueOf(point.getLongitudeE6()/1e6);
		return new String[]{longiStrConvert, latiStrConvert};
		
	}
///////////////////////////////////////////地图有关操作/////////////////////////////////////////////////////////////////////	     
    public void setMapType(String p)
    {
    	// Only posts the change; getMapType keeps returning the old mode until the handler runs.
    	Message msg = Message.obtain();
		msg.obj  = p;
		msg.what = HANDLER_SET_MAP_MODE;
		handler.sendMessage(msg);	  
    }
    public String getMapType()
    {
        return this.mapType;  	  
    } 
    public synchronized void setZoomLevel(String z)
    {
    	// Falls back to 12 like bind, but the value is not clamped here; applyZoom runs later on
    	// the main thread.
    	zoomLevel = (int)StringUtil.toDouble(z, 12.0);   	
		Message msg = Message.obtain();
		msg.what = HANDLER_APPLY_ZOOM;
		handler.sendMessage(msg);	    	
    }   
    public synchronized int refreshZoomLevel()
    { 
    	// Reads the live zoom from the view, so it reflects user pinching as well as setZoomLevel.
    	zoomLevel = instance.getZoomLevel();
        return zoomLevel;
    	
    }   
   
    public synchronized void clearRoute(String routeId)
    {
        Message msg = Message.obtain();
        msg.what = HANDLER_CLEAR_ROUTE;
        msg.obj = new String[]{routeId};	  
        handler.sendMessage(msg);	    	 
    }
    public synchronized void drawRoute(String routeId)
    {
        Message msg = Message.obtain();
        msg.what = HANDLER_DRAW_ROUTE;
        msg.obj = new String[]{routeId};	  
        handler.sendMessage(msg);	    	    	
    }
    public synchronized void moveTo(String longitude, String latitude)
    {
        // Takes longitude first, matching the order HANDLER_MOVE_TO unpacks.
        Message msg = Message.obtain();
        msg.what = HANDLER_MOVE_TO;
        msg.obj = new String[]{longitude, latitude};	  
        handler.sendMessage(msg);	    	    	
    }
    public synchronized void createPosition(String longitude, String latitude
    		,String id)
    {  	
		// parseDouble throws NumberFormatException on bad input, and that propagates out through
		// convert to the caller.
		Double lng = Double.parseDouble(longitude);
		Double lat = Double.parseDouble(latitude);
		GeoPoint point = new GeoPoint((int) (lat * 1e6)
				,(int) (lng * 1e6));
		PoiItem item = new PoiItem(point, "","");
		item.uid = id; 
		item.latitude = lat;
		item.longitude = lng;
    }    
    public synchronized void setLocationEnabled(boolean startLocation)
    { 	
      	Message msg = Message.obtain();
		msg.obj  = new String[]{String.valueOf(startLocation)};
		msg.what = HANDLER_OLCATION_EVENT;
		handler.sendMessage(msg);
    }
    /**
     * 
     * @param retain boolean  是否保留点坐标数据
     */
    public synchronized void resetOverlays(Boolean retain)
    {   
        // Split across threads: hiding the callout is posted, while clearing and rebuilding the
        // overlay list happens here at once. The rebuilt list holds a new, empty touch overlay and
        // marker overlay, so kept locations show again only after drawPosition. retain false also
        // empties page.locations.
        Message msg = Message.obtain();
        msg.what = HANDLER_CLEAR_OVERLAYS_ALL;
        msg.obj = retain;
        handler.sendMessage(msg);	   
        if(overlays != null){
        	overlays.clear();
        	if(!retain){
        		page.locations.clear();
        	}
			touchOverlay = new TouchOverlay();
		    overlays.add(touchOverlay);
		    
			markerOverlay = new MarkerOverlay(markerDrawable,activity);
		    overlays.add(markerOverlay);
        }		
    }
    public synchronized void drawPosition(String id)
	{  
		// Adds the marker on the calling thread, then asks for a redraw.
		PoiItem p = page.locations.get(id);	
		markerOverlay.addItem(id, p);
		instance.postInvalidate();		
	}
    public synchronized void removeOverlay(Overlay o){
    	if(o != null){
    		Message msg = Message.obtain();
    		msg.obj = o;
    		msg.what = HANDLER_REMOVE_OVERLAY;
    		handler.sendMessage(msg);	  
    	}
    }
	public synchronized void clearPosition(String id)
	{  
    	// Posts one clear message for each MarkerOverlay in the view's overlay list, provided the
    	// id is known. With the single marker overlay that bind installs, that is one message.
    	List<Overlay> overlays = instance.getOverlays();
    	if(overlays.size() > 0){  
    		for (Object object : overlays) {
    			if(object instanceof MarkerOverlay){
        			System.out.print(object.getClass() + ":" + object.toString());
        			if(page.locations.containsKey(id)){
        		    	Message msg = Message.obtain();
        		    	msg.what = HANDLER_CLEAR_POSITION;
        		    	msg.obj = new String[]{id};
        				handler.sendMessage(msg);   					
        			}
    			}
    		}
    	} 
    	
	}
	MotionEvent lastTouch = null;
	public synchronized void onMapClick(MotionEvent p)
	{
		// The event is stored, and a new thread converts it to degrees and sends them to the page
		// script as {longitude, latitude}. For example, a longitudeE6 of 116403865 is sent as
		// "116.403865". The thread reads lastTouch from the field when it runs.
		this.lastTouch = p;
		new Thread()
		{
			@Override
			public void run()
			{
				 int x = (int) lastTouch.getX();
	             int y = (int) lastTouch.getY();
	             GeoPoint point = projection.fromPixels(x, y);    
				
                 String longitude    = String.valueOf(point.getLongitudeE6() / 1e6);
                 String latitude     = String.valueOf(point.getLatitudeE6()  / 1e6);
                 
                 //dispatch call绑定
	             ScriptBridge.dispatchCall(page.nativeView, page.nativeView, 17, 
	            		 new String[]{longitude, latitude});
			}
		}.start();
	}
	/**
	 * converter接口对外提供的方法
	 */
	@Override
	public synchronized Object convert(Object value) 
	{
		  // args[0] names the operation, and the following elements are its string arguments. For
		  // example, {"moveto", "116.4", "39.9"} calls moveTo with longitude then latitude.
		  // Non-arrays, empty arrays, a non-string name and unknown names do nothing, and the
		  // method returns null on every path.
		  if(value instanceof Object[]){
		      Object args[] = (Object[])value;
		      if(args == null || args.length < 1 || !(args[0] instanceof String))
		          return null;
		      if("createPosition".equals(args[0]))
		          createPosition((String)args[1], (String)args[2], (String)args[3]);
		      else
		          if("drawPosition".equals(args[0]))
		        	  drawPosition((String)args[1]);
		          else{
		        	  if("clearPosition".equals(args[0]))
		        		  clearPosition((String)args[1]);
		        	  else{
		        		  if("refresh".equals(args[0]))
		        			 instance.postInvalidate(); 
		        		  else{
		        			  if("moveto".equals(args[0]))
			        			 moveTo((String)args[1], (String)args[2]);
	        			      else{
	        			    	  if("drawRoute".equals(args[0])){
	        			    		  drawRoute((String)args[1]);  
	        			    	  }else{
	           			    		  if("clearRoute".equals(args[0])){
	        			    			  clearRoute((String)args[1]);
	        			    		  }else{
	        			    			  if("setScale".equals(args[0]))
	        			    				 setZoomLevel((String)args[1]); 
	        			    		  }
	        			    	  } 
	        			     }
		        		  }
		        	  }
		          }
		  }
		  return null;
	}	
	/**
	 * 应用缩放对地图的效果
	 */
	public void applyZoom(){
  
  		// Runs on the main thread via HANDLER_APPLY_ZOOM. Recentring is posted, and the stored
  		// zoom is applied immediately.
  		instance.displayZoomControls(true); 
  		instance.setKeepScreenOn(true);
  		postCenterUpdate(); 
		controller.setZoom(this.zoomLevel);
    }
    private synchronized void postCenterUpdate()
	{
		Message msg = Message.obtain();
		// Centres on the current latitude and longitude fields.
		msg.what = HANDLER_CENTER_UPDATE;
		handler.sendMessage(msg);
	} 

	/*
	 * The names the page side (MapViewLayout, MapPoint) calls these operations by.
	 */
	public static BaiduMapHolder init(Context context, String key){
		// The methods below are forwarding aliases with the same behaviour as the methods they
		// call.
		return create(context, key);
	}
	public static String[] convert(String latitude, String longitude){
		return convertCoordinates(latitude, longitude);
	}
	public void bindPage(MapPage page, BaiduMapHolder mapView){
		bind(page, mapView);
	}
	public void setDetached(boolean detached){
		// Passing true makes the next bind run initMapActivity again.
		setNeedsInit(detached);
	}
	public void drawPoint(String id){
		drawPosition(id);
	}
	public void clearPoint(String id){
		clearPosition(id);
	}
	public Bitmap snapshot(){
		return captureBitmap();
	}
	public int getScale(){
		return refreshZoomLevel();
	}
	public void setScale(String scale){
		setZoomLevel(scale);
	}
	public void clearObject(boolean retain){
		resetOverlays(retain);
	}
	public String getMode(){
		return getMapType();
	}
	public void setMode(String mode){
		setMapType(mode);
	}
	public void setShowLocation(boolean show){
		setLocationEnabled(show);
	}
	public void drawOverlay(Overlay overlay){
		addOverlay(overlay);
	}
	public void clearOverlay(Overlay overlay){
		removeOverlay(overlay);
	}
	public void drawLine(LineOverlay line){
		// Lines and circles go through the same posted add and remove as any other overlay.
		addOverlay(line);
	}
	public void clearLine(LineOverlay line){
		removeOverlay(line);
	}
	public void drawCircle(CircleOverlay circle){
		addOverlay(circle);
	}
	public void clearCircle(CircleOverlay circle){
		removeOverlay(circle);
	}
}
