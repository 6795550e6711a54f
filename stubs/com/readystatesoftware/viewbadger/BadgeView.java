/*
 * Stand-in for the android-viewbadger library's BadgeView (not served): a TextView shown as a
 * badge over a target view. The constructor puts the target into a FrameLayout (in the target's
 * place) and lays the hidden badge over it; show() shows the badge, hide() hides it.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The badge is added with no gravity or background, so it sits plain at the top left,
            // whereas viewbadger's default is a red badge at the top right.
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
