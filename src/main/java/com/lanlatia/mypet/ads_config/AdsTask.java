package com.lanlatia.mypet.ads_config;

import android.content.Context;

import com.adnetwork.stub.AdNetwork;
import com.adnetwork.stub.InterstitialAd;
import com.lanlatia.mypet.R;

/**
 * One interstitial shared by the whole app. It is shown over the screen that last called
 * getInstance, and never while the "premium" preference is true.
 */
public class AdsTask {
    private static AdsTask instance;
    private Context context;
    private final InterstitialAd interstitialAd = new InterstitialAd();

    public static AdsTask getInstance(Context context) {
        if (instance == null) {
            instance = new AdsTask();
        }
        instance.context = context;
        return instance;
    }

    public void getAdsServerConfig() {
        AdNetwork.initialize(context);
    }

    public void loadInterstitialAds() {
        interstitialAd.load();
    }

    public void showInterstitialAds() {
        if (context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("premium", false)) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show(context);
            // The shown ad is used up, so the next one is loaded for the next turn.
            interstitialAd.load();
        }
    }
}
