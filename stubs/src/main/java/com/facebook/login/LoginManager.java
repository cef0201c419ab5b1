// Stand-in for the Facebook SDK's LoginManager. Plain stand-in: the Facebook login screen is not rebuilt;
// its answer is the activity result, whose extras "id", "name" and "photo" give the account chosen.
// Without an "id" (or without RESULT_OK) the login counts as cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE_LOGIN = 64206;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                if (resultCode != Activity.RESULT_OK || id == null) {
                    callback.onCancel();
                    return;
                }
                Uri.Builder claims = new Uri.Builder().appendQueryParameter("sub", id);
                if (data.getStringExtra("name") != null) {
                    claims.appendQueryParameter("name", data.getStringExtra("name"));
                }
                if (data.getStringExtra("photo") != null) {
                    claims.appendQueryParameter("picture", data.getStringExtra("photo"));
                }
                AccessToken accessToken = new AccessToken(claims.build().getEncodedQuery());
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
