/*
 * Draws a progress bar whose filled part tracks the drawable's level. Each setter stores its value
 * and invalidates, and onLevelChange does the same when the level changes. draw first paints the
 * background across the full width and then paints the progress part from the left, sized in
 * proportion to level out of 10000.
 */
package com.xb.topnews.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A horizontal bar drawn by level (0..10000), so it serves both as a ProgressBar's progress
 * drawable and as a Fresco progress layer. The bar is setHeight pixels high, centred vertically in
 * the bounds (the whole bounds when the height is 0).
 */
public class ProgressDrawable extends Drawable {
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private int height;

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidateSelf();
    }

    public void setHeight(int height) {
        this.height = height;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A bar taller than the bounds is cut to the bounds; with bounds 100 high and a height of
        // 4, the bar sits 48 from the top.
        int barHeight = height > 0 ? Math.min(height, bounds.height()) : bounds.height();
        int top = bounds.top + (bounds.height() - barHeight) / 2;
        canvas.drawRect(bounds.left, top, bounds.right, top + barHeight, backgroundPaint);
        // Computed in long so that width times level cannot overflow int; a width of 400 at level
        // 2500 fills 100 pixels.
        int right = bounds.left + (int) ((long) bounds.width() * getLevel() / 10000);
        canvas.drawRect(bounds.left, top, right, top + barHeight, progressPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // True tells the caller that the drawable's appearance changed.
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 means no intrinsic height, so the drawable fills whatever height it is given.
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
