/*
 * Shows the favourite short videos stored by FavouriteHotVideosDBHelper in a three-column grid,
 * loading them on a background thread while a cat loading dialog covers the screen. onViewCreated
 * sets up the grid and starts LoadDataTask. The task's background step refills arrVideoShort from
 * the database and wraps each row in a VideoShortManager, and its post step attaches or refreshes
 * a SameVideoAdapter over those wrappers. Both lists keep the same order, so one grid position
 * picks the same video in each: a tap opens a SameFavouriteVideoFragment for it, and a long press
 * offers a delete that removes it from the database and from both lists.
 */
package com.lanlatia.mypet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.SameVideoAdapter;
import com.lanlatia.mypet.database.FavouriteHotVideosDBHelper;
import com.lanlatia.mypet.model.MyVideoShort;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.my_interface.OnClickItem;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteHotVideoFragment extends Fragment implements OnClickItem {
    private RecyclerView rcvVideo;
    private GridLayoutManager gridLayoutManager;
    /**
     * Raw database rows, kept index-aligned with arrVideoShortManager so a grid position can be
     * used to delete the matching row.
     */
    private List<MyVideoShort> arrVideoShort = new ArrayList<>();
    private List<VideoShortManager> arrVideoShortManager = new ArrayList<>();
    /**
     * Not filled anywhere in this class; it is only handed to the adapter next to the short list.
     */
    private List<VideoLongManager> arrVideoLongManager = new ArrayList<>();
    private SameVideoAdapter videoAdapter;
    private LoadDataTask loadDataTask;
    /**
     * Assigned in LoadDataTask.onPreExecute, so the delete menu can only reach the database once a
     * load has started.
     */
    private FavouriteHotVideosDBHelper favouriteHotVideosDBHelper;
    private int currentSize = 0;
    private FrameLayout flMain;

    private FragmentManager fragmentManager;
    private SameFavouriteVideoFragment sameVideoFragment;

    public static FavouriteHotVideoFragment newInstance() {
        Bundle args = new Bundle();
        FavouriteHotVideoFragment fragment = new FavouriteHotVideoFragment();
        // The arguments Bundle is empty; the fragment needs no input to load its list.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmentfavourite_hot_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rcvVideo = view.findViewById(R.id.rcv_video);
        flMain = view.findViewById(R.id.fl_main);

        // Three columns, filled row by row top to bottom, so 7 videos give rows of 3, 3 and 1.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        rcvVideo.setLayoutManager(gridLayoutManager);

        loadDataTask = new LoadDataTask();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private boolean check = false;
        private CatLoadingView catLoadingView;

        public LoadDataTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            catLoadingView = new CatLoadingView();
            // Touches outside the dialog do not close it, so it stays up until onPostExecute
            // dismisses it.
            catLoadingView.setCanceledOnTouchOutside(false);
            catLoadingView.show(getActivity().getSupportFragmentManager(), "");
            // Built on the main thread before doInBackground, which reads through it.
            favouriteHotVideosDBHelper = new FavouriteHotVideosDBHelper(getContext());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread. Both lists are replaced, not appended to.
            arrVideoShort.clear();
            arrVideoShortManager.clear();
            arrVideoShort.addAll(favouriteHotVideosDBHelper.getAllVideosShort());

            // One wrapper per row in database order keeps both lists aligned, e.g. rows A, B, C
            // become wrappers at positions 0, 1, 2.
            for (MyVideoShort mvs : arrVideoShort) {
                VideoShortManager videoShortManager = new VideoShortManager();
                videoShortManager.setMyVideoShort(mvs);
                arrVideoShortManager.add(videoShortManager);
            }

            check = true;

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
            // With zero favourites nothing is attached, so the grid stays empty and no adapter
            // exists yet.
            if (arrVideoShortManager.size() > 0) {
                // The adapter is created on the first non-empty load of this view's grid. Later
                // loads reuse it.
                if (rcvVideo.getAdapter() == null) {
                    // This fragment is passed as the OnClickItem, and "short" is the mode string
                    // given alongside the two lists.
                    videoAdapter = new SameVideoAdapter(getActivity(), arrVideoShortManager, arrVideoLongManager, FavouriteHotVideoFragment.this, "short");
                    rcvVideo.setAdapter(videoAdapter);
                    currentSize = arrVideoShortManager.size();
                } else {
                    videoAdapter.notifyDataSetChanged();
                    currentSize = arrVideoShortManager.size();
                }
            }

            // Reached whether or not any videos were found, so the dialog always closes after a
            // load.
            catLoadingView.dismiss();
        }
    }

    @Override
    public void onClickItem(int po) {
        // The position indexes the wrapper list; the long-video argument is null because this grid
        // holds short videos only.
        sameVideoFragment = SameFavouriteVideoFragment.newInstance(arrVideoShortManager.get(po), null, "short");
        fragmentManager = getActivity().getSupportFragmentManager();
        // add rather than replace keeps the grid under the detail view, and the back-stack entry
        // lets Back remove the detail and show the grid again.
        fragmentManager.beginTransaction().addToBackStack(null).add(R.id.fl_main_hot, sameVideoFragment).commit();
    }

    @Override
    public void onLongClickItem(int po, View v) {
        showMenu(po, v);
    }

    public void showMenu(final int po, View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.favourite_song_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_delete) {
                    //Delete
                    favouriteHotVideosDBHelper.deleteVideos(arrVideoShort.get(po));
                    arrVideoShort.remove(po);
                    arrVideoShortManager.remove(po);
                    // A full refresh is used, so every visible cell is rebound after one removal.
                    rcvVideo.getAdapter().notifyDataSetChanged();
                    Toast.makeText(getActivity(), getString(R.string.remove_video_favourite), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // While a detail fragment is open, its reference is saved in outState under
        // "sameFragment".
        if (sameVideoFragment != null && sameVideoFragment.isAdded()) {
            getActivity().getSupportFragmentManager().putFragment(outState, "sameFragment", sameVideoFragment);
        }
    }
}
