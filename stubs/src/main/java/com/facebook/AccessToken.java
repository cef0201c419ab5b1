// Stand-in for the Facebook SDK's access token. The current token is the signed-in Facebook session;
// the token string carries the user's claims (sub, name, picture) as a URL query.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken currentAccessToken;
    private final String token;
    private final Date expires;

    public AccessToken(String token) {
        this.token = token;
        this.expires = new Date(System.currentTimeMillis() + VALIDITY_MS);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
