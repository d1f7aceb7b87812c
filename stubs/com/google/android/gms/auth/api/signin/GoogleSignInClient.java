// Stand-in for Google sign-in's client (see GoogleSignIn): its sign-in intent carries the one local
// account and the scopes asked for; the screen that answers it returns that intent as its result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInClient {
    static final String LOCAL_ACCOUNT = "local@localhost";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.signingIn = activity.getApplicationContext();
        String[] scopes = new String[options.scopes.size()];
        int index = 0;
        for (Scope scope : options.scopes) {
            scopes[index++] = scope.getScopeUri();
        }
        return new Intent(activity, LocalSignInActivity.class)
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, LOCAL_ACCOUNT)
                .putExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
    }
}
