/*
 * Stand-in for Fresco's AnimatedDrawable under its shrunk name: SplashActivity writes its private
 * int field a, the loop count, by reflection. The build has no animated image support (animated
 * decoding needs Fresco's native code), so no drawable of this type ever reaches the project.
 */
package com.facebook.imagepipeline.animated.a;

public class a_2 {
    private int a;
}
