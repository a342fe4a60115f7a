/*
 * A Paragraph component holding a page title, a subtitle, a font family that starts as
 * MscAppController.bootAppId, two Converter callbacks and a load target. It forwards work to its
 * view when that view is a PdrViewLayout: updateSubtitle stores the subtitle and sends it to the
 * view, and getViewProperty asks the view to invoke a named property. dispose disposes the
 * component first and then the view, and reload loads target2 again.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.callback.Converter;
import com.calvolia.mscapp.MscAppController;

public class PdrComponent extends Paragraph {

	private String title3 = "";					// 页面title
	private String subtitle = "";					// 加载页面name
	private String fontFamily = MscAppController.bootAppId;
	
	Converter handler;

	Converter secondaryHandler = null;

	public Object target2;
	/** The script's shouldShowAppFrame callback. */
	public Object showAppFrame;

	public PdrComponent(int left, int top) {
		super(left, top);
		setHasLayout(true);
	}

	public String getTitle2() {
		return title3;
	}

	public void setTitle2(String title) {
		this.title3 = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void updateSubtitle(String subtitle) {
		this.setSubtitle(subtitle);
		if(getView() instanceof PdrViewLayout){
			((PdrViewLayout)getView()).sendToPdr(subtitle);
		}
	} 
	public void setFontFamily(String family) {
		fontFamily = family;
	}

	public Object getViewProperty(String param){
		Object cell = null;
		if(getView() != null && getView() instanceof PdrViewLayout){
			cell = ((PdrViewLayout)getView()).invoke(param);
		}
		// Null when no PdrViewLayout view is attached.
		return cell;
	}

	public void setHandler(Converter handler) {
		this.handler = handler;
	}

	public Converter getHandler() {
		return handler;
	}

	/** The window the component is in, which WebAppManager closes when the web app stops. */
	public BaseWindow getElementKey() {
		return getRootContainer();
	}

	public Converter getSecondaryHandler() {
		return secondaryHandler;
	}

	public void setSecondaryHandler(Converter secondaryHandler) {
		this.secondaryHandler = secondaryHandler;
	}

	@Override
	public void dispose(){
		Logger2.log("pdr ", "Component_Pdr dispose()");
		super.dispose();
		if(getView() instanceof PdrViewLayout){
			((PdrViewLayout)getView()).dispose2();
		}
	} 
	
	public void reload(){
		// Passes a null first argument, the stored target2 and true to loadContent.
		loadContent(null, target2, true);
	}
}
