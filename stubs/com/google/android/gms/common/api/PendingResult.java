package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result. The stand-in calls finish at once, so the
 * result is already there and a callback is answered as soon as it is set.
 *
 * @param <R> the result type
 */
public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Answers callback with the result, straight away on the calling thread. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
