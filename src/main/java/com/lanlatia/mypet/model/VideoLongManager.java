/*
 * Wraps one long video for a screen. It builds an ExoPlayer for the video, drives play, pause,
 * stop and rewind on that player, and downloads the video file to shared storage while a button
 * shows progress. Playback starts at initPlayer, which creates a fresh player; for YouTube page
 * urls it first resolves a direct stream url asynchronously, and then initEXO wires up the
 * listener, view and media source. The other play controls act only on the player and play image
 * that initPlayer stored. Downloading runs createDownload, then DownloadTask's background size
 * probe, then the library download on the main thread; maxProgress, idDownload and isDownloading
 * are shared between those steps and cancelDownload.
 */
package com.lanlatia.mypet.model;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.CommentAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.my_interface.OnErrorPlay;
import com.lanlatia.mypet.my_interface.OnStateReady;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one player: each initPlayer call releases the earlier SimpleExoPlayer before
 * creating the next, and all later controls act on whichever instance is current.
 */
public class VideoLongManager implements Serializable {
    private MyVideoLong myVideoLong;
    /**
     * Window index and position in milliseconds that initEXO seeks to before preparing. Both
     * default to 0, so unless currentWindow is set to C.INDEX_UNSET, playback starts at window 0,
     * position 0.
     */
    private int currentWindow;
    private long playbackPosition;
    /**
     * Starts true and becomes false once initPlayer or play runs; only setNeedInitEXO can set it
     * back to true.
     */
    private boolean needInitEXO = true;
    /**
     * needStopEXO and isFocus are set true only through their setters; stopEXO clears both once it
     * has stopped the player.
     */
    private boolean needStopEXO = false;
    private boolean isFocus = false;
    /**
     * True after stopEXO has stopped the player, false again after initEXO or a resume through
     * play.
     */
    private boolean isStop = false;
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Stored by initPlayer. The listeners, startEXO, pauseEXO, stopEXO and setEnableVolume use
     * this field, so they expect it to be set whenever a player exists.
     */
    private ImageView imgPlay;
    private PlayerView playerView;

    /**
     * True from onPostExecute until the download completes, fails or is cancelled, or until
     * setDownloading changes it.
     */
    private boolean isDownloading = false;
    /**
     * maxProgress is the byte length found by the size probe, or -1 when unknown, and is used to
     * scale progress. idDownload is the id PRDownloader returned, which cancelDownload passes
     * back.
     */
    private int maxProgress, idDownload;
    /**
     * The task most recently started by createDownload; a new call replaces the reference, so
     * cancelDownload reaches only the latest one.
     */
    private DownloadTask downloadTask;

    private CommentAdapter commentAdapter;
    private List<Comment>arrComment = new ArrayList<>();

    public CommentAdapter getCommentAdapter() {
        return commentAdapter;
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }

    public List<Comment> getArrComment() {
        return arrComment;
    }

    public void setArrComment(List<Comment> arrComment) {
        this.arrComment = arrComment;
    }

    public MyVideoLong getMyVideoLong() {
        return myVideoLong;
    }

    public void setMyVideoLong(MyVideoLong myVideoLong) {
        this.myVideoLong = myVideoLong;
    }

    public ImageView getImgPlay() {
        return imgPlay;
    }

    public void setImgPlay(ImageView imgPlay) {
        this.imgPlay = imgPlay;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    public SimpleExoPlayer getSimpleExoPlayer() {
        return simpleExoPlayer;
    }

    public void setSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer) {
        this.simpleExoPlayer = simpleExoPlayer;
    }

