/*
 * Shows a vertically paged short-video feed that snaps to one item at a time, loads it a page at a
 * time from a Retrofit service, and filters it by a language picked in a dialog. Every load goes
 * through LoadDataTask, which picks an endpoint from the saved language key and page, appends one
 * VideoShortManager per returned video to arrVideoShortManager, and creates or notifies the
 * adapter that shows that list. Scroll callbacks move playback focus between items through
 * currentPosition and start the next load when the last item becomes first visible. A
 * pull-to-refresh or a language choice empties the lists and reloads, and a broadcast receiver
 * pauses or resumes the current video when a broadcast names this fragment's tag.
 */
package com.lanlatia.mypet.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import com.lanlatia.mypet.adapter.LanguageAdapter;
import com.lanlatia.mypet.adapter.ShortVideoAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.custom_view.LayoutManager;
import com.lanlatia.mypet.model.DataResponceShortVideo;
import com.lanlatia.mypet.model.Language;
import com.lanlatia.mypet.model.MyVideoShort;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.my_interface.OnClickLanguage;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortVideoFragment extends Fragment implements OnClickLanguage {
    /**
     * Created and registered once in getData, and unregistered in onDestroy.
     */
    private ListenChangerFragment listenChangerFragment;
    private ShortVideoAdapter videoAdapter;
    private LanguageAdapter languageAdapter;
    /**
     * Custom manager whose vertical scrolling onScrolled locks on a forward move; EnableScrollTask
     * unlocks it again after the list goes idle.
     */
    private LayoutManager linearLayoutManager;
    private LinearLayoutManager layoutManager;
    private RecyclerView rcvVideo, rcvLanguage;
    /**
     * tag comes from getTag() and is compared with broadcast extras; currentPager is the page
     * handed to the next LoadDataTask and saved in onStop; nextPage comes from the last "All"
     * response.
     */
    private String tag, currentPager, nextPage;
    /**
     * Holds only the latest response's videos, because each response clears it before adding.
     */
    private List<MyVideoShort> arrVideo = new ArrayList<>();
    /**
     * Grows page by page and is the list the adapter was built with, so an index here is also an
     * adapter position.
     */
    private List<VideoShortManager> arrVideoShortManager = new ArrayList<>();
    /**
     * currentPosition is the first visible item, currentSize is how many items the adapter has
     * been told about, and languagePage is the last language page loaded.
     */
    private int currentPosition = 0, currentSize = 0, languagePage = 1;
    private LoadDataTask loadDataTask;
    /**
     * Set by onPreExecute and onScrolled and cleared by onPostExecute, so scrolling cannot start a
     * second load while one is running.
     */
    private boolean isLoadingMore = false;
    private EnableScrollTask enableScrollTask;
    private SwipeRefreshLayout refreshLayout;
    private TextView tvLanguage;
    private Dialog dialogLanguage;
    private List<String> arrLanguage;

    public static ShortVideoFragment newInstance() {
        Bundle args = new Bundle();
        ShortVideoFragment fragment = new ShortVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_data);
        tvLanguage = view.findViewById(R.id.img_language);
        // The label shows the display name stored under "LANGUAGE"; the key used for requests is
        // stored separately under "KEY_LANGUAGE".
        String language = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("LANGUAGE", "All");
        tvLanguage.setText(language);
        // Runs on each view creation; a failure or a non-200 reply leaves the shared lists as they
        // were.
        RetrofitAPI.getService().getLanguage().enqueue(new Callback<Language>() {
            @Override
            public void onResponse(Call<Language> call, Response<Language> response) {
                if (response.body() != null) {
                    if (response.code() == 200) {
                        Language language = response.body();
                        // keyLanguage and language are parallel lists: index i in one matches
                        // index i in the other. "All" is added to both so the indices stay
                        // aligned, and onClickLanguage relies on that. Both are emptied first, since
                        // they outlive the fragment.
                        Const.keyLanguage.clear();
                        Const.language.clear();
                        Const.keyLanguage.add("All");
                        Const.keyLanguage.addAll(language.getLanguage());
                        Const.language.add("All");
                        Const.language.addAll(language.getCountry());
                    }
                }
            }

            @Override
            public void onFailure(Call<Language> call, Throwable t) {

            }
        });
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageMenu();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current video is stopped before clearing, because currentPosition indexes
                // the list that is about to be emptied.
                if (arrVideoShortManager.size() > 0) {
                    arrVideoShortManager.get(currentPosition).stopEXO();
                }
                arrVideo.clear();
                arrVideoShortManager.clear();
                // With currentSize at 0, onPostExecute gives focus to item 0 again, and a language
                // load asks for page 1.
                currentSize = 0;
                currentPosition = 0;
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
                // Reloads currentPager, the page last requested, not nextPage.
                loadDataTask = new LoadDataTask(currentPager);
                loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        rcvVideo = view.findViewById(R.id.rcv_video);
        linearLayoutManager = new LayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rcvVideo.setLayoutManager(linearLayoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time a fling settles, a new task unlocks scrolling after a short delay.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    enableScrollTask = new EnableScrollTask();
                    enableScrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int oldPosition = currentPosition;
                // For example, oldPosition 2 and first visible 3 take the forward branch:
                // scrolling locks, item 3 rewinds and item 2 stops and loses focus.
                currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (currentPosition > oldPosition && oldPosition >= 0) {
                    // Only a forward move locks scrolling; the backward branch leaves it enabled.
                    linearLayoutManager.setCanScrollVertical(false);
                    arrVideoShortManager.get(currentPosition).seekToBegin();
                    arrVideoShortManager.get(oldPosition).stopEXO();
                    arrVideoShortManager.get(oldPosition).setFocus(false);
                    videoAdapter.setPlaying(true);
                    arrVideoShortManager.get(currentPosition).setEnableVolume();
                    // A stopped item gets focus and is rebound through notifyItemChanged so the
                    // adapter can restart it.
                    if (arrVideoShortManager.get(currentPosition).isStop()) {
                        arrVideoShortManager.get(currentPosition).setFocus(true);
                        videoAdapter.notifyItemChanged(currentPosition);
                    }
                } else if (currentPosition < oldPosition && currentPosition >= 0) {
                    arrVideoShortManager.get(currentPosition).seekToBegin();
                    arrVideoShortManager.get(oldPosition).stopEXO();
                    arrVideoShortManager.get(oldPosition).setFocus(false);
                    videoAdapter.setPlaying(true);
                    arrVideoShortManager.get(currentPosition).setEnableVolume();
                    if (arrVideoShortManager.get(currentPosition).isStop()) {
                        arrVideoShortManager.get(currentPosition).setFocus(true);
                        videoAdapter.notifyItemChanged(currentPosition);
                    }
                }
                // Reached the last item: load the next page
                if (linearLayoutManager.findFirstVisibleItemPosition() == arrVideoShortManager.size() - 1 && !isLoadingMore && arrVideoShortManager.size() > 0) {
                    // With 10 items this fires when index 9 is first visible. The size check
                    // matters because an empty list reports -1, which would equal size - 1.
                    // Setting the flag here stops later onScrolled calls from starting a second
                    // task before onPreExecute runs.
                    isLoadingMore = true;
                    // Advancing currentPager here is what onStop saves; a language key ignores the
                    // page.
                    currentPager = nextPage;
                    loadDataTask = new LoadDataTask(currentPager);
                    loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // PagerSnapHelper makes every fling settle on a single item.
        snapHelper.attachToRecyclerView(rcvVideo);
        // An adapter made for an earlier view of this fragment is given to the new list.
        if (videoAdapter != null) {
            rcvVideo.setAdapter(videoAdapter);
        }
        // Called on every view creation, so a new view always starts a load.
        getData();
    }

    /**
     * Returns the saved "current_page_hot" while less than 86,400,000 ms (24 hours) have passed
     * since "current_time_hot". Otherwise it stamps the current time, stores "default" and returns
     * "default". With no saved time, oldTime is 0, so the first call always resets. The time is
     * written only on a reset, so the window counts from the last reset, not from the last save.
     */
    private String getPage() {
        String page = "default";
        String currentPageShort = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("current_page_hot", "default");
        long oldTime = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getLong("current_time_hot", 0);
        long currentTime = new Date().getTime();
        // The saved page is reset after one day
        if (currentTime - oldTime > 86400000L) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putLong("current_time_hot", currentTime);
            editor.putString("current_page_hot", "default");
            editor.commit();
        } else {
            page = currentPageShort;
        }
        return page;
    }

    @Override
    public void onClickLanguage(String language) {
        // The dialog is dismissed even when the name matches no entry, and in that case nothing
        // else changes.
        if (dialogLanguage != null) {
            dialogLanguage.dismiss();
        }
        // The chosen name's index in Const.language selects the request key at the same index in
        // Const.keyLanguage.
        for (int i = 0; i < Const.language.size(); i++) {
            if (language.equals(Const.language.get(i))) {
                // doInBackground reads "KEY_LANGUAGE", while onViewCreated reads "LANGUAGE" for
                // the label.
                getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("KEY_LANGUAGE", Const.keyLanguage.get(i)).commit();
                getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("LANGUAGE", Const.language.get(i)).commit();
                tvLanguage.setText(language);
                if (arrVideoShortManager.size() > 0) {
                    arrVideoShortManager.get(currentPosition).stopEXO();
                }
                arrVideo.clear();
                arrVideoShortManager.clear();
                currentSize = 0;
                currentPosition = 0;
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
                // For a language key the page is ignored, and because currentSize is now 0 the
                // request is for page 1.
                loadDataTask = new LoadDataTask(currentPager);
                loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
        }
    }

    public void getData() {
        // The tag is read here, after the fragment is attached, so the receiver can compare
        // broadcast extras against it.
        tag = getTag();
        // getPage resumes a page saved within the last day, or returns "default".
        currentPager = getPage();
        loadDataTask = new LoadDataTask(currentPager);
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The receiver is registered once per fragment, as onDestroy unregisters only this one.
        if (listenChangerFragment == null) {
            listenChangerFragment = new ListenChangerFragment();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_CHANGE_FRAGMENT");
            // Not exported, so only this app's broadcasts reach it.
            ContextCompat.registerReceiver(getActivity(), listenChangerFragment, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the focused video and tells the adapter playback stopped; nothing happens before
        // the first page arrives.
        if (arrVideoShortManager.size() > 0 && videoAdapter != null) {
            arrVideoShortManager.get(currentPosition).pauseEXO();
            videoAdapter.setPlaying(false);
        }
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // Lets the next getPage within the day resume from this page.
        editor.putString("current_page_hot", currentPager);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        // Drops focus from the current item before the fragment goes away.
        if (arrVideoShortManager.size() > 0) {
            arrVideoShortManager.get(currentPosition).setFocus(false);
        }
        if (enableScrollTask != null) {
            enableScrollTask.cancel(true);
        }
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }
        // Pairs with the single registration done in getData.
        getActivity().unregisterReceiver(listenChangerFragment);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs one page request. doInBackground blocks until the Retrofit callback sets check, so
     * onPostExecute, which updates the adapter, runs only after the new items were appended.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * volatile because the callback writes it on one thread while doInBackground polls it on
         * another.
         */
        private volatile boolean check = false;
        private String page;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole request.
         */
        private CatLoadingView catLoadingView;

        public LoadDataTask(String page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set here so loads started by refresh or a language change block
            // scroll-triggered loads.
            isLoadingMore = true;
            catLoadingView = new CatLoadingView();
            catLoadingView.setCanceledOnTouchOutside(false);
            catLoadingView.show(getFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Read on each run, so a language change takes effect on the next load without other
            // state.
            String keyLanguage = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("KEY_LANGUAGE", "All");
            // The "All" key uses the paged endpoints, and the page value "default", or no page
            // (no next page known), selects the first-page endpoint. Any other key requests that
            // language by page number: page 1 after the lists were emptied, else the page after
            // the last one loaded. It leaves nextPage unchanged.
            if (keyLanguage.equals("All")) {
                if (page != null && !page.equals("default")) {
                    RetrofitAPI.getService().getVideoShort(page).enqueue(new Callback<DataResponceShortVideo>() {
                        @Override
                        public void onResponse(Call<DataResponceShortVideo> call, Response<DataResponceShortVideo> response) {
                            if (response.body() != null) {
                                DataResponceShortVideo data = response.body();
                                // Only arrVideo is cleared; managers are appended, so earlier
                                // pages stay in the feed.
                                arrVideo.clear();
                                arrVideo.addAll(data.getData());
                                for (MyVideoShort item : arrVideo) {
                                    VideoShortManager videoShortManager = new VideoShortManager();
                                    videoShortManager.setMyVideoShort(item);
                                    arrVideoShortManager.add(videoShortManager);
                                }
                                // Used as the page of the next load when the user reaches the last
                                // item.
                                nextPage = data.getNextPage();
                            }
                            // Set even with a null body, so the wait loop ends and onPostExecute
                            // finds no new items.
                            check = true;
                        }

                        @Override
                        public void onFailure(Call<DataResponceShortVideo> call, Throwable t) {
                            // Setting check on failure too ends the wait instead of leaving the
                            // task running.
                            check = true;
                            Log.e("bvh", t.getMessage());
                        }
                    });
                } else {
                    RetrofitAPI.getService().getVideoShortFirstPage().enqueue(new Callback<DataResponceShortVideo>() {
                        @Override
                        public void onResponse(Call<DataResponceShortVideo> call, Response<DataResponceShortVideo> response) {
                            if (response.body() != null) {
                                DataResponceShortVideo data = response.body();
                                arrVideo.clear();
                                arrVideo.addAll(data.getData());
                                for (MyVideoShort item : arrVideo) {
                                    VideoShortManager videoShortManager = new VideoShortManager();
                                    videoShortManager.setMyVideoShort(item);
                                    arrVideoShortManager.add(videoShortManager);
                                }
                                // The first-page reply supplies the page to request next, just
                                // like a paged reply.
                                nextPage = data.getNextPage();
                            }
                            check = true;
                        }

                        @Override
                        public void onFailure(Call<DataResponceShortVideo> call, Throwable t) {
                            check = true;
                            Log.e("bvh", t.getMessage());
                        }
                    });
                }
            } else {
                // For example, after lists are emptied the request is for page 1; once page 1
                // arrives languagePage is 1 and the next load asks for page 2.
                int languagePageNumber = currentSize == 0 ? 1 : languagePage + 1;
                RetrofitAPI.getService().getShortVideoBylanguage(keyLanguage, languagePageNumber).enqueue(new Callback<DataResponceShortVideo>() {
                    @Override
                    public void onResponse(Call<DataResponceShortVideo> call, Response<DataResponceShortVideo> response) {
                        if (response.body() != null) {
                            DataResponceShortVideo data = response.body();
                            arrVideo.clear();
                            arrVideo.addAll(data.getData());
                            for (MyVideoShort item : arrVideo) {
                                VideoShortManager videoShortManager = new VideoShortManager();
                                videoShortManager.setMyVideoShort(item);
                                arrVideoShortManager.add(videoShortManager);
                            }
                            // Advances only when a body arrives, so a failed page number is asked
                            // for again next time.
                            languagePage = languagePageNumber;
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponceShortVideo> call, Throwable t) {
                        check = true;
                        Log.e("bvh", t.getMessage());
                    }
                });
            }
            // Wait until the request callback has finished
            while (!check) {
                try {
                    // Polls every 100 ms until one of the callbacks sets check.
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
            // An empty result leaves the adapter untouched; only the spinner and flags below are
            // reset.
            if (arrVideoShortManager.size() > 0) {
                if (currentSize == 0) {
                    // Only the first load after an empty list focuses item 0, so later pages leave
                    // focus on the item being watched.
                    arrVideoShortManager.get(0).setFocus(true);
                }
                // The adapter is created on the first non-empty result and attached then;
                // onViewCreated reattaches it to later views.
                if (videoAdapter == null) {
                    videoAdapter = new ShortVideoAdapter(arrVideoShortManager, getActivity());
                    rcvVideo.setAdapter(videoAdapter);
                    currentSize = arrVideoShortManager.size();
                } else {
                    // currentSize still holds the count from before this page was added, so it is
                    // the index of the first new item. The new items are reported changed, not
                    // inserted, as a layout since the request's callback may already show them.
                    videoAdapter.notifyItemRangeChanged(currentSize, arrVideoShortManager.size() - currentSize);
                    currentSize = arrVideoShortManager.size();
                }
            }
            // These resets run even when nothing loaded, so the loading view and the refresh
            // spinner always stop.
            catLoadingView.dismiss();
            isLoadingMore = false;
            refreshLayout.setRefreshing(false);
        }
    }

    private class ListenChangerFragment extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null || !intent.getAction().equals("ACTION_CHANGE_FRAGMENT")) {
                return;
            }
            // The sender names one fragment tag to play and one to pause.
            String tagPlay = intent.getStringExtra("TAG_FRAGMENT_PLAY");
            String tagPause = intent.getStringExtra("TAG_FRAGMENT_PAUSE");
            // When the same tag is given as both play and pause, the play branch wins. A missing
            // extra matches no tag.
            if (tagPlay != null && tagPlay.equals(tag)) {
                // Ignored until the first page has loaded and the adapter exists.
                if (arrVideoShortManager.size() > 0 && videoAdapter != null) {
                    arrVideoShortManager.get(currentPosition).startEXO();
                    videoAdapter.setPlaying(true);
                }
            } else if (tagPause != null && tagPause.equals(tag)) {
                if (arrVideoShortManager.size() > 0 && videoAdapter != null) {
                    arrVideoShortManager.get(currentPosition).pauseEXO();
                    videoAdapter.setPlaying(false);
                }
            }
        }
    }

    /**
     * Waits 300 ms on a pool thread, then re-enables the vertical scrolling that onScrolled locked
     * on a forward move. Each idle state starts a new task, and onDestroy cancels only the most
     * recent one.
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

    public void showLanguageMenu() {
        // A new dialog and adapter are built on every call.
        dialogLanguage = new Dialog(getContext());
        dialogLanguage.setContentView(R.layout.dialog_language);
        dialogLanguage.show();
        arrLanguage = new ArrayList<>();
        // A copy is used so filtering never changes the shared Const.language list, which stays
        // empty until the language request succeeds.
        arrLanguage.addAll(Const.language);
        rcvLanguage = dialogLanguage.findViewById(R.id.rcv_language);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rcvLanguage.setLayoutManager(layoutManager);
        // Passing this as OnClickLanguage routes item clicks to onClickLanguage.
        languageAdapter = new LanguageAdapter(getContext(), arrLanguage, this);
        rcvLanguage.setAdapter(languageAdapter);
        TextView tvCancel = dialogLanguage.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLanguage.dismiss();
            }
        });
        EditText editText = dialogLanguage.findViewById(R.id.edt_find_language);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt from the full Const.language each time, so deleting
                // characters brings items back. Matching is a case-insensitive substring test, so
                // "EN" and "en" give the same result and empty text keeps every entry.
                List<String> list = new ArrayList<>();
                for (String item : Const.language) {
                    if (item.toLowerCase().contains(editText.getText().toString().toLowerCase())) {
                        list.add(item);
                    }
                }
                arrLanguage.clear();
                arrLanguage.addAll(list);
                // The adapter holds arrLanguage, so it is refilled in place rather than replaced.
                languageAdapter.notifyDataSetChanged();
            }
        });
    }
}
