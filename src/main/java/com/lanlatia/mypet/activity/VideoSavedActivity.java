/*
 * Shows saved videos as tabbed pages in a ViewPager linked to a SmartTabLayout. The pager is built
 * right away only when Const.getPermission returns true; otherwise setup waits for
 * onRequestPermissionsResult, which builds it on a grant for request code 102 and closes the
 * screen in every other case.
 */
package com.lanlatia.mypet.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.PagerAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.utils.LanguageUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class VideoSavedActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SmartTabLayout smTab;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.initMode(this);
        setContentView(R.layout.activity_video_saved);
        if (Const.getPermission(this)) {
            initData();
        }
    }

    public void initData() {
        viewPager = findViewById(R.id.viewpager);
        smTab = findViewById(R.id.viewpagertab);
        // With this behavior only the visible page's fragment reaches RESUMED; the other pages
        // stop at STARTED.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // when the user swipes back.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        smTab.setViewPager(viewPager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, a denied permission, or an empty permissions array from a
        // cancelled request, closes the screen.
        if (requestCode == 102 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            finish();
        }
    }
}
