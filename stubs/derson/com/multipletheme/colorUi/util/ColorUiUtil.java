/*
 * Stand-in for MultipleTheme's ColorUiUtil (not served): changeTheme carries a theme change
 * into a view tree. No project view uses the colorUi view types, so what is left to redo is the
 * window background: on a window's root view it is set again from the theme's windowBackground.
 */
package derson.com.multipletheme.colorUi.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ColorUiUtil {
    public static void changeTheme(View rootView, Resources.Theme theme) {
        // Only the root's background changes here, whereas the library walks the view tree and
        // re-themes each colorUi view.
        if (rootView.getRootView() != rootView) {
            return;
        }
        TypedArray attributes = theme.obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        Drawable background = attributes.getDrawable(0);
        attributes.recycle();
        if (background != null) {
            rootView.setBackground(background);
        }
    }
}
