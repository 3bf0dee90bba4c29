package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OAuth scope, e.g. "profile".
 */
public final class Scope {

    public Scope(String scopeUri) {
    }
}
