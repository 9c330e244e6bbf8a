/*
 * Contract for a view that exposes its own internal empty-view setter alongside the public one.
 */
package com.it.lupup.CustomWidget.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor 
{
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
