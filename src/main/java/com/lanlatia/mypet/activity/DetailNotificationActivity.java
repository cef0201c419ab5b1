/*
 * Plays one video opened from a notification, lets a signed-in user read and post comments on it
 * in a bottom sheet, and downloads the video file to external storage. onCreate reads the
 * DataNotification extra, takes the short or long play URL by its type, then calls initEXO,
 * showComment and initData. Comments are loaded once by GetCommentShortTask, and OnComplete builds
 * a CommentAdapter that later dialog openings reuse. The statusCommentVideo field, set by the
 * adapter's reply callbacks and reset when the keyboard closes, chooses what the send button does.
 * A download first asks the server for the file size in DownloadTask, then hands the URL to
 * PRDownloader and drives the progress button from its callbacks.
 */
package com.lanlatia.mypet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.adapter.CommentAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataNotification;
import com.lanlatia.mypet.model.comment.DataResponeComment;
import com.lanlatia.mypet.my_interface.OnClickComment;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;
import com.lanlatia.mypet.my_interface.OnDeleteComment;
import com.lanlatia.mypet.my_interface.OnGetComment;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.facebook.AccessToken;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click handler and also gets the callbacks it implements: OnGetComment
 * from the comment loader, the reply and delete callbacks from CommentAdapter, and
 * StatusDownloadInterface from DownloadTask.
 */
