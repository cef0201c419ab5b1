/*
 * Covers the saved-videos screen and the player that opens a saved file. Long videos are written
 * straight into MyPet/Downloaded and short ones into its ShortVideo folder. The activity asks for
 * storage with request code 102, fills its two-tab pager only once access is granted, and finishes
 * if it is denied. tab waits for a loaded fragment of a given type and returns its view. menu taps
 * a row's menu button and picks a popup item by position; here 0 shares, 1 renames, 2 deletes and
 * 3 shows details. longList grants storage first, so the long list loads straight away.
 */
package com.lanlatia.mypet.files;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.OpenVideoSavedActivity;
import com.lanlatia.mypet.activity.VideoSavedActivity;
import com.lanlatia.mypet.fragment.LongVideoSavedFragment;
import com.lanlatia.mypet.fragment.ShortVideoSavedFragment;
import com.lanlatia.mypet.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final File dir = new File(Environment.getExternalStorageDirectory(), "MyPet/Downloaded");
    private VideoSavedActivity activity;

    /**
     * Writes size zero bytes, so the file's length equals size; the folder is created first if
     * missing.
     */
    private File file(String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private View tab(Class<? extends Fragment> type) {
        View[] view = new View[1];
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll scans all fragments and keeps the last match whose loading view is GONE;
            // after 5000 ms without one, the test fails.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null
                        && f.getView().findViewById(R.id.rl_loading).getVisibility() == View.GONE) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        }, 5000));
        return view[0];
    }

    private RecyclerView longList() {
        // With storage already granted before setup, no request is left pending and the pager
        // fills at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity = Robolectric.buildActivity(VideoSavedActivity.class).setup().get();
        return tab(LongVideoSavedFragment.class).findViewById(R.id.rcv_long_video_saved);
    }

    private void menu(RecyclerView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.img_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, 0);
    }

    private String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void savedVideosAskStorageThenListFilesToOpenShareDetailAndDelete() throws Exception {
        File video = file("a.mp4", 2048);
        // Built before access is granted, so it requests code 102 and leaves the pager without an
        // adapter.
        activity = Robolectric.buildActivity(VideoSavedActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertNull(pager.getAdapter());
        // A second instance receives a denial for both permissions and must finish.
        VideoSavedActivity denied = Robolectric.buildActivity(VideoSavedActivity.class).setup().get();
        denied.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Access is granted in the shadow before the 0 (granted) results arrive; the pager then
        // has two tabs, an empty short tab and a long tab listing a.mp4.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{0, 0});
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab(ShortVideoSavedFragment.class).findViewById(R.id.rl_no_file).getVisibility());
        View longTab = tab(LongVideoSavedFragment.class);
        assertEquals(View.GONE, longTab.findViewById(R.id.rl_no_file).getVisibility());
        RecyclerView list = longTab.findViewById(R.id.rcv_long_video_saved);
        assertEquals("a.mp4", name(list, 0));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVideoSavedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), open.getStringExtra("path"));

        menu(list, 0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser whose inner intent carries the file as a content: URI.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content:"));

        menu(list, 0, 3);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("a.mp4", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The detail dialog shows the name and the size; 2048 bytes read as "2 KB".
        assertEquals("2 KB", ((TextView) detail.findViewById(R.id.tv_size)).getText().toString());
        detail.dismiss();

        // Delete removes the file from disk and its row from the adapter before the next check.
        menu(list, 0, 2);
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getItemCount());

        new File(dir, "ShortVideo").mkdirs();
        // The name resolves against dir, so the file lands in the ShortVideo folder made just
        // above.
        File shortVideo = file("ShortVideo/s.mp4", 1);
        activity = Robolectric.buildActivity(VideoSavedActivity.class).setup().get();
        RecyclerView shortList = tab(ShortVideoSavedFragment.class).findViewById(R.id.rcv_short_video_saved);
        // The short video is renamed to "t" and then deleted, so neither s.mp4 nor t.mp4 may be
        // left.
        menu(shortList, 0, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name)).setText("t");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        menu(shortList, 0, 2);
        assertFalse(shortVideo.exists());
        assertFalse(new File(dir, "ShortVideo/t.mp4").exists());
        assertEquals(0, shortList.getAdapter().getItemCount());
    }

    @Test
    public void savedListPagesTwentyAtATime() throws Exception {
        new File(dir, "ShortVideo").mkdirs();
        // 25 files in each folder, so a list shows 20 first and the last 5 after scrolling to the
        // end.
        for (int i = 0; i < 25; i++) {
            file("v" + i + ".mp4", 1);
            file("ShortVideo/v" + i + ".mp4", 1);
        }
        pages(longList());
        pages(tab(ShortVideoSavedFragment.class).findViewById(R.id.rcv_short_video_saved));
    }

    /** Scrolling on while the next page loads, then to the new last row. */
    private void pages(RecyclerView list) throws Exception {
        assertEquals(20, list.getAdapter().getItemCount());
        // Row 19 is the last of the first page; the 300 ms sleep lets the next load begin before
        // the scroll to 24, then 25 rows are awaited for up to 5000 ms.
        list.scrollToPosition(19);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        list.scrollToPosition(24);
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 25, 5000));
        // Scrolls again and waits for row 24's view holder, so the new last row is actually shown.
        list.scrollToPosition(24);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(24) != null, 1000));
    }

    @Test
    public void renameRefusesAnExistingName() throws Exception {
        File a = file("a.mp4", 1);
        File b = file("b.mp4", 2);
        RecyclerView list = longList();
        // The test does not fix the order of the two rows, so it finds the row holding a.mp4.
        int row = name(list, 0).equals("a.mp4") ? 0 : 1;

        menu(list, row, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename box starts with the name minus its .mp4 extension.
        assertEquals("a", ((EditText) dialog.findViewById(R.id.edt_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("b");
        // "b" clashes with b.mp4: a toast reports it and both files stay as they were, with b
        // still 2 bytes.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, b.length());
        assertTrue(a.exists());

        menu(list, row, 1);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("c");
        // A free name renames a.mp4 to c.mp4 on disk; the row label updates within 1000 ms, and a
        // click then opens the new path.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(a.exists());
        assertTrue(new File(dir, "c.mp4").exists());
        assertTrue(TestSupport.waitFor(() -> name(list, row).equals("c.mp4"), 1000));
        list.getChildAt(row).performClick();
        assertEquals(new File(dir, "c.mp4").getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void openedSavedVideoPlaysTogglesAndSetsWallpaper() throws Exception {
        File video = file("a.mp4", 300);
        OpenVideoSavedActivity open = Robolectric.buildActivity(OpenVideoSavedActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        View play = open.findViewById(R.id.img_play);
        // Playback has begun once the play icon is GONE; a tap on rl_main makes it VISIBLE and a
        // second tap makes it INVISIBLE.
        assertTrue(TestSupport.waitFor(() -> play.getVisibility() == View.GONE, 5000));
        open.findViewById(R.id.rl_main).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        open.findViewById(R.id.rl_main).performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());

        // Toggling the sound box before setting the wallpaper stores ENABLE_SOUND false along with
        // the path, and the change-live-wallpaper action is started.
        open.findViewById(R.id.cb_set_sound).performClick();
        open.findViewById(R.id.tv_set_wall).performClick();
        SharedPreferences prefs = open.getSharedPreferences("MyPet", 0);
        assertEquals(video.getAbsolutePath(), prefs.getString("WALLPAPER_PATH", null));
        assertFalse(prefs.getBoolean("ENABLE_SOUND", true));
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", shadowOf(open).getNextStartedActivity().getAction());
    }
}
