// Stand-in for Google sign-in (Play services auth), which can't be had here: no Google account
// service, it signs in one local account and grants the scopes the app asks for.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "signin.account";
    static final String EXTRA_SCOPES = "signin.scopes";

    // The signed-in account of each application, kept while the process runs.
    private static final Map<Context, GoogleSignInAccount> signedIn = new WeakHashMap<>();
    // The application whose sign-in intent was handed out last.
    static Context signingIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Only an account signed in through this stub's intent during the running process is found;
     * Play services keeps the last account on the device, so it survives a restart.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn.get(context.getApplicationContext());
    }

    /** Reads the account from the sign-in screen's result; with none, the task fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT),
                data.getStringArrayExtra(EXTRA_SCOPES));
        signedIn.put(signingIn, account);
        return Tasks.forResult(account);
    }
}