public class DetailNotificationActivity extends AppCompatActivity implements View.OnClickListener, StatusDownloadInterface, OnGetComment, OnClickReplyOfReplyComment, OnClickComment, OnDeleteComment {
    private PlayerView playerView;
    private SimpleExoPlayer simpleExoPlayer;
    private ImageView imgComment, imgLove, imgPlay;
    /**
     * Start window that initEXO compares against C.INDEX_UNSET; no shown code assigns it, so it
     * keeps 0 and initEXO seeks to window 0 at playbackPosition before preparing.
     */
    private int currentWindow;
    /**
     * Start position in milliseconds passed with currentWindow to seekTo; it also keeps its
     * default of 0 here.
     */
    private long playbackPosition;
    private RelativeLayout rlMain;
    /**
     * Only the player listener moves this from 0 to 1, when playback is ready and running; after
     * that, taps on rl_main switch it between 1 and 2.
     */
    private int statusPlay = 0; // 0:not play, 1:playing, 2: pause
    /**
     * Remote URL of the chosen video, shared by the player source, the size request in
     * DownloadTask and the PRDownloader download.
     */
    private String urlPlay;
    private String type;
    /**
     * Download folder chosen by initData for the video type, always ending in a separator so a
     * file name can be appended directly.
     */
    private String dir;
    /**
     * Id returned by PRDownloader.download(...).start, kept so the cancel button can stop that
     * download.
     */
    private int idDownload;
    /**
     * Total size in bytes, written on a background thread by DownloadTask.doInBackground and read
     * on progress callbacks; values of 0 or below mean the size is unknown.
     */
    private long maxProgress;
    private BottomSheetDialog commentDialog;
    private RecyclerView rcvComment;
    /**
     * Only cleared when the comment dialog is dismissed.
     */
    private List<Comment> arrAllComment = new ArrayList<>();
    /**
     * Replaced by the list handed to OnComplete, the same list object given to the adapter, so new
     * top-level comments are prepended here and the count label reads its size.
     */
    private List<Comment> arrComment = new ArrayList<>();
    /**
     * Stays null until the first comment load finishes; once set, showComment reattaches it
     * instead of fetching again.
     */
    private CommentAdapter cmtAdapter;
    private TextView tvCountComment;
    private ProgressBar pbLoading;
    private DataNotification dataNotification;
    private DownloadButtonProgress btnDownload;
    /**
     * Latest size task started by createDownload, cancelled on button cancel, download cancel,
     * completion or error.
     */
    private DownloadTask downloadTask;
    /**
     * Set to 1 by changeStatusToCommentReply, to 2 by onClickReplyLV2 and back to 0 by
     * changeStatusToCommentVideo; the send button reads it.
     */
    private int statusCommentVideo = 0; // 0:comment video, 1: comment reply of video, 2: comment reply of reply comment
    /**
     * Comment targeted by a reply in mode 2, stored by onClickReplyLV2 and passed to
     * sendActionReplyLV2.
     */
    private Comment cmtReplyLv2;
    /**
     * Keyboard visibility inferred by the layout listener in showComment; only a change from true
     * to false resets the reply mode.
     */
    private boolean keyBroadIsShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and initView runs before the extra is read, since the branches
        // below use the player view and download button it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_video);
        initView();
        // The notification payload arrives as a Serializable extra under the key "notification"
        // and is cast to DataNotification.
        dataNotification = (DataNotification) getIntent().getSerializableExtra("notification");
        type = dataNotification.getTypeVideo();
        // Any type other than "long", a missing one too, is handled as a short video.
        if ("long".equals(type)) {
            // A long notification without its long video object cannot be played, so the user is
            // sent to MainActivity and this screen closes.
            if (dataNotification.getMyVideoLong() != null) {
                urlPlay = dataNotification.getMyVideoLong().getPlayUrl();
                // Order matters: initEXO needs urlPlay, and initData needs type and the download
                // button. showComment opens the comment sheet, or the login prompt, as soon as the
                // screen opens.
                initEXO();
                showComment();
                initData();
            } else {
                // Same fallback as the long branch, here when the short video object is missing.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            if (dataNotification.getMyVideoShort() != null) {
                urlPlay = dataNotification.getMyVideoShort().getPlayUrl();
                initEXO();
                showComment();
                initData();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    /**
     * Decides the download button's first state from whether the video file already exists and
     * wires the button's idle and cancel clicks to start or stop a download.
     */
    public void initData() {
        if (type.equals("long")) {
            // Long videos go under MyPet/Downloaded/LongVideo in external storage; a video id
            // "abc" maps to that folder plus "abc.mp4", the same name createDownload and
            // DownloadTask use.
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator + "LongVideo" + File.separator;
            File f = new File(dir + dataNotification.getMyVideoLong().getVideoId() + ".mp4");
            if (f.exists()) {
                // An existing file shows the finished state, and its finish click does nothing.
                btnDownload.setFinish();
            } else {
                btnDownload.setIdle();
            }
            btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    // createDownload returns true only when it started a DownloadTask, so the
                    // button shows determinate progress only then; a refused permission or an
                    // existing file leaves it idle.
                    boolean startDown = createDownload(DetailNotificationActivity.this,
                            btnDownload, DetailNotificationActivity.this, dataNotification.getMyVideoLong().getVideoId(), dir);
                    if (startDown) {
                        btnDownload.setDeterminate();
                    }
                }

                @Override
                public void onCancelButtonClick(View view) {
                    // Both halves are stopped: the size task if it is still running and the
                    // PRDownloader job by its stored id, then the button returns to idle.
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                    PRDownloader.cancel(idDownload);
                    btnDownload.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {
                }
            });
        } else {
            // Short videos use the ShortVideo folder; apart from the folder and using
            // getMyVideoShort, this branch matches the long one.
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator + "ShortVideo" + File.separator;
            File f = new File(dir + dataNotification.getMyVideoShort().getVideoId() + ".mp4");
            if (f.exists()) {

                btnDownload.setFinish();
            } else {
                btnDownload.setIdle();
            }
            btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    // The short video's getVideoId is the file name here, while comments on long
                    // videos use getId instead.
                    boolean startDown = createDownload(DetailNotificationActivity.this,
                            btnDownload, DetailNotificationActivity.this, dataNotification.getMyVideoShort().getVideoId(), dir);
                    if (startDown) {
                        btnDownload.setDeterminate();
                    }
                }

                @Override
                public void onCancelButtonClick(View view) {
                    // Cancelling mirrors the long branch: the task, then the PRDownloader job,
                    // then the idle state.
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                    PRDownloader.cancel(idDownload);
                    btnDownload.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {
                }
            });
        }
    }

    /**
     * Looks up the player and overlay views and routes taps to onClick; the loading spinner shows
     * until the player reports it is ready and playing.
     */
    public void initView() {
        playerView = findViewById(R.id.player_view);
        imgComment = findViewById(R.id.img_comment);
        imgLove = findViewById(R.id.img_love);
        imgPlay = findViewById(R.id.img_play);
        btnDownload = findViewById(R.id.btn_download);
        pbLoading = findViewById(R.id.pb_loading);
        pbLoading.setVisibility(View.VISIBLE);
        rlMain = findViewById(R.id.rl_main);
        // Taps on player_view and img_love also reach onClick, which matches no case for those
        // ids.
        playerView.setOnClickListener(this);
        imgLove.setOnClickListener(this);
        imgComment.setOnClickListener(this);
        rlMain.setOnClickListener(this);
    }

    /**
     * Builds the ExoPlayer with adaptive track selection, attaches it to playerView and prepares
     * an HTTP-backed source for urlPlay that loops and starts on its own.
     */
    public void initEXO() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(DetailNotificationActivity.this, trackSelector);
        // Of the listener methods, only the state change and the error have bodies.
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
                // Fires on each change to READY with playWhenReady true, both on first start and
                // when playEXO resumes, which is what moves statusPlay to 1 and hides the spinner
                // and play icon.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    imgPlay.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    statusPlay = 1;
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
                // On error the user gets a toast, while the spinner stays visible and statusPlay
                // stays unchanged.
                Log.e("bvh", "error player: " + error.getMessage());
                Toast.makeText(DetailNotificationActivity.this, "Can not play this video", Toast.LENGTH_SHORT).show();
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
        // The view gets focus and the player before the source is prepared, so the first frame
        // renders into it.
        playerView.requestFocus();
        playerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.setVolume(1);

        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

        // The application name part of the user agent is this literal text as written, not a
        // looked-up value.
        String applicationName = "applicationInfo.getAppName()";
        String userAgent = Util.getUserAgent(DetailNotificationActivity.this, applicationName);

        // The final true allows redirects that switch between http and https, using the library's
        // default connect and read timeouts.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(DetailNotificationActivity.this, null, defaultHttpDataSourceFactory);

        // ExtractorMediaSource reads a single progressive file such as an mp4; the null handler
        // and listener mean no load events are reported.
        MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(urlPlay), defaultDataSourceFactory, defaultExtractorsFactory, null, null);

        // Since currentWindow is 0 and not C.INDEX_UNSET, this is true, so the seek runs and
        // prepare is told not to reset the position.
        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        }
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // The player view fits the video into its bounds, while the scaling mode applies to its
        // video surface.
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        simpleExoPlayer.prepare(mediaSource, !haveStartPosition, false);
        // REPEAT_MODE_ONE loops the video, so it never stops at its end.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onClick(View view) {
        // Only the background container and the comment icon have cases; other ids fall through
        // with no action.
        switch (view.getId()) {
            case R.id.rl_main:
                // Taps before the first READY, while statusPlay is still 0, do nothing, so the
                // spinner phase cannot be paused.
                if (statusPlay == 1) {
                    statusPlay = 2;
                    pauseEXO();
                } else if (statusPlay == 2) {
                    playEXO();
                    statusPlay = 1;
                }
                break;
            case R.id.img_comment:
                // Each tap builds a new comment dialog; the adapter is reused when it already
                // exists.
                showComment();
                break;
        }
    }

    /**
     * Resumes by setting playWhenReady, which also triggers the READY listener above; the null
     * check covers a player that was never built.
     */
    public void playEXO() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
            imgPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing shows the play icon over the video; the caller sets statusPlay.
     */
    public void pauseEXO() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            imgPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops loading and playback; onDestroy calls it before release.
     */
    public void stopEXO() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
        }
    }

    /**
     * For a signed-in user, builds a new comment bottom sheet, wires its close, send and keyboard
     * handling, and either reuses the loaded adapter or starts the comment fetch; otherwise it
     * offers to open LoginActivity.
     */
    public void showComment() {
        if (isLogin()) {
            commentDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetStyle);
            commentDialog.setContentView(R.layout.dialog_comment);
            commentDialog.setCanceledOnTouchOutside(true);
            // The dialog is shown before its views are looked up; the lookups below search the
            // dialog's inflated content.
            commentDialog.show();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            ImageView imgClose = commentDialog.findViewById(R.id.img_close_comment);
            LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
            commentLayoutManager.setOrientation(RecyclerView.VERTICAL);
            // rcvComment and tvCountComment are replaced on each call, so OnComplete and the send
            // callbacks always update the most recently opened dialog.
            rcvComment = commentDialog.findViewById(R.id.rcv_comment);
            rcvComment.setLayoutManager(commentLayoutManager);
            tvCountComment = commentDialog.findViewById(R.id.tv_count_comment);
            CardView root = commentDialog.findViewById(R.id.ll_root);
            ImageView imgSend = commentDialog.findViewById(R.id.img_send);
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            // Clearing commentDialog makes openKeyboard, the reply callbacks and onDeleteComment
            // skip their dialog work while no sheet is open.
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    commentDialog = null;
                    arrAllComment.clear();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentDialog.dismiss();
                }
            });
            // Send first branches on video type, then rejects empty text with a toast, then acts
            // on statusCommentVideo.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!type.equals("long")) {
                        if (!edtComment.getText().toString().equals("")) {
                            // The mode is set by the reply callbacks below. Top-level comments are
                            // posted here, and replies are handed to the adapter, which gets the
                            // video type as "tiktok".
                            if (statusCommentVideo == 0) {
                                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                                // The user id comes from the preferences file named after the
                                // app_name string; a missing id is sent as an empty string.
                                String userId = sharedPreferences.getString("USER_ID", "");
                                String idShortVideo = dataNotification.getMyVideoShort().getVideoId();
                                Log.e("bvh", "cmt short video: " + userId + "_" + idShortVideo + "_" + edtComment.getText());
                                // Retrofit runs this call off the main thread and calls back on
                                // it, so the list and views can be changed inside onResponse.
                                RetrofitAPI.getService().writeCommentShortVideo(idShortVideo, userId, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                    @Override
                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                        if (response.code() == 200) {
                                            Comment comment = response.body();
                                            // The new comment goes to the top of the shared list,
                                            // the view scrolls to it, and the input is cleared and
                                            // the keyboard hidden.
                                            arrComment.add(0, comment);
                                            cmtAdapter.notifyItemInserted(0);
                                            cmtAdapter.notifyItemRangeChanged(0, arrComment.size() - 1);
                                            rcvComment.scrollToPosition(0);
                                            edtComment.setText("");
                                            hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                            // The label uses the plural string only above one, so
                                            // 0 and 1 use the singular; 3 comments gives "3 "
                                            // followed by the plural string.
                                            if (arrComment.size() > 1) {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                                            } else {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                                            }
                                        } else {
                                            Toast.makeText(DetailNotificationActivity.this, "Error comment", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Comment> call, Throwable t) {
                                    }
                                });
                            } else if (statusCommentVideo == 1) {
                                // The adapter receives the typed text and the video type label,
                                // and makes the reply request itself.
                                cmtAdapter.sendActionReply(edtComment.getText().toString(), "tiktok");
                                hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            } else if (statusCommentVideo == 2) {
                                // Mode 2 also passes the comment stored by onClickReplyLV2 so the
                                // adapter knows which reply is being answered.
                                cmtAdapter.sendActionReplyLV2(edtComment.getText().toString(), "tiktok", cmtReplyLv2);
                                hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            }
                        } else {
                            Toast.makeText(DetailNotificationActivity.this, getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The long branch follows the same steps but uses the long endpoints and
                        // the "long" label.
                        if (!edtComment.getText().toString().equals("")) {
                            if (statusCommentVideo == 0) {
                                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                                String userId = sharedPreferences.getString("USER_ID", "");
                                // Long videos are commented on by their numeric id as a string
                                // rather than their video id.
                                String idLongVideo = dataNotification.getMyVideoLong().getId().toString();
                                Log.e("bvh_h", "cmt long video: " + userId + "_" + idLongVideo);
                                RetrofitAPI.getService().writeCommentLongVideo(idLongVideo, userId, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                    @Override
                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                        if (response.code() == 200) {
                                            Comment comment = response.body();

                                            // Long comments are also prepended to the
                                            // notification's own comment list, which the short
                                            // branch does not do.
                                            dataNotification.getArrComment().add(0, comment);
                                            arrComment.add(0, comment);
                                            cmtAdapter.notifyItemInserted(0);
                                            cmtAdapter.notifyItemRangeChanged(0, arrComment.size() - 1);
                                            rcvComment.scrollToPosition(0);
                                            edtComment.setText("");
                                            hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                            if (arrComment.size() > 1) {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                                            } else {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                                            }
                                        } else {
                                            Toast.makeText(DetailNotificationActivity.this, "Error comment", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Comment> call, Throwable t) {
                                    }
                                });
                            } else if (statusCommentVideo == 1) {
                                cmtAdapter.sendActionReply(edtComment.getText().toString(), "long");
                                hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            } else if (statusCommentVideo == 2) {
                                cmtAdapter.sendActionReplyLV2(edtComment.getText().toString(), "long", cmtReplyLv2);
                                hideKeyboardFrom(DetailNotificationActivity.this, edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            }
                        } else {
                            Toast.makeText(DetailNotificationActivity.this, getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Detects the soft keyboard by layout size. The visible frame's bottom is subtracted
            // from the root view's height, and a gap above 15 percent counts as open; with a 2000
            // px root and a visible bottom at 1200, the 800 px gap exceeds 300, so the keyboard is
            // open.
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            root.getWindowVisibleDisplayFrame(r);
                            int screenHeight = root.getRootView().getHeight();
                            int keypadHeight = screenHeight - r.bottom;
                            if (keypadHeight > screenHeight * 0.15) {
                                if (!keyBroadIsShow) {
                                    keyBroadIsShow = true;
                                }
                            } else {
                                // Only the change from open to closed resets the reply mode, so
                                // hiding the keyboard drops any pending reply and the next send
                                // posts a top-level comment.
                                if (keyBroadIsShow) {
                                    keyBroadIsShow = false;
                                    changeStatusToCommentVideo();
                                }
                            }
                        }
                    });
            // The first opening fetches comments, with the task picking the endpoint by type; the
            // short video id or long numeric id must match what the send branches use.
            if (cmtAdapter == null) {
                if (!type.equals("long")) {
                    new GetCommentShortTask(dataNotification.getMyVideoShort().getVideoId(), this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetCommentShortTask(dataNotification.getMyVideoLong().getId().toString(), this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            } else {
                // A reopened sheet gets the existing adapter and count at once, with no fetch.
                rcvComment.setAdapter(cmtAdapter);
                if (arrComment.size() > 1) {
                    tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                } else {
                    tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                }
            }

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.not_login));
            alert.setMessage(getString(R.string.you_must_login));
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent moveLogin = new Intent(DetailNotificationActivity.this,
                            LoginActivity.class);
                    // Login opens with request code 97.
                    startActivityForResult(moveLogin, 97);
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alert.create().show();
        }
    }

    /**
     * A signed-in user is one with an unexpired Facebook access token, or failing that, any
     * current Firebase user.
     */
    public boolean isLogin() {
        boolean result = false;
        boolean isMeLogged = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        isMeLogged = accessToken != null && !accessToken.isExpired();
        if (isMeLogged) {
            return true;
        }
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            result = true;
        }
        return result;
    }

    /**
     * Raises the keyboard on the comment input only while a comment dialog exists.
     */
    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard, so a reply tap while it is already up keeps it up
        // and the reply stays a reply.
        if (commentDialog != null) {
            imm.showSoftInput(commentDialog.findViewById(R.id.edt_comment), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides the keyboard through the window token of the given view, so the view must be attached
     * to a window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns to top-level commenting and restores the default hint; the mode changes even when no
     * dialog is open.
     */
    public void changeStatusToCommentVideo() {
        statusCommentVideo = 0;
        if (commentDialog != null) {
            EditText editText = commentDialog.findViewById(R.id.edt_comment);
            editText.setHint(getString(R.string.add_comment));
        }
    }

    /**
     * Switches send to reply mode and names the commenter in the hint; the comment must have a
     * commenter whose name can be read.
     */
    public void changeStatusToCommentReply(Comment comment) {
        statusCommentVideo = 1;
        if (commentDialog != null) {
            EditText editText = commentDialog.findViewById(R.id.edt_comment);
            editText.setHint(getString(R.string.reply_to) + " " + comment.getCommenter().getName());
            editText.setFocusable(true);
            editText.requestFocus();
        }
    }

    /**
     * Called by the adapter when a reply to a reply is tapped; it stores the target comment, sets
     * mode 2 and opens the keyboard.
     */
    @Override
    public void onClickReplyLV2(Comment c) {
        statusCommentVideo = 2;
        cmtReplyLv2 = c;
        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(getString(R.string.reply_to) + " " + c.getCommenter().getName());
            edtComment.requestFocus();
        }
        openKeyboard();
    }

    /**
     * Runs on the main thread from the loader's onPostExecute with the fetched list, empty when
     * the call failed or had no body.
     */
    @Override
    public void OnComplete(List<Comment> arrComment) {
        // The field now refers to the adapter's list, which lets the send callbacks and
        // onDeleteComment see the same items.
        this.arrComment = arrComment;
        if (!type.equals("long")) {
            // The label "tiktok" for short videos and "long" for long ones matches what the send
            // button passes to the adapter's reply methods.
            cmtAdapter = new CommentAdapter(DetailNotificationActivity.this, arrComment, this,
                    "tiktok", this, this);
        } else {
            cmtAdapter = new CommentAdapter(DetailNotificationActivity.this, arrComment, this,
                    "long", this, this);
        }
        rcvComment.setAdapter(cmtAdapter);
        if (arrComment.size() > 1) {
            tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
        } else {
            tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
        }
    }


    /**
     * The adapter's reply tap only acts while the sheet is open, setting reply mode before raising
     * the keyboard.
     */
    @Override
    public void onReplyComment(Comment comment) {
        if (commentDialog != null) {
            changeStatusToCommentReply(comment);
            openKeyboard();
        }
    }

    /**
     * Recomputes the count label from the current size of arrComment, using the same singular and
     * plural rule as elsewhere.
     */
    @Override
    public void onDeleteComment() {
        if (commentDialog != null) {
            TextView tv = commentDialog.findViewById(R.id.tv_count_comment);
            if (arrComment.size() > 1) {
                tv.setText(arrComment.size() + " " + getString(R.string.comments));
            } else {
                tv.setText(arrComment.size() + " " + getString(R.string.comment));
            }
        }
    }

    /**
     * Releases the player's resources after stopping it; the null check covers the path where
     * onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        // The player is stopped and released here, while onStop only pauses it.
        stopEXO();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Pausing also shows the play icon, so the video is not heard after the screen leaves view.
     */
    @Override
    protected void onStop() {
        pauseEXO();
        super.onStop();
    }

    /**
     * Loads the comments for one video id off the main thread and reports them to onGetComment
     * once the request ends, whatever its outcome.
     */
    class GetCommentShortTask extends AsyncTask<Void, Void, Void> {
        String idVideo;
        OnGetComment onGetComment;
        /**
         * Starts as an empty list, so a failed call or an empty body still reports a list, not
         * null.
         */
        private List<Comment> arrComment = new ArrayList<>();
        /**
         * Set by the Retrofit callback on the main thread and polled by the worker thread;
         * volatile makes the worker see the change.
         */
        volatile boolean check = false;

        public GetCommentShortTask(String id, OnGetComment onGetComment) {
            this.idVideo = id;
            this.onGetComment = onGetComment;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The endpoint is chosen from the activity's type, so the same id must be the short
            // video id or the long numeric id to match.
            if (!type.equals("long")) {
                RetrofitAPI.getService().getCommentOfVideo(idVideo).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        if (response.body() != null) {
                            arrComment = response.body().getData();
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        check = true;
                    }
                });
            } else {
                RetrofitAPI.getService().getCommentLongVideo(idVideo).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        if (response.body() != null) {
                            arrComment = response.body().getData();
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        check = true;
                    }
                });
            }
            // enqueue returns at once, so the worker sleeps in 100 ms steps until a callback sets
            // check, which keeps onPostExecute from running before the list arrives.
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
            // onPostExecute runs on the main thread, so OnComplete can attach the adapter
            // directly.
            onGetComment.OnComplete(arrComment);
        }
    }

    /**
     * Starts a download only when no file with this id exists in dir and Const.getPermission
     * returns true; it creates dir when needed and returns whether DownloadTask was started.
     */
    public boolean createDownload(Activity ac, DownloadButtonProgress b,
                                  StatusDownloadInterface sdi, String idVideo, String dir) {
        File f = new File(dir + idVideo + ".mp4");
        if (!f.exists()) {
            // When Const.getPermission returns false, nothing starts and the button stays idle.
            if (Const.getPermission(ac)) {
                File file = new File(dir);
                if (!file.exists()) {
                    // The folder tree is created before the download so PRDownloader can write the
                    // file into it.
                    file.mkdirs();
                }
                downloadTask = new DownloadTask(ac, b, dir, idVideo, sdi);
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            } else {
                return false;
            }
        } else {
            Toast.makeText(ac, ac.getString(R.string.video_has_been_downloaded), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Called by DownloadTask when a download finishes; here it has an empty body.
     */
    @Override
    public void onDownloadComplete() {

    }

    /**
     * Works in two steps: doInBackground only finds the file size for the progress bar, and
     * onPostExecute starts the actual PRDownloader download of urlPlay into dir.
     */
    public class DownloadTask extends AsyncTask<String, String, Void> {
        private Activity activity;
        private DownloadButtonProgress downloadButtonProgress;
        private String dir;
        private String idVideo;
        private StatusDownloadInterface statusDownloadInterface;

        public DownloadTask(Activity a, DownloadButtonProgress b, String dir, String idVideo, StatusDownloadInterface sdi) {
            this.activity = a;
            this.downloadButtonProgress = b;
            this.dir = dir;
            this.idVideo = idVideo;
            this.statusDownloadInterface = sdi;
        }

        /**
         * Reads the size from the redirect target. The first request has redirects turned off so
         * its Location header can be read, and a response without that header makes the URL
         * constructor throw, which lands in the catch.
         */
        @Override
        protected Void doInBackground(String... strings) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(urlPlay).openConnection());
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.connect();
                String afterRedirectUrl = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                URLConnection connection = new URL(afterRedirectUrl).openConnection();
                connection.connect();
                // getContentLength gives -1 when the server reports no length.
                maxProgress = connection.getContentLength();
                ((HttpURLConnection) connection).disconnect();
                // A reported length of 0 becomes -1, and an unknown one is -1. If the size request
                // throws, maxProgress keeps its previous value, which starts at 0. onProgress shows
                // progress only for a length above 0.
                if (maxProgress == 0) {
                    maxProgress = -1;
                }
                Log.e("bvh", "pro: " + maxProgress);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The returned id is stored so the cancel click can stop this download; the file name
            // matches the one checked in initData and createDownload.
            idDownload = PRDownloader.download(urlPlay, dir, idVideo + ".mp4")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            // The button is put in determinate mode again on each start or resume.
                            downloadButtonProgress.setDeterminate();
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
                            // A cancelled download returns the button to idle so the user can
                            // start it again.
                            downloadButtonProgress.setIdle();
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {
                            // maxProgress comes from the size request in doInBackground, and that
                            // always finishes before onPostExecute starts the download. Example:
                            // 5,000,000 of 20,000,000 bytes gives (5,000,000 / 20,000,000) * 100 =
                            // 25. Without a known size the button shows no progress.
                            if (maxProgress > 0) {
                                int per = (int) (((float) progress.currentBytes / maxProgress) * 100);
                                downloadButtonProgress.setCurrentProgress(per);
                            }
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The finished state matches what initData shows when the file already
                            // exists.
                            downloadButtonProgress.setFinish();
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                            // The media scanner is asked to index the new file so other apps can
                            // find it.
                            MediaScannerConnection.scanFile(activity,
                                    new String[]{dir + idVideo + ".mp4"},
                                    null,
                                    null);
                            // Notifies the interface given to createDownload, which is this
                            // activity.
                            statusDownloadInterface.onDownloadComplete();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // On error the button returns to idle and the user gets a toast; no
                            // partial file is removed in this code.
                            downloadButtonProgress.setIdle();
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                            Toast.makeText(activity, activity.getString(R.string.can_not_download_this_video), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

}
