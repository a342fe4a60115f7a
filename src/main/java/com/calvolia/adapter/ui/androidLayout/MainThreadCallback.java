/*
 * Converter posted through PlatformUtil2.postCallback so that the owning ViewAnimationListener's
 * restoreLayout runs there; returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.callback.Converter;

class MainThreadCallback implements Converter
{
  final ViewAnimationListener owner;

  MainThreadCallback(ViewAnimationListener viewanimationlistener)
  {
    owner = viewanimationlistener;
  }

  @Override
  public Object convert(Object o)
  {
    owner.restoreLayout();
    return null;
  }
}
