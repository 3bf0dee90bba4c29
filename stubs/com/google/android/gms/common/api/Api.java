package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient can be built with.
 *
 * @param <O> the type of the options the API takes (Void when it takes none)
 */
public final class Api<O> {
}
