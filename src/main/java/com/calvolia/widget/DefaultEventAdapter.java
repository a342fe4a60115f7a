/*
 * Base UiElement with a title, an enabled flag, empty signal, start and hide handlers, and an
 * Enter handler that returns its flag unchanged; each new instance takes its title from
 * MainApplication.lastAppName.
 */
package com.calvolia.widget;

import com.calvolia.app2.MainApplication;

public abstract class DefaultEventAdapter implements UiElement {  
	
	private String title = null;
	private boolean enabled = true;
	
	public DefaultEventAdapter(){
		this.title = MainApplication.lastAppName;
	}
	
	public String getTitle() {        
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;    	
	}
	@Override
	public void onSignal(byte encoding) {}
	
	@Override
	public void onStart() {}
	
	public void onHide(){}
	
	@Override
	public boolean handleEnter(boolean bids, Page form){	return bids;	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(boolean b) {
	
		this.enabled = b;
	}

}
