/*
 * Feeds a two-page ViewPager. Each page gets a new fragment from getItem, and a title matching its
 * position.
 */
package com.lanlatia.mypet.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.fragment.LongVideoSavedFragment;
import com.lanlatia.mypet.fragment.ShortVideoSavedFragment;

/**
 * The two tabs of the saved videos: short videos first, then long ones.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private Context context;

    public PagerAdapter(@NonNull FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 is the long-video page, matching getPageTitle.
        if (position == 0) {
            return ShortVideoSavedFragment.newInstance();
        }
        return LongVideoSavedFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Must stay in step with the two branches of getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_short_video_saved : R.string.tab_long_video_saved);
    }
}
