/*
 * Closes an activity when a dialog is cancelled, when any dialog button is clicked, or when it is
 * run as a task. Both dialog callbacks just forward to run().
 */
package com.calvolia.adapter.barcode.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the given activity.
 */
public final class FinishListener 
  implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

  private final Activity activityToFinish;

  public FinishListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }

  @Override
  public void run() {
    activityToFinish.finish();
  }

}
