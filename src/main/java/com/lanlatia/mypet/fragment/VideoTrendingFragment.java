/*
 * Shows a vertically paged feed of long videos fetched page by page from a remote service, and
 * plays only the item that snaps into view. The scroll listener set up in onViewCreated stops the
 * item being left and restarts the one reached. Moving forward locks scrolling until
 * EnableScrollTask unlocks it 300 ms after scrolling goes idle. Reaching the last item starts a
 * LoadDataTask for the next page. Each LoadDataTask appends one VideoLongManager per video to the
 * list the adapter shares, and page tokens persist in the app's SharedPreferences under
 * "current_page", "current_time" and "recent_pages" so a quick reopen resumes the saved page. A
 * broadcast naming this fragment's tag plays or pauses the current item.
 */
package com.lanlatia.mypet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.LongVideoAdapter;
import com.lanlatia.mypet.custom_view.LayoutManager;
import com.lanlatia.mypet.model.DataResponceLongVideo;
import com.lanlatia.mypet.model.MyVideoLong;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.my_interface.OnClickItem;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoTrendingFragment extends Fragment implements OnClickItem {
    /**
     * Holds only the most recent response's videos, because each successful response clears it
     * before refilling it.
     */
    private List<MyVideoLong> arrVideo;
    /**
     * Backing list of the adapter, holding one manager per video across every page loaded since
     * the last refresh; its indices are adapter positions and the range currentPosition is read
     * against.
     */
    private List<VideoLongManager> arrVideoLongManager;
    private RecyclerView rcvVideo;
    /**
     * Custom manager whose setCanScrollVertical flag is turned off on a forward page change and
     * back on by EnableScrollTask.
     */
    private LayoutManager linearLayoutManager;
    private LongVideoAdapter longVideoAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Kept so onDestroyView can cancel whichever load or unlock is still running.
     */
    private LoadDataTask loadDataTask;
    private EnableScrollTask enableScrollTask;
    private ListenChangerFragment listenChangerFragment;

    /**
     * Token the last successful response named for the following page; it stays unchanged when a
     * response has no body.
     */
    private String nextPage;
    /**
     * Page currently loaded; onStop saves it as "current_page" for getPage, getNextPage and
     * refresh to read back.
     */
    private String currentPager = "default";
    /**
     * currentPosition is the first visible item; currentSize counts the managers the adapter has
     * already been told about, so a load notifies only rows appended after it.
     */
    private int currentPosition = 0, currentSize = 0;

    /**
     * Stops the scroll listener from starting a second next-page load before the running one
     * finishes or is cancelled.
     */
    private boolean isLoadingMore = false;
    private LinearLayout linearLayoutAds;


    /**
     * Lists are created with the fragment instance, not the view, so loaded videos survive view
     * recreation on the same instance.
     */
    public VideoTrendingFragment() {
        arrVideo = new ArrayList<>();
        arrVideoLongManager = new ArrayList<>();
    }

    public static VideoTrendingFragment newInstance() {
        Bundle args = new Bundle();
        VideoTrendingFragment fragment = new VideoTrendingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_video_youtube, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreated view the list may already hold items, so only managers added after this
        // count are notified later.
        currentSize = arrVideoLongManager.size();
        refreshLayout = view.findViewById(R.id.refresh_data);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Guard so an empty or shorter list is not indexed out of range.
                if (arrVideoLongManager.size() > currentPosition)
                    arrVideoLongManager.get(currentPosition).stopEXO();
                currentPosition = 0;
                // Refresh reloads the page last saved by onStop, not necessarily the page being
                // shown.
                currentPager = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("current_page", "default");
                currentSize = 0;
                // The shared list is emptied and the adapter told at once, so it never binds rows
                // that were removed.
                arrVideo.clear();
                arrVideoLongManager.clear();
                if (longVideoAdapter != null)
                    longVideoAdapter.notifyDataSetChanged();
                loadDataTask = new LoadDataTask(currentPager);
                loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
        rcvVideo = view.findViewById(R.id.rcv_video);
        linearLayoutManager = new LayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvVideo.setLayoutManager(linearLayoutManager);

        // PagerSnapHelper settles on exactly one item after each fling, making every video a full
        // page.
        SnapHelper helperSnap = new PagerSnapHelper();
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling is unlocked only after motion stops, via the delayed task.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    enableScrollTask = new EnableScrollTask();
                    enableScrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int oldPosition = currentPosition;
                currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) while nothing
                // is laid out, so both indices must be valid before the list is indexed.
                if (currentPosition >= 0 && oldPosition >= 0) {
                    // Only forward moves lock scrolling; moving back leaves it enabled.
                    if (currentPosition > oldPosition) {
                        linearLayoutManager.setCanScrollVertical(false);
                        // Example: going from 2 to 3, item 3 is rewound and unmuted, item 2 is
                        // stopped and unfocused, and item 3 is focused and rebound only if it
                        // reports being stopped.
                        arrVideoLongManager.get(currentPosition).seekToBegin();
                        arrVideoLongManager.get(oldPosition).stopEXO();
                        arrVideoLongManager.get(oldPosition).setFocus(false);
                        longVideoAdapter.setPlaying(true);
                        arrVideoLongManager.get(currentPosition).setEnableVolume();
                        if (arrVideoLongManager.get(currentPosition).isStop()) {
                            arrVideoLongManager.get(currentPosition).setFocus(true);
                            longVideoAdapter.notifyItemChanged(currentPosition);
                        }
                    } else if (currentPosition < oldPosition) {
                        arrVideoLongManager.get(currentPosition).seekToBegin();
                        arrVideoLongManager.get(oldPosition).stopEXO();
                        arrVideoLongManager.get(oldPosition).setFocus(false);
                        longVideoAdapter.setPlaying(true);
                        arrVideoLongManager.get(currentPosition).setEnableVolume();
                        if (arrVideoLongManager.get(currentPosition).isStop()) {
                            arrVideoLongManager.get(currentPosition).setFocus(true);
                            longVideoAdapter.notifyItemChanged(currentPosition);
                        }
                    }
                    // Reached the last item: load the next page
                    if (linearLayoutManager.findFirstVisibleItemPosition() == arrVideoLongManager.size() - 1 && !isLoadingMore) {
                        isLoadingMore = true;
                        // The token is run through getNextPage before use, so an already loaded
                        // page is swapped for the saved current page.
                        nextPage = getNextPage(nextPage);
                        currentPager = nextPage;
                        loadDataTask = new LoadDataTask(currentPager);
                        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                }
            }
        });
        // Attached after the listener so snapped moves still report through onScrolled.
        helperSnap.attachToRecyclerView(rcvVideo);
        // Restores focus to the retained position when the view is rebuilt over data already
        // loaded.
        if (arrVideoLongManager.size() != 0)
            arrVideoLongManager.get(currentPosition).setFocus(true);
        // The adapter gets the same list object, so every change to arrVideoLongManager must be
        // followed by an adapter notify.
        longVideoAdapter = new LongVideoAdapter(arrVideoLongManager, getActivity(), this);
        rcvVideo.setAdapter(longVideoAdapter);
        rcvVideo.scrollToPosition(currentPosition);

        // Starts the first load and registers the receiver that onDestroyView unregisters, once
        // per created view.
        getData();

    }

    // Falls back to the saved current page if the given page was already loaded
    private String getNextPage(String nextPage) {
        // With no stored set yet, the token is returned as is. Example: if "recent_pages" holds
        // "p3" and the token is "p3", the saved current page is returned instead.
        String currentPage = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("current_page", "default");
        Set<String> recentPages = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getStringSet("recent_pages", null);
        if (recentPages == null) {
            return nextPage;
        } else {
            if (recentPages.contains(nextPage)) {
                return currentPage;
            } else return nextPage;
        }
    }

    private void addRecentPages(String page) {
        // The empty default means a first call builds the set from nothing.
        Set<String> storedPages = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getStringSet("recent_pages", new HashSet<String>());
        if (storedPages != null) {
            // Copy: the set returned by SharedPreferences must not be modified
            Set<String> recentPages = new HashSet<>(storedPages);
            recentPages.add(page);
            Editor editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putStringSet("recent_pages", recentPages);
            // commit writes synchronously, so getNextPage sees the page on its next call.
            editor.commit();
        }
    }

    // Resumes the saved page only if the last check was less than two minutes ago
    private String getPage() {
        // Example: with "current_time" saved 90 s ago the saved page is resumed; saved 3 min ago,
        // or never saved (0), the time is reset to now and "default" is used.
        String result = "default";
        String currentPage = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("current_page", "default");
        long oldTime = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getLong("current_time", 0);
        long currentTime = new Date().getTime();
        // The stored time changes only when the window has expired, so the two minutes count from
        // that reset, not from the last open.
        if ((currentTime - oldTime) > 2 * 60 * 1000) {
            Editor editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putLong("current_time", currentTime);
            editor.commit();
        } else {
            result = currentPage;
        }
        Log.e("DDVH", result + "");
        return result;
    }

    public void getData() {
        currentPager = getPage();
        loadDataTask = new LoadDataTask(currentPager);
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listenChangerFragment = new ListenChangerFragment();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGE_FRAGMENT");
        // Not exported, so only this app's broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), listenChangerFragment, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onDestroyView() {
        // Stops the current player, cancels both tasks and removes the receiver registered in
        // getData, keeping registration paired with view creation.
        super.onDestroyView();
        if (arrVideoLongManager.size() > currentPosition)
            arrVideoLongManager.get(currentPosition).stopEXO();
        if (loadDataTask != null)
            loadDataTask.cancel(true);
        if (enableScrollTask != null)
            enableScrollTask.cancel(true);
        getActivity().unregisterReceiver(listenChangerFragment);
    }

    @Override
    public void onStop() {
        // Pauses rather than stops, so a later play broadcast can resume the same item, and saves
        // the loaded page for getPage.
        super.onStop();
        if (arrVideoLongManager.size() > 0) {
            arrVideoLongManager.get(currentPosition).pauseEXO();
            longVideoAdapter.setPlaying(false);
        }
        Editor editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString("current_page", currentPager);
        editor.commit();

    }

    /**
     * Item clicks have no effect in this feed.
     */
    @Override
    public void onClickItem(int position) {

    }

    /**
     * Long clicks have no effect in this feed.
     */
    @Override
    public void onLongClickItem(int position, View view) {

    }

    /**
     * Sleeps 300 ms off the main thread and then unlocks scrolling; if cancelled during the sleep,
     * the interrupt is caught and the unlock is skipped.
     */
    class EnableScrollTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(300);
                linearLayoutManager.setCanScrollVertical(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Shows a loading dialog and records the page on the main thread, then in the background
     * enqueues the request and polls until its callback has run, and finally updates the adapter
     * back on the main thread.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private CatLoadingView catLoadingView;
        private String page;
        /**
         * volatile so the polling background thread sees the write made by the Retrofit callback
         * thread.
         */
        private volatile boolean check = false;

        public LoadDataTask(String page) {
            this.page = page;
            Log.e("DDVH", "current page: " + page);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            catLoadingView = new CatLoadingView();
            catLoadingView.setCanceledOnTouchOutside(false);
            catLoadingView.show(getActivity().getSupportFragmentManager(), "");
            // "default" is never added to recent pages, so getNextPage never falls back because of
            // it. No page (the server named no next one) is not added either, and loads the first.
            if (page != null && !page.equals("default"))
                addRecentPages(page);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retrofit delivers these callbacks on the Android main thread, while this thread only
            // waits on check.
            RetrofitAPI.getService().getVideoLong(page).enqueue(new Callback<DataResponceLongVideo>() {
                @Override
                public void onResponse(Call<DataResponceLongVideo> call, Response<DataResponceLongVideo> response) {
                    // A response without a body, such as an error status, leaves the lists and
                    // nextPage as they were but still ends the wait.
                    if (response.body() != null) {
                        DataResponceLongVideo dataResponceLongVideo = response.body();
                        // Only this page's videos are wrapped; managers from earlier pages stay in
                        // the shared list and the new ones are appended.
                        arrVideo.clear();
                        arrVideo.addAll(dataResponceLongVideo.getData());
                        for (MyVideoLong myVideoLong : arrVideo) {
                            VideoLongManager videoLongManager = new VideoLongManager();
                            videoLongManager.setMyVideoLong(myVideoLong);
                            arrVideoLongManager.add(videoLongManager);
                        }
                        nextPage = dataResponceLongVideo.getNextPage();
                        Log.e("DDVH", "next page: " + nextPage);
                    }
                    // Set on both outcomes so the polling loop always ends once the call
                    // completes.
                    check = true;
                }

                @Override
                public void onFailure(Call<DataResponceLongVideo> call, Throwable t) {
                    check = true;
                    Log.e("bvh", t.getMessage());
                }
            });
            // Wait until the request callback has finished
            while (!check) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (arrVideoLongManager.size() > 0) {
                // Focus goes to the first video only on a fresh load, when no rows had been
                // notified yet.
                if (currentSize == 0)
                    arrVideoLongManager.get(0).setFocus(true);
                // A new adapter is created only when none exists yet. Otherwise the rows from the
                // old size onward are notified as changed, not inserted, as a layout since the
                // request's callback may already show them.
                if (longVideoAdapter == null) {
                    longVideoAdapter = new LongVideoAdapter(arrVideoLongManager, getActivity(), VideoTrendingFragment.this);
                    rcvVideo.setAdapter(longVideoAdapter);
                    currentSize = arrVideoLongManager.size();
                } else {
                    // Example: currentSize 5 and 10 managers now notifies positions 5 to 9, a
                    // count of 5.
                    longVideoAdapter.notifyItemRangeChanged(currentSize, arrVideoLongManager.size() - currentSize);
                    currentSize = arrVideoLongManager.size();
                }
            }
            // Dismissing the dialog, clearing the load guard and stopping the swipe spinner happen
            // whether or not any videos arrived.
            catLoadingView.dismiss();
            isLoadingMore = false;
            refreshLayout.setRefreshing(false);
        }

        // A load cancelled when its view is destroyed still closes its dialog, if that is still
        // shown, and lets the next view load more.
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (catLoadingView.isAdded())
                catLoadingView.dismiss();
            isLoadingMore = false;
        }
    }


    /**
     * Matches the broadcast's extras against this fragment's tag, so the host can name one
     * fragment to play and another to pause.
     */
    private class ListenChangerFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("ACTION_CHANGE_FRAGMENT")) {
                String fragmentTagPlay = intent.getStringExtra("TAG_FRAGMENT_PLAY");
                String fragmentTagPause = intent.getStringExtra("TAG_FRAGMENT_PAUSE");
                // A broadcast naming another fragment's tag, or missing an extra, leaves this one's
                // playback untouched.
                if (fragmentTagPlay != null && fragmentTagPlay.equals(getTag())) {
                    if (arrVideoLongManager.size() > 0) {
                        // Play resumes the item at currentPosition and marks the adapter as
                        // playing; pause below does the reverse.
                        arrVideoLongManager.get(currentPosition).startEXO();
                        longVideoAdapter.setPlaying(true);

                    }
                } else if (fragmentTagPause != null && fragmentTagPause.equals(getTag())) {
                    if (arrVideoLongManager.size() > 0) {
                        arrVideoLongManager.get(currentPosition).pauseEXO();
                        longVideoAdapter.setPlaying(false);

                    }
                }
            }
        }
    }
}
