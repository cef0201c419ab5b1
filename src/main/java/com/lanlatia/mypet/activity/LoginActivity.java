/*
 * Login runs as a chain of callbacks. A button starts Google sign-in (its result returns through
 * onActivityResult) or Facebook login (its result reaches the callback registered in onCreate).
 * Either way, a Firebase credential is passed to signInFirebase, then signUp fetches a messaging
 * token, and sendSignUp posts everything to the server. The isLoginGG flag is carried unchanged
 * through every step so the stored session records which provider was used. Every failure branch,
 * from any step, ends in signInFailed.
 */
package com.lanlatia.mypet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.lanlatia.mypet.utils.LanguageUtils;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with Google or Facebook, then with Firebase using that credential, then on the server
 * (user/login/fg). The server's user id, the name, the avatar and isLoginGG are stored in the
 * preferences named after the app, and the screen finishes with RESULT_OK. Any refusal or
 * cancellation signs everything out again and says so.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that marks the Google sign-in result in onActivityResult; any other code is
     * handed to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN_GOOGLE = 98;
    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.initMode(this);
        setContentView(R.layout.activity_login);
        firebaseAuth = FirebaseAuth.getInstance();
        // requestIdToken is needed so that account.getIdToken() in onActivityResult returns a
        // token; GoogleAuthProvider.getCredential needs that token to build the Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id_1))
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity instance. It only fires because onActivityResult forwards
        // non-Google results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // false records that this session did not come from Google.
                signInFirebase(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()), false);
            }

            @Override
            public void onCancel() {
                signInFailed(R.string.login_cancelled);
            }

            @Override
            public void onError(FacebookException error) {
                signInFailed(R.string.login_failed);
            }
        });
        findViewById(R.id.btn_login_google).setOnClickListener(this);
        findViewById(R.id.btn_login_facebook).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_google) {
            // The chosen account comes back in onActivityResult under RC_SIGN_IN_GOOGLE.
            startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN_GOOGLE);
        } else if (v.getId() == R.id.btn_login_facebook) {
            // The outcome arrives in the callback registered in onCreate, through callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN_GOOGLE) {
            try {
                // getResult throws ApiException when sign-in failed or the user backed out; both
                // cases are reported as a cancellation.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // Only the ID token is given; the access token argument is null.
                signInFirebase(GoogleAuthProvider.getCredential(account.getIdToken(), null), true);
            } catch (ApiException e) {
                signInFailed(R.string.login_cancelled);
            }
        } else {
            // Non-Google results, such as Facebook's login screen, are passed on here. Without
            // this line the Facebook callback would never run.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void signInFirebase(AuthCredential credential, final boolean isLoginGG) {
        // Binding the listener to this activity means it is removed when the activity stops, so it
        // does not run against a screen that is gone.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    signUp(task.getResult().getUser(), isLoginGG);
                } else {
                    signInFailed(R.string.login_failed);
                }
            }
        });
    }

    /**
     * Fetches the messaging token before calling the server. A failed or missing token does not
     * stop the login: the user is signed up with an empty token instead.
     */
    private void signUp(final FirebaseUser user, final boolean isLoginGG) {
        Task<String> tokenTask;
        try {
            tokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (IllegalStateException e) {
            // No FirebaseApp is set up, so there is no messaging token to send.
            tokenTask = Tasks.forResult("");
        }
        tokenTask.addOnCompleteListener(this, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Falls back to "" when the task failed or produced null, so sendSignUp always
                // gets a non-null string.
                String token = task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
                sendSignUp(user, token, isLoginGG);
            }
        });
    }

    private void sendSignUp(FirebaseUser user, String token, final boolean isLoginGG) {
        final String name = user.getDisplayName();
        // Accounts without a photo store "" rather than null.
        final String image = user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString();
        RetrofitAPI.getService().signUpWithFG(user.getUid(), name, token, image).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is the server's user id, so a 200 with an empty body still counts as a
                // failure.
                if (response.code() == 200 && response.body() != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
                    editor.putString("USER_ID", response.body());
                    editor.putString("NAME_USER", name);
                    editor.putString("IMAGE_USER", image);
                    editor.putBoolean("isLoginGG", isLoginGG);
                    // commit writes synchronously, so the values are on disk before RESULT_OK
                    // reaches the caller.
                    editor.commit();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    signInFailed(R.string.login_failed);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                signInFailed(R.string.login_failed);
            }
        });
    }

    /**
     * Signs out of Firebase, Facebook and Google together, so the next attempt starts with no
     * half-finished session. message is a string resource id.
     */
    private void signInFailed(int message) {
        firebaseAuth.signOut();
        LoginManager.getInstance().logOut();
        googleSignInClient.signOut();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
