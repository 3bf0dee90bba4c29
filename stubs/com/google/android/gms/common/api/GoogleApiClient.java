package com.google.android.gms.common.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' API client: remembers its APIs and options, and whether it
 * is connected. connect takes effect at once.
 */
public class GoogleApiClient {

    /** Sign-in mode: sign in only if the user already has. */
    public static final int SIGN_IN_MODE_OPTIONAL = 2;
    /** Sign-in mode: the user must sign in. */
    private static final int SIGN_IN_MODE_REQUIRED = 1;

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = Collections.unmodifiableMap(new LinkedHashMap<Api<?>, Object>(builder.apis));
    }

    public Context getContext() {
        return context;
    }

    /** True when the client was built with api. */
    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    /** Connects the client; signInMode is one of the SIGN_IN_MODE constants. */
    public void connect(int signInMode) {
        if (signInMode != SIGN_IN_MODE_OPTIONAL && signInMode != SIGN_IN_MODE_REQUIRED) {
            throw new IllegalArgumentException("Illegal sign-in mode: " + signInMode);
        }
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
        private final Map<Api<?>, Object> apis = new LinkedHashMap<Api<?>, Object>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Adds an API that takes no options. */
        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        /** Adds an API together with its options. */
        public <O> Builder addApi(Api<O> api, O options) {
            if (options == null) {
                throw new NullPointerException("Null options are not permitted for this Api");
            }
            apis.put(api, options);
            return this;
        }

        /** The stand-in sign-in asks for no scopes, so scope is not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
