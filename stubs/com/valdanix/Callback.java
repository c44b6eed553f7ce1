package com.valdanix;

/**
 * Stand-in for the platform library's Callback (not available here): an asynchronous result.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable t);
}
