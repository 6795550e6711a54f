/*
 * Scales text relative to the size the layout set, and recolours it from a theme attribute on
 * demand.
 */
package com.xb.topnews.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.xb.tin.R;

/**
 * TextView whose text size follows the user's font scale: the size from the layout is the size at
 * scale 1.
 */
public class FontTextView extends TextView {
    private final float baseTextSize;
    private float fontScale = 1.0f;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so each scale multiplies the layout size and never the previous result:
        // a base of 14 px at scale 1.5 gives 21 px, and scale 1 gives 14 px again.
        baseTextSize = getTextSize();
    }

    public void setFontScale(float fontScale) {
        // An unchanged scale skips setTextSize and the relayout it requests.
        if (this.fontScale != fontScale) {
            this.fontScale = fontScale;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * fontScale);
        }
    }

    public float getFontScale() {
        return fontScale;
    }

    /**
     * Takes the text colour from the theme's textcolor_second, so the view follows a day/night
     * switch.
     */
    public void setTheme(Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.textcolor_second});
        // A theme without the attribute leaves the current colour unchanged.
        if (a.hasValue(0)) {
            setTextColor(a.getColorStateList(0));
        }
        a.recycle();
    }
}
