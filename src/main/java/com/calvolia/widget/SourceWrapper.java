/*
 * Holds a map search adapter created on construction; dispatch passes every command to its
 * handleCommand and always returns null, and getModel refreshes the public model from the
 * adapter's results before returning it.
 */
package com.calvolia.widget;

import com.b.a.b.JsArray;
import com.calvolia.adapter.map.MapSearchAdapter;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Dispatcher;

/**
 * Dispatcher that passes commands to a map search and exposes its results.
 */

public class SourceWrapper implements Dispatcher{

	private MapSearchAdapter source;
	public JsArray model;
	public Object value;

	public SourceWrapper() {
		this.source = new MapSearchAdapter();
	}

	public JsArray getModel(){
		model = source.results;
		 return model;
	}

	@Override
	public Object dispatch(Converter converter,String eventType, int eventData,Object context) {
		source.handleCommand(converter,eventType,eventData,context);
		return null;
	}
	
	

}
