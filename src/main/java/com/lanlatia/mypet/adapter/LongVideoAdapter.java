/*
 * Shows a list of video managers as full-height cards with playback, download, live-wallpaper,
 * favourite and comment controls. On each bind, the focused item starts playing into the holder's
 * player views. The download button takes its state from whether the video's file exists, and the
 * heart takes its state from the local favourites database. A comment tap opens a bottom sheet:
 * GetCommentTask fetches the comments, and OnComplete builds a CommentAdapter that is cached on
 * that video's manager. The send button picks between a new comment, a reply and a reply-to-reply
 * from statusCommentVideo, which is adapter-level state. commentDialog, isPlaying,
 * statusCommentVideo, keyBroadIsShow and cmtReplyLv2 are shared by every holder rather than kept
 * per item.
 */
package com.lanlatia.mypet.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.constant.Const;
import com.lanlatia.mypet.constant.MyRecycleView;
import com.lanlatia.mypet.database.FavouriteTrendVideosDBHelper;
import com.lanlatia.mypet.model.MyVideoLong;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataResponeComment;
import com.lanlatia.mypet.my_interface.OnClickComment;
import com.lanlatia.mypet.my_interface.OnClickItem;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;
import com.lanlatia.mypet.my_interface.OnDeleteComment;
import com.lanlatia.mypet.my_interface.OnGetComment;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.lanlatia.mypet.utils.ConvertDate;
import com.facebook.AccessToken;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LongVideoAdapter extends RecyclerView.Adapter<LongVideoAdapter.ViewHolder> implements OnClickComment {
    /**
     * Held by reference, not copied: adapter positions index it directly and getItemCount reports
     * its size, so changes to it need a matching notify call.
     */
    private List<VideoLongManager> arrVideoLongManager;
    /**
     * Typed as Activity because the login prompt calls startActivityForResult on it and the ad
     * step casts it to MainActivity.
     */
    private Activity context;
    private OnClickItem onClickItem;
    /**
     * Only the most recently opened sheet is tracked; it is set to null on dismiss, and the reply,
     * keyboard and delete helpers check for null before touching it.
     */
    private BottomSheetDialog commentDialog;
    /**
     * One flag for the whole adapter, not one per holder: a tap on any item toggles it, and
     * isPlaying/setPlaying expose it to the owner.
     */
    private boolean isPlaying = true;
    /**
     * Set to 1 by changeStatusToCommentReply and to 2 by onClickReplyLV2;
     * changeStatusToCommentVideo returns it to 0 when the layout listener sees the keyboard close.
     */
    private int statusCommentVideo = 0; // ==0 => Comment video   ---- 1==> Reply comment parent  -----  ==2 => Reply comment Level 2
    /**
     * Last keyboard state seen by the global layout listener, so the reset to plain commenting
     * fires only on a shown-to-hidden change, not on every layout pass.
     */
    private boolean keyBroadIsShow = false;
    /**
     * Read only when statusCommentVideo is 2; each onClickReplyLV2 overwrites it.
     */
    private Comment cmtReplyLv2; // Dùng để reply Comment level2
    /**
     * One helper per adapter, queried on every bind and on every heart tap.
     */
    private FavouriteTrendVideosDBHelper favouriteTrendVideosDBHelper;

    public LongVideoAdapter(List<VideoLongManager> arrVideoLongManager, Activity context, OnClickItem onClickItem) {
        this.arrVideoLongManager = arrVideoLongManager;
        this.context = context;
        this.onClickItem = onClickItem;
        favouriteTrendVideosDBHelper = new FavouriteTrendVideosDBHelper(context);
    }

    @NonNull
    @Override
    public LongVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but attachToRoot false, because RecyclerView attaches the item
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new LongVideoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LongVideoAdapter.ViewHolder holder, int position) {
        // The manager at this position owns the player; a focused item plays into this holder's
        // views, and any other item only initialises a player (with the flag true) when its
        // manager reports that one is needed.
        MyVideoLong myVideoLong = arrVideoLongManager.get(position).getMyVideoLong();
        if (arrVideoLongManager.get(position).isFocus()) {
            arrVideoLongManager.get(position).play(context, holder.playerView, holder.imgPlay, holder.pbLoading);
        } else {
            if (arrVideoLongManager.get(position).isNeedInitEXO()) {
                arrVideoLongManager.get(position).initPlayer(context, holder.playerView, true, holder.imgPlay, holder.pbLoading);
            }
        }
        // Reset on every bind so a recycled holder does not keep the previous item's pause icon;
        // the view-count row is always hidden here.
        holder.imgPlay.setVisibility(View.GONE);
        holder.llView.setVisibility(View.INVISIBLE);

        // When the formatted text starts with '-', tv_time is left untouched and keeps whatever a
        // previous bind of this holder wrote into it.
        String viewTime = ConvertDate.dateToSecond(context, myVideoLong.getUpdateAt());
        holder.tvDescription.setText(myVideoLong.getDesc());
        if (viewTime.charAt(0) != '-') {
            holder.tv_time.setText(viewTime);
        }
        // Downloads live in <external storage>/MyPet/Downloaded/ and are named by video id, e.g.
        // id abc gives .../MyPet/Downloaded/abc.mp4; the wallpaper handler builds the same path.
        String pathOfWallpaper = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;

        // A file on disk wins over the manager's downloading flag; only without a file does an
        // in-progress download show indeterminate, and otherwise the button is idle.
        if (new File(pathOfWallpaper + myVideoLong.getVideoId() + ".mp4").exists()) {
            holder.btnDownload.setFinish();
        } else {
            if (arrVideoLongManager.get(position).isDownloading()) {
                holder.btnDownload.setIndeterminate();
            } else {
                holder.btnDownload.setIdle();
            }
        }

        // Positions 6, 13, 20 and so on request an interstitial each time they are bound, so
        // scrolling back onto one of them asks again.
        if (position % 7 == 6) {
            if (context != null) {
                ((MainActivity) context).getAdsTask().showInterstitialAds();
            }
        }
        // The database is the source of truth: the in-memory love flag is overwritten on every
        // bind from a lookup by the id as a string.
        if (favouriteTrendVideosDBHelper.getVideoLong("" + myVideoLong.getId()) != null) {
            myVideoLong.setLove(true);
        } else {
            myVideoLong.setLove(false);
        }

        if (myVideoLong.isLove()) {
            Glide.with(context).load(R.drawable.true_love).into(holder.imgLove);
        } else {
            Glide.with(context).load(R.drawable.love).into(holder.imgLove);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared manager list, so items added or removed there count once the adapter
        // is notified.
        return arrVideoLongManager.size();
    }


    /**
     * Each holder is itself the listener passed to createDownload, GetCommentTask and
     * CommentAdapter, so download, comment-fetch, reply-of-reply and delete callbacks all return
     * to the holder that started them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements StatusDownloadInterface, View.OnClickListener,
            OnGetComment, OnClickReplyOfReplyComment,OnDeleteComment {
        private ImageView imgPlay;
        private DownloadButtonProgress btnDownload;
        private ImageView imgComment;
        private LinearLayout llWallpager;
        private TextView tvWallpager;
        private CheckBox cbSetSound;
        private PlayerView playerView;
        private ProgressBar pbLoading;
        private TextView tvDescription;
        private TextView tvView;
        private TextView tvCountComment;
        private ImageView imgLove;
        private RelativeLayout relativeLayoutMain;

        private LinearLayout llView;
        private TextView tv_time;
        private MyRecycleView rcvComment;
        /**
         * Set on each comment tap and read by the send, fetch and delete callbacks until the next
         * tap replaces it.
         */
        private VideoLongManager commentManager; // the video whose comment dialog this holder opened last

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayoutMain = itemView.findViewById(R.id.rl_main);
            tvWallpager = itemView.findViewById(R.id.tv_set_wall);
            llView = itemView.findViewById(R.id.ll_view);
            tv_time = itemView.findViewById(R.id.tv_view_time);
            playerView = itemView.findViewById(R.id.player_view);
            imgPlay = itemView.findViewById(R.id.img_play);
            tvDescription = itemView.findViewById(R.id.tv_description);
            btnDownload = itemView.findViewById(R.id.btn_download);
            llWallpager = itemView.findViewById(R.id.ll_set_wallpager);
            tvView = itemView.findViewById(R.id.tv_view);
            cbSetSound = itemView.findViewById(R.id.cb_set_sound);
            imgLove = itemView.findViewById(R.id.img_love);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            imgComment = itemView.findViewById(R.id.img_comment);
            // The comment icon and the heart both go to this holder's onClick, which branches on
            // the view id.
            imgComment.setOnClickListener(this);

            // Replaces the layout's own params with match_parent in both directions and a 16-pixel
            // bottom margin (setMargins takes pixels, not dp).
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 16);
            relativeLayoutMain.setLayoutParams(params);

            imgLove.setOnClickListener(this);
            // A tap anywhere on the card toggles play and pause through the item's manager, using
            // the adapter-wide isPlaying flag to choose the direction.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is unbound or
                    // being removed; returning avoids indexing the list with -1.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    if (isPlaying) {
                        arrVideoLongManager.get(getAdapterPosition()).pauseEXO();
                        isPlaying = false;
                        imgPlay.setVisibility(View.VISIBLE);
                    } else {
                        arrVideoLongManager.get(getAdapterPosition()).startEXO();
                        isPlaying = true;
                        imgPlay.setVisibility(View.GONE);
                    }
                }
            });
            // Sets the wallpaper only once the video file exists; the sound checkbox is saved
            // first under ENABLE_SOUND in the app-named preferences.
            tvWallpager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }

                    String pathOfWallpaper = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
                    File videoFile = new File(pathOfWallpaper + arrVideoLongManager.get(getAdapterPosition()).getMyVideoLong().getVideoId() + ".mp4");
                    if (videoFile.exists()) {
                        if (cbSetSound.isChecked()) {
                            // commit() writes synchronously, so the sound choice is stored before
                            // Const.setWallpager runs.
                            context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", true).commit();
                        } else {
                            context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", false).commit();
                        }
                        Const.setWallpager(context, videoFile);
                    }
                }
            });
            // Button states map to actions: idle starts a download, cancel stops it, and finished
            // reveals the wallpaper row.
            btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // The holder is passed as the StatusDownloadInterface for completion; the
                    // button turns determinate only when createDownload reports that a download
                    // began, and otherwise stays idle.
                    boolean downloading = arrVideoLongManager.get(getAdapterPosition()).createDownload(context, btnDownload, ViewHolder.this);
                    if (downloading) {
                        btnDownload.setDeterminate();

                    }
                    Log.e("bvh", "come here: " + getAdapterPosition());
                }

                @Override
                public void onCancelButtonClick(View view) {
                    if (getAdapterPosition() >= 0)
                        arrVideoLongManager.get(getAdapterPosition()).cancelDownload();
                    // Reset to idle even when the position is invalid, so the button never stays
                    // in cancel mode without a download.
                    btnDownload.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {
                    // The wallpaper row appears either from this tap or from onDownloadComplete;
                    // both paths only make it visible.
                    llWallpager.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        public void onDownloadComplete() {
            // Called through StatusDownloadInterface by the download started in onIdleButtonClick.
            llWallpager.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Dispatches the two views registered with this listener: the comment icon and the
            // heart.
            switch (v.getId()) {
                case R.id.img_comment:
                    // Commenting needs a Facebook or Firebase login; otherwise a dialog offers the
                    // login screen.
                    if (isLogin()) {
                        if (getAdapterPosition() < 0) {
                            return;
                        }
                        // The dialog's fetch, post and delete answers may come back once this
                        // holder is recycled or bound to another video, so they use this video.
                        commentManager = arrVideoLongManager.get(getAdapterPosition());
                        // A new sheet is built on every tap and replaces the adapter's
                        // commentDialog reference.
                        commentDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetStyle);
                        commentDialog.setContentView(R.layout.dialog_comment);
                        commentDialog.setCanceledOnTouchOutside(true);
                        commentDialog.show();
                        ImageView imgClose = commentDialog.findViewById(R.id.img_close_comment);
                        LinearLayoutManager manager = new LinearLayoutManager(context);
                        manager.setOrientation(RecyclerView.VERTICAL);
                        // rcvComment and tvCountComment point into this sheet so OnComplete and
                        // the send callbacks can fill them later.
                        rcvComment = commentDialog.findViewById(R.id.rcv_comment);
                        rcvComment.setLayoutManager(manager);
                        tvCountComment = commentDialog.findViewById(R.id.tv_count_comment);
                        // Clearing the reference on dismiss makes openKeyboard,
                        // changeStatusToCommentVideo, changeStatusToCommentReply and
                        // onDeleteComment skip a closed sheet.
                        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                commentDialog = null;
                            }
                        });
                        CardView root = commentDialog.findViewById(R.id.ll_root);
                        ImageView imgSend = commentDialog.findViewById(R.id.img_send);
                        EditText edtComment = commentDialog.findViewById(R.id.edt_comment);

                        ProgressBar progressBarSend = commentDialog.findViewById(R.id.prb_send);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentDialog.dismiss();
                            }
                        });
                        imgSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty text only shows a toast; otherwise the send icon is
                                // swapped for a spinner until the chosen path restores it.
                                if (!edtComment.getText().toString().equals("")) {
                                    imgSend.setVisibility(View.INVISIBLE);
                                    progressBarSend.setVisibility(View.VISIBLE);
                                    // Status 0 posts a top-level comment, and the video's type
                                    // picks the endpoint: "tiktok" uses the short-video call and
                                    // any other type the long-video call.
                                    if (statusCommentVideo == 0) {
                                        // The user id comes from the USER_ID preference, with an
                                        // empty string when it was never saved.
                                        String idUser = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
                                        String idVideo = commentManager.getMyVideoLong().getId().toString();
                                        Log.e("bvh_h", "cmt long video: " + "UserID: "+idUser +"  __ VideoID: "+ idVideo );
                                        if (commentManager.getMyVideoLong().getType().equals("tiktok")) {
                                            // On HTTP 200 the returned comment goes to index 0 of
                                            // the cached list, the list scrolls to the top, the
                                            // field clears and the keyboard hides; any other code
                                            // or a failure only shows a toast.
                                            RetrofitAPI.getService().writeCommentShortVideo(idVideo, idUser, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                                @Override
                                                public void onResponse(Call<Comment> call, Response<Comment> response) {
                                                    if (response.code() == 200) {
                                                        Comment comment = response.body();
                                                        commentManager.getArrComment().add(0, comment);
                                                        commentManager.getCommentAdapter().notifyItemInserted(0);
                                                        // The count passed is size minus one; with 5
                                                        // comments after the insert, this marks 4 items from
                                                        // index 0 as changed.
                                                        commentManager.getCommentAdapter().notifyItemRangeChanged(0, commentManager.getArrComment().size() - 1);
                                                        rcvComment.scrollToPosition(0);
                                                        edtComment.setText("");
                                                        hideKeyboardFrom(context, edtComment);
                                                        // Plural label only above one: 1 gives "1" plus the
                                                        // singular string, 2 gives "2" plus the plural.
                                                        if (commentManager.getArrComment().size() > 1) {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
                                                        } else {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
                                                        }
                                                        imgSend.setVisibility(View.VISIBLE);
                                                        progressBarSend.setVisibility(View.GONE);
                                                    } else {
                                                        Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                        imgSend.setVisibility(View.VISIBLE);
                                                        progressBarSend.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Comment> call, Throwable t) {
                                                    Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                    imgSend.setVisibility(View.VISIBLE);
                                                    progressBarSend.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            // Same handling as the tiktok branch, except that the
                                            // send button is restored once after either response
                                            // outcome instead of in each branch.
                                            RetrofitAPI.getService().writeCommentLongVideo(idVideo, idUser, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                                @Override
                                                public void onResponse(Call<Comment> call, Response<Comment> response) {
                                                    if (response.code() == 200) {
                                                        Comment comment = response.body();
                                                        commentManager.getArrComment().add(0, comment);
                                                        commentManager.getCommentAdapter().notifyItemInserted(0);
                                                        commentManager.getCommentAdapter().notifyItemRangeChanged(0, commentManager.getArrComment().size() - 1);
                                                        rcvComment.scrollToPosition(0);
                                                        edtComment.setText("");
                                                        hideKeyboardFrom(context, edtComment);
                                                        if (commentManager.getArrComment().size() > 1) {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
                                                        } else {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                    }
                                                    imgSend.setVisibility(View.VISIBLE);
                                                    progressBarSend.setVisibility(View.GONE);

                                                }

                                                @Override
                                                public void onFailure(Call<Comment> call, Throwable t) {
                                                    Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                    imgSend.setVisibility(View.VISIBLE);
                                                    progressBarSend.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    } else if (statusCommentVideo == 1) {
                                        // Replies are sent through the item's comment adapter with
                                        // the video's type, so a "tiktok" one uses the tiktok endpoints.
                                        commentManager.getCommentAdapter().sendActionReply(edtComment.getText().toString(), commentManager.getMyVideoLong().getType());
                                        // In reply mode the field is reset and the send icon
                                        // restored right away, without waiting for the result of
                                        // sendActionReply.
                                        hideKeyboardFrom(context, edtComment);
                                        edtComment.setText("");
                                        edtComment.requestFocus();
                                        edtComment.setHint(context.getString(R.string.add_comment));
                                        imgSend.setVisibility(View.VISIBLE);
                                        progressBarSend.setVisibility(View.GONE);
                                    } else if (statusCommentVideo == 2) {
                                        Toast.makeText(context, "reply of reply comment", Toast.LENGTH_SHORT).show();

                                        // Passes the comment stored by the last onClickReplyLV2 as
                                        // the target of this second-level reply.
                                        commentManager.getCommentAdapter().sendActionReplyLV2(edtComment.getText().toString(), commentManager.getMyVideoLong().getType(), cmtReplyLv2);

                                        hideKeyboardFrom(context, edtComment);
                                        edtComment.setText("");
                                        edtComment.requestFocus();
                                        edtComment.setHint(context.getString(R.string.add_comment));
                                        imgSend.setVisibility(View.VISIBLE);
                                        progressBarSend.setVisibility(View.GONE);
                                    }

                                } else {
                                    Toast.makeText(context, context.getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Estimates keyboard visibility from layout: the keyboard counts as shown
                        // when the gap below the visible window frame is more than 15% of the root
                        // height.
                        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                root.getWindowVisibleDisplayFrame(r);
                                // E.g. a root height of 2000 and a frame bottom of 1300 give a gap
                                // of 700, above the 300 threshold, so the keyboard counts as
                                // shown.
                                int heightDiff = root.getRootView().getHeight() - r.bottom;
                                if (heightDiff > root.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                                    if (!keyBroadIsShow) {
                                        keyBroadIsShow = true;
                                    }
                                } else {
                                    if (keyBroadIsShow) {
                                        keyBroadIsShow = false;
                                        // Closing the keyboard drops any reply mode, so the next
                                        // send posts a top-level comment.
                                        changeStatusToCommentVideo();
                                    }
                                }
                            }
                        });

                        // Comments are fetched only when the video has no cached adapter or an
                        // empty one, so a video with no comments is fetched again on every open;
                        // otherwise the cached adapter is reused.
                        if (arrVideoLongManager.get(getAdapterPosition()).getCommentAdapter() == null || arrVideoLongManager.get(getAdapterPosition()).getCommentAdapter().getItemCount() <= 0) {
                            // The holder is the OnGetComment, so the result arrives in OnComplete
                            // on the main thread and lands in commentManager, which is this same
                            // video.
                            new GetCommentTask(arrVideoLongManager.get(getAdapterPosition()).getMyVideoLong().getId().toString(), this, arrVideoLongManager.get(getAdapterPosition()).getMyVideoLong().getType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            rcvComment.setAdapter(arrVideoLongManager.get(getAdapterPosition()).getCommentAdapter());
                        }
                    } else {
                        // Request code 97 marks the login result for the host activity's
                        // onActivityResult.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.not_login));
                        builder.setMessage(context.getString(R.string.you_must_login));
                        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivityForResult(intent, 97);
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                case R.id.img_love:
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // The heart state is read back from the database before toggling: a video not
                    // stored is added with a filled heart, and a stored one is deleted with an
                    // outline heart.
                    MyVideoLong myVideoLong = arrVideoLongManager.get(getAdapterPosition()).getMyVideoLong();
                    if (favouriteTrendVideosDBHelper.getVideoLong("" + myVideoLong.getId()) != null) {
                        myVideoLong.setLove(true);
                    } else {
                        myVideoLong.setLove(false);
                    }
                    // The in-memory love flag is not flipped here; the next bind reads it from the
                    // database again.
                    if (!myVideoLong.isLove()) {
                        Glide.with(context).load(R.drawable.true_love).into(imgLove);
                        favouriteTrendVideosDBHelper.addTrendingVideo(myVideoLong);
                        Toast.makeText(context, context.getString(R.string.add_video_favourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Glide.with(context).load(R.drawable.love).into(imgLove);
                        favouriteTrendVideosDBHelper.deleteVideos(myVideoLong);
                        Toast.makeText(context, context.getString(R.string.remove_video_favourite), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        @Override
        public void OnComplete(List<Comment> list) {
            commentManager.setArrComment(list);
            CommentAdapter commentAdapter = new CommentAdapter(context, list, LongVideoAdapter.this, commentManager.getMyVideoLong().getType(), this,this);
            commentManager.setCommentAdapter(commentAdapter);
            rcvComment.setAdapter(commentManager.getCommentAdapter());
            if (commentManager.getArrComment().size() > 1) {
                tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
            } else {
                tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
            }
        }

        @Override
        public void onClickReplyLV2(Comment cmt) {
            cmtReplyLv2 = cmt;
            statusCommentVideo = 2;
            if (commentDialog != null) {
                EditText edt = commentDialog.findViewById(R.id.edt_comment);
                edt.setHint(context.getString(R.string.reply_to) + " " + cmt.getCommenter().getName());
                edt.requestFocus();
            }
            openKeyboard();
        }

        @Override
        public void onDeleteComment() {
            if (commentDialog != null) {
                TextView countComment = commentDialog.findViewById(R.id.tv_count_comment);
                if (commentManager.getArrComment().size() > 1) {
                    countComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
                } else {
                    countComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
                }
            }
        }

        /**
         * Turns the enqueued Retrofit call into blocking work on a pool thread, polling until a
         * callback fires; onPostExecute then hands the list to OnComplete on the main thread.
         */
        class GetCommentTask extends AsyncTask<Void, Void, Void> {
            String idVideo;
            /**
             * Starts empty, so a failed call or a null body delivers an empty list and the count
             * reads "0" plus the singular string.
             */
            private List<Comment> arrComment = new ArrayList<>();
            OnGetComment onGetComment;
            /**
             * volatile so the write from the Retrofit callback thread is seen by the polling loop
             * on the executor thread.
             */
            volatile boolean check = false;
            String type; // type of video

            public GetCommentTask(String idVideo, OnGetComment onGetComment, String type) {
                this.idVideo = idVideo;
                this.onGetComment = onGetComment;
                this.type = type;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Same type test as the send path: "tiktok" uses the short-video endpoint,
                // anything else the long-video one.
                if (type.equals("tiktok")) {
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
                    // Sleeps in 100 ms steps until onResponse or onFailure sets check; an
                    // interrupt is only printed and polling continues.
                    while (true) {
                        if (!check) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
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
                    while (true) {
                        if (!check) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so OnComplete may safely touch the sheet's views.
                onGetComment.OnComplete(arrComment);
            }
        }
    }

    /**
     * showSoftInput only shows the keyboard, so a reply tap while it is already up keeps it up and
     * the layout listener leaves the reply mode as it is.
     */
    public void openKeyboard() {
        // Does nothing when no sheet is open.
        if (commentDialog != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentDialog.findViewById(R.id.edt_comment), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Static helper: hides the soft keyboard attached to the given view's window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onReplyComment(Comment comment) {
        if (commentDialog != null) {
            changeStatusToCommentReply(comment);
            openKeyboard();
        }
    }

    /**
     * A Facebook token that is present and not expired counts as logged in; otherwise a current
     * Firebase user does.
     */
    public boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedInFb = accessToken != null && !accessToken.isExpired();
        if (isLoggedInFb) {
            return true;
        } else {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            return currentUser != null;
        }
    }

    /**
     * Back to posting top-level comments, with the default hint restored when a sheet is open.
     */
    public void changeStatusToCommentVideo() {
        statusCommentVideo = 0;
        if (commentDialog != null) {
            EditText edt = commentDialog.findViewById(R.id.edt_comment);
            edt.setHint(context.getString(R.string.add_comment));
        }
    }

    /**
     * Status 1 makes the next send call sendActionReply; the field is made focusable and focused
     * so the keyboard can attach to it.
     */
    public void changeStatusToCommentReply(Comment comment) {
        statusCommentVideo = 1;
        if (commentDialog != null) {
            EditText edt = commentDialog.findViewById(R.id.edt_comment);
            edt.setHint(context.getString(R.string.reply_to) + " " + comment.getCommenter().getName());
            edt.setFocusable(true);
            edt.requestFocus();
        }
    }

    /**
     * Adapter-wide playback flag, toggled by item taps and readable by the owner.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Lets the owner keep the flag in step when it starts or pauses playback itself.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
