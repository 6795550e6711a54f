/*
 * Stand-in for the Facebook SDK's GraphResponse (not served); the callers only print it.
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
