/*
 * Contract for a view that follows a ViewPager's current page: it gets page-change callbacks,
 * binds to a pager, optionally at a start page, and relays events to another listener.
 */
package com.obtatec.aora.integral.gui.view.tabview;

import android.support.v4.view.ViewPager;

public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void setViewPager(ViewPager paramViewPager);
  
  public abstract void setViewPager(ViewPager paramViewPager, int paramInt);
  
  public abstract void setCurrentItem(int paramInt);
  
  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);
  
  public abstract void notifyDataSetChanged();
}
