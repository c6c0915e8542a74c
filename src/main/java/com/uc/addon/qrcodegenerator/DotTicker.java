/*
 * Advances the DotIndicator by one frame per run and reposts itself on the indicator every
 * frameIntervalMs while running stays true.
 */
package com.uc.addon.qrcodegenerator;

import android.view.animation.AnimationUtils;

final class DotTicker
        implements Runnable
{

  final DotIndicator dots;

  DotTicker(DotIndicator indicator)
  {
    dots = indicator;
  }

  @Override
  public final void run()
  {
    if(dots.running)
    {
      long nowMs = AnimationUtils.currentAnimationTimeMillis();
      // Returning here skips the repost, which ends the chain.
      if(dots.maxDurationMs > 0 && nowMs - dots.startTimeMs > dots.maxDurationMs)
        return;
      int dotCount = dots.dotViews.size();
      
      // Every nonzero index drops by one, and then the next dot (wrapping) gets the last index, so
      // [2, 0, 0] becomes [1, 2, 0].
      for(int  j = 0; j < dotCount; j++)
      {
        if(dots.frameIndices[j] > 0)
        {
          dots.frameIndices[j]--;
        }
      }

      dots.currentIndex = (dots.currentIndex + 1) % dotCount;
      dots.frameIndices[dots.currentIndex] = dots.drawables.size() - 1;
      for(int i = 0; i < dotCount; i++)
      {
        dots.dotViews.get(i).setImageDrawable(dots.drawables.get(dots.frameIndices[i]));
      }
      dots.postDelayed(dots.ticker, dots.frameIntervalMs);
    }
  }

}
