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
        Rect b = getBounds();
        int h = height > 0 ? Math.min(height, b.height()) : b.height();
        int top = b.top + (b.height() - h) / 2;
        canvas.drawRect(b.left, top, b.right, top + h, backgroundPaint);
        int right = b.left + (int) ((long) b.width() * getLevel() / 10000);
        canvas.drawRect(b.left, top, right, top + h, progressPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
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
