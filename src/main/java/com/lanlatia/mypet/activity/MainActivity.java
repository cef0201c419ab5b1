/*
 * Tabs and screens are linked through their view tags. onCreate wires every child of ll_tabs to
 * onClick, which reads the tab's tag and passes it to showScreen. showScreen swaps the fragments
 * in one transaction, broadcasts which screen plays and which pauses, then records currentTag and
 * recolours the tabs. currentTag is saved in onSaveInstanceState and read back in onCreate, so a
 * recreated activity highlights the right tab without rebuilding its screens.
 */
package com.lanlatia.mypet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.ads_config.AdsTask;
import com.lanlatia.mypet.billing.BillingActivity;
import com.lanlatia.mypet.fragment.AccountFragment;
import com.lanlatia.mypet.fragment.FavouriteHotVideoFragment;
import com.lanlatia.mypet.fragment.FavouriteTrendVideoFragment;
import com.lanlatia.mypet.fragment.ShortVideoFragment;
import com.lanlatia.mypet.fragment.VideoTrendingFragment;
import com.lanlatia.mypet.utils.LanguageUtils;

/**
 * Shows one screen at a time, picked in the bottom bar. Screens are added once under their tag and
 * then hidden and shown, so the feeds keep their place; the liked screens are removed when left.
 * ACTION_CHANGE_FRAGMENT tells the feeds which one to resume (TAG_FRAGMENT_PLAY) and which one to
 * pause (TAG_FRAGMENT_PAUSE).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These strings must equal the tags set on the tab views, because onClick and updateTabs
     * compare against view.getTag().
     */
    private static final String TAG_HOT = "hot";
    private static final String TAG_TREND = "trend";
    private static final String TAG_FAVOURITE_HOT = "favourite_hot";
    private static final String TAG_FAVOURITE_TREND = "favourite_trend";
    private static final String TAG_ACCOUNT = "account";

    private AdsTask adsTask;
    private ViewGroup llTabs;
    /**
     * null until the first showScreen, which lets the first call skip hiding and send an empty
     * pause tag.
     */
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.initMode(this);
        setContentView(R.layout.activity_main);
        adsTask = AdsTask.getInstance(this);
        llTabs = findViewById(R.id.ll_tabs);
        // Every child of ll_tabs is treated as a tab.
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            llTabs.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.btn_premium).setOnClickListener(this);
        // After a recreation the fragment manager has already restored the screens.
        if (savedInstanceState == null) {
            showScreen(TAG_HOT);
        } else {
            // The restored tag only recolours the tabs; the fragments are not touched.
            currentTag = savedInstanceState.getString("current_tag");
            updateTabs();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_tag", currentTag);
    }

    public AdsTask getAdsTask() {
        return adsTask;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_premium) {
            startActivity(new Intent(this, BillingActivity.class));
        } else {
            // The tab's view tag must be a String; it decides which screen is created or shown.
            showScreen((String) v.getTag());
        }
    }

    private void showScreen(String tag) {
        // A repeated tap on the current tab does nothing, and no broadcast is sent.
        if (tag.equals(currentTag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A favourite's detail is closed when its screen is left.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = currentTag == null ? null : fragmentManager.findFragmentByTag(currentTag);
        // The liked screens are made anew on each show, so they list what the database holds then.
        if (current != null && (currentTag.equals(TAG_FAVOURITE_HOT) || currentTag.equals(TAG_FAVOURITE_TREND))) {
            transaction.remove(current);
        } else if (current != null) {
            transaction.hide(current);
        }
        Fragment next = fragmentManager.findFragmentByTag(tag);
        if (next == null) {
            // Added under its tag so the next visit finds it with findFragmentByTag and shows it
            // instead of creating a new one.
            transaction.add(R.id.fl_content, createScreen(tag), tag);
        } else {
            transaction.show(next);
        }
        transaction.commit();

        // Example: going from hot to trend sends PLAY "trend" and PAUSE "hot"; on first launch
        // PAUSE is "".
        Intent intent = new Intent("ACTION_CHANGE_FRAGMENT");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("TAG_FRAGMENT_PLAY", tag);
        intent.putExtra("TAG_FRAGMENT_PAUSE", currentTag == null ? "" : currentTag);
        sendBroadcast(intent);

        // Updated only after the broadcast, so PAUSE carries the tag being left.
        currentTag = tag;
        updateTabs();
    }

    /**
     * Any tag not listed, including TAG_HOT, gives the short video feed.
     */
    private Fragment createScreen(String tag) {
        switch (tag) {
            case TAG_TREND:
                return VideoTrendingFragment.newInstance();
            case TAG_FAVOURITE_HOT:
                return FavouriteHotVideoFragment.newInstance();
            case TAG_FAVOURITE_TREND:
                return FavouriteTrendVideoFragment.newInstance();
            case TAG_ACCOUNT:
                return AccountFragment.newInstance();
            default:
                return ShortVideoFragment.newInstance();
        }
    }

    /**
     * Each child of ll_tabs must be a TextView with a non-null tag, or the cast or the equals call
     * fails.
     */
    private void updateTabs() {
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            TextView tab = (TextView) llTabs.getChildAt(i);
            boolean selected = tab.getTag().equals(currentTag);
            tab.setTextColor(ContextCompat.getColor(this, selected ? R.color.colorPrimary : R.color.text_grey));
        }
    }
}
