/*
 * Stand-in for Fresco's AnimatedDrawable (animated-base, not served): SplashActivity writes its
 * private int field a, the loop count, by reflection. Fresco 1.3.0 as served has no animated
 * image support, so no drawable of this type ever reaches the project.
 */
package com.facebook.imagepipeline.animated.a;

public class a_2 {
    private int a;
}
