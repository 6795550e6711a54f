/*
 * Stand-in for Play services' GooglePlayServicesRepairableException (not served) under its
 * shrunk name. Nothing throws it here.
 */
package com.google.android.gms.common;

public class d_2 extends Exception {
}
