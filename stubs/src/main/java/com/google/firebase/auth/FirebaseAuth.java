// Stand-in for Firebase Auth. Plain stand-in: no Firebase project is reached; signing in with a
// provider's credential makes the user its token's claims describe (sub as the uid), signing out
// forgets it. The user lives while the process does.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Uri claims = new Uri.Builder().encodedQuery(credential.token).build();
        String uid = claims.getQueryParameter("sub");
        if (uid == null) {
            return Tasks.forException(new IllegalArgumentException("The credential has no user"));
        }
        String picture = claims.getQueryParameter("picture");
        currentUser = new FirebaseUser(uid, claims.getQueryParameter("name"), picture == null ? null : Uri.parse(picture));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
