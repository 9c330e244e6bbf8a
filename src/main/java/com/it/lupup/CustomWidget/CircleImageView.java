/*
 * Draws its image clipped to the largest circle centred in the view. Each draw rebuilds one reused
 * path from the current size and clips the canvas to it around the normal ImageView drawing.
 */
package com.it.lupup.CustomWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    private final Path _objClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. A 200×100 view gives a circle of radius 50 centred
        // at (100, 50).
        float fRadius = Math.min(getWidth(), getHeight()) / 2f;

        _objClipPath.reset();
        _objClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, fRadius, Path.Direction.CW);

        // Saving and restoring the canvas keeps the clip from affecting anything drawn after this
        // view.
        canvas.save();
        canvas.clipPath(_objClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
