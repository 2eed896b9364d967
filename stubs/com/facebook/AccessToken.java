/*
 * Stand-in for the Facebook sign-in SDK's access token (stubs/: a sign-in service is not rebuilt).
 * Holds the signed-in user and the process-wide current token.
 */
package com.facebook;

public final class AccessToken {
    /**
     * Held in memory only; the SDK also caches the current token in shared preferences.
     */
    private static AccessToken current;

    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String userId, long expiresAtMillis) {
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current; null clears it. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Whether the token has expired. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }
}
