/*
 * Stand-in for Play services' GooglePlayServicesRepairableException (not served). Nothing throws
 * it here.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
