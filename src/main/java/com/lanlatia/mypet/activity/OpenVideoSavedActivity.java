/*
 * Plays one saved video full-screen in a loop and lets the user set it as the wallpaper. onCreate
 * reads the file path from the "path" intent extra, binds the views and calls initEXO, which
 * builds the ExoPlayer, attaches it to the PlayerView and starts playback at once. Taps on the
 * root layout toggle play and pause through the shared isPlaying flag and the play icon, and
 * onStop forces the paused state. The wallpaper button stores the sound checkbox as the
 * ENABLE_SOUND preference before passing the file to Const.setWallpager, and onDestroy releases
 * the player.
 */
package com.lanlatia.mypet.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.utils.LanguageUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class OpenVideoSavedActivity extends AppCompatActivity {

    /**
     * Created in initEXO during onCreate and released in onDestroy; the click handlers and
     * lifecycle methods here all assume it is non-null.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Taken from the "path" extra and used both as the playback URI and as the wallpaper file, so
     * the extra must be present.
     */
    private  String path;
    /**
     * Resume point passed to seekTo in initEXO; both start at 0 and nothing here changes them, so
     * playback starts at window 0, position 0.
     */
    private int currentWindow = 0;
    private int playbackPosition = 0;
    private  ImageView imgPlay;
    private PlayerView playerView;
    private RelativeLayout rlMain;
    /**
     * Starts true to match setPlayWhenReady(true) at the end of initEXO; taps flip it, and onStop
     * sets it false so the next tap resumes.
     */
    private boolean isPlaying = true;
    private CheckBox cbCheck;
    private TextView tvSetWallPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.initMode(this);
        setContentView(R.layout.activity_open_video_saved);
        path = getIntent().getStringExtra("path");
        imgPlay = findViewById(R.id.img_play);
        playerView = findViewById(R.id.player_view);
        rlMain = findViewById(R.id.rl_main);
        cbCheck = findViewById(R.id.cb_set_sound);
        tvSetWallPager = findViewById(R.id.tv_set_wall);
        initEXO(this);
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing shows the play icon and resuming hides it; the player listener also
                // hides it once playback is ready.
                if(isPlaying){
                    simpleExoPlayer.setPlayWhenReady(false);
                    isPlaying=false;
                    imgPlay.setVisibility(View.VISIBLE);
                }else{
                    simpleExoPlayer.setPlayWhenReady(true);
                    isPlaying =true;
                    imgPlay.setVisibility(View.INVISIBLE);
                }
            }
        });
        tvSetWallPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the file no longer exists the tap does nothing, so neither the preference nor
                // the wallpaper changes.
                File file=new File(path);
                if(file.exists()){
                    // Stores the checkbox state as ENABLE_SOUND in the preferences named by the
                    // app_name string; commit writes synchronously, so the value is saved before
                    // setWallpager is called.
                    if (cbCheck.isChecked()){
                        OpenVideoSavedActivity.this.getSharedPreferences(OpenVideoSavedActivity.this.getString(R.string.app_name), MODE_PRIVATE)
                                .edit()
                                .putBoolean("ENABLE_SOUND", true)
                                .commit();
                    }else{
                        OpenVideoSavedActivity.this.getSharedPreferences(OpenVideoSavedActivity.this.getString(R.string.app_name), MODE_PRIVATE)
                                .edit()
                                .putBoolean("ENABLE_SOUND", false)
                                .commit();
                    }
                    Const.setWallpager(OpenVideoSavedActivity.this,file);
                }
            }
        });
    }


    /**
     * Reads path and imgPlay, so it must run after onCreate has set them.
     */
    public void initEXO(Context context){


        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(trackSelectionFactory));
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Hides the play icon once the player is ready and meant to play, which covers the
                // first start after prepare.
                if (playbackState == Player.STATE_READY && playWhenReady)
                    imgPlay.setVisibility(View.GONE);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors are only logged; nothing is shown to the user.
                Log.e("bvh","error player: "+error.getMessage());
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        playerView.requestFocus();
        playerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.setVolume(1f);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

// Create a default DataSource factory.
        String userAgent = Util.getUserAgent( context, "applicationInfo.getAppName()");
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory;
        // Network fallback with default timeouts and cross-protocol redirects allowed;
        // DefaultDataSourceFactory uses it only for http(s) URIs, while a plain path parsed
        // without a scheme is read as a local file.
        defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(
                userAgent,
                null ,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true );
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context,
                null,
                defaultHttpDataSourceFactory);
// This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(path),
                dataSourceFactory, extractorsFactory, null, null);
        // C.INDEX_UNSET is -1, so with currentWindow at 0 this is true: the player seeks to (0, 0)
        // and prepare is told not to reset that position.
        boolean haveResumePosition = currentWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        }
        // Fills the surface and crops the overflow instead of letterboxing.
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
// Prepare the simpleExoPlayer with the source.
        simpleExoPlayer.prepare(videoSource, !haveResumePosition, false);
        // Repeats the single item endlessly, so the video loops until paused.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        simpleExoPlayer.stop();
        simpleExoPlayer.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only pauses, keeping the player alive; after returning, playback stays paused with the
        // icon visible until the next tap.
        simpleExoPlayer.setPlayWhenReady(false);
        imgPlay.setVisibility(View.VISIBLE);
        isPlaying=false;
    }
}
