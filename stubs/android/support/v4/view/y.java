/*
 * Bridge: the support library's android.support.v4.view.ViewCompat under the shrunk name the
 * project calls it by. n and o read a view's translation.
 */
package android.support.v4.view;

import android.view.View;

public final class y {

    public static float n(View view) {
        return ViewCompat.getTranslationX(view);
    }

    public static float o(View view) {
        return ViewCompat.getTranslationY(view);
    }
}
