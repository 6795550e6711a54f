/*
 * Finishes the given activity when the soft keyboard closes, judging this only from changes in the
 * layout's height.
 */
package com.xb.topnews.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of a window resized above the soft keyboard (adjustResize). Once the keyboard has been
 * shown, the layout growing back means it was closed, and the activity given is finished.
 */
public class KeyboardFrameLayout extends FrameLayout {
    private Activity activity;
    private boolean keyboardShown;

    public KeyboardFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of 0 is the first layout, and a width change means rotation or resizing
        // rather than the keyboard, so both are ignored.
        if (oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            keyboardShown = true;
        } else if (h > oldh && keyboardShown) {
            keyboardShown = false;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
