/*
 * Shows one dot per page of a bound ViewPager. The indicator registers itself as the pager's
 * page-change listener, tracks the selected page and redraws, and forwards every callback to an
 * optional outer listener. Width is measured from the page count, so binding a pager or changing
 * its data triggers a new layout. setCurrentItem needs a pager bound first.
 */
package com.it.lupup.CustomWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager, the current page's dot filled and the others outlined.
 * It listens to the pager itself and passes every page change on to the listener given to
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager _objViewPager;
    private ViewPager.OnPageChangeListener _objListener;
    /**
     * The index of the filled dot. It is updated by setViewPager, setCurrentItem and
     * onPageSelected.
     */
    private int _nCurrentPage;

    private final float _fRadius;
    private final Paint _objPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _objPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float fDensity = getResources().getDisplayMetrics().density;
        _fRadius = 4 * fDensity;

        _objPaintFill.setStyle(Paint.Style.FILL);
        _objPaintFill.setColor(Color.WHITE);
        _objPaintStroke.setStyle(Paint.Style.STROKE);
        _objPaintStroke.setStrokeWidth(fDensity);
        _objPaintStroke.setColor(Color.WHITE);
    }

    /**
     * No pager or no adapter counts as zero pages, so nothing is drawn and the width is padding
     * plus 2.
     */
    private int getPageCount() {
        if (_objViewPager == null || _objViewPager.getAdapter() == null)
            return 0;
        return _objViewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again is ignored, which keeps the indicator from being added as a
        // listener twice.
        if (_objViewPager == view)
            return;
        // Detaches from the old pager first so that its page changes no longer reach this
        // indicator.
        if (_objViewPager != null)
            _objViewPager.removeOnPageChangeListener(this);

        _objViewPager = view;
        _objViewPager.addOnPageChangeListener(this);
        _nCurrentPage = _objViewPager.getCurrentItem();
        // The measured width depends on the page count, so a new layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        _objViewPager.setCurrentItem(item);
        _nCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        _objListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (_objListener != null)
            _objListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        _nCurrentPage = position;
        invalidate();

        if (_objListener != null)
            _objListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (_objListener != null)
            _objListener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are 2 radii wide with one radius between them; the stroke adds a pixel each side.
        int nCount = getPageCount();
        // With a density of 2 the radius is 8. Three pages then measure 3·16 + 2·8 + 2 = 66 px
        // wide, plus padding.
        int nWidth = (int) (getPaddingLeft() + getPaddingRight()
                + nCount * 2 * _fRadius + Math.max(0, nCount - 1) * _fRadius + 2);
        int nHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * _fRadius + 2);

        setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec),
                resolveSize(nHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int nCount = getPageCount();
        float fCy = getPaddingTop() + _fRadius + 1;

        for (int i = 0; i < nCount; i++) {
            // Centres are three radii apart, starting one radius plus one pixel in. With a radius
            // of 8 the x values are 9, 33 and 57 past the left padding, and the last dot ends at
            // 65, inside the 66 px measured width.
            float fCx = getPaddingLeft() + _fRadius + 1 + i * 3 * _fRadius;
            canvas.drawCircle(fCx, fCy, _fRadius, i == _nCurrentPage ? _objPaintFill : _objPaintStroke);
        }
    }
}
