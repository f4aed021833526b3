// Stand-in for Google Play services' authorization result: see Identity. Access is granted at once, with no consent screen.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class AuthorizationResult {
    private final String accessToken;

    AuthorizationResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getPendingIntent() {
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
