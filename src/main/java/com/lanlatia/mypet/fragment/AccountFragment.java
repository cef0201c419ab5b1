/*
 * Shows the signed-in user's avatar and name and handles the account actions: login, sign-out,
 * language switch, sharing, rating, feedback and opening saved videos. initView wires each row to
 * onClick. onStart builds the Google sign-in client that signOutGG relies on, and onResume runs
 * checkAccount to redraw the profile from stored preferences. The isLogin field is set by
 * checkAccount, onActivityResult and the sign-out paths, and it decides whether the login row
 * opens LoginActivity. Profile data is read from preferences named after the app, while the
 * language choice lives in a separate "sharedPrefs" file.
 */
package com.lanlatia.mypet.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.activity.VideoSavedActivity;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountFragment extends Fragment implements View.OnClickListener {

    private ImageView imgSignOut;
    private TextView tvName, tvVideoSaved,tvFeedback,
            tvRate,tvShare,tvLanguage;
    private CircleImageView imgAvatar;
    private GoogleSignInClient googleSignInClient;
    private SharedPreferences sharedPreferences;

    private LinearLayout llLogin;
    private boolean isLogin = false;

    /**
     * The arguments are an empty Bundle; the fragment reads none of them.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is rebuilt on every start so that googleSignInClient exists before any
        // sign-out click.
        setUpSignInGoogle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning from LoginActivity or any other screen redraws the
        // account header.
        checkAccount();
    }

    public void initView(View view){

        imgSignOut = view.findViewById(R.id.img_sign_out);
        tvName = view.findViewById(R.id.tv_name);
        imgAvatar = view.findViewById(R.id.img_avatar);
        tvFeedback = view.findViewById(R.id.tv_feedback);
        tvRate = view.findViewById(R.id.tv_rate_app);
        tvShare = view.findViewById(R.id.tv_share);
        tvVideoSaved = view.findViewById(R.id.tv_video_saved);
        llLogin = view.findViewById(R.id.ll_login);
        tvLanguage = view.findViewById(R.id.tv_language);

        tvVideoSaved.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRate.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        imgSignOut.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Loaded on every click; the language popup's listener reads this field later, when a menu
        // item is chosen.
        sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        switch (view.getId()) {
            case R.id.img_sign_out:

                // The isLoginGG flag picks the Google sign-out path; when the flag is missing or
                // false, the Facebook path runs.
                SharedPreferences appPreferences = getActivity().getSharedPreferences( getString(R.string.app_name), Context.MODE_PRIVATE);
                boolean isLoginGG = appPreferences.getBoolean("isLoginGG", false);
                if(isLoginGG){
                    signOutGG();
                }else{
                    signOutFB();
                }

                break;
            case R.id.ll_login:
                // Only a signed-out user is sent to LoginActivity; request code 97 ties the result
                // to onActivityResult.
                if(!isLogin) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent, 97);
                }
                break;
            case R.id.tv_feedback:
                feedBack();
                break;

            case R.id.tv_language:

                // The popup anchors on the language_detail view, looked up through the activity's
                // view hierarchy.
                PopupMenu popup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.language_detail));

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.english:

                                // Acts only when the stored flag says Vietnamese is active, so
                                // picking the current language does nothing. The locale is changed
                                // and the flag is saved with commit, so it is written before the
                                // restart. Then MainActivity is started again and this activity is
                                // finished, so every screen is redrawn in English.
                                if(sharedPreferences.getBoolean("isVietnamese", false)) {
                                    setLanguage("en");

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("isVietnamese",false);
                                    editor.commit();

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                return false;
                            case R.id.vietnamese:
                                // Mirrors the English case: runs only when Vietnamese is not yet
                                // stored, then saves the flag and restarts MainActivity.
                                if(sharedPreferences.getBoolean("isVietnamese", false) == false) {
                                    setLanguage("vi");

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("isVietnamese",true);
                                    editor.commit();

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                return false;

                            default:
                                return false;
                        }
                    }
                });
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_menu_setting_language);
                //displaying the popup
                popup.show();
                break;

            case R.id.tv_rate_app:
                rateApp();
                break;
            case R.id.tv_share:
                shareApp();
                break;
            case R.id.tv_video_saved:
                startActivity(new Intent(getContext(), VideoSavedActivity.class));
                break;
        }
    }

    /**
     * Does nothing when the fragment is detached and getActivity returns null.
     */
    private void shareApp(){
        if(getActivity() != null) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            final String appPackageName = getActivity().getPackageName();
            // The shared text is the store page link built from this app's package name.
            String shareBody = "http://play.google.com/store/apps/details?id=" + appPackageName;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share with friends");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
        }
    }

    private void rateApp(){
        if(getActivity() != null) {
            // The market scheme opens the store app; the catch below falls back to the store's web
            // page when no app handles the market link.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // To count with Play market backstack, After pressing back button,
            // to taken back to our application, we need to add following flags to intent.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        }
    }

    private void feedBack(){
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type targets email apps; if none can be started, a short toast is
            // shown instead.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@petapp.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Feedback for Pet island Android Version");
            startActivity(Intent.createChooser(sendIntent, "Send email"));
        }
        catch (ActivityNotFoundException exception)
        {
            Toast.makeText(getContext(), "Device not send email", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request-97 login counts. The profile stored in
        // preferences is then shown, using an empty image and the name "MyPet" when the keys are
        // missing.
        if(requestCode == 97 && resultCode == Activity.RESULT_OK){
            isLogin = true;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences( getString(R.string.app_name), Context.MODE_PRIVATE);
            String imgUrlString = sharedPreferences.getString("IMAGE_USER","");
            String name = sharedPreferences.getString("NAME_USER","MyPet");
            updateUI(imgUrlString,name);
        }
    }

    public void checkAccount(){

        // A Facebook token that exists and has not expired counts as signed in; failing that, a
        // current Firebase user does. Both cases show the stored profile.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            isLogin = true;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences( getString(R.string.app_name), Context.MODE_PRIVATE);
            String imgUrlString = sharedPreferences.getString("IMAGE_USER","");
            String name = sharedPreferences.getString("NAME_USER","MyPet");
            updateUI(imgUrlString,name);

        } else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            isLogin = true;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences( getString(R.string.app_name), Context.MODE_PRIVATE);
            String imgUrlString = sharedPreferences.getString("IMAGE_USER","");
            String name = sharedPreferences.getString("NAME_USER","MyPet");
            updateUI(imgUrlString,name);

        }else{
            // With no session, only the sign-out icon is hidden; the name, the avatar and isLogin
            // keep their current values.
            imgSignOut.setVisibility(View.GONE);
        }
    }

    public void updateUI(String imgUrl,String name){
        // Glide loads the avatar into the circular view, and the sign-out icon is shown because a
        // session exists.
        Glide.with(getContext()).load(imgUrl).into(imgAvatar);
        tvName.setText(name);
        imgSignOut.setVisibility(View.VISIBLE);
    }

    public void signOut() {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences( getString(R.string.app_name), Context.MODE_PRIVATE);
        // The stored USER_ID, or an empty string when it is absent, is sent to the server's logout
        // call.
        String userId = sharedPreferences.getString("USER_ID","");

        // The call runs asynchronously; the callbacks below update the UI once the server answers.
        Call<String> call = RetrofitAPI.getService().logOutUser(userId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The local sessions and the header are reset only on HTTP 200; any other status
                // leaves everything unchanged and shows no message.
                if(response.code() == 200){

                    imgAvatar.setImageResource(R.mipmap.ic_launcher);
                    tvName.setText(getString(R.string.title_login));
                    FirebaseAuth.getInstance().signOut();
                    LoginManager.getInstance().logOut();
                    imgSignOut.setVisibility(View.GONE);
                    isLogin = false;

                    Toast.makeText(getContext(), "Logout Success", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only shows a toast; the user stays signed in locally.
                Toast.makeText(getContext(), "Error logout", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void setLanguage(String language) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // setLocale is only called from API 17 on; below that, updateConfiguration runs with the
        // unchanged locale. The new configuration affects resources loaded after this call, which
        // is why the caller restarts MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(language.toLowerCase()));
        }
        res.updateConfiguration(conf, dm);
    }

    public void setUpSignInGoogle(){
        // Requests an ID token for the web client id in resources, plus email and profile, so
        // sign-ins through this client carry those fields.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id_1))
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    private void signOutGG(){
        // Google sign out
        googleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                imgAvatar.setImageResource(R.mipmap.logo);
                tvName.setText(getString(R.string.title_login));
                FirebaseAuth.getInstance().signOut();
                LoginManager.getInstance().logOut();
                imgSignOut.setVisibility(View.GONE);
                isLogin = false;
                Toast.makeText(getContext(), "Logout Success", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Facebook and Firebase sessions are ended here; the UI is reset to the signed-out state right away.
     */
    private void signOutFB(){
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        imgAvatar.setImageResource(R.mipmap.logo);
        tvName.setText(getString(R.string.title_login));
        imgSignOut.setVisibility(View.GONE);
        // Clearing isLogin lets the login row open LoginActivity again.
        isLogin = false;
        Toast.makeText(getContext(), "Logout Success", Toast.LENGTH_SHORT).show();
    }
}
