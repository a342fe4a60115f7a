/*
 * Wraps a route-segment adapter built from the parent node and attribute count behind the
 * Dispatcher interface: setValue appends an arrival to it, and dispatch forwards every call
 * unchanged and returns its result.
 */
package com.calvolia.widget;

import com.calvolia.adapter.map.RouteSegmentAdapter;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Dispatcher;

public class ComponentWrapper implements Dispatcher{
	
	private RouteSegmentAdapter delegate;
	
	public ComponentWrapper(Object parentNode,int attributeCount) {
		this.delegate = new RouteSegmentAdapter(parentNode,attributeCount);
	}

	public void setValue(String val){
		delegate.appendArrival(val);
	}

	@Override
	public Object dispatch(Converter converter,String eventType, int eventData,Object target) {
		return delegate.dispatch(converter,eventType,eventData,target);
	}
}
