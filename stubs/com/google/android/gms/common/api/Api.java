/*
 * Stand-in for Play services' Api (not served): a token naming an API that is added to a client.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
