// Stand-in for the Facebook SDK (com.facebook): not the real SDK; a Facebook token (only Facebook issues real ones).
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
