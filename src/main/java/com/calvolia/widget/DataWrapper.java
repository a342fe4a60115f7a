/*
 * Wraps a route-plan adapter built from the source object, exposing its routes as model and
 * forwarding dispatch calls; setKey and getLabel write and read the adapter's mode, getDescription
 * returns its route id and getData its source.
 */
package com.calvolia.widget;

import com.b.a.b.JsArray;
import com.calvolia.adapter.map.RoutePlanAdapter;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Dispatcher;

public class DataWrapper implements Dispatcher {
	private RoutePlanAdapter delegate;
	public JsArray model;

	public DataWrapper(Object source){
		this.delegate = new RoutePlanAdapter(source);
		model = delegate.getRoutes();
	}

	@Override
	public Object dispatch(Converter converter,String eventType, int eventData,Object target) {
		return delegate.dispatch(converter,eventType,eventData,target);
	}
	
	public Object getData(){
		return delegate.getSource();
	}
	
	public void setKey(String key){
		this.delegate.setMode(key);
	}
	
	public String getLabel(){
		return this.delegate.getMode();
	}
	
	public String getDescription(){
		return this.delegate.getRouteId();
	}
}
