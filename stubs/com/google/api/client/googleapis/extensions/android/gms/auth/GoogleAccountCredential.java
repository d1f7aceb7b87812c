// Stand-in for the Google API client's Android credential (google-api-client-android), whose real
// one fetches OAuth tokens from Play services: here the selected account's name is sent as the
// bearer token, which the local Drive server (stubs/localdrive/DriveServer) takes as its user.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account account;

    /**
     * The context and scopes are ignored here; the real credential uses them to fetch OAuth
     * tokens.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.account = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + account.name);
    }
}
