/*
 * Contract for a page indicator that follows a ViewPager's page changes and can move it, reset it
 * or forward changes to another listener.
 */
package com.it.lupup.CustomWidget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
