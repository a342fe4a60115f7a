/*
 * Forwards each candidate point the decoder reports to the viewfinder view, which collects them,
 * so the view can be handed to the decoder as its point callback.
 */
package com.calvolia.adapter.barcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes possible result points on to the {@link ViewfinderView}.
 *
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final ViewfinderView viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
