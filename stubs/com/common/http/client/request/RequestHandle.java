/*
 * Stand-in for the unidentified HTTP library's RequestHandle (not served): the handle of a request
 * in flight, as returned by CommentApi.fetchAppConfig; cancel() stops it.
 */
package com.common.http.client.request;

public interface RequestHandle {
    void cancel();
}
