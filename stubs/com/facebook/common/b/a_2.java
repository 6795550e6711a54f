/*
 * Bridge: Fresco's CallerThreadExecutor under the shrunk name the project calls it by.
 * a() = getInstance.
 */
package com.facebook.common.b;

import com.facebook.common.executors.CallerThreadExecutor;

public class a_2 {

    public static CallerThreadExecutor a() {
        return CallerThreadExecutor.getInstance();
    }
}