    /**
     * Creates a new player for myVideoLong, then starts it through initEXO: at once for a direct
     * url, or after YouTube extraction finishes. The player exists as soon as this returns, so
     * callers can set volume or playWhenReady on it straight away even though the media source is
     * attached later. Requires myVideoLong and its play url to be non-null.
     */
    public void initPlayer(final Context context, final PlayerView newPlayerView, boolean playWhenReady, final ImageView newImgPlay, final ProgressBar pbLoading){
        needInitEXO = false;
        imgPlay = newImgPlay;
        playerView = newPlayerView;
        // The adaptive selector uses the bandwidth meter's throughput estimates to choose track
        // quality.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        // Releasing the previous player first stops it from decoding or loading alongside the new
        // one.
        if (simpleExoPlayer != null) simpleExoPlayer.release();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory));
        // Only urls containing "youtube.com" go through extraction, and the page link is rebuilt
        // from the video id rather than taken from the play url.
        if(myVideoLong.getPlayUrl().contains("youtube.com")){
            pbLoading.setVisibility(View.VISIBLE);
            String youtubeLink = "https://www.youtube.com/watch?v=" + myVideoLong.getVideoId();
            YouTubeExtractor mExtractor = new YouTubeExtractor(context) {
                @Override
                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    // When extraction yields nothing or no playable url, initEXO never runs and the
                    // loading bar stays visible.
                    if (ytFiles != null) {
                        // take the first itag that has a playable url
                        String url = null;
                        // SparseArray keeps its entries in ascending key order, so "first" means
                        // the lowest key whose file is non-null and has a url.
                        for (int i = 0; url == null && i < ytFiles.size(); i++) {
                            if (ytFiles.valueAt(i) != null) url = ytFiles.valueAt(i).getUrl();
                        }
                        if (url == null) return;
                        // Overwriting the play url means initEXO and any later download read the
                        // extracted stream url. A later initPlayer takes the extraction path again
                        // only if that url still contains "youtube.com".
                        myVideoLong.setPlayUrl(url);
                        Log.e("bvh", "url: " + url);

                        // Runs in the extractor's callback. initEXO uses whatever player the field
                        // holds at that moment, which is the newest one if initPlayer ran again in
                        // the meantime.
                        initEXO(context, newPlayerView, playWhenReady, newImgPlay, pbLoading);
                    }
                }
            };
            // Extraction runs asynchronously; this call returns at once with the loading bar still
            // shown.
            mExtractor.extract(youtubeLink, true, true);
        }
        else {
            // Direct urls skip extraction, so the loading bar is hidden before preparing.
            pbLoading.setVisibility(View.GONE);
            initEXO(context, newPlayerView, playWhenReady, newImgPlay, pbLoading);
        }

    }

    /**
     * Attaches a state listener, binds the stored player view, and prepares a looping progressive
     * media source for the current play url. It needs initPlayer to have created the player and
     * set the playerView and imgPlay fields, because it reads those fields rather than its own
     * view arguments. This overload never sets playWhenReady itself; play does that after
     * initPlayer returns.
     */
    public void initEXO(Context context, PlayerView playerView, boolean playWhenReady, ImageView imgPlay, final ProgressBar pbLoading) {
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The listener's playWhenReady shadows the method argument. The bar and play image
                // hide only once the player is ready and actually set to play, not while it sits
                // buffered and paused.
                switch (playbackState) {
                    case Player.STATE_READY:
                        if(playbackState == Player.STATE_READY && playWhenReady == true) {
                            pbLoading.setVisibility(View.GONE);
                            VideoLongManager.this.imgPlay.setVisibility(View.GONE);
                        }

                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors show a toast and leave the player as it is; nothing here retries.
                Log.e("bvh", "error player: " + error.getMessage());
                Toast.makeText(context, "Can not play this video", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

        });
        this.playerView.requestFocus();
        this.playerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.setVolume(1.0f);
        DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
        String userAgent = Util.getUserAgent(context, "applicationInfo.getAppName()");
        // HTTP sources use 8000 ms connect and read timeouts and allow redirects between http and
        // https.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, null, defaultHttpDataSourceFactory);

        // ExtractorMediaSource plays a single progressive file, such as an MP4, using the default
        // container extractors.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(myVideoLong.getPlayUrl()), defaultDataSourceFactory, extractor, null, null);

        // Only C.INDEX_UNSET means "no saved position". The default 0 counts as a start position,
        // so a new manager seeks to window 0 at 0 ms.
        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        }

        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // With a start position, resetPosition is false, so the seek above survives prepare;
        // without one, prepare starts from the default position.
        simpleExoPlayer.prepare(videoSource, !haveStartPosition, false);
        // REPEAT_MODE_ONE restarts the video when it reaches its end, so it loops instead of
        // ending.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);

        isStop = false;
    }

    /**
     * Same setup as the five-argument initPlayer, except that readiness and errors are reported
     * through the two callbacks and initEXO applies playWhenReady itself.
     */
    public void initPlayer(final Context context, final PlayerView newPlayerView, boolean playWhenReady, final ImageView newImgPlay, final ProgressBar pbLoading, final OnStateReady onStateReady, final OnErrorPlay onErrorPlay){
        needInitEXO = false;
        imgPlay = newImgPlay;
        playerView = newPlayerView;
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        if (simpleExoPlayer != null) simpleExoPlayer.release();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory));
        if(myVideoLong.getPlayUrl().contains("youtube.com")){
            pbLoading.setVisibility(View.VISIBLE);
            String youtubeLink = "https://www.youtube.com/watch?v=" + myVideoLong.getVideoId();
            YouTubeExtractor mExtractor = new YouTubeExtractor(context) {
                @Override
                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    if (ytFiles != null) {
                        // take the first itag that has a playable url
                        String url = null;
                        for (int i = 0; url == null && i < ytFiles.size(); i++) {
                            if (ytFiles.valueAt(i) != null) url = ytFiles.valueAt(i).getUrl();
                        }
                        if (url == null) return;
                        myVideoLong.setPlayUrl(url);
                        Log.e("bvh", "url: " + url);

                        initEXO(context, newPlayerView, playWhenReady, newImgPlay, pbLoading, onStateReady, onErrorPlay);
                    }
                }
            };
            mExtractor.extract(youtubeLink, true, true);
        }
        else {
            pbLoading.setVisibility(View.GONE);
            initEXO(context, newPlayerView, playWhenReady, newImgPlay, pbLoading, onStateReady, onErrorPlay);
        }

    }

    /**
     * Works like the other initEXO, but calls onStateReady whenever the player becomes ready while
     * set to play and sends errors to onErrorPlay instead of a toast. It also sets playWhenReady
     * itself, with full volume when playing.
     */
    public void initEXO(Context context, PlayerView playerView, boolean playWhenReady, ImageView imgPlay, final ProgressBar pbLoading, final OnStateReady onStateReady, final OnErrorPlay onErrorPlay) {
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_READY:
                        // onReady can fire more than once, for example each time a buffering pause
                        // ends while the player is set to play.
                        if(playbackState == Player.STATE_READY && playWhenReady == true) {
                            VideoLongManager.this.imgPlay.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.GONE);
                            simpleExoPlayer.setVolume(1);

                            onStateReady.onReady();
                        }

                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("bvh", "error player: " + error.getMessage());
                onErrorPlay.onErrorPlayer();
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

        });
        this.playerView.requestFocus();
        this.playerView.setPlayer(simpleExoPlayer);
        DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
        String userAgent = Util.getUserAgent(context, "applicationInfo.getAppName()");
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, null, defaultHttpDataSourceFactory);

        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(myVideoLong.getPlayUrl()), defaultDataSourceFactory, extractor, null, null);

        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        }

        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        simpleExoPlayer.prepare(videoSource, !haveStartPosition, false);
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Set after prepare, so playback starts as soon as enough is buffered.
        simpleExoPlayer.setPlayWhenReady(playWhenReady);
        if(playWhenReady)simpleExoPlayer.setVolume(1);

        isStop = false;
    }

    /**
     * Resumes the current player at full volume and hides the play image. It does nothing when no
     * player exists and never builds one.
     */
    public void startEXO(){
        if(simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.setVolume(1);
            imgPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes in place only when the current player is ready. Otherwise it builds a new player
     * through initPlayer, including when one exists but is still buffering, idle after stopEXO, or
     * failed.
     */
    public void play(final Context context, PlayerView newPlayerView, final ImageView newImgPlay, final ProgressBar pbLoading){
        if(simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_READY){
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.setVolume(1);
            isStop = false;
        }
        else {
            initPlayer(context, newPlayerView, true, newImgPlay, pbLoading);
            // These calls must follow initPlayer, which has just replaced simpleExoPlayer. For a
            // YouTube url they apply before the media source is attached, so playback begins once
            // extraction and buffering finish.
            simpleExoPlayer.setVolume(1);
            simpleExoPlayer.setPlayWhenReady(true);
        }
        needInitEXO = false;


    }


    /**
     * Only pauses; position and loaded media are kept, so startEXO or play can continue from the
     * same point.
     */
    public void pauseEXO() {
        if(simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            imgPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewinds to the start of the current window and resumes playing; the play image is left as it
     * is.
     */
    public void seekToBegin(){
        if(simpleExoPlayer != null){
            simpleExoPlayer.seekTo(0);
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stopping drops the loaded media and leaves the player idle, so a later play rebuilds it
     * through initPlayer. The flags change only if stop returns normally, because an exception
     * skips the rest of the block.
     */
    public void stopEXO() {
        try {
            if(simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                needStopEXO = false;
                isFocus = false;
                isStop = true;
                imgPlay.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores full volume and hides the play image without changing the play state.
     */
    public void setEnableVolume() {
        if (simpleExoPlayer == null) return;
        simpleExoPlayer.setVolume(1);
        imgPlay.setVisibility(View.GONE);
    }


    /**
     * Returns true only when a download task was started. It returns false when the file already
     * exists (after a toast) or when permission is missing. The target is the MyPet/Downloaded
     * folder on external storage, named after the video id, so two videos with the same id share
     * one file.
     */
    public boolean createDownload(Activity activity, final DownloadButtonProgress progress, StatusDownloadInterface statusDownloadInterface) {

        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
        File check = new File(dir + myVideoLong.getVideoId() + ".mp4");
        // Uses the same path that onPostExecute writes to and onDownloadComplete scans.
        if (!check.exists()) {
            boolean havePer = Const.getPermission(activity);
            if (havePer) {
                File file = new File(dir);
                if (!file.exists()) file.mkdirs();

                downloadTask = new DownloadTask(activity, progress, dir, statusDownloadInterface);
                // THREAD_POOL_EXECUTOR runs this probe alongside other AsyncTasks instead of
                // queueing it on the default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                return true;
            } else {
                return false;
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.video_has_been_downloaded), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Two-stage download: doInBackground probes the file size off the main thread, then
     * onPostExecute, back on the main thread, hands the real transfer to PRDownloader and wires
     * its callbacks to the progress button. As an inner class it reads and writes the manager's
     * myVideoLong, maxProgress, idDownload, isDownloading and downloadTask.
     */
    public class DownloadTask extends AsyncTask<String, String, Void> {

        private Activity activity;
        private DownloadButtonProgress downloadButtonProgress;
        private String dir;
        private StatusDownloadInterface statusDownloadInterface;

        public DownloadTask(Activity activity, DownloadButtonProgress downloadButtonProgress, String dir, StatusDownloadInterface statusDownloadInterface) {
            this.activity = activity;
            this.downloadButtonProgress = downloadButtonProgress;
            this.dir = dir;
            this.statusDownloadInterface = statusDownloadInterface;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Resolves one redirect by hand. The first request has redirects disabled so its
            // Location header can be read, and the size is then taken from that target, or from
            // the play url when there is no Location.
            try {
                URL url = new URL(myVideoLong.getPlayUrl());
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                ucon.setInstanceFollowRedirects(false);
                ucon.connect();

                String response = ucon.getHeaderField("Location");
                ucon.disconnect();
                if (response == null) response = myVideoLong.getPlayUrl();

                url = new URL(response);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                maxProgress = connection.getContentLength();
                ((HttpURLConnection) connection).disconnect();
                // getContentLength gives -1 for an unknown length, and 0 is mapped to -1 too, so
                // onProgress treats both as unknown. An exception leaves maxProgress at its
                // earlier value (0 for a new manager), which also disables progress.
                if (maxProgress == 0) {
                    maxProgress = -1;
                }
                Log.e("bvh", "pro: " + maxProgress);

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Marked busy before the library has queued the download, so the flag is already true
            // while it starts.
            isDownloading = true;

            // Downloads from the stored play url, not the resolved Location; the probe's size is
            // used only for the percentage. The returned id is kept for cancelDownload.
            idDownload = PRDownloader.download(myVideoLong.getPlayUrl(), dir, myVideoLong.getVideoId() + ".mp4")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            downloadButtonProgress.setDeterminate();
                            isDownloading = true;
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling returns the button to idle and clears the busy flag.
                            downloadButtonProgress.setIdle();
                            isDownloading = false;
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Example: 5,000,000 of maxProgress 20,000,000 bytes gives 0.25, shown
                            // as 25. Without a known size the button shows no progress.
                            if (maxProgress > 0) {
                                // The float cast avoids integer division: 5,000,000 / 20,000,000
                                // in whole numbers would give 0 until the last byte.
                                float pro = (float) progress.currentBytes / maxProgress;
                                int intPro = (int) (pro * 100);
                                downloadButtonProgress.setCurrentProgress(intPro);
                            }
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            downloadButtonProgress.setFinish();
                            isDownloading = false;
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }

                            // Registers the finished file with the media scanner so media apps can
                            // list it without waiting for a full rescan.
                            MediaScannerConnection.scanFile(activity, new String[]{dir + myVideoLong.getVideoId() + ".mp4"},
                                    null, null);
                            // Only completion reaches statusDownloadInterface; cancel and error
                            // update just the button and the flag.
                            statusDownloadInterface.onDownloadComplete();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            downloadButtonProgress.setIdle();
                            isDownloading = false;
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                            Toast.makeText(activity, activity.getString(R.string.can_not_download_this_video), Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }


    public int getCurrentWindow() {
        return currentWindow;
    }

    /**
     * Set to C.INDEX_UNSET to make initEXO start from the default position instead of seeking.
     */
    public void setCurrentWindow(int currentWindow) {
        this.currentWindow = currentWindow;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    /**
     * Milliseconds within currentWindow, used only while currentWindow is not C.INDEX_UNSET.
     */
    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public boolean isNeedInitEXO() {
        return needInitEXO;
    }

    public void setNeedInitEXO(boolean needInitEXO) {
        this.needInitEXO = needInitEXO;
    }

    public boolean isNeedStopEXO() {
        return needStopEXO;
    }

    public void setNeedStopEXO(boolean needStopEXO) {
        this.needStopEXO = needStopEXO;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    // Cancels the size check if it still runs, so it starts no download, and the download itself.
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        PRDownloader.cancel(idDownload);
    }

    /**
     * Set from onPostExecute and the download callbacks. setDownloading overrides it without
     * touching the download itself.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
