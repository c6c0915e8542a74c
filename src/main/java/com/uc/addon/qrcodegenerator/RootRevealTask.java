/*
 * Runs once, 120 ms after onCreate, to show the hidden root layout and start its slide, whose end
 * reveals the QR code.
 */
package com.uc.addon.qrcodegenerator;

import android.view.View;

final class RootRevealTask implements Runnable
{
  RootRevealTask(QRCodeGenerator generator)
  {
    activity = generator;
  }


  @Override
  public final void run()
  {
    activity.rootLayout.setVisibility(View.VISIBLE);
    activity.rootLayout.startAnimation(activity.slideAnimation);
  }

  final QRCodeGenerator activity;
}
