package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging: only the scope used when asking InstanceID for a token.
 */
public final class GoogleCloudMessaging {

    /** Token scope for GCM push messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
