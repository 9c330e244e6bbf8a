package com.it.lupup.CustomWidget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout holding one refreshable view. When that view is at its top and the user drags down
 * and releases past PULL_THRESHOLD_DP, the listener is called once and the layout stays
 * refreshing until onRefreshComplete. While pulling, the view follows the finger at half speed.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Drag distance, in dp, past which a release starts a refresh. */
    public static final int PULL_THRESHOLD_DP = 60;

    public interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T _objRefreshableView;
    private OnRefreshListener<T> _objRefreshListener;

    private final int _nTouchSlop;
    private final float _fThreshold;
    private float _fDownY;
    private boolean _bBeingDragged;
    private boolean _bRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        _nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        _fThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;

        _objRefreshableView = createRefreshableView(context, attrs);
        addView(_objRefreshableView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** Creates the view that is pulled; it is added as this layout's only child. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return _objRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        _objRefreshListener = listener;
    }

    /** Ends the refreshing state; the next pull may refresh again. */
    public void onRefreshComplete() {
        _bRefreshing = false;
        _objRefreshableView.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _fDownY = event.getY();
                _bBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!_bRefreshing && event.getY() - _fDownY > _nTouchSlop && isReadyForPull())
                    _bBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _bBeingDragged = false;
                break;
        }
        return _bBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fDistance = event.getY() - _fDownY;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch, e.g. an empty grid; taking it here lets
                // the moves come to this layout.
                _fDownY = event.getY();
                _bBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!_bBeingDragged && !_bRefreshing && fDistance > _nTouchSlop && isReadyForPull())
                    _bBeingDragged = true;
                if (_bBeingDragged)
                    _objRefreshableView.setTranslationY(Math.max(0, fDistance) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_bBeingDragged) {
                    _bBeingDragged = false;
                    _objRefreshableView.setTranslationY(0);

                    if (event.getActionMasked() == MotionEvent.ACTION_UP && !_bRefreshing
                            && fDistance >= _fThreshold) {
                        _bRefreshing = true;
                        if (_objRefreshListener != null)
                            _objRefreshListener.onRefresh(this);
                    }
                }
                return true;
        }
        return false;
    }
}
