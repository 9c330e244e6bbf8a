/*
 * Contract for a pull-to-refresh loading header or footer whose pull, release, refreshing and
 * last-updated labels, icon and text typeface callers can set.
 */
package com.it.lupup.CustomWidget.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout 
{
	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence label);
	
	public void setLoadingDrawable(Drawable imageDrawable);
	
	public void setTextTypeface(Typeface tf);
}
