// Stand-in for Firebase Auth's AuthCredential: the provider's token, whose claims (sub, name, picture)
// are a URL query.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
