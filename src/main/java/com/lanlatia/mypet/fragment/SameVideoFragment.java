/*
 * Shows one video in a player, either short or long according to the "type" argument, with its
 * description, a download button, a set-as-wallpaper row and a bottom-sheet comment dialog.
 * newInstance stores the matching manager in the arguments, and onViewCreated reads it back,
 * starts the player and checks whether the video is already on disk under MyPet/Downloaded.
 * showComment loads comments once through GetCommentShortTask, whose result reaches OnComplete and
 * becomes the adapter's list. Later dialog openings reuse that adapter. The send button acts on
 * statusCommentVideo: 0 posts a top-level comment, 1 and 2 hand a reply to the adapter. A
 * keyboard-layout listener sets the mode back to 0 whenever the keyboard closes.
 */
package com.lanlatia.mypet.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.adapter.CommentAdapter;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataResponeComment;
import com.lanlatia.mypet.my_interface.OnClickComment;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;
import com.lanlatia.mypet.my_interface.OnDeleteComment;
import com.lanlatia.mypet.my_interface.OnErrorPlay;
import com.lanlatia.mypet.my_interface.OnGetComment;
import com.lanlatia.mypet.my_interface.OnStateReady;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.facebook.AccessToken;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself as the listener for each interface it implements: to the video
 * managers, the download calls, the comment adapter and the comment task, which call back into the
 * methods below.
 */
public class SameVideoFragment extends Fragment implements OnStateReady, OnErrorPlay, StatusDownloadInterface, View.OnClickListener, OnGetComment, OnClickReplyOfReplyComment, OnClickComment, OnDeleteComment {
    private RelativeLayout rlMain;
    private PlayerView playerView;
    private TextView tvView;
    private TextView tvDescription;
    private ImageView imgPlay;
    private LinearLayout llView;
    private ImageView imgLove;
    private DownloadButtonProgress btnDownload;
    private LinearLayout llWallpager;
    /**
     * Set true by onReady and by a tap that starts playback. A tap pauses only when this is true
     * and the player is in STATE_READY.
     */
    private boolean isPlaying = false;
    private TextView tvWallpager;
    private CheckBox cbSetSound;
    /**
     * Read in onViewCreated. "short" selects the short-video path and most branches treat any
     * other value as long. The download button handlers test "short" and "long" explicitly, so any
     * other value does nothing there.
     */
    private String type;

    private ProgressBar pbLoading;
    private ImageView imgComment;
    // đang comment video hay comemtn comment
    private int statusCommentVideo = 0;
    private List<Comment> arrAllComment = new ArrayList<>();
    /**
     * OnComplete replaces this with the fetched list, which is the same list handed to the
     * adapter. Inserting a posted comment here at index 0 is therefore what the adapter displays,
     * and every count label reads this size.
     */
    private List<Comment> arrComment = new ArrayList<>();

    /**
     * Null until the first comment load completes. After that, reopening the dialog reattaches it
     * instead of fetching again.
     */
    private CommentAdapter cmtAdapter;
    private Comment cmtReplyLv2; // commner khi click reply lv2
    private RecyclerView rcvComment;
    /**
     * Null while no dialog is open, and set back to null on dismiss. Callbacks check it before
     * touching dialog views.
     */
    private BottomSheetDialog commentDialog;
    private TextView tvCountComment;
    /**
     * Remembers the last keyboard state seen by the layout listener, so the reset to top-level
     * commenting runs only on a shown-to-hidden change and not on every layout pass.
     */
    private boolean keyBroadIsShow = false;

    private VideoShortManager videoShortManager;
    private VideoLongManager videoLongManager;
    /**
     * Either the restored state or the arguments. Both carry the same "type" and "data" keys.
     */
    private Bundle savedBundle;

