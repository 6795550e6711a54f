/*
 * Implemented by callers of the API classes. ApiClient calls at most one of the two methods per
 * request, and none once the call is cancelled.
 */
package com.xb.topnews.net.params;

/**
 * The answer to an API request, delivered on the main thread.
 */
public interface ConfigCallback<T> {
    void onSuccess(T result);

    /**
     * code is the server's failure code with its message, or -1 when no answer arrived.
     */
    void onFailure(int code, String msg);
}
