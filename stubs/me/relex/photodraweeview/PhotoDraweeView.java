/*
 * Stand-in for PhotoDraweeView (not served): a zoomable Fresco drawee view, here a real DraweeView
 * over Fresco's GenericDraweeHierarchy (which is what the callers set and get), drawn through a
 * scale matrix. update(imageWidth, imageHeight) resets the zoom.
 * getAttacher() gives the zoom state: getDisplayRect() the rect the image is displayed in (fitted
 * to the view, then zoomed), setMaximumScale the maximum scale, setScale(scale, focalX, focalY,
 * animate) the scale (kept within 1 and the maximum, set at once, the image kept on screen).
 * There is no gesture engine, so touches always reach the parent and
 * setAllowParentInterceptOnEdge has nothing to change.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class PhotoDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private final Attacher attacher = new Attacher();
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        attacher.matrix.reset();
        invalidate();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
    }

    public Attacher getAttacher() {
        return attacher;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(attacher.matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    public class Attacher {
        private final Matrix matrix = new Matrix();
        private float maximumScale = 3f;

        public RectF getDisplayRect() {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
                return null;
            }
            float fit = Math.min(width / imageWidth, height / imageHeight);
            float left = getPaddingLeft() + (width - imageWidth * fit) / 2;
            float top = getPaddingTop() + (height - imageHeight * fit) / 2;
            RectF rect = new RectF(left, top, left + imageWidth * fit, top + imageHeight * fit);
            matrix.mapRect(rect);
            return rect;
        }

        public void setMaximumScale(float maximumScale) {
            // There is no check against the other zoom levels, whereas the library throws if the
            // maximum is not above the medium scale.
            this.maximumScale = maximumScale;
        }

        public void setScale(float scale, float focalX, float focalY, boolean animate) {
            // Here an out-of-range scale is clamped and animate is ignored, whereas the library
            // ignores such a call and animates the change when animate is true.
            scale = Math.max(1f, Math.min(maximumScale, scale));
            matrix.setScale(scale, scale, focalX, focalY);
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrix.postTranslate(
                        offset(rect.left, rect.right, getPaddingLeft(), getWidth() - getPaddingRight()),
                        offset(rect.top, rect.bottom, getPaddingTop(), getHeight() - getPaddingBottom()));
            }
            invalidate();
        }

        // Shift that keeps the image on screen: centred when it fits, else with no gap at an edge.
        private float offset(float low, float high, float start, float end) {
            if (high - low <= end - start) {
                return start + (end - start - (high - low)) / 2 - low;
            } else if (low > start) {
                return start - low;
            } else if (high < end) {
                return end - high;
            }
            return 0;
        }
    }
}
