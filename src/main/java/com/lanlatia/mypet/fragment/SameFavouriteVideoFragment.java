/*
 * Shows one favourite video, either short or long, picked by the "type" string in the fragment's
 * arguments, with a download button and a set-as-wallpaper row. onViewCreated reads the matching
 * manager from the Bundle, binds its player to the views that initView found, and sets the button
 * and wallpaper row from whether "<videoId>.mp4" exists under MyPet/Downloaded on external
 * storage. Tapping the main layout toggles play and pause through the shared isPlaying flag, which
 * onReady also sets. onStop pauses the player and onDestroy stops it, while onSaveInstanceState
 * copies the arguments so that a recreated fragment finds the same "type" and "data".
 */
package com.lanlatia.mypet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.my_interface.OnErrorPlay;
import com.lanlatia.mypet.my_interface.OnStateReady;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.text.NumberFormat;

public class SameFavouriteVideoFragment extends Fragment implements OnStateReady, OnErrorPlay, StatusDownloadInterface, View.OnClickListener {
    private RelativeLayout rlMain;
    private ImageView imgPlay;
    private VideoLongManager videoLongManager;
    private VideoShortManager videoShortManager;
    private PlayerView playerView;
    private TextView tvDescription;
    private TextView tvView;
    private ProgressBar pbLoading;
    /**
     * True while playback is taken to be running: onReady and a start tap set it, and a pause tap
     * clears it.
     */
    private boolean isPlaying = false;
    private TextView tvWallpager;
    /**
     * Holds the "type" and "data" keys, taken from saved state when there is any and from the
     * arguments otherwise.
     */
    private Bundle savedBundle;
    private DownloadButtonProgress btnDownload;
    /**
     * In onViewCreated and onStop, "short" picks videoShortManager and any other value picks
     * videoLongManager.
     */
    private String type;
    private boolean keyBroadIsShow=false;
    private LinearLayout llWallpager;
    private CheckBox cbSetSound;
    private LinearLayout llView;

