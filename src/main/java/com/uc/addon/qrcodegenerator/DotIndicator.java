/*
 * Shows a centered horizontal row of ImageView dots and moves a highlight along them. The owner
 * fills the drawable list, may resize the row with fixDotCount, and then calls start. start resets
 * every dot and posts a DotTicker, which reads and updates the package-visible fields here on each
 * tick. The ticker reposts itself until running is cleared or a positive maxDurationMs has passed.
 * dotViews and the layout's children are kept in the same order, so list index i is child i.
 */
package com.uc.addon.qrcodegenerator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class DotIndicator extends LinearLayout
{
      

    public void addDrawable(Drawable drawable)
    {
    	drawables.add(drawable);
    }

    public void clearDrawables()
    {
    	drawables.clear();
    }

    /**
     * Trims or pads the row to exactly three dots; for example, the six dots made by the
     * constructor lose their first three. Each removal drops list entry 0 and child 0 together so
     * the two stay aligned. Call this while stopped, since frameIndices is sized from the dot
     * count only in resetDots.
     */
    public void fixDotCount()   
    {
    	 int count = dotViews.size();
         if(3 != count)
         {
        	 int j;
             if(3 > count)
             {
                 j = 3 - count;
                 addDots(j);
             }
             else
             {
                 j = count - 3;
                 while(j > 0)
                 {
                	 dotViews.remove(0);
                     removeViewAt(0);
                     j--;
                 }
            }
        }
    }

    public DotIndicator(Context context)
        {
        	super(context);
        	frameIntervalMs = 200;
        	currentIndex = 0;
        	maxDurationMs = 0;
        	startTimeMs = 0L;
            running = false;
        	this.context = context;
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.HORIZONTAL);
            dotViews = new ArrayList<ImageView>();
            drawables = new ArrayList<Drawable>();
            ticker = new DotTicker(this);        
            addDots(6);
        }

    /**
     * Appends dots to both the layout and dotViews, each dots_width wide.
     */
    private void addDots(int count)
        {
    	// All dots share this one params object.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dots_width),LinearLayout.LayoutParams.WRAP_CONTENT);
        for(int i = 0; i < count; i++)
        {
            ImageView dot = new ImageView(context);
            addView(dot, params);
            dotViews.add(dot);
        }
    }

    /**
     * Builds the first frame: dot 0 gets the last drawable index and every other dot gets index 0,
     * so three drawables and three dots give [2, 0, 0]. Removing the pending ticker first keeps a
     * repeated start from running two tick chains.
     */
    private void resetDots()
    {
        removeCallbacks(ticker);
        int dotCount = dotViews.size();
        if(frameIndices == null || frameIndices.length != dotCount)
        {
            frameIndices = new int[dotCount];
        }
        for(int i = 0; i < dotCount; i++)
        {
        	frameIndices[i] = 0;
        }
        currentIndex = 0;
        frameIndices[0] = drawables.size() - 1;
        for(int j = 0; j < dotCount; j++)
        {
            dotViews.get(j).setImageDrawable(drawables.get(frameIndices[j]));
        }
    }

    /**
     * The size checks protect resetDots and DotTicker, which use drawables.size() - 1 and cycle
     * over the dots. A maxDurationMs of 0 means the ticker never times out.
     */
    public final void start()
    {
        if(dotViews.size() < 2)
            throw new IllegalStateException("Should hava at least 2 dots");
        if(drawables.size() < 2)
            throw new IllegalStateException("Should hava at least 2 different drawables");
        maxDurationMs = 0;
        startTimeMs = AnimationUtils.currentAnimationTimeMillis();
        running = true;
        resetDots();
        postDelayed(ticker, frameIntervalMs);
    }

    /**
     * With running false, any tick still queued returns without reposting.
     */
    public final void stop()
    {
        running = false;
        removeCallbacks(ticker);
    }

    private Context context;
    List<ImageView> dotViews;
    List<Drawable> drawables;
    /**
     * Delay in milliseconds between frames.
     */
    int frameIntervalMs;
    Runnable ticker;
    /**
     * Per-dot index into drawables: dot i shows drawables.get(frameIndices[i]).
     */
    int[] frameIndices;
    int currentIndex;
    int maxDurationMs;
    long startTimeMs;
    boolean running;

}
