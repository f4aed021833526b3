// Stand-in for Google Play services' authorization client: see Identity.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public class AuthorizationClient {
    private final Context context;

    AuthorizationClient(Context context) {
        this.context = context;
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        Account[] onDevice = AccountManager.get(context).getAccountsByType("com.google");
        if (request.account == null || !Arrays.asList(onDevice).contains(request.account))
            return Tasks.forException(new IllegalStateException("account not on this device"));
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(request.account.name.getBytes("UTF-8"));
            // The token is the hex SHA-256 of the account name with a "ya29." prefix, made on the
            // device; Play services gets tokens from Google.
            return Tasks.forResult(new AuthorizationResult("ya29." + new BigInteger(1, d).toString(16)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
