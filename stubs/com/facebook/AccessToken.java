package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token text and the user it belongs to, plus
 * the process-wide "current" token that a login sets and a logout clears.
 */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    /**
     * @param token  the access token text; must not be null
     * @param userId the Facebook user id, or null where it is not known
     */
    public AccessToken(String token, String userId) {
        if (token == null) {
            throw new IllegalArgumentException("token must not be null");
        }
        this.token = token;
        this.userId = userId;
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

    public String getUserId() {
        return userId;
    }
}
