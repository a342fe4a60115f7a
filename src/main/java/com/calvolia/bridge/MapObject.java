/*
 * Wraps a map view as a script object, using a map prototype chained to the window prototype whose
 * native codes evalNative turns into calls on a Dispatcher. Each call has the form dispatch(null,
 * command, -1, argument), and the reply is cast to whatever the script expects. The view is the
 * screen passed to the constructor; when that is not a Dispatcher, or after dispose, the view
 * commands are skipped and getters return cached values or nothing. Script objects such as
 * Position, Route, Line and Circle are unwrapped into the items the view draws or clears, and
 * fireLocationEvent turns a location callback into a call of the script's click handler.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.callback.Dispatcher;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.StyledElement;

import java.util.Enumeration;

public class MapObject extends NativeWebWindow {

	/**
	 * longitude, latitude, scale, mode, showlocation and onclick are registered with -1 and a
	 * getter code; the matching setter cases in evalNative use the code one higher.
	 */
	final private static JsObject mapPrototype = new JsObject(NativeWebWindow._PROTOTYPE)
			.addNative("createPosition", 310006, 2)						//创建地图坐标
			.addNative("drawPosition", 310007, 1)						//绘制点
			.addNative("clearPosition", 310008, 1)						//清除绘制点
            .addNative("getElementById", 310012, 1)
            .addNative("getElementsByName", 310013, 1)
			.addNative("snapshot", 310014, 0)
			.addNative("onclick", 310015, -1)
			.addNative("longitude", 310002, -1)
			.addNative("latitude", 310004, -1)
			.addNative("addObject", 310022, 1)
			.addNative("delObject", 310023, 1)
			.addNative("clearObject", 310024, 0)
			.addNative("moveto", 310025, 2)
			.addNative("scale", 310020, -1)
			.addNative("mode", 310030, -1)
            .addNative("searchPOI", 310026, 1)
            .addNative("createSearch", 310027, 0)
            .addNative("showlocation", 310028, -1)
			;		
	
	/**
	 * Null unless the screen is a Dispatcher; the view commands below are skipped while it is
	 * null.
	 */
	Dispatcher mapView = null;
	JsFunction clickHandler = null;
	
	/**
	 * Cached coordinates and scale: getters refresh them from the view when there is one and
	 * otherwise return the last value, which starts at 0.
	 */
	double longitude = 0;
	double latitude = 0;
    double scale;
	
	public MapObject(JsObject application, Object screen, Object eventDispatcher) {
        super(application, screen, eventDispatcher);
        // Replacing the prototype after super keeps window behaviour reachable, because
        // mapPrototype's parent is the window prototype and unhandled codes fall to
        // super.evalNative.
        __proto__ = mapPrototype;
        addVar("application", application);
        
        if(screen instanceof Dispatcher)
        {
            mapView = (Dispatcher)screen;
        }
    }
	
	public void evalNative(int index, JsArray context, int target, int start) {
		Object obj = null;
		switch (index) {
			case 310001:	// no-op
				break;
			case 310003:	//longitude_set
				if(mapView != null)
				{
					mapView.dispatch(null, "setLongitude", -1, context.getString(target));
				}
				break;
			case 310005:	//latitude_set
				if(mapView != null)
				{
					mapView.dispatch(null, "setLatitude", -1, context.getString(target));
				}
				break;			
			case 310002:	//longitude_get			
			    if(mapView != null)
				{	
					// The view must answer with numeric text. parseDouble throws
					// NullPointerException on null and NumberFormatException on other text, and in
					// either case the cached value stays unchanged.
					longitude = Double.parseDouble((String)mapView.dispatch(null, "longitude", -1, null));
				}
			    context.set(target, longitude);
				break;
			case 310004:	//latitude_get			
			    if(mapView != null)
				{
					latitude = Double.parseDouble((String)mapView.dispatch(null, "latitude", -1, null));            
				}
			    context.set(target, latitude);
				break;
			case 310006:	//createPosition
				if(mapView != null)
				{
					// Both numbers are sent to the view as text built by concatenation with an
					// empty string, and the view's reply is wrapped in a new Position.
					String arg1 = ("" + context.getNumber(target + 2));
					String arg2 = ("" + context.getNumber(target + 3));
					obj = mapView.dispatch(null, "createPosition", -1, new String[]{arg1, arg2});
					context.set(target, new Position(obj));
				}
				break;
			case 310007:	//drawPosition
				if(mapView != null)
				{
					obj = context.getObject(target + 2);
					// Only a Position is drawn; any other argument, or none, is ignored without
					// error.
					if(obj != null && obj instanceof Position) 
					{
						mapView.dispatch(null, "drawPosition", -1, ((Position)obj).item);
					}
				}
				break;
			case 310008:	//clearPosition
				if(mapView != null)
				{
					obj = context.getObject(target + 2);
					// Unlike delObject, this case takes an OverlayWrapper. It clears the element
					// only when that element is a MapPoint and passes the element itself to the
					// view.
					if(obj != null && obj instanceof OverlayWrapper)
					{
						StyledElement item = ((OverlayWrapper)obj).element;
						if(item != null && item instanceof MapPoint)
						{
							mapView.dispatch(null, "clearPosition", -1, item);
						}
					}
				}
				break;
            case 310012: // getElementById 
                if(mapView != null)
                {
				    obj = mapView.dispatch(null, "getElementById", -1, context.getString(target + 2));
				    // The view replies with a pair of type tag and item. Only a "MapPoint" tag is
				    // wrapped in a Position; for any other reply the target slot is not written.
				    if(obj instanceof Object[] && "MapPoint".equals((String)((Object[])obj)[0]))
		            {
				        context.set(target, new Position(((Object[])obj)[1]));
		            }
                }
                break;   
            case 310013: // getElementsByName 
                if(mapView != null)
                {
				    obj = mapView.dispatch(null, "getElementsByName", -1, context.getString(target + 2));
				    JsArray mg = new JsArray();
				    if(obj instanceof Object[])
				    {
    				    for (int i = 0; i < ((Object[])obj).length; i++)
    		            {
    		                // The reply index i is reused in the result, so non-MapPoint entries
    		                // leave gaps: a reply of MapPoint, Route, MapPoint fills slots 0 and 2
    		                // only. A reply that is not an array yields an empty JsArray.
    		                Object[] temp = (Object[])((Object[])obj)[i];
    		                if("MapPoint".equals((String)temp[0]))
    		                {
    				            mg.set(i, new Position(temp[1]));
    		                }
    		            }
    		        }
    				context.set(target, mg);
                }
                break;              		
			case 310014: // snapshot
				if(mapView != null)
                {
					obj = mapView.dispatch(null, "snapshot", -1, null);
                    context.set(target, (String)obj);
                }
				break;
			case 310015: // click
				context.set(target, clickHandler);
				break;
			case 310016: // click_set
				// The handler is stored even without a view. The view is then told to enable
				// clicks with true whatever value was assigned, null included.
				clickHandler = (JsFunction)context.getObject(target);
				if(mapView != null)
	            {
					mapView.dispatch(null, "setClick", -1, true);
				}
				break;
			case 310020: // scale get
				if (mapView != null) 
				{
					// The view's reply is unboxed as an Integer and widened into the double field,
					// so a scale of 12 is cached as 12.0.
					scale = (Integer)mapView.dispatch(null, "scale", -1, null);
				}
				context.set(target, scale);
				break;
			case 310021: // scale set
				if (mapView != null) 
				{
					mapView.dispatch(null, "setScale", -1, context.getString(target));
				}
				break;
			case  310022://添加对象
			    if(mapView != null)
                {
				    obj = context.getObject(target + 2);
                    // The dispatch command follows the argument's type. Position and Route send
                    // their item, Line and Circle their getter's result, and Polyline and Polygon
                    // share drawOverlay; other types and null are ignored.
                    if(obj != null && obj instanceof Position) 
					{
                        mapView.dispatch(null, "drawPosition", -1, ((Position)obj).item);
                    } 
                    else if(obj != null && obj instanceof Route) 
                    {
                        mapView.dispatch(null, "drawRoute", -1, ((Route)obj).item);
                    } 
                    else if(obj != null && obj instanceof Line) 
                    {
                        mapView.dispatch(null, "drawLine", -1, ((Line)obj).getLine());
                    } 
                    else if(obj != null && obj instanceof Circle) 
                    {
                        mapView.dispatch(null, "drawCircle", -1, ((Circle)obj).getCircle());
                    } 
                    else if(obj != null && obj instanceof Polyline) 
                    {
                        mapView.dispatch(null, "drawOverlay", -1, ((Polyline)obj).getPolyline());
                    } 
                    else if(obj != null && obj instanceof Polygon) 
                    {
                        mapView.dispatch(null, "drawOverlay", -1, ((Polygon)obj).getPolygon());
                    }
                }
				break;
			case 310023: //删除对象
				if(mapView != null)
                {
				    // Mirrors addObject with the clear commands; here a Position passes its item,
				    // whereas clearPosition expects an OverlayWrapper.
				    obj = context.getObject(target + 2);
                    if(obj != null) 
					{
                        if(obj instanceof Position) 
    					{
                            mapView.dispatch(null, "clearPosition", -1, ((Position)obj).item);
                        } 
                        else if(obj instanceof Route) 
                        {
                            mapView.dispatch(null, "clearRoute", -1, ((Route)obj).item);
                        } 
                        else if(obj instanceof Line) 
                        {
                            mapView.dispatch(null, "clearLine", -1, ((Line)obj).getLine());
                        } 
                        else if(obj instanceof Circle) 
                        {
                            mapView.dispatch(null, "clearCircle", -1, ((Circle)obj).getCircle());
                        } 
                        else if(obj instanceof Polyline) 
                        {
                            mapView.dispatch(null, "clearOverlay", -1, ((Polyline)obj).getPolyline());
                        } 
                        else if(obj instanceof Polygon) 
                        {
                            mapView.dispatch(null, "clearOverlay", -1, ((Polygon)obj).getPolygon());
                        }   
                    }
                }
				break;
			case 310024://清除所有对象
				if(mapView != null)
                {
                    mapView.dispatch(null, "clearObject", -1, null);
                }
				break;
			case 310025://移动位置
				Logger2.logMsc("DHS----moveto-----------");
				if(mapView != null)
                {
                    String arg1 = ("" + context.getNumber(target + 2));
                    String arg2 = ("" + context.getNumber(target + 3));
                    mapView.dispatch(null, "moveto", -1, new String[]{arg1, arg2});
                }
				break;
            case 310026: // searchPOI
                if(mapView != null)
                {
                    mapView.dispatch(null, "searchPOI", -1, context.getString(target + 2));
                }
                break; 
            case 310027: // createSearch
                if(mapView != null)
                {
                    obj = mapView.dispatch(null, "createSearch", -1, null);
                    context.set(target, obj);
                }
                break;
                
            case 310028: // showlocation_get
                if(mapView != null)
                {
                    obj = mapView.dispatch(null, "showlocation", -1, null);
                    context.set(target, ((Boolean)obj).booleanValue());
                }
                break;
            case 310029: // showlocation_set
                if(mapView != null)
                {
                    mapView.dispatch(null, "setshowlocation", -1, context.getString(target));
                }
                break; 
                
            case 310030: // mode_get
                // Unlike the coordinate getters, mode has no cache: without a view the script
                // receives null.
                obj = null;
                if(mapView != null)
                {
                    obj = (String)mapView.dispatch(null, "mode", -1, null);
                }
            	context.set(target, (String)obj);
                break;
            case 310031: // mode_set
                if(mapView != null)
                {
                	mapView.dispatch(null, "setMode", -1, context.getString(target));
                }
                break;
			default:
				super.evalNative(index, context, target, start);
				break;
		}
	}
	
	public String toString() {
        return "[object Map]";
    }

	public void fireLocationEvent(Object param) {
		// Only a String[] of longitude then latitude is handled, and only while a click handler is
		// set; after dispose the handler is null and the event is dropped.
		if(clickHandler != null && param instanceof String[])
		{
			MapPoint point = new MapPoint(((String[])param)[0], ((String[])param)[1]);
			Position position = new Position(point);
			// The MapPoint keeps the raw strings while the Position also gets parsed values.
			// Non-numeric text throws NumberFormatException here, before the handler is called.
			position.longitude = Double.parseDouble(((String[])param)[0]);
			position.latitude = Double.parseDouble(((String[])param)[1]);
			
			// click event			
            JsArray context = new JsArray();
            context.set(0, this);
            context.set(1, this);
            context.set(2, clickHandler);
            context.set(3, position);
            clickHandler.call(context, 1, 1);
		}
	}
	
	public void dispose() {
		// Disposes the XMLHttpRequest and LoginModule entries held in data, then clears and drops
		// the table, so a second dispose skips this block.
		if(data != null)
		{
			Enumeration e = data.elements();
			while(e.hasMoreElements())
			{
				Object mobj = e.nextElement();
				if(mobj instanceof XMLHttpRequest)
				{
					((XMLHttpRequest)mobj).dispose();
					continue;
				}
				else if(mobj instanceof LoginModule)
				{
					((LoginModule)mobj).dispose();
				}				
			}
			data.clear();
			data = null;
		}
		if(scopeChain != null) {
			scopeChain.dispose();
		}
		
		// Dropping the view and the handler sends later native calls into their no-view branches.
		mapView = null;
		clickHandler = null;
	}
}
