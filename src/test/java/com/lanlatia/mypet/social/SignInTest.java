/*
 * Checks Google and Facebook sign-in from the account tab, the signed-in account view and stored
 * profile, sign-out by both paths, and refused or cancelled sign-ins. setUp clears both sessions,
 * builds one MainActivity and opens its account fragment. signIn starts LoginActivity from the
 * intent the login row fires, taps a provider button and delivers a canned provider result.
 * signInAs then hands LoginActivity's result code back to MainActivity through toLogin, so signIn
 * must have set it first.
 */
package com.lanlatia.mypet.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.fragment.AccountFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static com.lanlatia.mypet.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with Google or Facebook, the account screen, both sign-outs, and refused sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Kept so signOutAndResume can drive the activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The intent MainActivity used to start LoginActivity; it is needed to route the login result
     * back.
     */
    private Intent toLogin;

    @Before
    public void setUp() {
        TestSupport.server();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.ll_tabs).findViewWithTag("account").performClick();
        // Waits until the fragment is attached and has a view, since every helper reads views off
        // it.
        await(() -> account() != null && account().getView() != null);
    }

    @Test
    public void googleSignInThenSignOut() {
        signInAs(R.id.btn_login_google, "Gina", true);
        signOutAndResume();
    }

    @Test
    public void facebookSignInThenSignOut() {
        signInAs(R.id.btn_login_facebook, "Fred", false);
        signOutAndResume();
    }

    @Test
    public void signOutLogsOutOnServer() {
        signInAs(R.id.btn_login_google, "Sam", true);
        // Calls the fragment's signOut directly instead of tapping the icon, then waits for
        // Firebase to drop the user.
        account().signOut();
        await(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertEquals(main.getString(R.string.title_login), name().getText().toString());
        assertEquals(View.GONE, account().getView().findViewById(R.id.img_sign_out).getVisibility());
    }

    @Test
    public void refusedOrCancelledSignInStaysSignedOut() {
        // RESULT_OK with an empty intent must count as a cancel, just like RESULT_CANCELED that
        // carries data.
        LoginActivity google = signIn(R.id.btn_login_google, Activity.RESULT_OK, new Intent());
        assertEquals(main.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        LoginActivity facebook = signIn(R.id.btn_login_facebook, Activity.RESULT_CANCELED, answer("Cat"));
        assertEquals(main.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave the login screen open and create no provider session or
        // USER_ID.
        assertFalse(google.isFinishing() || facebook.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", prefs().getString("USER_ID", ""));
    }

    private LoginActivity signIn(int button, int resultCode, Intent answer) {
        account().getView().findViewById(R.id.ll_login).performClick();
        toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(button).performClick();
        // Fakes the provider screen by delivering the given code and intent for the activity the
        // button started.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), resultCode, answer);
        return login;
    }

    private void signInAs(int button, String name, boolean google) {
        LoginActivity login = signIn(button, Activity.RESULT_OK, answer(name));
        // The login screen finishing shows it has set its result.
        await(login::isFinishing);
        // Only the result code is passed back, with no data intent.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals(name, name().getText().toString());
        assertEquals(View.VISIBLE, account().getView().findViewById(R.id.img_sign_out).getVisibility());
        assertEquals(name, prefs().getString("NAME_USER", ""));
        assertTrue(prefs().getString("IMAGE_USER", "").endsWith("media/avatar1.png"));
        // USER_ID must be a run of digits, unlike the "uid-" ids built in answer.
        assertTrue(prefs().getString("USER_ID", "").matches("\\d+"));
        // The default is the opposite of the expected value, so a missing isLoginGG key fails
        // either way.
        assertEquals(google, prefs().getBoolean("isLoginGG", !google));
    }

    /** Sign-out by the path isLoginGG picks; the next resume must still find nobody signed in. */
    private void signOutAndResume() {
        account().getView().findViewById(R.id.img_sign_out).performClick();
        await(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        // A full stop and restart cycle, so the signed-out state is checked again after resume.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, account().getView().findViewById(R.id.img_sign_out).getVisibility());
        assertEquals(main.getString(R.string.title_login), name().getText().toString());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    private static Intent answer(String name) {
        // The extras mimic a provider reply: an id of "uid-" plus the name, the name, and an
        // avatar URL on the test server.
        return new Intent().putExtra("id", "uid-" + name).putExtra("name", name)
                .putExtra("photo", TestSupport.server().baseUrl() + "media/avatar1.png");
    }

    private AccountFragment account() {
        return (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("account");
    }

    private TextView name() {
        return account().getView().findViewById(R.id.tv_name);
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