    /**
     * Only the manager that matches type is stored under "data", so the other argument is ignored
     * and may be null; type must be non-null because equals is called on it.
     */
    public static SameFavouriteVideoFragment newInstance(VideoShortManager videoShortManager, VideoLongManager videoLongManager, String type) {
        Bundle args = new Bundle();
        if(type.equals("short"))
        {
            args.putSerializable("data", videoShortManager);
        }else
        {
            args.putSerializable("data", videoLongManager);
        }
        args.putString("type", type);
        SameFavouriteVideoFragment fragment = new SameFavouriteVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_same_favourite_video, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state holds the same keys as the arguments, because onSaveInstanceState copies
        // them in.
        if (savedInstanceState != null) {
            savedBundle = savedInstanceState;
        } else {
            savedBundle = getArguments();

        }
        // Must run before the managers are set up, because playerView, imgPlay and pbLoading are
        // handed to them.
        initView(view);
        type = savedBundle.getString("type");
        if(type.equals("short"))
        {
            videoShortManager = (VideoShortManager) savedBundle.getSerializable("data");
            // The fragment passes itself as the callback object, and it implements OnStateReady,
            // OnErrorPlay and StatusDownloadInterface.
            videoShortManager.initEXO(getContext(), playerView, true, imgPlay, pbLoading, this);
            // The play count is turned into a string and then parsed back as a long by
            // formatCountView, so it must be a plain integer.
            tvView.setText(formatCountView(videoShortManager.getMyVideoShort().getPlayCount().toString()));
            tvDescription.setText(videoShortManager.getMyVideoShort().getDesc());
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded"
                    + File.separator;
            // An existing file counts as a finished download, so the button shows done and the
            // wallpaper row appears. Otherwise the button is indeterminate while the manager
            // reports a download in progress, because no progress value is known here, and idle
            // when no download is running.
            File file = new File(path + videoShortManager.getMyVideoShort().getVideoId()+".mp4");
            if(file.exists())
            {
                btnDownload.setFinish();
                llWallpager.setVisibility(View.VISIBLE);
            }else {
                if(videoShortManager.isDownloading())
                {
                    btnDownload.setIndeterminate();
                }else {
                    btnDownload.setIdle();
                }
                llWallpager.setVisibility(View.GONE);
            }
        }else
        {
            videoLongManager = (VideoLongManager) savedBundle.getSerializable("data");
            // The fragment is passed twice, once for each callback parameter of initPlayer.
            videoLongManager.initPlayer(getContext(), playerView, true, imgPlay, pbLoading, this, this);
            tvDescription.setText(videoLongManager.getMyVideoLong().getDesc());
            // Long videos show no play count; INVISIBLE hides the count row but keeps its space in
            // the layout.
            llView.setVisibility(View.INVISIBLE);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded"
                    + File.separator;
            File file = new File(path + videoLongManager.getMyVideoLong().getVideoId()+".mp4");
            if(file.exists())
            {
                btnDownload.setFinish();
                llWallpager.setVisibility(View.VISIBLE);
            }else {
                if(videoLongManager.isDownloading())
                {
                    btnDownload.setIndeterminate();
                }else {
                    btnDownload.setIdle();
                }
                llWallpager.setVisibility(View.GONE);
            }

        }

        tvWallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again at click time, so nothing happens if the video is not
                // downloaded. Any exception is caught and ignored, leaving the click without
                // effect.
                try {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded"
                            + File.separator;
                    if(type.equals("short"))
                    {
                        File file = new File(path + videoShortManager.getMyVideoShort().getVideoId()+".mp4");
                        if(file.exists())
                        {
                            if(cbSetSound.isChecked())
                            {
                                // The sound choice is written synchronously with commit before
                                // Const.setWallpager is called.
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND",  true).commit();
                            }else {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND",  false).commit();
                            }
                            Const.setWallpager(getContext(), file);

                        }
                    }else
                    {
                        File file = new File(path + videoLongManager.getMyVideoLong().getVideoId()+".mp4");
                        if(file.exists())
                        {
                            if(cbSetSound.isChecked())
                            {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND",  true).commit();
                            }else {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND",  false).commit();
                            }
                            Const.setWallpager(getContext(), file);

                        }
                    }
                }catch (Exception e)
                {

                }

            }
        });

        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(type.equals("short"))
                    {
                        // The player pauses only when it is READY and isPlaying is true. In any
                        // other state, such as buffering, or after a pause, the tap calls startEXO
                        // and hides the play icon.
                        if (videoShortManager.getSimpleExoPlayer().getPlaybackState() == ExoPlayer.STATE_READY && isPlaying) {

                            videoShortManager.pauseEXO();
                            imgPlay.setVisibility(View.VISIBLE);
                            isPlaying = false;

                        } else {
                            videoShortManager.startEXO();
                            imgPlay.setVisibility(View.GONE);
                            isPlaying = true;
                        }
                    }else
                    {
                        if (videoLongManager.getSimpleExoPlayer().getPlaybackState() == ExoPlayer.STATE_READY && isPlaying) {

                            videoLongManager.pauseEXO();
                            imgPlay.setVisibility(View.VISIBLE);
                            isPlaying = false;

                        } else {
                            videoLongManager.startEXO();
                            imgPlay.setVisibility(View.GONE);
                            isPlaying = true;
                        }
                    }


                }catch (Exception e)
                {

                }
            }
        });

    }

    @Override
    public void onStop() {

        // The player is only paused here, so it can resume; releasing it is left to onDestroy.
        // type is read here and must have been set by onViewCreated.
        if(type.equals("short"))
        {
            videoShortManager.pauseEXO();
        }else
        {
            videoLongManager.pauseEXO();
        }
        super.onStop();
    }


    public void initView(View view) {
        rlMain = view.findViewById(R.id.rl_main);
        playerView = view.findViewById(R.id.player_view);
        tvDescription = view.findViewById(R.id.tv_description);
        tvView = view.findViewById(R.id.tv_view);
        pbLoading = view.findViewById(R.id.pb_loading);
        imgPlay = view.findViewById(R.id.img_play);
        llView = view.findViewById(R.id.ll_view);
        // The loading spinner starts visible; it is passed to the manager in onViewCreated.
        pbLoading.setVisibility(View.VISIBLE);
        tvWallpager = view.findViewById(R.id.tv_set_wall);
        btnDownload= view.findViewById(R.id.btn_download);
        llWallpager = view.findViewById(R.id.ll_set_wallpager);
        cbSetSound = view.findViewById(R.id.cb_set_sound);
        // The listener reads type when a click happens, not when the listener is added, so it sees
        // the value that onViewCreated sets later.
        btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
            @Override
            public void onIdleButtonClick(View view) {
                if(type.equals("short"))
                {
                    // The button moves to determinate only when createDownload returns true; on
                    // false it stays idle.
                    if (videoShortManager.createDownload(getActivity(), btnDownload, SameFavouriteVideoFragment.this)) {
                        btnDownload.setDeterminate();
                    }
                }else if(type.equals("long"))
                {
                    if (videoLongManager.createDownload(getActivity(), btnDownload, SameFavouriteVideoFragment.this)) {
                        btnDownload.setDeterminate();
                    }
                }

            }

            @Override
            public void onCancelButtonClick(View view) {
                 // The manager's download is cancelled and the button reset.
                 if (type.equals("short")) {
                     videoShortManager.cancelDownload();
                 } else if (type.equals("long")) {
                     videoLongManager.cancelDownload();
                 }
                 btnDownload.setIdle();
            }

            @Override
            public void onFinishButtonClick(View view) {
                // Shows the wallpaper row, just as onDownloadComplete does.
                llWallpager.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.e("bvh", "destroy fragment");
        // The null checks are needed because only one manager is ever set, and neither is set if
        // no view was created.
        if (videoLongManager != null) {
            videoLongManager.stopEXO();
        }
        if (videoShortManager != null) {
            videoShortManager.stopEXO();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // getArguments is read as it was set by newInstance.
        super.onSaveInstanceState(outState);
        // The "type" and "data" that onViewCreated reads when the fragment is made again.
        outState.putAll(getArguments());
    }

    public String formatCountView(String countView)
    {
        // A value that is not an integer makes parseLong throw NumberFormatException. Grouping
        // follows the default locale, so "1234567" becomes "1,234,567" in an English locale.
        long numberLong = Long.parseLong(countView);
        return NumberFormat.getInstance().format(numberLong);
    }

    @Override
    public void onReady() {
        // Marking playback as running here means the next tap on rlMain pauses the video.
        isPlaying = true;

    }

    @Override
    public void onErrorPlayer() {
        // Shown when the manager reports that playback failed.
        Toast.makeText(getContext(), "Can not play this video", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadComplete() {
        // Called when a download started through createDownload completes, and reveals the
        // set-wallpaper controls.
        llWallpager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {

        }
    }
}
