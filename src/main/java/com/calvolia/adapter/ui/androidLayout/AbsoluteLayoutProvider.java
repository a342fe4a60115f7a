/*
 * Lets a view hand itself out as an AbsoluteLayout, whatever its concrete class.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.widget.AbsoluteLayout;

public interface AbsoluteLayoutProvider {

    AbsoluteLayout asAbsoluteLayout();

}
