/*
 * When an item's entry animation ends, puts its view back on the final layout params chosen by
 * LayoutManager and settles the scroll view around it, on the main thread directly or through
 * MainThreadCallback, then tells the item its transition has ended.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ScrollView;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.widget.Paragraph;

class ViewAnimationListener implements Animation.AnimationListener
{
  final LayoutManager layoutManager;
  final Paragraph widget;
  final View view;
  final ViewGroup.LayoutParams params;
  final ScrollView scrollView;
  
  ViewAnimationListener(LayoutManager layoutmanager, Paragraph itemcomponent, View view1, ViewGroup.LayoutParams layoutparams, ScrollView scrollview)
  {
    layoutManager = layoutmanager;
    widget = itemcomponent;
    view = view1;
    params = layoutparams;
    scrollView = scrollview;
  }
    
  @Override
  public void onAnimationEnd(Animation animation)
  {
    if(PlatformUtil2.isMainThread())
    {
      restoreLayout();
    }
    else
    {
      PlatformUtil2.postCallback(new MainThreadCallback(this), null);
    }
    // Called at once even when restoreLayout was only posted, so it may run before the params are
    // restored.
    widget.onTransitionEnd();
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  { 
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }
  
  final void restoreLayout()
  {
    if(view != null)
    {
      view.setLayoutParams(params);
    }
    
    if(scrollView != null)
    {
      // The scroll view keeps its scroll bars off after the animation and takes focus from touch.
      scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      scrollView.setVerticalScrollBarEnabled(false);
      scrollView.setScrollbarFadingEnabled(false);
      scrollView.requestFocusFromTouch();
    }
  }
}
