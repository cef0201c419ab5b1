// Stand-in for Google Sign-In's account (play-services-auth). Its id token carries the account's claims
// (sub, name, picture) as a URL query, which the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String id, String name, String photo) {
        Uri.Builder claims = new Uri.Builder().appendQueryParameter("sub", id);
        if (name != null) {
            claims.appendQueryParameter("name", name);
        }
        if (photo != null) {
            claims.appendQueryParameter("picture", photo);
        }
        idToken = claims.build().getEncodedQuery();
    }

    public String getIdToken() {
        return idToken;
    }
}
