package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' API client: remembers its context and whether it is
 * connected. connect takes effect at once. The APIs and their options change nothing in the
 * stand-ins, so they are not kept.
 */
public class GoogleApiClient {

    /** Sign-in mode: sign in only if the user already has. */
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Context context;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    /** Connects the client, whatever signInMode. */
    public void connect(int signInMode) {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Builds a GoogleApiClient. */
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** The stand-in sign-in asks for no scopes, so scope is not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
