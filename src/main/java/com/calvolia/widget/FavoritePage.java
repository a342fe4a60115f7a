/*
 * Tracks full-screen PageView widgets among frame2's children and keeps a private copy of the
 * first one in selectedView. parseNode lets the first full-screen view it finds set the button
 * bar's enabled state. updateSelection builds or refreshes the copy through copyState, and
 * getSelected hands the copy out only while it is still full-screen. getMatchScore accepts
 * full-screen PageViews and, as a side effect, flags a full relayout. dispose releases the copy
 * after the base page.
 */
package com.calvolia.widget;

import com.calvolia.app2.MSCCore;
import com.calvolia.callback.Converter;

import java.util.Vector;

public class FavoritePage extends Page
{
  private PageView selectedView;
  private boolean dirty;
  private boolean scrolledToSelected;

  public FavoritePage(String paramString)
  {
    super(paramString, (byte)-100);
    this.dirty = true;
    this.scrolledToSelected = false;
    // A native view is requested only while MSCCore.sharedLock is set; it is parented to the
    // current frame's native view, or to null when no frame is open.
    if (MSCCore.sharedLock != null)
    {
      BaseWindow localBaseWindow = UiManager.getCurrentFrame();
      this.nativeView = UiManager.getInstance().handler.handle(107, this, localBaseWindow != null ? localBaseWindow.nativeView : null);
    }
  }

  public PageView getSelected()
  {
    // Returns null both when no copy exists and when the copy is no longer full-screen.
    return (this.selectedView != null && this.selectedView.isFullscreen()) ? this.selectedView : null;
  }

  @Override
  public void parseNode(Object paramObject, Converter paramConverter)
  {
    super.parseNode(paramObject, paramConverter);
    if (this.frame2.listeners == null)
      return;
    int i = this.frame2.listeners.size();
    Vector<StyledElement> localVector = this.frame2.listeners;
    for (int j = 0; j < i; j++)
    {
      StyledElement localStyledElement = localVector.get(j);
      if ((localStyledElement != null) && ((localStyledElement instanceof PageView)))
      {
        // scrolledToSelected lets only the first full-screen view found over the page's whole life
        // decide the button bar; later parses leave the bar alone.
        if ((((PageView)localStyledElement).isFullscreen()) && (!this.scrolledToSelected))
        {
          this.scrolledToSelected = true;
          this.buttonBar.setEnabled(((PageView)localStyledElement).isPageScrollEnabled());
        }
      }
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    if (this.selectedView != null)
    {
      this.selectedView.dispose();
      this.selectedView = null;
    }
  }

  public void updateSelection()
  {
    if ((this.frame2 == null) || (this.frame2.listeners == null))
      return;
    Vector<StyledElement> localVector1 = this.frame2.listeners;
    Vector<PageView> localVector2 = new Vector<>();
    for (StyledElement localStyledElement : localVector1)
    {
      // Every full-screen original is taken out of layout, so only the copy built below takes part
      // in it.
      if ((localStyledElement instanceof PageView) && (((PageView)localStyledElement).isFullscreen()))
      {
        ((PageView)localStyledElement).setHasLayout(false);
        localVector2.add((PageView)localStyledElement);
      }
    }
    // With several full-screen views only the first in list order is mirrored; with none, an
    // existing copy is left untouched.
    PageView localPageView = localVector2.isEmpty() ? null : localVector2.get(0);
    if (localPageView != null)
    {
      if (this.selectedView == null)
        this.selectedView = new PageView();
      if (this.selectedView != null)
      {
        copyState(localPageView, this.selectedView);
        this.selectedView.setHasLayout(true);
      }
    }
  }

  public void copyState(PageView paramPageView1, PageView paramPageView2)
  {
    paramPageView2.id = paramPageView1.id;
    paramPageView2.setEnabled(paramPageView1.isEnabled());
    paramPageView2.setTransparent(paramPageView1.waitOnLock());
    paramPageView2.setLoadingText(paramPageView1.getLoadingText());
    paramPageView2.setUrl(paramPageView1.getPageUrl());
    paramPageView2.setFullscreen(paramPageView1.isFullscreen());
    paramPageView2.setLoadingBgColor(paramPageView1.getLoadingBgColor());
    paramPageView2.setScrollEnabled(paramPageView1.isPageScrollEnabled());
    // Without frame2 the target keeps its own geometry; otherwise it is sized to the frame's outer
    // box and placed at the frame's inner origin.
    if (this.frame2 == null)
      return;
    paramPageView2.setWidth(this.frame2.getOuterWidth());
    paramPageView2.setHeight(this.frame2.getOuterHeight());
    paramPageView2.setLeft(this.frame2.getInnerLeft());
    paramPageView2.setTop(this.frame2.getInnerTop());
  }

  public byte getMatchScore(Object paramObject)
  {
    // Scores 1 for a full-screen PageView and -1 for anything else, null included; a match also
    // sets the global RelayoutUtil.needsFullRelayout flag.
    byte b1 = -1;
    if ((paramObject instanceof PageView))
    {
      boolean bool = ((PageView)paramObject).isFullscreen();
      b1 = -1;
      if (bool)
      {
        RelayoutUtil.needsFullRelayout = true;
        b1 = 1;
      }
    }
    return b1;
  }
}
