// Stand-in for Google Play services' authorization client (play-services-auth), which needs the Google Play services
// app: it grants an access token for the Drive scope to a Google account that is on the device (the same account
// always gets the same token) and fails for any other account.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {}

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient(context);
    }
}
