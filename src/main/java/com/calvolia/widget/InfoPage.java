/*
 * Builds a window whose only content is a PdrComponent sized to the window and filled from the
 * constructor strings; getContentView exposes that component.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;

public class InfoPage extends BaseWindow
{
  public InfoPage(String paramString1, String paramString2, byte paramByte, String paramString3)
  {
    // The second string serves both as the window's name and as the component's subtitle.
    super(paramString2, paramByte);
    setHasLayout(true);
    requestRelayout();
    PdrComponent localPdrComponent = new PdrComponent(getOuterWidth(), getOuterHeight());
    localPdrComponent.setFontFamily(paramString1);
    localPdrComponent.setSubtitle(paramString2);
    localPdrComponent.setTitle2(paramString3);
    appendChild(localPdrComponent);
    LayoutManager.getInstance().setEditorText(this);
  }

  public PdrComponent getContentView()
  {
    return (this.firstChild instanceof PdrComponent) ? (PdrComponent)this.firstChild : null;
  }
}
