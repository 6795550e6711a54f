/*
 * Bridge: the support library's android.support.v4.content.ContextCompat under the shrunk name the
 * project calls it by. c(Context, int) = getColor.
 */
package android.support.v4.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class c_2 {

    public static int c(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
