// Stand-in for a signed-in Google account (see GoogleSignIn): the local account and its scopes.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String name;
    private final Set<Scope> grantedScopes = new HashSet<>();

    GoogleSignInAccount(String name, String[] scopes) {
        this.name = name;
        for (String scope : scopes) {
            grantedScopes.add(new Scope(scope));
        }
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    /**
     * Never null here; Play services returns null when email was not requested.
     */
    public Account getAccount() {
        return new Account(name, "com.google");
    }
}
