package com.it.lupup.CustomWidget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a GridView made in code. Its column count is the layout's
 * android:numColumns, 2 when absent. The adapter and the item click listener go to the grid; the
 * grid is this layout's only child.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView objGrid = new GridView(context);
        int nColumns = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2) : 2;
        objGrid.setNumColumns(nColumns);
        return objGrid;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView objGrid = getRefreshableView();
        if (objGrid.getAdapter() == null || objGrid.getAdapter().isEmpty() || objGrid.getChildCount() == 0)
            return true;
        return objGrid.getFirstVisiblePosition() == 0
                && objGrid.getChildAt(0).getTop() >= objGrid.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
