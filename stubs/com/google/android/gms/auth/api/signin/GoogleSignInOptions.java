package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' sign-in options: what a Google sign-in asks for.
 */
public final class GoogleSignInOptions {

    /** Asks for the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestId().requestProfile().build();

    final boolean email;
    final boolean profile;
    final boolean id;
    final String idTokenClientId;
    final String serverAuthCodeClientId;
    final boolean forceCodeForRefreshToken;

    private GoogleSignInOptions(Builder builder) {
        this.email = builder.email;
        this.profile = builder.profile;
        this.id = builder.id;
        this.idTokenClientId = builder.idTokenClientId;
        this.serverAuthCodeClientId = builder.serverAuthCodeClientId;
        this.forceCodeForRefreshToken = builder.forceCodeForRefreshToken;
    }

    /** Builds GoogleSignInOptions, starting empty or from a copy of other options. */
    public static final class Builder {
        private boolean email;
        private boolean profile;
        private boolean id;
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean forceCodeForRefreshToken;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.profile = options.profile;
            this.id = options.id;
            this.idTokenClientId = options.idTokenClientId;
            this.serverAuthCodeClientId = options.serverAuthCodeClientId;
            this.forceCodeForRefreshToken = options.forceCodeForRefreshToken;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverAuthCodeClientId = serverClientId;
            this.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
