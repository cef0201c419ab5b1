/*
 * Keeps one short video's player, playback flags, comment list and download state. Either initEXO
 * overload releases any earlier player and builds a new ExoPlayer. That player streams the play
 * URL over HTTP with a fixed user agent and an extra request header, starts muted and loops the
 * one video. play reuses a player that is already ready and otherwise rebuilds it. createDownload
 * starts DownloadTask, which reads the file size on a pool thread and then hands the transfer to
 * PRDownloader. pauseDownload, resumeDownload and cancelDownload act on the download id that the
 * task stores.
 */
package com.lanlatia.mypet.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.CommentAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.my_interface.OnStateReady;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ALL", "CanBeFinal"})
public class VideoShortManager implements Serializable {
    // Sent by the HTTP data source factory in both initEXO overloads. The size probe in
    // DownloadTask opens its connections without it.
    private String userAgent = "TikTok 9.8.0 rv:98019 (iPhone; iOS 12.4; vi_VN) Cronet";
    private SimpleExoPlayer simpleExoPlayer;
    private MyVideoShort myVideoShort;
    // The default 0 is not C.INDEX_UNSET, so a fresh manager still counts as having a start
    // position. initEXO then seeks to window 0 at playbackPosition, which is 0 unless a caller set
    // it.
    private int currentWindow;
    private long playbackPosition;
    // Starts true. initEXO and play clear it, and only setNeedInitEXO can turn it back on, so
    // callers use it to decide whether a player must still be built.
    private boolean needInitEXO = true;
    // stopEXO clears this flag and only the setter raises it.
    private boolean needStopEXO = false;
    private boolean isFocus = false;
    // stopEXO sets this flag. initEXO clears it, and so does play when it reuses a ready player.
    private boolean isStop = false;
    private PlayerView playerView;
    // pauseEXO and stopEXO show this overlay without a null check, so an initEXO overload must
    // have run before either is called.
    private ImageView imgPlay;
    private boolean isDownloading = false;
    // Holds -10 until onPostExecute stores the id returned by PRDownloader. Pause, resume and
    // cancel called before then query the status of -10.
    private int idDownload = -10;
    // Expected size in bytes for the progress percentage. It stays 100 if the size probe throws,
    // and becomes -1 when the reported length is 0 or unknown.
    private int maxProgress = 100;
    private List<Comment> arrComment = new ArrayList<>();
    // Holds the most recent task from createDownload. cancelDownload and the completion, error and
    // cancel listeners call cancel on it.
    private DownloadTask downloadTask;
    private CommentAdapter commentAdapter;

    public VideoShortManager() {
    }

    // A player passed in here is released by the next initEXO call, which always replaces the
    // current player.
    public VideoShortManager(SimpleExoPlayer simpleExoPlayer, MyVideoShort myVideoShort) {
        this.simpleExoPlayer = simpleExoPlayer;
        this.myVideoShort = myVideoShort;
    }

    public SimpleExoPlayer getSimpleExoPlayer() {
        return simpleExoPlayer;
    }

    public void setSimpleExoPlayer(SimpleExoPlayer simpleExoPlayer) {
        this.simpleExoPlayer = simpleExoPlayer;
    }

    public MyVideoShort getMyVideoShort() {
        return myVideoShort;
    }

    public void setMyVideoShort(MyVideoShort myVideoShort) {
        this.myVideoShort = myVideoShort;
    }

    // Builds a muted, looping player that stays paused, with zoom scaling that crops the video to
    // fill the view. play or startEXO must follow before anything is shown. On a player error this
    // overload logs and shows a toast.
    public void initEXO(final Context context, PlayerView playerView, boolean isPlay, ImageView imgPlay) {
        this.needInitEXO = false;
        this.imgPlay = imgPlay;
        this.playerView = playerView;
        //setup new track selector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The adaptive selector picks among tracks using the bandwidth the meter measures.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Releases the old player before the field is overwritten, so its decoders and its
        // listener are dropped.
        if (simpleExoPlayer != null) simpleExoPlayer.release();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        // listener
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
                // The overlay is hidden only once the player is ready and also set to play. A
                // ready but paused player keeps it visible.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    VideoShortManager.this.imgPlay.setVisibility(View.GONE);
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
                // myVideoShort is read when the error happens, so a later setMyVideoShort changes
                // the URL that is logged.
                Log.e("bvh", "error player: " + error.getMessage() + "=======" + myVideoShort.getPlayUrl());
                Toast.makeText(context, "Can not play this video", Toast.LENGTH_SHORT).show();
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
        // set surface view
        this.playerView.requestFocus();
        this.playerView.setPlayer(simpleExoPlayer);
        // Starts silent. Only play and setEnableVolume raise the volume to 1.
        simpleExoPlayer.setVolume(0);
        // set Factory
        DataSource.Factory dataSourceFactory;
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The last argument allows redirects between http and https while streaming.
            DefaultHttpDataSourceFactory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
            // This default header goes on every request made by data sources from this factory.
            mediaDataSourceFactory.getDefaultRequestProperties().set("x-ss-tc","1180");
            // Wrapping the HTTP factory lets file, asset and content URIs resolve too, while http
            // and https go through the HTTP factory.
            dataSourceFactory = new DefaultDataSourceFactory(context, null, mediaDataSourceFactory);
            MediaSource videoSource = new ExtractorMediaSource(Uri.parse(myVideoShort.getPlayUrl()),
                    dataSourceFactory, extractorsFactory, null, null);
            // With currentWindow 2 and playbackPosition 5000, the player seeks to 5 s in window 2.
            // With C.INDEX_UNSET, no seek is made and prepare resets the position.
            boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                simpleExoPlayer.seekTo(currentWindow, playbackPosition);
            }
            // set resize mode
            this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // setup media source
            simpleExoPlayer.prepare(videoSource, !haveStartPosition, false);

