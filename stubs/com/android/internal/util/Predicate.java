/*
 * Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 1.3.0 needs at
 * run time and the android-all 15 framework jar lacks.
 */
package com.android.internal.util;

public interface Predicate<T> { boolean apply(T t); }
