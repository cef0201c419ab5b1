/*
 * Shows the splash layout for 1.5 seconds while requesting the ad server config and preloading an
 * interstitial through the shared AdsTask, then opens MainActivity and finishes.
 */
package com.lanlatia.mypet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.ads_config.AdsTask;
import com.lanlatia.mypet.utils.LanguageUtils;

public class SplashActivity extends AppCompatActivity {
    AdsTask adsTask;
    Handler mHandler;
    Runnable r;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LanguageUtils.initMode(this);
        adsTask = AdsTask.getInstance(SplashActivity.this);
        //get ads server config
        adsTask.getAdsServerConfig();
        //load ads interstital
        adsTask.loadInterstitialAds();
        //start splash screen
        mHandler = new Handler();
        r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // Delay of 1500 ms; the runnable's finish() removes the splash from the back stack.
        mHandler.postDelayed(r,1500);

    }

    /**
     * Left empty so back presses are ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Cancels the pending runnable so MainActivity is not launched after the splash was
        // destroyed early.
        if (mHandler != null && r != null){
            mHandler.removeCallbacks(r);
        }
        super.onDestroy();
    }
}
