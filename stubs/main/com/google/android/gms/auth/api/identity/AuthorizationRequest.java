// Stand-in for Google Play services' authorization request: see Identity.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import com.google.android.gms.common.api.Scope;
import java.util.List;

public class AuthorizationRequest {
    final List<Scope> scopes;
    final Account account;

    private AuthorizationRequest(List<Scope> scopes, Account account) {
        this.scopes = scopes;
        this.account = account;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<Scope> scopes = List.of();
        private Account account;

        /**
         * Scopes are kept but this stub's AuthorizationClient never reads them; Play services
         * grants only requested scopes.
         */
        public Builder setRequestedScopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(scopes, account);
        }
    }
}
