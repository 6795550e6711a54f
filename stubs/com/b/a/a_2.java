/*
 * Stand-in for the BadgeView library (not served): a TextView shown as a badge over a target
 * view. The constructor puts the target into a FrameLayout (in the target's place) and lays the
 * hidden badge over it; a() shows the badge, b() hides it.
 */
package com.b.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a_2 extends TextView {
    public a_2(Context context, View target) {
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
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void a() {
        setVisibility(View.VISIBLE);
    }

    public void b() {
        setVisibility(View.GONE);
    }
}
