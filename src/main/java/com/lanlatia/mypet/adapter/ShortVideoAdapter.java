/*
 * Binds a list of short videos to item views, where each row drives playback, download, favourite
 * marking, wallpaper setting and a comment sheet through the VideoShortManager at its position.
 * onBindViewHolder syncs each row with the player, the download folder on external storage and the
 * favourites database, while MyViewHolder handles the taps. Opening comments builds a
 * BottomSheetDialog held in the adapter-wide commentDialog field. Comments are fetched by
 * GetCommentTask and cached on the manager. A send tap either posts a new comment or hands a reply
 * to the CommentAdapter, depending on statusCommentVideo, which moves to 1 or 2 on reply taps and
 * back to 0 when the keyboard closes.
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
import com.lanlatia.mypet.database.FavouriteHotVideosDBHelper;
import com.lanlatia.mypet.model.MyVideoShort;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataResponeComment;
import com.lanlatia.mypet.my_interface.OnClickComment;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;
import com.lanlatia.mypet.my_interface.OnDeleteComment;
import com.lanlatia.mypet.my_interface.OnGetComment;
import com.lanlatia.mypet.my_interface.StatusDownloadInterface;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.facebook.AccessToken;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter itself is the OnClickComment listener handed to each CommentAdapter built in
 * OnComplete, so level-one reply taps from the comment list arrive in onReplyComment.
 */
