/*
 * Wraps a widget in a touch layout and makes its own background, its absolute layout's background
 * and any parent view of that layout fully transparent; dispose does nothing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calvolia.callback.Disposable;
import com.calvolia.callback.Marker;
import com.calvolia.widget.BaseWidget;

public class ElementView extends BaseTouchLayout implements Disposable, Marker {

	public BaseWidget element;

	public ElementView(Context context, BaseWidget target) {
		super(context, target);
		element = target;
		// Color.alpha(0) yields 0, the fully transparent color.
		int bkgcolor = Color.alpha(0);
		asAbsoluteLayout().setBackgroundColor(bkgcolor);
		if (asAbsoluteLayout().getParent() instanceof View) {
			((View)asAbsoluteLayout().getParent()).setBackgroundColor(bkgcolor);
		}
		setBackgroundColor(bkgcolor);
	}

	@Override
	public void dispose() {
	}

}
