/*
 * Robolectric tests that drive the app's activities and fragments against the server from
 * TestSupport and check what the screens show: the hot and trending feeds, their cursor paging and
 * the pages saved in the app_name preferences, the language filter, players, ads, relative dates
 * and the video detail. Each test builds MainActivity, sometimes through SplashActivity, and waits
 * on the main looper through TestSupport.waitFor. The private helpers at the end share the
 * waiting: feed waits for an item count with no CatLoadingView open, scrollTo waits for a bound
 * row, and read and setStatic reach private state by reflection.
 */
package com.lanlatia.mypet.feeds;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adnetwork.stub.AdNetwork;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.activity.SplashActivity;
import com.lanlatia.mypet.ads_config.AdsTask;
import com.lanlatia.mypet.billing.BillingActivity;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.database.FavouriteTrendVideosDBHelper;
import com.lanlatia.mypet.fragment.AccountFragment;
import com.lanlatia.mypet.fragment.FavouriteHotVideoFragment;
import com.lanlatia.mypet.fragment.FavouriteTrendVideoFragment;
import com.lanlatia.mypet.fragment.SameVideoFragment;
import com.lanlatia.mypet.fragment.ShortVideoFragment;
import com.lanlatia.mypet.fragment.VideoTrendingFragment;
import com.lanlatia.mypet.model.MyVideoLong;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.lanlatia.mypet.utils.ConvertDate;
import com.roger.catloadinglibrary.CatLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen, the hot and trending feeds with their page memory, and the video detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app_name preferences file, where the feeds keep their saved page and its time.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Starts the server once, before any screen makes a request.
        TestSupport.server();
        // Static lists, cleared so a test counting them, like the language one waiting for three
        // entries, sees only its own load.
        Const.keyLanguage.clear();
        Const.language.clear();
        // Tests start with no Firebase user; the detail test signs in itself.
        FirebaseAuth.getInstance().signOut();
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Test
    public void splashAppliesLanguageLoadsAnAdAndOpensMain() throws Exception {
        // Resets the ad SDK flag and the AdsTask singleton so the splash initialises them again
        // rather than reusing an earlier test's.
        setStatic(AdNetwork.class, "initialized", false);
        setStatic(AdsTask.class, "instance", null);
        // The saved language choice, which the splash's locale must follow as vi.
        app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putBoolean("isVietnamese", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals("vi", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // At 1400 ms nothing has started yet and 100 ms later MainActivity has, so the splash
        // delay lies between the two.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // An interstitial shown through the main screen's AdsTask must appear as one dialog with
        // Ad text.
        Robolectric.buildActivity(MainActivity.class, next).setup().get().getAdsTask().showInterstitialAds();
        assertEquals(1, adsShowing());
    }

    @Test
    public void mainShowsOneScreenAtATimeAndTellsTheFeedsToPlayOrPause() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The play icon of the hot feed's first row: GONE while that video plays, VISIBLE while it
        // is paused.
        View hotPlay = row(feed(main, "hot", 3), 0).findViewById(R.id.img_play);
        assertTrue(TestSupport.waitFor(() -> hotPlay.getVisibility() == View.GONE, 10000));
        // Ends on hot, so the loop also checks going back to the first screen.
        String[] tags = {"trend", "favourite_hot", "favourite_trend", "account", "hot"};
        Class<?>[] screens = {VideoTrendingFragment.class, FavouriteHotVideoFragment.class, FavouriteTrendVideoFragment.class,
                AccountFragment.class, ShortVideoFragment.class};
        String previous = "hot";
        for (int i = 0; i < tags.length; i++) {
            ((ViewGroup) main.findViewById(R.id.ll_tabs)).findViewWithTag(tags[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass());
            for (String tag : tags) {
                Fragment screen = main.getSupportFragmentManager().findFragmentByTag(tag);
                // The message is the tag, so a failure names the screen whose visibility was
                // wrong.
                assertEquals(tag, tag.equals(tags[i]), screen != null && screen.isVisible());
            }
            Intent change = null;
            // Keeps the last ACTION_CHANGE_FRAGMENT broadcast, the one this click sent.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                change = "ACTION_CHANGE_FRAGMENT".equals(sent.getAction()) ? sent : change;
            }
            assertEquals(tags[i], change.getStringExtra("TAG_FRAGMENT_PLAY"));
            assertEquals(previous, change.getStringExtra("TAG_FRAGMENT_PAUSE"));
            // Only the first click leaves hot; its video must pause then.
            if (previous.equals("hot")) {
                assertEquals(View.VISIBLE, hotPlay.getVisibility());
            }
            previous = tags[i];
        }
        // Back on hot, its first video plays again.
        assertTrue(TestSupport.waitFor(() -> hotPlay.getVisibility() == View.GONE, 10000));
        // A change naming only the screen to play leaves the others as they are.
        main.sendBroadcast(new Intent("ACTION_CHANGE_FRAGMENT").setPackage(app.getPackageName()).putExtra("TAG_FRAGMENT_PLAY", "account"));
        ShadowLooper.idleMainLooper();
        // Hot was not named to pause, so it keeps playing.
        assertEquals(View.GONE, hotPlay.getVisibility());
        assertNotNull(main.findViewById(R.id.language_detail));
        main.findViewById(R.id.btn_premium).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotFeedPagesByCursorPausesRefreshesAndShowsAnAdEverySeventhItem() throws Exception {
        // Going through the splash gives MainActivity the Intent the splash really sends.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        RecyclerView feed = feed(main, "hot", 3);
        assertEquals("Puppy chases its tail", desc(feed, 0));
        View first = row(feed, 0);
        View play = first.findViewById(R.id.img_play);
        assertTrue(TestSupport.waitFor(() -> play.getVisibility() == View.GONE, 10000));
        // A click on a playing row pauses it and a second click plays it again.
        first.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(playing(first));
        first.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(playing(first));

        // Registered before the scroll so it records how the next page is reported.
        int[] added = changed(feed);
        // Position 2 is the last of the first page of 3; reaching it asks for the next page.
        scrollTo(feed, 2);
        feed(main, "hot", 6);
        // The second page of 3 arrives reported as a change of positions 3 to 5, so start 3 and
        // count 3.
        assertArrayEquals(new int[]{3, 3}, added);
        assertEquals("Chó con tắm lần đầu", desc(scrollTo(feed, 3), 3));
        // The third page holds 2 videos, making 8.
        scrollTo(feed, 5);
        feed(main, "hot", 8);
        assertEquals(0, adsShowing());
        // Binding position 6, the seventh item, shows one ad dialog; no ad showed before it.
        assertEquals("Kitten meets a mirror", desc(scrollTo(feed, 6), 6));
        assertEquals(1, adsShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // With premium set, binding position 6 again shows no ad.
        prefs.edit().putBoolean("premium", true).commit();
        feed.getAdapter().notifyItemChanged(6);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, adsShowing());

        pullToRefresh(main, "hot");
        feed(main, "hot", 2);
        // The refreshed feed holds only the third page's 2 videos, starting with the one at
        // position 6, so the hot refresh reloads the latest cursor rather than the first page.
        assertEquals("Kitten meets a mirror", desc(feed, 0));
        // Pausing and stopping the screen saves that cursor, hot3, under current_page_hot.
        controller.pause().stop();
        assertEquals("hot3", prefs.getString("current_page_hot", null));
    }

    @Test
    public void playingAgainBeforeReadyLeavesOnlyTheNewPlayer() throws Exception {
        VideoShortManager hot = new VideoShortManager();
        // execute() runs the call on the test thread and returns the first hot page.
        hot.setMyVideoShort(RetrofitAPI.getService().getVideoShortFirstPage().execute().body().getData().get(0));
        VideoLongManager trend = new VideoLongManager();
        trend.setMyVideoLong(new MyVideoLong());
        trend.getMyVideoLong().setPlayUrl(TestSupport.server().baseUrl() + "play/lv1");
        PlayerView view = new PlayerView(app, null);
        ImageView play = new ImageView(app);
        // Each manager plays twice on the same views before its first player is ready.
        hot.play(app, view, play);
        trend.play(app, view, play, new ProgressBar(app));
        SimpleExoPlayer[] old = {hot.getSimpleExoPlayer(), trend.getSimpleExoPlayer()};
        hot.play(app, view, play);
        trend.play(app, view, play, new ProgressBar(app));
        assertTrue(TestSupport.waitFor(() -> hot.getSimpleExoPlayer().getPlaybackState() == Player.STATE_READY
                && trend.getSimpleExoPlayer().getPlaybackState() == Player.STATE_READY
                && old[0].getPlaybackState() != Player.STATE_BUFFERING && old[1].getPlaybackState() != Player.STATE_BUFFERING, 10000));
        // Once the new players are ready, the first ones have gone back to idle rather than still
        // loading.
        assertEquals(Player.STATE_IDLE, old[0].getPlaybackState());
        assertEquals(Player.STATE_IDLE, old[1].getPlaybackState());
    }

    @Test
    public void languageFilterSearchesReloadsTheFeedAndIsRemembered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed(main, "hot", 3);
        // The language list fills from the feed's first load; three entries are expected.
        assertTrue(TestSupport.waitFor(() -> Const.language.size() == 3, 10000));
        TextView label = main.getSupportFragmentManager().findFragmentByTag("hot").getView().findViewById(R.id.img_language);
        assertEquals("All", label.getText().toString());
        label.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rcv_language);
        EditText search = dialog.findViewById(R.id.edt_find_language);
        // Each case is a query and the rows it must leave, joined by a bar: empty shows all, case
        // is ignored, no match shows none, and a part of a name matches.
        String[][] cases = {{"", "All|United States|Việt Nam"}, {"UNITED", "United States"}, {"xyz", ""}, {"nam", "Việt Nam"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i)).getText());
            }
            // The message is the query, so a failure names the case.
            assertEquals(c[0], c[1], shown.toString());
        }
        // After the last query row 0 is Việt Nam; choosing it closes the dialog and saves its key
        // and name.
        list.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("vi", prefs.getString("KEY_LANGUAGE", null));
        assertEquals("Việt Nam", prefs.getString("LANGUAGE", null));
        assertEquals("Việt Nam", label.getText().toString());
        RecyclerView feed = feed(main, "hot", 3);
        assertTrue(TestSupport.waitFor(() -> "Mèo con ngủ gật".equals(desc(feed, 0)), 10000));

        // A new MainActivity reads the saved choice, so its feed and label start filtered.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Mèo con ngủ gật", desc(feed(again, "hot", 3), 0));
        TextView againLabel = again.getSupportFragmentManager().findFragmentByTag("hot").getView().findViewById(R.id.img_language);
        assertEquals("Việt Nam", againLabel.getText().toString());
        // The end of the language's first page brings its second; then All, never loaded here, starts at its first.
        scrollTo(feed(again, "hot", 3), 2);
        // The filtered second page adds a single video, making 4.
        assertEquals("Cún đợi chủ về", desc(scrollTo(feed(again, "hot", 4), 3), 3));
        againLabel.performClick();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rcv_language);
        TestSupport.await(() -> languages.getChildCount() > 0);
        // Row 0 of the unfiltered list is All, which brings back the unfiltered first page.
        languages.getChildAt(0).performClick();
        assertEquals("Puppy chases its tail", desc(feed(again, "hot", 3), 0));
    }

    @Test
    public void trendingPagesByCursorResolvesYoutubeShowsAgeAndRefreshes() throws Exception {
        MainActivity main = trending();
        RecyclerView feed = feed(main, "trend", 3);
        assertEquals("Cat learns to open doors", desc(feed, 0));
        // The first video's creation date must show as a count of months.
        assertTrue(((TextView) row(feed, 0).findViewById(R.id.tv_view_time)).getText().toString().matches("\\d+ months ago"));

        View youtube = row(scrollTo(feed, 1), 1);
        // The loading spinner of row 1 goes once its play address is resolved.
        assertTrue(TestSupport.waitFor(() -> youtube.findViewById(R.id.pb_loading).getVisibility() == View.GONE, 10000));
        youtube.findViewById(R.id.img_love).performClick();
        // Loving the row stores it in the favourites database with the resolved media address as
        // play URL.
        assertEquals(TestSupport.server().baseUrl() + "media/l2.mp4", new FavouriteTrendVideosDBHelper(main).getVideoLong("2").getPlayUrl());

        int[] added = changed(feed);
        scrollTo(feed, 2);
        feed(main, "trend", 6);
        assertArrayEquals(new int[]{3, 3}, added);
        assertEquals("Huấn luyện chó ngồi", desc(scrollTo(feed, 3), 3));
        // Each page loaded is added to recent_pages.
        assertTrue(prefs.getStringSet("recent_pages", null).contains("tr2"));

        pullToRefresh(main, "trend");
        feed(main, "trend", 3);
        // Unlike hot, the trending refresh starts again from the first page.
        assertEquals("Cat learns to open doors", desc(scrollTo(feed, 0), 0));
    }

    @Test
    public void trendingListIsEmptiedAtOnceOnRefresh() throws Exception {
        MainActivity main = trending();
        RecyclerView feed = feed(main, "trend", 3);
        pullToRefresh(main, "trend");
        // Scrolls a full height right after the refresh; if the old rows were still there, this
        // would reach the end and load more, and the count of 3 would fail.
        feed.scrollBy(0, feed.getHeight());
        assertEquals("Cat learns to open doors", desc(feed(main, "trend", 3), 0));
    }

    @Test
    public void feedsCarryOnWhenTheirViewIsMadeAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed(main, "hot", 3);
        // Remaking the view after the first page loaded must still show the feed.
        remake(main, "hot");
        // The trending feed's view goes while its first page is still loading.
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).findViewWithTag("trend").performClick();
        ShadowLooper.idleMainLooper();
        remake(main, "trend");
    }

    @Test
    public void savedPagesAreReusedOnlyWithinTheirTimeAndSeenPagesFallBack() {
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        Object[][] hot = {{now - 23 * hour, "Chó con tắm lần đầu"}, {now - 25 * hour, "Puppy chases its tail"}};
        for (Object[] c : hot) {
            // A hot page saved 23 hours ago is reused, one saved 25 hours ago is not, so the first
            // page loads instead.
            prefs.edit().putString("current_page_hot", "hot2").putLong("current_time_hot", (long) c[0]).commit();
            assertEquals(c[1], desc(feed(Robolectric.buildActivity(MainActivity.class).setup().get(), "hot", 3), 0));
        }
        // The expired case resets the saved page to default and its time to now.
        assertEquals("default", prefs.getString("current_page_hot", null));
        assertTrue(prefs.getLong("current_time_hot", 0) >= now);

        Object[][] trend = {{now - 60000L, "Huấn luyện chó ngồi"}, {now - 180000L, "Cat learns to open doors"}};
        for (Object[] c : trend) {
            // Trending keys carry no suffix and keep a page for between 1 and 3 minutes.
            prefs.edit().putString("current_page", "tr2").putLong("current_time", (long) c[0]).commit();
            assertEquals(c[1], desc(feed(trending(), "trend", 3), 0));
        }
        // tr2 seen before: the end of page 1 loads the saved page ("default") instead
        prefs.edit().putString("current_page", "default").putStringSet("recent_pages", Collections.singleton("tr2")).commit();
        MainActivity main = trending();
        scrollTo(feed(main, "trend", 3), 2);
        RecyclerView feed = feed(main, "trend", 6);
        // Position 3 shows the first page's first video again, not tr2's.
        assertEquals("Cat learns to open doors", desc(scrollTo(feed, 3), 3));
    }

    @Test
    public void convertDateNamesTheLargestWholeUnit() {
        long s = 1000L;
        long min = 60 * s;
        long h = 60 * min;
        long d = 24 * h;
        // Each case is an age and its text: whole units only, rounded down, with a month of 30
        // days; 30 s gives 0 minute ago and 30 days less 5 s gives 29 days ago.
        Object[][] cases = {{30 * s, "0 minute ago"}, {min, "1 minute ago"}, {h - 5 * s, "59 minutes ago"}, {h, "1 hour ago"},
                {2 * h, "2 hours ago"}, {d - 5 * s, "23 hours ago"}, {d, "1 day ago"}, {2 * d, "2 days ago"},
                {30 * d - 5 * s, "29 days ago"}, {30 * d, "1 month ago"}, {60 * d, "2 months ago"}};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Object[] c : cases) {
            // The date is taken when the call is made; the 5 s margins keep each case under its
            // next unit while the test runs.
            assertEquals(c[1], ConvertDate.dateToSecond(app, format.format(new Date(System.currentTimeMillis() - (long) c[0]))));
        }
        // A date two hours ahead gives a negative count.
        assertTrue(ConvertDate.dateToSecond(app, format.format(new Date(System.currentTimeMillis() + 2 * h))).startsWith("-"));
        // Month 13 yields an empty string.
        assertEquals("", ConvertDate.dateToSecond(app, "2024-13-01 00:00:00"));
    }

    @Test
    public void videoDetailPlaysPausesAndListsItsComments() throws Exception {
        // The detail test runs with a Firebase user signed in.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("sub=uid-lan&name=Lan%20Anh", null));
        VideoShortManager manager = new VideoShortManager();
        manager.setMyVideoShort(RetrofitAPI.getService().getVideoShortFirstPage().execute().body().getData().get(0));
        // Fetched directly, as the count the comment sheet must show.
        int comments = RetrofitAPI.getService().getCommentOfVideo("sv1").execute().body().getData().size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Opens the detail of the first hot video as a short one.
        SameVideoFragment detail = SameVideoFragment.newInstance(manager, null, "short");
        main.getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fl_content, detail, "detail").commit();
        ShadowLooper.idleMainLooper();
        View view = detail.getView();
        assertEquals("Puppy chases its tail", ((TextView) view.findViewById(R.id.tv_description)).getText().toString());
        // A play count of 1520 is shown grouped as 1,520.
        assertEquals("1,520", ((TextView) view.findViewById(R.id.tv_view)).getText().toString());
        assertTrue(TestSupport.waitFor(() -> view.findViewById(R.id.pb_loading).getVisibility() == View.GONE, 10000));
        // A click on the main area pauses, a second plays again.
        view.findViewById(R.id.rl_main).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_play).getVisibility());
        assertFalse(playing(view));
        view.findViewById(R.id.rl_main).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.img_play).getVisibility());
        assertTrue(playing(view));

        view.findViewById(R.id.img_comment).performClick();
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.tv_count_comment);
        // The sheet's count text is the number of comments followed by comments, once they load.
        assertTrue(TestSupport.waitFor(() -> (comments + " comments").contentEquals(count.getText()), 10000));

        // Made again (a turn of the phone), the screen shows the same video.
        ShadowDialog.getLatestDialog().dismiss();
        controller.recreate();
        // After recreate, the fragment is found again by its tag and must still show the same
        // video.
        View again = controller.get().getSupportFragmentManager().findFragmentByTag("detail").getView();
        assertEquals("Puppy chases its tail", ((TextView) again.findViewById(R.id.tv_description)).getText().toString());
    }

    /** The screen's feed once it holds the given number of videos and its loading dialog is gone. */
    private static RecyclerView feed(MainActivity main, String tag, int videos) {
        // A one-slot array so the lambda can hand the feed back.
        RecyclerView[] feed = new RecyclerView[1];
        assertTrue(tag + " " + videos, TestSupport.waitFor(() -> {
            Fragment screen = main.getSupportFragmentManager().findFragmentByTag(tag);
            feed[0] = screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.rcv_video);
            // Any CatLoadingView fragment means the loading dialog is still up, so the wait goes
            // on.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CatLoadingView) {
                    return false;
                }
            }
            // The count must match exactly and at least one row be laid out, so feed(main, tag, 3)
            // fails once a fourth video arrives.
            return feed[0] != null && feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() == videos && feed[0].getChildCount() > 0;
        }, 10000));
        return feed[0];
    }

    /** Detaches and attaches the screen, so its view is made anew, and waits for its feed to show with no loading dialog. */
    private static void remake(MainActivity main, String tag) {
        FragmentManager manager = main.getSupportFragmentManager();
        // Detaching destroys the fragment's view and attaching creates it anew; commitNow applies
        // each at once.
        manager.beginTransaction().detach(manager.findFragmentByTag(tag)).commitNow();
        manager.beginTransaction().attach(manager.findFragmentByTag(tag)).commitNow();
        RecyclerView feed = manager.findFragmentByTag(tag).getView().findViewById(R.id.rcv_video);
        // Passes once the new feed has an adapter, a row, and no loading dialog.
        TestSupport.await(() -> feed.getAdapter() != null && feed.getChildCount() > 0
                && manager.getFragments().stream().noneMatch(f -> f instanceof CatLoadingView));
    }

    private static MainActivity trending() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).findViewWithTag("trend").performClick();
        return main;
    }

    private static RecyclerView scrollTo(RecyclerView feed, int position) {
        feed.scrollToPosition(position);
        // scrollToPosition acts on the next layout, so this waits until the row is bound.
        assertTrue(TestSupport.waitFor(() -> feed.findViewHolderForAdapterPosition(position) != null, 5000));
        return feed;
    }

    private static View row(RecyclerView feed, int position) {
        // Throws a NullPointerException if the row is not laid out yet.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last range the feed's adapter reports changed, as {start, count}. */
    private static int[] changed(RecyclerView feed) {
        // Filled later by the observer; both values stay 0 until a change is reported.
        int[] range = new int[2];
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                range[0] = start;
                range[1] = count;
            }
        });
        return range;
    }

    private static String desc(RecyclerView feed, int position) {
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        // null when the row is not laid out.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_description)).getText().toString();
    }

    private static void pullToRefresh(MainActivity main, String tag) throws Exception {
        SwipeRefreshLayout layout = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.refresh_data);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it lets
        // the test fire a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the spinner as a pull would before the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int adsShowing() {
        int ads = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, "Ad", View.FIND_VIEWS_WITH_TEXT);
            // Counts only dialogs still showing that hold a view with Ad text.
            ads += dialog.isShowing() && !found.isEmpty() ? 1 : 0;
        }
        return ads;
    }

    /** Whether the player behind the view's PlayerView (the ExoPlayer stand-in) is set to play. */
    private static boolean playing(View view) throws Exception {
        // Reads the private field player of the PlayerView, then its private field playWhenReady.
        return (boolean) read(read(view.findViewById(R.id.player_view), "player"), "playWhenReady");
    }

    private static Object read(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(null, value);
    }
}