    /**
     * Only the manager matching type is stored under "data", so the other manager argument may be
     * null. type must be non-null because equals is called on it.
     */
    public static SameVideoFragment newInstance(VideoShortManager videoShortManager, VideoLongManager videoLongManager, String type) {

        Bundle args = new Bundle();
        if (type.equals("short")) {
            args.putSerializable("data", videoShortManager);
        } else {
            args.putSerializable("data", videoLongManager);
        }
        args.putString("type", type);
        SameVideoFragment fragment = new SameVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_same_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "type" and "data" keys read below are the ones newInstance puts in the arguments.
        // onSaveInstanceState copies them into outState.
        if (savedInstanceState != null) {
            savedBundle = savedInstanceState;
        } else {
            savedBundle = getArguments();
        }
        // Views must be bound before the branch below writes text and passes playerView, imgPlay
        // and pbLoading to the manager.
        initView(view);

        String downloadedFolder;
        type = savedBundle.getString("type");
        if (type.equals("short")) {
            videoShortManager = (VideoShortManager) savedBundle.getSerializable("data");
            videoShortManager.initEXO(getContext(), playerView, true, imgPlay, pbLoading, this);
            // The play count goes through toString and back through Long.parseLong so it can be
            // digit-grouped. For example, 1234567 becomes "1,234,567" in an English locale.
            tvView.setText(formatCountView(videoShortManager.getMyVideoShort().getPlayCount().toString()));
            tvDescription.setText(videoShortManager.getMyVideoShort().getDesc());

            // For video id "abc" the file checked is <external storage>/MyPet/Downloaded/abc.mp4.
            // If it exists, the button shows finished and the wallpaper row is offered.
            downloadedFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
            File fileShortVideo = new File(downloadedFolder + videoShortManager.getMyVideoShort().getVideoId() + ".mp4");
            if (fileShortVideo.exists()) {
                btnDownload.setFinish();
                llWallpager.setVisibility(View.VISIBLE);
            } else {
                // When the file is not there yet but the manager reports a download in progress,
                // the button shows an indeterminate spinner; otherwise it is idle.
                if (videoShortManager.isDownloading()) {
                    btnDownload.setIndeterminate();
                } else {
                    btnDownload.setIdle();
                }
                llWallpager.setVisibility(View.GONE);
            }

        } else {
            videoLongManager = (VideoLongManager) savedBundle.getSerializable("data");
            // The fragment is passed twice here, for two of its listener roles.
            videoLongManager.initPlayer(getContext(), playerView, true, imgPlay, pbLoading, this, this);
            tvDescription.setText(videoLongManager.getMyVideoLong().getDesc());
            // Long videos show no play count. INVISIBLE hides the view row but keeps its space in
            // the layout.
            llView.setVisibility(View.INVISIBLE);
            downloadedFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
            File fileLongVideo = new File(downloadedFolder + videoLongManager.getMyVideoLong().getVideoId() + ".mp4");
            if (fileLongVideo.exists()) {
                btnDownload.setFinish();
                llWallpager.setVisibility(View.VISIBLE);
            } else {
                if (videoLongManager.isDownloading()) {
                    btnDownload.setIndeterminate();
                } else {
                    btnDownload.setIdle();
                }
                llWallpager.setVisibility(View.GONE);
            }
        }

        // The path is rebuilt at click time, so a file missing at that moment makes the click do
        // nothing. Any exception is swallowed without feedback.
        tvWallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String downloadedFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
                    if (type.equals("short")) {
                        File fileShortVideo = new File(downloadedFolder + videoShortManager.getMyVideoShort().getVideoId() + ".mp4");
                        if (fileShortVideo.exists()) {
                            if (cbSetSound.isChecked()) {
                                // The checkbox state is saved as "ENABLE_SOUND" in preferences
                                // named after the app name. commit writes it synchronously, so the
                                // value is stored before Const.setWallpager is called.
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", true).commit();
                            } else {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", false).commit();
                            }
                            Const.setWallpager(getContext(), fileShortVideo);
                        }
                    } else {
                        File fileLongVideo = new File(downloadedFolder + videoLongManager.getMyVideoLong().getVideoId() + ".mp4");
                        if (fileLongVideo.exists()) {
                            if (cbSetSound.isChecked()) {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", true).commit();
                            } else {
                                getContext().getSharedPreferences(getContext().getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", false).commit();
                            }
                            Const.setWallpager(getContext(), fileLongVideo);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Tapping the video area toggles playback. If the player is not READY, for example still
        // buffering, the tap starts it and marks it playing. Exceptions from the manager are
        // ignored.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (type.equals("short")) {
                        if (videoShortManager.getSimpleExoPlayer().getPlaybackState() == Player.STATE_READY && isPlaying) {
                            videoShortManager.pauseEXO();
                            imgPlay.setVisibility(View.VISIBLE);
                            isPlaying = false;
                        } else {
                            videoShortManager.startEXO();
                            imgPlay.setVisibility(View.GONE);
                            isPlaying = true;
                        }
                    } else {
                        if (videoLongManager.getSimpleExoPlayer().getPlaybackState() == Player.STATE_READY && isPlaying) {
                            videoLongManager.pauseEXO();
                            imgPlay.setVisibility(View.VISIBLE);
                            isPlaying = false;
                        } else {
                            videoLongManager.startEXO();
                            imgPlay.setVisibility(View.GONE);
                            isPlaying = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Binds the video views and wires the download button. An idle click starts a download and
     * moves to the determinate state only when createDownload returns true. A cancel click goes
     * back to idle, and a finish click reveals the wallpaper row.
     */
    public void initView(View view) {
        // khởi tạo giao diện video
        rlMain = view.findViewById(R.id.rl_main);
        playerView = view.findViewById(R.id.player_view);
        tvDescription = view.findViewById(R.id.tv_description);
        tvView = view.findViewById(R.id.tv_view);
        pbLoading = view.findViewById(R.id.pb_loading);
        imgPlay = view.findViewById(R.id.img_play);
        llView = view.findViewById(R.id.ll_view);
        // The spinner is visible from the start. pbLoading is then handed to the manager in
        // onViewCreated.
        pbLoading.setVisibility(View.VISIBLE);
        imgLove = view.findViewById(R.id.img_love);
        tvWallpager = view.findViewById(R.id.tv_set_wall);
        btnDownload = view.findViewById(R.id.btn_download);
        llWallpager = view.findViewById(R.id.ll_set_wallpager);
        cbSetSound = view.findViewById(R.id.cb_set_sound);
        imgComment = view.findViewById(R.id.img_comment);
        imgComment.setOnClickListener(this);
        btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
            @Override
            public void onIdleButtonClick(View downloadButton) {
                if (type.equals("short")) {
                    if (videoShortManager.createDownload(getActivity(), btnDownload, SameVideoFragment.this)) {
                        btnDownload.setDeterminate();
                    }
                } else if (type.equals("long")) {
                    if (videoLongManager.createDownload(getActivity(), btnDownload, SameVideoFragment.this)) {
                        btnDownload.setDeterminate();
                    }
                }
            }

            @Override
            public void onCancelButtonClick(View downloadButton) {
                if (type.equals("short")) {
                    videoShortManager.cancelDownload();
                } else if (type.equals("long")) {
                    videoLongManager.cancelDownload();
                }
                btnDownload.setIdle();
            }

            @Override
            public void onFinishButtonClick(View downloadButton) {
                llWallpager.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Only one manager is set for a given type, so each is null-checked before its player is
     * stopped.
     */
    @Override
    public void onDestroy() {
        Log.e("bvh", "destroy fragment");
        if (videoLongManager != null) {
            videoLongManager.stopEXO();
        }
        if (videoShortManager != null) {
            videoShortManager.stopEXO();
        }
        super.onDestroy();
    }

    /**
     * Parses a decimal string and formats it with the default locale's grouping. "1500" becomes
     * "1,500" in English or "1.500" in German. An empty or non-numeric string throws
     * NumberFormatException.
     */
    public String formatCountView(String count) {
        Long l = Long.parseLong(count);
        String formattedString = NumberFormat.getInstance().format(l);
        return formattedString;
    }

    /**
     * Marks the player as playing so the next tap on the video area pauses it.
     */
    @Override
    public void onReady() {
        isPlaying = true;
    }

    @Override
    public void onErrorPlayer() {
        // Shown for any playback error reported by the manager.
        Toast.makeText(getContext(), "Can not play this video", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadComplete() {
        // Called when a download completes, so the set-as-wallpaper row appears without reopening
        // the screen.
        llWallpager.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses whichever manager matches type. This relies on type and the manager having been set
     * in onViewCreated.
     */
    @Override
    public void onStop() {

        if (type.equals("short")) {
            videoShortManager.pauseEXO();
        } else {
            videoLongManager.pauseEXO();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the arguments into the saved state, so after recreation onViewCreated finds
        // "type" and "data" in savedInstanceState.
        outState.putAll(getArguments());
    }

    @Override
    public void onClick(View v) {
        // Only the comment icon is registered with this listener, in initView.
        if (v.getId() == R.id.img_comment) {
            showComment();
        }
    }

    /**
     * Opens the comment bottom sheet for a logged-in user, wiring close, send and keyboard
     * tracking; otherwise it offers a login. On the first opening it starts the comment fetch.
     * Later openings reattach the cached adapter and recount.
     */
    public void showComment() {
        if (isLogin()) {
            commentDialog = new BottomSheetDialog(getActivity(),
                    R.style.CustomBottomSheetStyle);
            commentDialog.setContentView(R.layout.dialog_comment);
            commentDialog.setCanceledOnTouchOutside(true);
            commentDialog.show();
            LinearLayoutManager mLayoutManagerHorizontal = new LinearLayoutManager(getActivity());
            mLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);

            ImageView imgClose = commentDialog.findViewById(R.id.img_close_comment);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            rcvComment = commentDialog.findViewById(R.id.rcv_comment);
            rcvComment.setLayoutManager(mLayoutManager);
            tvCountComment = commentDialog.findViewById(R.id.tv_count_comment);

            CardView root = commentDialog.findViewById(R.id.ll_root);

            ImageView imgSend = commentDialog.findViewById(R.id.img_send);
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);

            // Clearing commentDialog on dismiss makes later reply and keyboard callbacks skip the
            // views of the closed sheet.
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentDialog = null;
                    arrAllComment.clear();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentDialog.dismiss();
                }
            });

            // An empty text shows a toast. Otherwise statusCommentVideo picks between posting a
            // new comment (0) and handing a reply to the adapter (1 or 2).
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("long")) {
                        if (!edtComment.getText().toString().equals("")) {
                            if (statusCommentVideo == 0) {
                                // The user id comes from the app preferences and is "" when none
                                // has been stored.
                                String idUser = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
                                // Long videos are identified by getId(), short videos by
                                // getVideoId().
                                String idvd = videoLongManager.getMyVideoLong().getId().toString();
                                Log.e("bvh_h", "cmt long video: " + idUser + "_" + idvd);

                                RetrofitAPI.getService().writeCommentLongVideo(idvd, idUser, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                    @Override
                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                        // Only HTTP 200 counts as success. The returned comment
                                        // goes to the top, the following rows are rebound, and the
                                        // label becomes "1 comment" for one item or "2 comments"
                                        // for two.
                                        if (response.code() == 200) {
                                            Comment comment = response.body();
                                            arrComment.add(0, comment);
                                            cmtAdapter.notifyItemInserted(0);
                                            cmtAdapter.notifyItemRangeChanged(0, arrComment.size() - 1);
                                            rcvComment.scrollToPosition(0);

                                            edtComment.setText("");
                                            hideKeyboardFrom(getActivity(), edtComment);
                                            if (arrComment.size() > 1) {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                                            } else {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), "Error comment", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // A network failure leaves the text field and list unchanged
                                    // and shows the same error as a refused comment.
                                    @Override
                                    public void onFailure(Call<Comment> call, Throwable t) {
                                        Toast.makeText(getActivity(), "Error comment", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (statusCommentVideo == 1) {

                                // Unlike level 2, no target comment is passed here. Hiding the
                                // keyboard lets the layout listener see it close and call
                                // changeStatusToCommentVideo, which sets the mode back to 0.
                                cmtAdapter.sendActionReply(edtComment.getText().toString(), "long");

                                hideKeyboardFrom(getActivity(), edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));

                            } else if (statusCommentVideo == 2) {
                                // cmtReplyLv2 is the comment stored by onClickReplyLV2.
                                cmtAdapter.sendActionReplyLV2(edtComment.getText().toString(), "long", cmtReplyLv2);

                                hideKeyboardFrom(getActivity(), edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!edtComment.getText().toString().equals("")) {
                            if (statusCommentVideo == 0) {
                                String idUser = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
                                String idvd = videoShortManager.getMyVideoShort().getVideoId();
                                Log.e("bvh", "cmt short video: " + idUser + "_" + idvd + "_" + edtComment.getText());

                                RetrofitAPI.getService().writeCommentShortVideo(idvd, idUser, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                    @Override
                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                        if (response.code() == 200) {
                                            Comment comment = response.body();
                                            arrComment.add(0, comment);

                                            cmtAdapter.notifyItemInserted(0);
                                            cmtAdapter.notifyItemRangeChanged(0, arrComment.size() - 1);
                                            rcvComment.scrollToPosition(0);

                                            edtComment.setText("");
                                            hideKeyboardFrom(getActivity(), edtComment);

                                            if (arrComment.size() > 1) {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                                            } else {
                                                tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                                            }

                                        } else {
                                            Toast.makeText(getActivity(), "Error comment", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Comment> call, Throwable t) {
                                        Toast.makeText(getActivity(), "Error comment", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (statusCommentVideo == 1) {

                                // Short videos are labelled "tiktok" for the adapter, and long
                                // videos "long".
                                cmtAdapter.sendActionReply(edtComment.getText().toString(), "tiktok");

                                hideKeyboardFrom(getActivity(), edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));

                            } else if (statusCommentVideo == 2) {
                                cmtAdapter.sendActionReplyLV2(edtComment.getText().toString(), "tiktok", cmtReplyLv2);

                                hideKeyboardFrom(getActivity(), edtComment);
                                edtComment.setText("");
                                edtComment.requestFocus();
                                edtComment.setHint(getString(R.string.add_comment));
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The keyboard height is the root view height minus the bottom of the visible frame.
            // With a 2000 px screen and a bottom of 1200, 800 exceeds 300 (15%), so the keyboard
            // counts as shown. A bottom of 1950 gives 50, so it counts as hidden.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);
                    int screenHeight = root.getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    // bàn phím coi là đang hiện khi chiếm hơn 15% màn hình
                    if (keypadHeight > screenHeight * 0.15) {
                        if (!keyBroadIsShow) {
                            keyBroadIsShow = true;
                        }
                    } else if (keyBroadIsShow) {
                        // bàn phím vừa đóng: quay về comment video
                        keyBroadIsShow = false;
                        changeStatusToCommentVideo();
                    }
                }
            });

            // The task chooses the endpoint from type, so one task class serves both kinds. Only
            // the id passed in differs.
            if (cmtAdapter == null) {
                if (!type.equals("long")) {
                    GetCommentShortTask task = new GetCommentShortTask(videoShortManager.getMyVideoShort().getVideoId(), this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    GetCommentShortTask task = new GetCommentShortTask(videoLongManager.getMyVideoLong().getId().toString(), this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                rcvComment.setAdapter(cmtAdapter);
                // The count word is plural only above one, so zero comments read "0 comment".
                if (arrComment.size() > 1) {
                    tvCountComment.setText(arrComment.size() + " " + getString(R.string.comments));
                } else {
                    tvCountComment.setText(arrComment.size() + " " + getString(R.string.comment));
                }
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.not_login));
            alertDialog.setMessage(getString(R.string.you_must_login));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Opens the login screen with request code 97.
                    startActivityForResult(intent, 97);
                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * True if a Facebook access token exists and has not expired, or else if Firebase has a
     * current user.
     */
    public boolean isLogin() {
        // kiếm tra login chưa
        boolean isLoggedInFacebook = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
        if (isLoggedInFacebook) {
            return true;
        } else {
            boolean isLoggedInGmail = FirebaseAuth.getInstance().getCurrentUser() != null;
            if (isLoggedInGmail) {
                return true;
            }
        }
        return false;
    }


    /**
     * showSoftInput only shows the keyboard, so a reply tap while it is already up keeps it up and
     * the reply stays a reply.
     */
    public void openKeyboard() {
        // Asks for the keyboard on the dialog's comment field only while a dialog is open.
        // SHOW_FORCED is passed as the show flag.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (commentDialog != null) {
            imm.showSoftInput(commentDialog.findViewById(R.id.edt_comment), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Static, so it works from any context. Hiding uses the window token of the given view.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Called by the layout listener when the keyboard closes. It resets the mode and restores the
     * default hint if the dialog is still open.
     */
    public void changeStatusToCommentVideo() {
        // không cmt trong reply
        statusCommentVideo = 0;
        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(getString(R.string.add_comment));
        }
    }

    /**
     * Sets reply mode and shows "reply to" plus the commenter's name as the hint.
     * comment.getCommenter() must not be null.
     */
    public void changeStatusToCommentReply(Comment comment) {
        statusCommentVideo = 1;
        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(getString(R.string.reply_to) + " " + comment.getCommenter().getName());
            edtComment.setFocusable(true);
            edtComment.requestFocus();
        }
    }


    /**
     * Ignored while no dialog is open, so the mode stays unchanged in that case.
     */
    @Override
    public void onReplyComment(Comment comment) {
        if (commentDialog != null) {
            changeStatusToCommentReply(comment);
            openKeyboard();
        }
    }


    /**
     * Stores the target that the send handler passes to sendActionReplyLV2 while
     * statusCommentVideo is 2.
     */
    @Override
    public void onClickReplyLV2(Comment comment) {

        // The target is stored even when the dialog is closed; the keyboard is shown only while it
        // is open.
        statusCommentVideo = 2;
        cmtReplyLv2 = comment;

        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(getString(R.string.reply_to) + " " + comment.getCommenter().getName());
            edtComment.requestFocus();
        }
        openKeyboard();
    }

    /**
     * Runs on the main thread from onPostExecute. The fetched list becomes arrComment and the
     * adapter's data. The adapter goes into rcvComment, the list of the dialog that started the
     * load.
     */
    @Override
    public void OnComplete(List<Comment> arrComments) {
        arrComment = arrComments;
        if (!type.equals("long")) {
            cmtAdapter = new CommentAdapter(getActivity(), arrComments, this, "tiktok", this, this);
        } else {
            cmtAdapter = new CommentAdapter(getActivity(), arrComments, this, "long", this, this);
        }
        rcvComment.setAdapter(cmtAdapter);
        if (arrComments.size() > 1) {
            tvCountComment.setText(arrComments.size() + " " + getString(R.string.comments));
        } else {
            tvCountComment.setText(arrComments.size() + " " + getString(R.string.comment));
        }
    }

    @Override
    public void onDeleteComment() {
        // Recounts from the current size of arrComment and updates the label only if the dialog is
        // open.
        if (commentDialog != null) {
            TextView tvCount = commentDialog.findViewById(R.id.tv_count_comment);
            if (arrComment.size() > 1) {
                tvCount.setText(arrComment.size() + " " + getString(R.string.comments));
            } else {
                tvCount.setText(arrComment.size() + " " + getString(R.string.comment));
            }
        }
    }

    /**
     * Fetches the comments of one video on the thread pool and reports the list to onGetComment on
     * the main thread. It reads the outer type to pick the endpoint.
     */
    class GetCommentShortTask extends AsyncTask<Void, Void, Void> {
        String idVideo;
        /**
         * Shadows the fragment's arrComment and starts empty, so a failed or empty response
         * delivers an empty list.
         */
        private List<Comment> arrComment = new ArrayList<>();
        OnGetComment onGetComment;
        /**
         * volatile because the Retrofit callback sets this on the main thread while doInBackground
         * polls it on a worker thread. The write to arrComment just before it is then visible to
         * the worker.
         */
        volatile boolean check = false;

        public GetCommentShortTask(String idVideo, OnGetComment onGetComment) {
            this.idVideo = idVideo;
            this.onGetComment = onGetComment;
        }

        /**
         * Enqueues the request, then blocks this worker thread until either callback sets check.
         * On Android, Retrofit delivers the callbacks on the main thread, so this waiting does not
         * block them.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (!type.equals("long")) {
                RetrofitAPI.getService().getCommentOfVideo(idVideo).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        // A null body, as on a non-2xx response, keeps the empty list, so the
                        // dialog shows "0 comment".
                        if (response.body() != null) {
                            arrComment = response.body().getData();
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        // A network failure also ends the wait and yields the empty list.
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
            // Polls every 100 ms. An interrupt is printed and the polling goes on.
            while (check == false) {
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
            // Passes the result, possibly empty, to the fragment's OnComplete.
            onGetComment.OnComplete(arrComment);
        }
    }
}