public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.MyViewHolder> implements OnClickComment {
    private List<VideoShortManager> arrVideoShortManager;
    private Activity context;
    /**
     * One flag shared by all rows: a row tap pauses or resumes depending on it, and outside code
     * can read or change it through isPlaying and setPlaying.
     */
    private boolean isPlaying = true;
    private FavouriteHotVideosDBHelper favouriteHotVideosDBHelper;
    private int statusCommentVideo = 0;//0: add comment; 1: reply comment level1; 2: reply of reply
    /**
     * Holds only the sheet opened most recently. It is set to null on dismiss, and the reply,
     * keyboard and status methods check it for null before touching its views.
     */
    private BottomSheetDialog commentDialog;
    /**
     * Last keyboard state seen by the sheet's layout listener, so the reset to top-level
     * commenting runs once per close and not on every layout pass.
     */
    private boolean keyBroadIsShow = false;
    private boolean isRecommend = false;
    private int positionStartRecommend = -1;
    /**
     * Target of a reply to a reply; set by onClickReplyLV2 and passed to sendActionReplyLV2 when a
     * send happens with status 2.
     */
    private Comment cmtReplyLv2;

    /**
     * Filtered copy of the current video's comments, used for commenter suggestions; it is built
     * lazily while empty and cleared when the sheet is dismissed.
     */
    private List<Comment> arrAllComment = new ArrayList<>();

    /**
     * The activity serves for inflation, dialogs, preferences, toasts and starting the login
     * screen, and one favourites helper is created here and shared by all rows.
     */
    public ShortVideoAdapter(List<VideoShortManager> arrVideoShortManager, Activity context) {
        this.arrVideoShortManager = arrVideoShortManager;
        this.context = context;
        favouriteHotVideosDBHelper = new FavouriteHotVideosDBHelper(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull MyViewHolder holder, int position) {
        MyVideoShort myVideoShort = arrVideoShortManager.get(position).getMyVideoShort();
        // The play count is turned into a string and parsed back to a long in formatCountView so
        // its digits can be grouped.
        holder.tvView.setText(formatCountView(myVideoShort.getPlayCount().toString()));
        // Only the focused item is told to play. Other rows set up their player through initEXO
        // only when isNeedInitEXO says so, so a rebind does not repeat the setup.
        if (arrVideoShortManager.get(position).isFocus()) {
            arrVideoShortManager.get(position).play(context, holder.playerView, holder.imgPlay);
        } else {
            if (arrVideoShortManager.get(position).isNeedInitEXO()) {
                arrVideoShortManager.get(position).initEXO(context, holder.playerView, true, holder.imgPlay);
            }
        }

        // Every bind resets the sound box to checked, so a wallpaper set from this row keeps sound
        // unless the user unchecks it after binding.
        holder.cbSetSound.setChecked(true);

        holder.imgPlay.setVisibility(View.GONE);
        holder.tvDescription.setText(myVideoShort.getDesc());

        // A downloaded video lives at <external storage>/MyPet/Downloaded/<videoId>.mp4; the
        // wallpaper tap in onClick builds the same path to find it.
        String pathOfWallpaper = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;


        // An existing file wins and shows the button finished, even if a download is still marked
        // active. Otherwise an active download shows indeterminate, and anything else shows idle.
        if (new File(pathOfWallpaper + myVideoShort.getVideoId() + ".mp4").exists()) {
            holder.btnDownload.setFinish();
        } else if (arrVideoShortManager.get(position).isDownloading()) {
            holder.btnDownload.setIndeterminate();
        } else {
            holder.btnDownload.setIdle();
        }
        // Every seventh row triggers an interstitial: positions 6, 13 and 20 leave remainder 6.
        // The cast requires the activity to be a MainActivity, otherwise it throws
        // ClassCastException.
        if ((position % 7) == (7 - 1) && context != null) {
            ((MainActivity) context).getAdsTask().showInterstitialAds();
        }
        // The love flag is rebuilt from the favourites database on each bind, so a change made
        // elsewhere appears once the row is bound again.
        if (favouriteHotVideosDBHelper.getVideoShort(myVideoShort.getVideoId()) != null)
            myVideoShort.setLove(true);
        else
            myVideoShort.setLove(false);
        if (myVideoShort.isLove()) {
            Glide.with(context).load(R.drawable.true_love).into(holder.imgLove);
        } else {
            Glide.with(context).load(R.drawable.love).into(holder.imgLove);
        }

    }

    @Override
    public int getItemCount() {
        return arrVideoShortManager.size();
    }

    /**
     * Called by CommentAdapter for a level-one reply tap. It is ignored when no sheet is open;
     * otherwise it enters reply mode (status 1) and shows the keyboard.
     */
    @Override
    public void onReplyComment(Comment comment) {
        if (commentDialog != null) {
            changeStatusToCommentReply(comment);
            openKeyboard();
        }
    }

    /**
     * Holds one row's views and also listens for what the row starts: download completion, fetched
     * comments, reply-of-reply taps and deletions.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements StatusDownloadInterface, OnGetComment, View.OnClickListener, OnClickReplyOfReplyComment, OnDeleteComment {
        private ImageView imgComment;
        private ImageView imgLove;
        private TextView tvWallpager;
        private PlayerView playerView;
        private ImageView imgPlay;
        private TextView tvDescription;
        private DownloadButtonProgress btnDownload;
        private LinearLayout llWallpager;
        private TextView tvView;
        private RecyclerView rcvRecommend;
        /**
         * rcvComment and tvCountComment belong to the comment sheet, not the row. They are
         * assigned when the sheet opens and reused later by OnComplete and by the post callback.
         */
        private MyRecycleView rcvComment;
        private TextView tvCountComment;
        private CheckBox cbSetSound; //CheckBox use setting wallpager, is sound or not
        private VideoShortManager commentManager; // the video whose comment dialog this holder opened last

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgComment = itemView.findViewById(R.id.img_comment);
            imgLove = itemView.findViewById(R.id.img_love);
            tvWallpager = itemView.findViewById(R.id.tv_set_wall);
            playerView = itemView.findViewById(R.id.player_view);
            imgPlay = itemView.findViewById(R.id.img_play);
            tvDescription = itemView.findViewById(R.id.tv_description);
            btnDownload = itemView.findViewById(R.id.btn_download);
            llWallpager = itemView.findViewById(R.id.ll_set_wallpager);
            tvView = itemView.findViewById(R.id.tv_view);
            cbSetSound = itemView.findViewById(R.id.cb_set_sound);

            imgComment.setOnClickListener(this);
            imgLove.setOnClickListener(this);
            tvWallpager.setOnClickListener(this);
            // A row tap toggles playback through the shared isPlaying flag and shows the play icon
            // only while paused; a tap on a row no longer in the adapter (position -1) is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0)
                        if (isPlaying) {
                            arrVideoShortManager.get(getAdapterPosition()).pauseEXO();
                            isPlaying = false;
                            imgPlay.setVisibility(View.VISIBLE);
                        } else {
                            arrVideoShortManager.get(getAdapterPosition()).startEXO();
                            isPlaying = true;
                            imgPlay.setVisibility(View.GONE);
                        }
                }
            });
            btnDownload.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
                @Override
                public void onIdleButtonClick(View view) {
                    // createDownload reports whether a download started. Only then does the button
                    // switch to determinate progress, and this holder receives onDownloadComplete.
                    if (getAdapterPosition() >= 0)
                        if (arrVideoShortManager.get(getAdapterPosition()).createDownload(context, btnDownload, MyViewHolder.this)) {
                            btnDownload.setDeterminate();
                        }
                }

                @Override
                public void onCancelButtonClick(View view) {
                    if (getAdapterPosition() >= 0)
                        arrVideoShortManager.get(getAdapterPosition()).cancelDownload();
                    // The button goes back to idle even when the position is gone and nothing was
                    // cancelled.
                    btnDownload.setIdle();
                }

                @Override
                public void onFinishButtonClick(View view) {
                    // Tapping a finished button reveals the wallpaper row, just as
                    // onDownloadComplete does when a download ends.
                    llWallpager.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onDownloadComplete() {
            llWallpager.setVisibility(View.VISIBLE);
        }

        @Override
        public void OnComplete(List<Comment> arrComment) {
            // Runs on the main thread from GetCommentTask.onPostExecute. The list and a new
            // CommentAdapter are stored on commentManager, even when the list is empty after a
            // failed fetch. The adapter gets this adapter for reply taps and this holder for
            // reply-of-reply and delete events.
            commentManager.setArrComment(arrComment);
            CommentAdapter commentAdapter = new CommentAdapter(context, arrComment, ShortVideoAdapter.this, "tiktok", this, this);
            commentManager.setCommentAdapter(commentAdapter);
            rcvComment.setAdapter(commentManager.getCommentAdapter());
            // More than one comment uses the plural string and one or zero the singular: 5 gives
            // "5 " plus comments, while 0 gives "0 " plus comment.
            if (commentManager.getArrComment().size() > 1) {
                tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
            } else {
                tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_set_wall:
                    // The wallpaper is set only when the downloaded file exists; without it the
                    // tap does nothing.
                    if (getAdapterPosition() >= 0) {
                        String pathOfWallpaper = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MyPet" + File.separator + "Downloaded" + File.separator;
                        File file = new File(pathOfWallpaper + arrVideoShortManager.get(getAdapterPosition()).getMyVideoShort().getVideoId() + ".mp4");
                        if (file.exists()) {
                            // The sound choice is stored with commit, which writes it
                            // synchronously before Const.setWallpager is called.
                            if (cbSetSound.isChecked()) {
                                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", true).commit();
                            } else {
                                context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("ENABLE_SOUND", false).commit();
                            }
                            Const.setWallpager(context, file);
                        }
                    }
                    break;
                case R.id.img_comment:
                    // Commenting needs a Facebook or Firebase login; without one, a dialog offers
                    // the login screen instead.
                    if (isLogin()) {
                        if (getAdapterPosition() >= 0) {
                            // The dialog's fetch, post and delete answers may come back once this
                            // holder is recycled or bound to another video, so they use this video.
                            commentManager = arrVideoShortManager.get(getAdapterPosition());
                            // Each tap creates a new sheet and replaces commentDialog, and every
                            // view lookup below reads from this sheet.
                            commentDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetStyle);
                            commentDialog.setContentView(R.layout.dialog_comment);
                            commentDialog.setCanceledOnTouchOutside(true);
                            commentDialog.show();

                            // The suggestion list scrolls horizontally; only its layout manager is
                            // set here.
                            rcvRecommend = commentDialog.findViewById(R.id.rcv_recommend);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                            rcvRecommend.setLayoutManager(linearLayoutManager);


                            ImageView imgCloseComment = commentDialog.findViewById(R.id.img_close_comment);

                            LinearLayoutManager commentLayoutManager = new LinearLayoutManager(context);
                            commentLayoutManager.setOrientation(RecyclerView.VERTICAL);
                            rcvComment = commentDialog.findViewById(R.id.rcv_comment);
                            rcvComment.setLayoutManager(commentLayoutManager);
                            tvCountComment = commentDialog.findViewById(R.id.tv_count_comment);

                            CardView root = commentDialog.findViewById(R.id.ll_root);
                            ImageView imgSendComment = commentDialog.findViewById(R.id.img_send);
                            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);

                            // Dismissal nulls commentDialog so later reply and keyboard calls do
                            // nothing, and empties arrAllComment so suggestions are rebuilt for
                            // the next opening.
                            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    commentDialog = null;
                                    arrAllComment.clear();
                                }
                            });
                            imgCloseComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    commentDialog.dismiss();
                                }
                            });
                            imgSendComment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only exactly empty text is refused with a toast; text of
                                    // spaces alone still goes ahead.
                                    if (!edtComment.getText().toString().equals("")) {
                                        // A new top-level comment is posted with the user id
                                        // stored in preferences, or an empty id if none was
                                        // stored.
                                        if (statusCommentVideo == 0) {
                                            String user_id = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
                                            String id_short_video = commentManager.getMyVideoShort().getVideoId();
                                            Log.e("bvh", "cmt short video: " + user_id + "_" + id_short_video + "_" + edtComment.getText());
                                            RetrofitAPI.getService().writeCommentShortVideo(id_short_video, user_id, edtComment.getText().toString()).enqueue(new Callback<Comment>() {
                                                @Override
                                                public void onResponse(Call<Comment> call, Response<Comment> response) {
                                                    // Only HTTP 200 counts as success. Any other code or
                                                    // a network failure shows a toast and keeps the
                                                    // typed text.
                                                    if (response.code() == 200) {
                                                        Comment comment = response.body();
                                                        // The returned comment goes to the front of the
                                                        // cached list. For example, 3 comments become 4:
                                                        // item 0 is inserted and a range of 4 - 1 = 3 items
                                                        // starting at 0 is refreshed.
                                                        commentManager.getArrComment().add(0, comment);
                                                        commentManager.getCommentAdapter().notifyItemInserted(0);
                                                        commentManager.getCommentAdapter().notifyItemRangeChanged(0, commentManager.getArrComment().size() - 1);
                                                        rcvComment.scrollToPosition(0);
                                                        edtComment.setText("");
                                                        // Hiding the keyboard makes the layout listener see
                                                        // a close; status is already 0 here, so only the
                                                        // hint reset repeats.
                                                        hideKeyboardFrom(context, edtComment);

                                                        if (commentManager.getArrComment().size() > 1) {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
                                                        } else {
                                                            tvCountComment.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void onFailure(Call<Comment> call, Throwable t) {
                                                    Toast.makeText(context, "Error comment", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else if (statusCommentVideo == 1) {
                                            // The text is handed to
                                            // CommentAdapter.sendActionReply. Hiding the keyboard
                                            // lets the layout listener set status back to 0, while
                                            // the hint is reset here directly.
                                            commentManager.getCommentAdapter().sendActionReply(edtComment.getText().toString(), "tiktok");
                                            hideKeyboardFrom(context, edtComment);
                                            edtComment.setText("");
                                            edtComment.requestFocus();
                                            edtComment.setHint(context.getString(R.string.add_comment));
                                        } else if (statusCommentVideo == 2) {
                                            Toast.makeText(context, "reply of reply comment", Toast.LENGTH_SHORT).show();
                                            // Works the same as a level-one reply, except that
                                            // cmtReplyLv2, saved by onClickReplyLV2, is passed as
                                            // the target.
                                            commentManager.getCommentAdapter().sendActionReplyLV2(edtComment.getText().toString(), "tiktok", cmtReplyLv2);
                                            hideKeyboardFrom(context, edtComment);
                                            edtComment.setText("");
                                            edtComment.requestFocus();
                                            edtComment.setHint(context.getString(R.string.add_comment));
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // Checks on each layout pass whether the keyboard is showing. A change
                            // from shown to hidden drops any reply mode through
                            // changeStatusToCommentVideo.
                            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Rect r = new Rect();
                                    root.getWindowVisibleDisplayFrame(r);
                                    int screenHeight = root.getRootView().getHeight();

                                    // r.bottom is the position above soft keypad or device button.
                                    // if keypad is shown, the r.bottom is smaller than that before.
                                    int keypadHeight = screenHeight - r.bottom;
                                    // Example: a root height of 2000 and a visible bottom of 1200
                                    // give a keypad of 800, above the 300 threshold, so the
                                    // keyboard counts as open. A bottom of 1900 gives 100 and
                                    // counts as closed.
                                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                                        // keyboard is opened
                                        if (!keyBroadIsShow) {
                                            keyBroadIsShow = true;
                                        }
                                    } else {
                                        // keyboard is closed
                                        if (keyBroadIsShow) {
                                            keyBroadIsShow = false;
                                            changeStatusToCommentVideo();
                                        }
                                    }
                                }
                            });

                            // Comments are fetched when this video has no cached adapter or the
                            // cached one is empty, as after a failed fetch. OnComplete stores the
                            // list and its adapter on the VideoShortManager, and later openings
                            // reuse them without a new request.
                            if (arrVideoShortManager.get(getAdapterPosition()).getCommentAdapter() == null || arrVideoShortManager.get(getAdapterPosition()).getCommentAdapter().getItemCount() <= 0) {
                                // The task gets the video id and this holder, which receives the
                                // list in OnComplete.
                                new GetCommentTask(arrVideoShortManager.get(getAdapterPosition()).getMyVideoShort().getVideoId(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // Reuses the cached adapter and its list without a request, with
                                // the same plural or singular label rule as OnComplete.
                                rcvComment.setAdapter(arrVideoShortManager.get(getAdapterPosition()).getCommentAdapter());
                                if (arrVideoShortManager.get(getAdapterPosition()).getArrComment().size() > 1) {
                                    tvCountComment.setText(arrVideoShortManager.get(getAdapterPosition()).getArrComment().size() + " " + context.getString(R.string.comments));
                                } else {
                                    tvCountComment.setText(arrVideoShortManager.get(getAdapterPosition()).getArrComment().size() + " " + context.getString(R.string.comment));
                                }
                            }
                        }
                    } else {
                        // OK starts LoginActivity for a result with request code 97 through the
                        // activity; Cancel only closes the prompt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.not_login));
                        builder.setMessage(context.getString(R.string.you_must_login));
                        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivityForResult(intent, 97);
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                    break;
                case R.id.img_love:
                    if (getAdapterPosition() >= 0) {
                        MyVideoShort myVideoShort = arrVideoShortManager.get(getAdapterPosition()).getMyVideoShort();
                        // The favourite state is read from the database at tap time and then
                        // flipped. If not stored, the video is added and the heart filled; if
                        // stored, it is deleted and the heart emptied.
                        if (favouriteHotVideosDBHelper.getVideoShort(myVideoShort.getVideoId()) != null)
                            myVideoShort.setLove(true);
                        else
                            myVideoShort.setLove(false);
                        if (!myVideoShort.isLove()) {
                            Glide.with(context).load(R.drawable.true_love).into(imgLove);
                            favouriteHotVideosDBHelper.addHotVideo(myVideoShort);
                            Toast.makeText(context, context.getString(R.string.add_video_favourite) , Toast.LENGTH_SHORT).show();
                        } else {
                            Glide.with(context).load(R.drawable.love).into(imgLove);
                            favouriteHotVideosDBHelper.deleteVideos(myVideoShort);
                            Toast.makeText(context, context.getString(R.string.remove_video_favourite), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onClickReplyLV2(Comment comment) {
            // Reply-of-reply mode and its target are set before the sheet is checked, so the
            // status changes even when no sheet is open.
            statusCommentVideo = 2;
            cmtReplyLv2 = comment;
            if (commentDialog != null) {
                EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
                edtComment.setHint(context.getString(R.string.reply_to) + " " + comment.getCommenter().getName());
                edtComment.requestFocus();
            }
            openKeyboard();
        }

        @Override
        public void onDeleteComment() {
            // Called after the CommentAdapter removes a comment. It recounts the cached list and
            // relabels it with the plural or singular rule from OnComplete.
            if (commentDialog != null) {
                TextView tvCount = commentDialog.findViewById(R.id.tv_count_comment);
                if (commentManager.getArrComment().size() > 1) {
                    tvCount.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comments));
                } else {
                    tvCount.setText(commentManager.getArrComment().size() + " " + context.getString(R.string.comment));
                }
            }
        }

        /**
         * Returns commenters for suggestions. An empty key returns the filtered list itself, not a
         * copy. Otherwise each name is lowercased and passed through Const.removeAccent, then must
         * contain key, so key only matches if it is already in that form.
         */
        public List<Comment> getRecommendCommenter(String key) {
            List<Comment> arrRecommendCommenter = new ArrayList<>();
            if (arrAllComment.size() == 0) {
                // A copy, so that the removals below and the clear on dismiss leave the comments be.
                arrAllComment = new ArrayList<>(arrVideoShortManager.get(getAdapterPosition()).getArrComment());
                //remove common commmenter
                int i = 0;
                int j = 0;
                while (i < arrAllComment.size() - 1) {
                    j = i + 1;
                    while (j < arrAllComment.size()) {
                        // On an id match the entry at i is removed, and j steps back one because
                        // the later entries shifted left.
                        if (arrAllComment.get(i).getCommenter().getId().intValue() == arrAllComment.get(j).getCommenter().getId().intValue()) {
                            arrAllComment.remove(i);
                            j--;
                        }
                        j++;
                    }
                    i++;
                }
            }
            if (getAdapterPosition() >= 0) {
                if (key.equals("")) {
                    arrRecommendCommenter = arrAllComment;
                } else {
                    for (int i = 0; i < arrAllComment.size(); i++) {
                        if (Const.removeAccent(arrAllComment.get(i).getCommenter().getName().toLowerCase()).contains(key)) {
                            arrRecommendCommenter.add(arrAllComment.get(i));
                        }
                    }
                }
            }
            return arrRecommendCommenter;
        }


        /**
         * Runs the comment request from a pool thread and hands the result to onGetComment on the
         * main thread in onPostExecute.
         */
        class GetCommentTask extends AsyncTask<Void, Void, Void> {
            String idVideo;
            OnGetComment onGetComment;
            private List<Comment> arrComment = new ArrayList<>();
            /**
             * check is written in the Retrofit callback and read by the polling loop on a pool
             * thread; volatile makes the write visible. arrComment is assigned before check, so
             * the list is visible too.
             */
            volatile boolean check = false;

            public GetCommentTask(String idVideo, OnGetComment onGetComment) {
                this.idVideo = idVideo;
                this.onGetComment = onGetComment;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                RetrofitAPI.getService().getCommentOfVideo(idVideo).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        // A null body leaves arrComment as the empty list made with the task, and
                        // so does a failure.
                        if (response.body() != null)
                            arrComment = response.body().getData();
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        check = true;
                    }
                });
                // wait until the asynchronous request has answered
                while (!check) {
                    try {
                        // Polls every 100 ms; an interrupt is printed and the loop keeps waiting
                        // until check is set.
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
                onGetComment.OnComplete(arrComment);
            }
        }
    }

    /**
     * showSoftInput only shows the keyboard, so a reply tap while it is already up keeps it up and
     * the layout listener leaves the reply mode as it is.
     */
    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (commentDialog != null) {
            imm.showSoftInput(commentDialog.findViewById(R.id.edt_comment), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Static, so it needs only a context and a view attached to the window whose token is used;
     * flag 0 passes no extra hide options.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }


    /**
     * Groups digits with the default locale's NumberFormat; for example "1234567" becomes
     * "1,234,567" in an English locale. A non-numeric string throws NumberFormatException.
     */
    public String formatCountView(String playCount) {
        long number = Long.parseLong(playCount);
        return NumberFormat.getInstance().format(number);

    }

    /**
     * Goes back to top-level commenting: status 0 and the default hint. The sheet's layout
     * listener calls it when the keyboard closes.
     */
    public void changeStatusToCommentVideo() {
        statusCommentVideo = 0;
        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(context.getString(R.string.add_comment));
        }
    }

    /**
     * Enters level-one reply mode with a reply-to hint and focus on the input. It stores no target
     * itself; a send in status 1 passes only the text to sendActionReply.
     */
    public void changeStatusToCommentReply(Comment comment) {
        statusCommentVideo = 1;
        if (commentDialog != null) {
            EditText edtComment = commentDialog.findViewById(R.id.edt_comment);
            edtComment.setHint(context.getString(R.string.reply_to) + " " + comment.getCommenter().getName());
            edtComment.setFocusable(true);
            edtComment.requestFocus();
        }
    }

    public int getStatusCommentVideo() {
        return statusCommentVideo;
    }

    public void setStatusCommentVideo(int statusCommentVideo) {
        this.statusCommentVideo = statusCommentVideo;
    }

    /**
     * A user counts as logged in with a non-expired Facebook access token or a signed-in Firebase
     * user; Facebook is checked first.
     */
    public boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedInFacebook = accessToken != null && !accessToken.isExpired();
        if (isLoggedInFacebook) {
            return true;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            return true;
        }
        return false;
    }
}
