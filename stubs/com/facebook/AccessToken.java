package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token text, plus the process-wide "current"
 * token that a login sets and a logout clears. The stand-in login screen asks only for the token,
 * so the user it belongs to is not known.
 */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** The token of the last successful login, or null when logged out. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** Null: the stand-in login does not know the Facebook user id. */
    public String getUserId() {
        return null;
    }
}
