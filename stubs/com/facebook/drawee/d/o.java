/*
 * Bridge: Fresco's ScalingUtils under the shrunk name the project calls it by. o.b_2 is its
 * ScaleType; the constant c holds FIT_CENTER, and field real the real scale type.
 */
package com.facebook.drawee.d;

import com.facebook.drawee.drawable.ScalingUtils;

public class o {

    public static final class b_2 {
        public static final b_2 c = new b_2(ScalingUtils.ScaleType.FIT_CENTER);
        public final ScalingUtils.ScaleType real;

        private b_2(ScalingUtils.ScaleType real) {
            this.real = real;
        }
    }
}
