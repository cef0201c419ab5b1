/*
 * Runs the main screen against the test server with storage permission granted, driving every
 * check through real clicks. open taps a tab by tag and waits until that tab's fragment has a
 * filled rcv_video list, which it returns. hot builds a favourite record whose play URL points at
 * the server. Downloads are checked under MyPet/Downloaded. Database checks end by counting
 * cursors left open, using Robolectric's CloseGuard record. wallpaperPlayer builds the wallpaper
 * engine, creates its surface and reads its private media player, so volume, looping and state can
 * be asserted.
 */
package com.lanlatia.mypet.files;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.database.FavouriteHotVideosDBHelper;
import com.lanlatia.mypet.database.FavouriteTrendVideosDBHelper;
import com.lanlatia.mypet.fragment.SameFavouriteVideoFragment;
import com.lanlatia.mypet.model.MyVideoShort;
import com.lanlatia.mypet.service.VideoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, downloads and the wallpaper from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedFilesTest {
    /**
     * Expected download paths are built from this folder as videoId + ".mp4".
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "MyPet/Downloaded");
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        // Granted before setup() so the activity starts with storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private RecyclerView open(String tag) {
        main.findViewById(R.id.ll_tabs).findViewWithTag(tag).performClick();
        // A one-element array lets the lambda hand out the list it finds, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(TestSupport.waitFor(() -> {
            Fragment screen = main.getSupportFragmentManager().findFragmentByTag(tag);
            // Null until the fragment is added and its view made; the wait ends only when the list
            // has at least one row, or after 10000 ms.
            list[0] = screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.rcv_video);
            return list[0] != null && list[0].getChildCount() > 0;
        }, 10000));
        return list[0];
    }

    private static MyVideoShort hot(String id, String desc) {
        MyVideoShort v = new MyVideoShort();
        v.setVideoId(id);
        v.setImage("i");
        v.setUri("u");
        v.setPlayCount(5);
        v.setDesc(desc);
        // The play URL is the server's base URL plus "play/" and the id, so the detail screen can
        // load it; createdAt 7 is read back in the helper test.
        v.setPlayUrl(TestSupport.server().baseUrl() + "play/" + id);
        v.setCreatedAt(7);
        return v;
    }

    @Test
    public void heartInEitherFeedAddsThenRemovesFavourite() {
        FavouriteHotVideosDBHelper hotDb = new FavouriteHotVideosDBHelper(main);
        // Row 0 of the hot feed is sv1: one heart tap stores it with its description, and a second
        // tap deletes it.
        View love = open("hot").getChildAt(0).findViewById(R.id.img_love);
        love.performClick();
        assertEquals("Puppy chases its tail", hotDb.getVideoShort("sv1").getDesc());
        love.performClick();
        assertNull(hotDb.getVideoShort("sv1"));

        FavouriteTrendVideosDBHelper trendDb = new FavouriteTrendVideosDBHelper(main);
        love = open("trend").getChildAt(0).findViewById(R.id.img_love);
        love.performClick();
        assertEquals("Cat learns to open doors", trendDb.getVideoLong("1").getDesc());
        love.performClick();
        assertNull(trendDb.getVideoLong("1"));
        // Zero means every cursor opened during the four toggles was closed.
        assertEquals(0, openCursors());
    }

    @Test
    public void favouriteGridOpensPlayingDetailAndLongPressDeletes() {
        FavouriteHotVideosDBHelper db = new FavouriteHotVideosDBHelper(main);
        db.addHotVideo(hot("sv1", "first"));
        db.addHotVideo(hot("sv2", "second"));
        RecyclerView grid = open("favourite_hot");
        // sv2 was added last yet sits in row 0, so the grid lists newest first, and row 1 opens
        // "first".
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("second", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());

        grid.getChildAt(1).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_hot) instanceof SameFavouriteVideoFragment, 2000));
        View detail = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_hot).getView();
        assertEquals("first", ((TextView) detail.findViewById(R.id.tv_description)).getText().toString());
        // The detail counts as playing once its loading spinner is GONE.
        assertTrue(TestSupport.waitFor(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE, 5000));
        main.getSupportFragmentManager().popBackStackImmediate();
        // The activity saves its state with the detail closed.
        main.getSupportFragmentManager().findFragmentByTag("favourite_hot").onSaveInstanceState(new Bundle());

        // A long press opens a popup whose item 0 deletes: sv2 leaves the database at once and the
        // grid within 2000 ms.
        grid.getChildAt(0).performLongClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertNull(db.getVideoShort("sv2"));
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 1, 2000));

        // Shown again after one is removed in the feed and another made, the grid lists the database then.
        open("hot").getChildAt(0).findViewById(R.id.img_love).performClick();
        // sv1 was still saved, so the heart tap above removed it; with sv3 added directly, the
        // reopened grid must hold only sv3, which shows it reloads from the database.
        db.addHotVideo(hot("sv3", "third"));
        RecyclerView again = open("favourite_hot");
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("third", ((TextView) again.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());

        // Saves trend video 1 so the trend favourites grid has a row to open.
        open("trend").getChildAt(0).findViewById(R.id.img_love).performClick();
        open("favourite_trend").getChildAt(0).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_trend) instanceof SameFavouriteVideoFragment, 2000));
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().findFragmentByTag("favourite_trend").onSaveInstanceState(new Bundle());
        // Made again (a turn of the phone), the screen shows the same detail.
        open("favourite_hot").getChildAt(0).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main_hot) instanceof SameFavouriteVideoFragment, 2000));
        // recreate() rebuilds the activity; the detail is looked up on the new instance from
        // controller.get() and must still show sv3's description.
        controller.recreate();
        View shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_main_hot).getView();
        assertEquals("third", ((TextView) shown.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void favouriteHelperReplacesDeletesAndListsNewestFirst() {
        FavouriteHotVideosDBHelper db = new FavouriteHotVideosDBHelper(main);
        assertTrue(db.getAllVideosShort().isEmpty());
        db.addHotVideo(hot("a", "old"));
        db.addHotVideo(hot("b", "b"));
        // Re-adding id "a" replaces its row: the count stays 2, and newest first puts "new" at
        // index 0 and "b" at 1.
        db.addHotVideo(hot("a", "new"));
        List<MyVideoShort> all = db.getAllVideosShort();
        assertEquals(2, all.size());
        assertEquals("new", all.get(0).getDesc());
        assertEquals(7, (int) all.get(0).getCreatedAt());
        assertEquals("b", all.get(1).getVideoId());
        // deleteVideos takes the record itself; afterwards the lookup of "b" gives null and one
        // row remains.
        db.deleteVideos(all.get(1));
        assertNull(db.getVideoShort("b"));
        assertEquals(1, db.getAllVideosShort().size());
        assertTrue(new FavouriteTrendVideosDBHelper(main).getAllVideosLong().isEmpty());
        assertEquals(0, openCursors());
    }

    /** Cursors of the favourites databases left open (Robolectric keeps the open CloseGuards). */
    private static long openCursors() {
        // Counts only CloseGuard errors that mention CursorWindow; String.valueOf turns a null
        // message into "null" instead of throwing.
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("CursorWindow")).count();
    }

    private View downloadFirst(String tag, String videoId) {
        View item = open(tag).getChildAt(0);
        // A second tap cancels the download; a third starts it again.
        item.findViewById(R.id.btn_download).performClick();
        item.findViewById(R.id.btn_download).performClick();
        // For 1500 ms after the cancel, no file may appear at the target path.
        assertFalse(TestSupport.waitFor(() -> new File(dir, videoId + ".mp4").exists(), 1500));
        item.findViewById(R.id.btn_download).performClick();
        String path = new File(dir, videoId + ".mp4").getAbsolutePath();
        // The download counts as finished once its path reaches the media scanner; the
        // set-wallpaper bar must then be visible.
        assertTrue(TestSupport.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(path), 10000));
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_set_wallpager).getVisibility());
        return item;
    }

    @Test
    public void downloadFromTrendingFeed() {
        downloadFirst("trend", "lv1");
        // 600 bytes is the length the server sends for lv1.
        assertEquals(600, new File(dir, "lv1.mp4").length());
    }

    @Test
    public void secondDownloadSaysAlreadyThere() throws Exception {
        View item = open("hot").getChildAt(0);
        dir.mkdirs();
        // A one-byte file already at sv1's path makes the tap report it as downloaded instead of
        // fetching it.
        try (FileWriter out = new FileWriter(new File(dir, "sv1.mp4"))) {
            out.write("x");
        }
        item.findViewById(R.id.btn_download).performClick();
        assertEquals(main.getString(R.string.video_has_been_downloaded), ShadowToast.getTextOfLatestToast());
        // A plain 500 ms pause, long enough for a download started in error to write; the file
        // stays one byte and nothing is scanned.
        TestSupport.waitFor(() -> false, 500);
        assertEquals(1, new File(dir, "sv1.mp4").length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void hotFeedDownloadSetsWallpaperWithOrWithoutSound() throws Exception {
        View item = downloadFirst("hot", "sv1");
        File file = new File(dir, "sv1.mp4");
        assertEquals(300, file.length());
        SharedPreferences prefs = main.getSharedPreferences("MyPet", 0);
        // Gives the file's path a 1000 ms duration so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A real MediaPlayer starts at full volume, the shadow at 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1f, 1f));

        item.findViewById(R.id.tv_set_wall).performClick();
        // The tap must start the live wallpaper chooser naming VideoWallpaperService and store the
        // file path under WALLPAPER_PATH.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(main, VideoWallpaperService.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(file.getAbsolutePath(), prefs.getString("WALLPAPER_PATH", null));
        // With the sound box left checked, the engine's player has left volume 1.
        assertEquals(1f, shadowOf(wallpaperPlayer()).getLeftVolume(), 0f);

        ((CheckBox) item.findViewById(R.id.cb_set_sound)).setChecked(false);
        // Unchecking sound and tapping again stores ENABLE_SOUND false; a newly built engine then
        // plays at volume 0, looping and started.
        item.findViewById(R.id.tv_set_wall).performClick();
        assertFalse(prefs.getBoolean("ENABLE_SOUND", true));
        MediaPlayer player = wallpaperPlayer();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    private static MediaPlayer wallpaperPlayer() throws Exception {
        // Each call builds a new service and engine, so it sees the preferences as they are now;
        // the player is read only after onSurfaceCreated has run.
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // mediaPlayer is private to the engine's class, so it is read by reflection.
        Field field = engine.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(engine);
    }
}
