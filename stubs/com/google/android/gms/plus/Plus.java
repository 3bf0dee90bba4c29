package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Google+ API of Google Play services; it takes no options.
 */
public final class Plus {

    public static final Api<Void> API = new Api<Void>();

    private Plus() {
    }
}
