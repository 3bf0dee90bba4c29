package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' callback that receives a result once it is ready.
 *
 * @param <R> the result type
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