        // REPEAT_MODE_ONE restarts the same video each time it ends, so the player never reaches
        // the ended state on its own.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        simpleExoPlayer.setPlayWhenReady(false);
        isStop = false;
    }

    //setup exo with progress
    @SuppressLint("DefaultLocale")
    public void initEXO(final Context context, PlayerView playerView, boolean isPlay, ImageView imgPlay, final ProgressBar pbLoading, final OnStateReady onStateReady) {
        this.needInitEXO = false;
        this.imgPlay = imgPlay;
        this.playerView = playerView;
        //setup new track selector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        if (simpleExoPlayer != null) simpleExoPlayer.release();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        // listener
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
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    VideoShortManager.this.imgPlay.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    setEnableVolume();
                    // This can run more than once. The event fires again when playback resumes
                    // after a pause or after buffering while playWhenReady is true.
                    onStateReady.onReady();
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
                Log.e("bvh", "error player: " + error.getMessage() + "_" + myVideoShort.getPlayUrl());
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

        // set surface view
        this.playerView.requestFocus();
        this.playerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.setVolume(0);
        // set Factory
        DataSource.Factory dataSourceFactory;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultHttpDataSourceFactory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        mediaDataSourceFactory.getDefaultRequestProperties().set("x-ss-tc", "1180");
        dataSourceFactory = new DefaultDataSourceFactory(context, null, mediaDataSourceFactory);
        final MediaSource videoSource = new ExtractorMediaSource(Uri.parse(myVideoShort.getPlayUrl()),
                dataSourceFactory, extractorsFactory, null, null);
        final boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        }
        // set resize mode
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // setup media source
        simpleExoPlayer.prepare(videoSource, !haveStartPosition, false);

        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        if (isPlay) {
            simpleExoPlayer.setPlayWhenReady(true);
        } else {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        isStop = false;
    }

    // The volume is left as it is, so a player muted by initEXO plays without sound.
    public void startEXO() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);//just start
        }
    }

    // Only a player in STATE_READY is reused. A player that is idle (for example after stopEXO),
    // buffering or missing is rebuilt, and its media loads again.
    public void play(final Context context, PlayerView playerView, ImageView imgPlay) {
        if (simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() == Player.STATE_READY) {// if player is already prepared just play
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.setVolume(1F);
            isStop = false;
        } else {// otherwise re-create the player and play
            this.initEXO(context, playerView, true, imgPlay);
            // The volume is raised after initEXO because both overloads mute the new player.
            simpleExoPlayer.setVolume(1F);
            simpleExoPlayer.setPlayWhenReady(true);
        }
        needInitEXO = false;
    }

    // Keeps the loaded media and the position, so startEXO or play carries on from the same point.
    public void pauseEXO() {
        if (this.simpleExoPlayer != null) {
            this.simpleExoPlayer.setPlayWhenReady(false);
            imgPlay.setVisibility(View.VISIBLE);
        }
    }

    public void seekToBegin() {
        if (this.simpleExoPlayer != null) {
            // Seeks to the start of the current window and resumes, even if the player was paused.
            this.simpleExoPlayer.seekTo(0L);
            this.simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    public void stopEXO() {
        if (this.simpleExoPlayer != null) {
            // stop() puts the player in the idle state without releasing it. A later play
            // therefore rebuilds it through initEXO, which releases the stopped one.
            this.simpleExoPlayer.stop();
            this.needStopEXO = false;
            this.isFocus = false;
            this.isStop = true;
            imgPlay.setVisibility(View.VISIBLE);
        }
    }

    public void setEnableVolume() {
        // Any exception is swallowed, for example a NullPointerException when no player has been
        // built yet.
        try {
            simpleExoPlayer.setVolume(1f);
        } catch (Exception e) {
        }
    }

    public int getCurrentWindow() {
        return currentWindow;
    }

    public void setCurrentWindow(int currentWindow) {
        this.currentWindow = currentWindow;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public boolean isNeedInitEXO() {
        return this.needInitEXO;
    }

    public void setNeedInitEXO(boolean needInitEXO) {
        this.needInitEXO = needInitEXO;
    }

    public boolean isNeedStopEXO() {
        return this.needStopEXO;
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

    // Returns true only when a download task was started. It returns false when the permission
    // check fails, or shows a toast and returns false when the target file already exists. The
    // file goes to MyPet/Downloaded/<videoId>.mp4 under external storage.
    public boolean createDownload(Activity activity, DownloadButtonProgress downloadButtonProgress, StatusDownloadInterface statusDownloadInterface) {
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
        File file = new File(sdCard + myVideoShort.getVideoId() + ".mp4");
        if (!file.exists()) {
            if (Const.getPermission(activity)) {
                File f = new File(sdCard);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // then start downloading the video
                downloadTask = new DownloadTask(activity, downloadButtonProgress, sdCard, statusDownloadInterface);
                // The thread pool runs the size probe alongside other AsyncTasks instead of
                // queuing it on the default serial executor.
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

    public void pauseDownload() {
        // Only a running download is paused. Any other status leaves it unchanged.
        if (PRDownloader.getStatus(idDownload) == Status.RUNNING) {
            PRDownloader.pause(idDownload);
        }
    }

    public void cancelDownload() {
        // A size check still running is cancelled too, so it starts no download. Any status
        // other than CANCELLED, including a finished download, is sent a cancel.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        if (PRDownloader.getStatus(idDownload) != Status.CANCELLED) {
            PRDownloader.cancel(idDownload);
        }
    }

    public void resumeDownload() {
        // Only a paused download is resumed.
        if (PRDownloader.getStatus(idDownload) == Status.PAUSED) {
            PRDownloader.resume(idDownload);
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }


    public List<Comment> getArrComment() {
        return arrComment;
    }

    public void setArrComment(List<Comment> arrComment) {
        this.arrComment = arrComment;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @SuppressLint("StaticFieldLeak")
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

        protected Void doInBackground(String... strings) {
            // If any step throws, the exception is dropped and maxProgress keeps its earlier
            // value, which is 100 at first. onPostExecute still starts the download.
            try {
                // Redirects are not followed here, so the Location header of the first response
                // can be read. The content length comes from that second URL (the play URL itself
                // when there is no redirect), while the download itself starts from the original
                // play URL in onPostExecute.
                HttpURLConnection huc = (HttpURLConnection) new URL(myVideoShort.getPlayUrl()).openConnection();
                huc.setInstanceFollowRedirects(false);
                huc.connect();
                // Returns null when the first response has no Location header. The next line
                // handles that case.
                String secondURL = huc.getHeaderField("Location");
                huc.disconnect();
                if (secondURL == null) secondURL = myVideoShort.getPlayUrl();
                URL url = new URL(secondURL);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // getContentLength returns -1 when the length is unknown or larger than an int can
                // hold.
                maxProgress = urlConnection.getContentLength();
                ((HttpURLConnection) urlConnection).disconnect();
                // Maps a zero length to -1, so the progress listener's greater-than-zero check
                // treats it as unknown.
                if (maxProgress == 0) maxProgress = -1;
                Log.e("bvh", "pro: " + maxProgress);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // start download
            isDownloading = true;
            // AsyncTask runs onPostExecute only if the task was not cancelled. Otherwise
            // onCancelled runs and no download starts. The returned id is kept for pause, resume
            // and cancel.
            idDownload = PRDownloader.download(myVideoShort.getPlayUrl(), dir, myVideoShort.getVideoId() + ".mp4")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            downloadButtonProgress.setDeterminate();
                            // Raised again on every resume, because a cancel or an error clears
                            // the flag.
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
                            downloadButtonProgress.setIdle();
                            isDownloading = false;
                            if (downloadTask != null) {
                                // doInBackground has already finished by now, so this cancel only
                                // marks the task as cancelled.
                                downloadTask.cancel(true);
                            }
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Float division keeps the fraction before scaling. With maxProgress
                            // 2,000,000 and 500,000 bytes read, 0.25 * 100 gives 25. Without a known
                            // size the button shows no progress.
                            if (maxProgress > 0) {
                                int percent = (int) (progress.currentBytes / (float) maxProgress * 100);
                                downloadButtonProgress.setCurrentProgress(percent);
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
                            // Asks the media scanner to index the new file so that other apps can
                            // list it.
                            MediaScannerConnection.scanFile(activity, new String[]{dir + myVideoShort.getVideoId() + ".mp4"}, null, null);
                            // The interface is told only about a finished download. Errors and
                            // cancels only reset the button.
                            statusDownloadInterface.onDownloadComplete();
                        }

                        @Override
                        public void onError(Error error) {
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

    // Set and read by callers alongside arrComment. Nothing in this class creates it or binds it.
    public CommentAdapter getCommentAdapter() {
        return commentAdapter;
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }
}
