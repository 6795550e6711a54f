/*
 * Stand-in for Play services' Result (not served) under its shrunk name.
 */
package com.google.android.gms.common.api;

public interface f {
}
