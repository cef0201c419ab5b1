/*
 * Shows a list of comments, each with an avatar, a name and its text, and handles each comment's
 * nested replies and its deletion. Tapping a comment stores its row in positionCommentReply and
 * passes the comment to OnClickComment. The caller then calls sendActionReply or
 * sendActionReplyLV2, which posts the reply to the server and broadcasts ACTION_REPLY with the
 * returned comment, and the attached holder at the stored row appends it. Tapping tvMore fetches
 * replies through GetReplyCommentTask, merges them into the comment's reply list and shows them
 * through a ReplyCommentAdapter kept on the Comment itself. The type string chooses the "tiktok"
 * (short) endpoints or the long ones for fetching, writing and deleting.
 */
package com.lanlatia.mypet.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataResponeComment;
import com.lanlatia.mypet.my_interface.OnClickComment;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;
import com.lanlatia.mypet.my_interface.OnDeleteComment;
import com.lanlatia.mypet.my_interface.OnGetData;
import com.lanlatia.mypet.network.RetrofitAPI;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyHolder> {
    private Context context;
    private List<Comment> arrComment;
    private OnClickComment onClickComment;
    /**
     * Equal to "tiktok" selects the short endpoints (getReplyComment, writeReplyCommentShort,
     * deleteCommentShort); any other value selects the long ones. It is also handed to every
     * ReplyCommentAdapter this adapter creates.
     */
    private String type;
    private OnClickReplyOfReplyComment onClickReplyOfReplyComment;
    private OnDeleteComment onDeleteComment;
    /**
     * Adapter row of the top-level comment that the next reply belongs to. A tap on a comment sets
     * it, and so does a tap on a nested reply (onClickReplyLV2). A receiver resets it to -10 once
     * it consumes a broadcast. -10 never equals getAdapterPosition(), which is at least -1, so no
     * receiver acts until a new row is recorded. sendActionReply and the tiktok branch of
     * sendActionReplyLV2 index arrComment with it, so a tap must set it before either is called.
     */
    private int positionCommentReply = -10;
    /**
     * The list reference is stored as given, so deletions made here through arrComment.remove also
     * change the caller's list.
     */
    public CommentAdapter(Context context, List<Comment> arrComment, OnClickComment onClickComment, String type,OnClickReplyOfReplyComment onClickReplyOfReplyComment,OnDeleteComment onDeleteComment) {
        this.context = context;
        this.arrComment = arrComment;
        this.onClickComment = onClickComment;
        this.type = type;
        this.onClickReplyOfReplyComment = onClickReplyOfReplyComment;
        this.onDeleteComment = onDeleteComment;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // Avatar and name are set only when the comment has a commenter; the text below is always
        // set.
        if (arrComment.get(position) != null && arrComment.get(position).getCommenter() != null) {
            Glide.with(context).load(arrComment.get(position).getCommenter().getImage()).into(holder.imgAvatar);
            holder.tvName.setText(arrComment.get(position).getCommenter().getName());
        }
        holder.tvContent.setText(arrComment.get(position).getComment());
        // getIsReply() == 1 means the comment has replies, so the "more" link shows; any other
        // value hides it.
        if(arrComment.get(position).getIsReply() == 1) {
            holder.tvMore.setVisibility(View.VISIBLE);
        }else {
            holder.tvMore.setVisibility(View.GONE);
        }
        // The visibility flag is stored on the Comment, not on the holder, so a recycled row
        // reopens the reply list only for comments the user expanded. When the flag is true this
        // method leaves llHide as it is.
        if (arrComment.get(position).isVisibilityReply()) {
            holder.rcvCommentReply.setVisibility(View.VISIBLE);
        } else {
            holder.rcvCommentReply.setVisibility(View.GONE);
            holder.llHide.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrComment.size();
    }

    /**
     * Acts as OnGetData to receive fetched replies, and as OnClickReplyOfReplyComment so that each
     * nested ReplyCommentAdapter reports taps on replies back to the row that owns them.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements OnGetData, OnClickReplyOfReplyComment {

        private ImageView imgAvatar;
        private TextView tvName;
        private TextView tvContent;
        private RecyclerView rcvCommentReply;
        private LinearLayout llComment;
        private LinearLayout llHide;
        private TextView tvMore;
        private AVLoadingIndicatorView pbLoading;
        private Comment commentMore; // the comment whose replies this holder last fetched
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            // One receiver per holder, reused across every attach and detach cycle, so
            // registration and unregistration always pair up on the same instance.
            ListenReply listenReply = new ListenReply();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_REPLY");
            // Every holder registers its own receiver for ACTION_REPLY while its row is attached,
            // and unregisters it when the row is detached (scrolled off or the sheet closed). All
            // of them get each broadcast, and only the holder whose position equals
            // positionCommentReply acts on it. The receiver is not exported, so only broadcasts
            // from this app reach it.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    ContextCompat.registerReceiver(context, listenReply, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    context.unregisterReceiver(listenReply);
                }
            });
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvMore = itemView.findViewById(R.id.tv_more);
            rcvCommentReply = itemView.findViewById(R.id.rcv_comment_reply);
            llHide = itemView.findViewById(R.id.ll_hide);
            llComment = itemView.findViewById(R.id.ll_comment);
            // The nested list gets its vertical layout manager once, when the holder is created.
            // ListenReply sets a fresh one again when a reply arrives.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rcvCommentReply.setLayoutManager(layoutManager);
            llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is -1 while the row is being removed or before it is
                    // laid out; the guard ignores the tap then, so arrComment is never indexed
                    // with -1.
                    if (getAdapterPosition() >= 0) {
                        // Recorded before the listener runs, so the later sendActionReply call and
                        // the ACTION_REPLY broadcast it sends both target this row.
                        positionCommentReply = getAdapterPosition();
                        onClickComment.onReplyComment(arrComment.get(getAdapterPosition()));
                    }
                }
            });

            // Returning true consumes the long press, so it does not also fire the click listener
            // above.
            llComment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() >= 0) {
                       // The delete dialog opens only when the comment has a commenter whose id,
                       // as a string, equals the stored USER_ID. Long presses on other users'
                       // comments do nothing but are still consumed.
                       if(arrComment.get(getAdapterPosition()).getCommenter() != null && arrComment.get(getAdapterPosition()).getCommenter().getId().toString().equals(context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", ""))){
                           showDialogDeleteComment(arrComment.get(getAdapterPosition()),getAdapterPosition());
                       }
                    }
                    return true;
                }
            });
            // Hiding clears the flag on the Comment but keeps its ReplyCommentAdapter, so opening
            // the list again can reuse that adapter without a new request.
            llHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        arrComment.get(getAdapterPosition()).setVisibilityReply(false);
                        rcvCommentReply.setVisibility(View.GONE);
                        llHide.setVisibility(View.GONE);
                        tvMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        //show more
                        arrComment.get(getAdapterPosition()).setVisibilityReply(true);
                        rcvCommentReply.setVisibility(View.VISIBLE);
                        tvMore.setVisibility(View.GONE);
                        pbLoading.setVisibility(View.VISIBLE);
                        Log.e("bvh","more: "+getAdapterPosition());
                        // Fetches only if the comment has no adapter yet or its adapter's getMore
                        // flag is false. onGetDataComplete sets that flag after a finished fetch.
                        // Example: the first tap on "more" fetches; after Hide, a second tap takes
                        // the else branch and rebinds the cached adapter.
                        if (arrComment.get(getAdapterPosition()).getReplyCommentAdapter() == null || !arrComment.get(getAdapterPosition()).getReplyCommentAdapter().isGetMore()) {
                            // Captured because the result arrives later, when this holder may
                            // already show a different row.
                            commentMore = arrComment.get(getAdapterPosition());
                            GetReplyCommentTask getReplyCommentTask = new GetReplyCommentTask(arrComment.get(getAdapterPosition()).getId().toString(), llHide, MyHolder.this);
                            // THREAD_POOL_EXECUTOR lets fetches for several rows run at once
                            // instead of waiting one after another on AsyncTask's default serial
                            // executor.
                            getReplyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            // No request is made here, so the spinner shown above is hidden again
                            // right away.
                            rcvCommentReply.setVisibility(View.VISIBLE);
                            rcvCommentReply.setAdapter(arrComment.get(getAdapterPosition()).getReplyCommentAdapter());
                            llHide.setVisibility(View.VISIBLE);
                            tvMore.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * Merges fetched replies into commentMore's list, skipping any that are already there, for
         * example replies added earlier through ACTION_REPLY. For each local reply, the fetched
         * list is scanned from the end and the first match by integer id is removed. Example:
         * local ids [5, 7] and fetched ids [3, 5, 7, 9] leave fetched [3, 9], so the list becomes
         * [5, 7, 3, 9].
         */
        @Override
        public void onGetDataComplete(List<Comment> list) {
            // list is null when the reply request failed
            if (list != null) {
                for (int i = 0; i < commentMore.getArrReplyComment().size(); i++) {
                    for (int j = list.size() - 1; j >= 0; j--) {
                        if (list.get(j).getId().intValue() == commentMore.getArrReplyComment().get(i).getId().intValue()) {
                            list.remove(j);
                            break;
                        }
                    }
                }
                commentMore.getArrReplyComment().addAll(list);
                // The adapter wraps the comment's own list, so later additions from ListenReply
                // appear in it. This holder is passed as the listener for taps on replies.
                ReplyCommentAdapter replyCommentAdapter = new ReplyCommentAdapter(context,commentMore.getArrReplyComment(),MyHolder.this,type);
                commentMore.setReplyCommentAdapter(replyCommentAdapter);
                // Marks the fetch as done, so tvMore reuses this adapter from then on.
                commentMore.getReplyCommentAdapter().setGetMore(true);
                // The holder may have been scrolled off and bound to another comment meanwhile;
                // its views take the replies only while it still shows the fetched comment.
                if (getAdapterPosition() >= 0 && arrComment.get(getAdapterPosition()) == commentMore) {
                    rcvCommentReply.setVisibility(View.VISIBLE);
                    rcvCommentReply.setAdapter(commentMore.getReplyCommentAdapter());
                    commentMore.getReplyCommentAdapter().notifyItemRangeChanged(0, commentMore.getArrReplyComment().size() - 1);
                    pbLoading.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Adds a reply the server just accepted to the comment shown by this holder. Every
         * attached holder runs this, but only one passes the position check.
         */
        class ListenReply extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent) {
                // Resetting to -10 right away means a repeated or late broadcast finds no match
                // until a new target row is recorded.
                if (intent.getAction().equals("ACTION_REPLY") && positionCommentReply == getAdapterPosition()) {
                    positionCommentReply = -10;
                    // The reply object returned by the write endpoint, sent through the Intent as
                    // a Serializable.
                    Comment comment = (Comment) intent.getSerializableExtra("comment");
                    // The reply list is created on demand, so a comment that had no replies can
                    // take its first one.
                    if(arrComment.get(getAdapterPosition()).getArrReplyComment() == null) {
                        arrComment.get(getAdapterPosition()).setArrReplyComment(new ArrayList<>());
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    rcvCommentReply.setLayoutManager(layoutManager);
                    if (arrComment.get(getAdapterPosition()).isVisibilityReply()) {
                        arrComment.get(getAdapterPosition()).getArrReplyComment().add(comment);
                    }else{
                        arrComment.get(getAdapterPosition()).getArrReplyComment().add(comment);
                    }
                    // For the first reply on a comment that has no adapter, an adapter is created
                    // around the list and stored on the Comment. Otherwise the existing adapter is
                    // rebound and fully refreshed, since an item was appended at its end.
                    if (arrComment.get(getAdapterPosition()).getReplyCommentAdapter() == null) {
                        ReplyCommentAdapter replyCommentAdapter = new ReplyCommentAdapter(context, arrComment.get(getAdapterPosition()).getArrReplyComment(), MyHolder.this,type);
                        arrComment.get(getAdapterPosition()).setReplyCommentAdapter(replyCommentAdapter);
                        rcvCommentReply.setAdapter(arrComment.get(getAdapterPosition()).getReplyCommentAdapter());
                        rcvCommentReply.setVisibility(View.VISIBLE);
                        llHide.setVisibility(View.VISIBLE);
                    } else {
                        llHide.setVisibility(View.VISIBLE);
                        rcvCommentReply.setVisibility(View.VISIBLE);
                        rcvCommentReply.setAdapter(arrComment.get(getAdapterPosition()).getReplyCommentAdapter());
                        arrComment.get(getAdapterPosition()).getReplyCommentAdapter().notifyDataSetChanged();
                    }
                    // Marks the comment as having replies so later binds show the "more" link.
                    arrComment.get(getAdapterPosition()).setIsReply(1);
                    // The new reply was appended, so index size - 1 scrolls it into view. Example:
                    // with 4 replies it scrolls to index 3.
                    rcvCommentReply.scrollToPosition(arrComment.get(getAdapterPosition()).getArrReplyComment().size() - 1);
                    if(arrComment.get(getAdapterPosition()).getIsReply() == 1) {
                        tvMore.setVisibility(View.VISIBLE);
                    }else {
                        tvMore.setVisibility(View.GONE);
                    }
                    // Setting the flag keeps the reply list open when this row is bound again.
                    arrComment.get(getAdapterPosition()).setVisibilityReply(true);
                    rcvCommentReply.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClickReplyLV2(Comment comment) {
            positionCommentReply = getAdapterPosition();
            onClickReplyOfReplyComment.onClickReplyLV2(comment);
        }
    }

    /**
     * Wraps Retrofit's callback-based request in an AsyncTask. The background thread waits for the
     * callback, and onPostExecute then hands the result to OnGetData on the main thread.
     */
    class GetReplyCommentTask extends AsyncTask<Void, Void, Void> {
        private String idComment;
        private List<Comment> arrReplyComment;
        /**
         * volatile because the Retrofit callback thread writes the flag while the background
         * thread reads it in its wait loop; it makes the write visible to that loop.
         */
        private volatile boolean check = false;
        private LinearLayout llHide;
        private OnGetData onGetData;

        public GetReplyCommentTask(String idComment, LinearLayout llHide, OnGetData onGetData) {
            this.idComment = idComment;
            this.llHide = llHide;
            this.onGetData = onGetData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("bvh","ccccccccc");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The type chooses the endpoint; both callbacks handle the response the same way.
            if (type.equals("tiktok")) {
                RetrofitAPI.getService().getReplyComment(idComment).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        // A response without a body leaves arrReplyComment null. So does a
                        // failure, and onGetDataComplete then does nothing except the llHide
                        // change in onPostExecute.
                        if (response.body() != null) {
                            arrReplyComment = response.body().getData();
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        check = true;
                    }
                });
            } else {
                RetrofitAPI.getService().getReplyCommentLong(idComment).enqueue(new Callback<DataResponeComment>() {
                    @Override
                    public void onResponse(Call<DataResponeComment> call, Response<DataResponeComment> response) {
                        if (response.body() != null) {
                            arrReplyComment = response.body().getData();
                        }
                        check = true;
                    }

                    @Override
                    public void onFailure(Call<DataResponeComment> call, Throwable t) {
                        check = true;
                    }
                });
            }
            // Polls every 100 ms until either callback sets check. An interrupt is only logged and
            // the wait goes on.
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
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread and passes null when the request failed or returned no body.
            // llHide is shown in every case.
            onGetData.onGetDataComplete(arrReplyComment);
            llHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a direct reply to the comment at positionCommentReply, addressed to that comment's
     * commenter with an empty name. Example: a type of "video" goes to writeReplyCommentLong and
     * "tiktok" goes to writeReplyCommentShort. On HTTP 200 the returned comment is broadcast; any
     * other code or a network failure shows a toast.
     */
    public void sendActionReply(String content, String type) {
        if (!type.equals("tiktok")) {
            // The current user's id is read from the private preferences file named after the app,
            // the same key the long-press check reads.
            String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
            String commentId = arrComment.get(positionCommentReply).getId().toString();
            String idUserToReply = arrComment.get(positionCommentReply).getCommenter().getId().toString();
            RetrofitAPI.getService().writeReplyCommentLong(commentId, userId, content, idUserToReply,"").enqueue(new Callback<Comment>() {
                @Override
                public void onResponse(Call<Comment> call, Response<Comment> response) {
                    if (response.code() == 200) {
                        Comment comment = response.body();
                        Intent intent = new Intent("ACTION_REPLY");
                        // setPackage limits delivery of the broadcast to this app's own receivers,
                        // matching the not-exported registration.
                        intent.setPackage(context.getPackageName());
                        // "po" and "type" travel with the intent, but ListenReply reads only
                        // "comment" and matches rows by positionCommentReply itself.
                        intent.putExtra("po", positionCommentReply);
                        intent.putExtra("type", type);
                        intent.putExtra("comment", comment);
                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Comment> call, Throwable t) {
                    Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
            String commentId = arrComment.get(positionCommentReply).getId().toString();
            String idUserToReply = arrComment.get(positionCommentReply).getCommenter().getId().toString();
            // Same request as the branch above, sent to the short endpoint.
            Log.e("bvh","reply cmt: "+userId + "_" + commentId + "_" + idUserToReply);
            RetrofitAPI.getService().writeReplyCommentShort(commentId, userId, content, idUserToReply,"").enqueue(new Callback<Comment>() {
                @Override
                public void onResponse(Call<Comment> call, Response<Comment> response) {
                    if (response.code() == 200) {
                        Comment comment = response.body();
                        Intent intent = new Intent("ACTION_REPLY");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("po", positionCommentReply);
                        intent.putExtra("type", type);
                        intent.putExtra("comment", comment);
                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Comment> call, Throwable t) {
                    Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Posts a reply to a nested reply, addressed to that reply's commenter by id and name. The
     * long branch posts under the nested reply's own id. The tiktok branch posts under the parent
     * row's id, taken from positionCommentReply. Both broadcast ACTION_REPLY, which lands in the
     * parent row recorded by onClickReplyLV2.
     */
    public void sendActionReplyLV2(String content, String type, Comment comment){
        if (!type.equals("tiktok")) {
            String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
            String commentId = comment.getId().toString();
            String idUserToReply = comment.getCommenter().getId().toString();
            String nameUserToReply = comment.getCommenter().getName();
            RetrofitAPI.getService().writeReplyCommentLong(commentId, userId, content, idUserToReply, nameUserToReply).enqueue(new Callback<Comment>() {
                @Override
                public void onResponse(Call<Comment> call, Response<Comment> response) {
                    if (response.code() == 200) {
                        // This local comment, the server's response body, shadows the method
                        // parameter; it is what gets broadcast.
                        Comment comment = response.body();
                        Intent intent = new Intent("ACTION_REPLY");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("po", positionCommentReply);
                        intent.putExtra("type", type);
                        intent.putExtra("comment", comment);
                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Comment> call, Throwable t) {
                    Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString("USER_ID", "");
            // The top-level comment's id, unlike the long branch, which uses the nested reply's
            // own id.
            String commentId = arrComment.get(positionCommentReply).getId().toString();
            String idUserToReply = comment.getCommenter().getId().toString();
            String nameUserToReply = comment.getCommenter().getName();
            Log.e("bvh","reply cmt lv2: "+commentId + "_" + idUserToReply +"_"+nameUserToReply);
            RetrofitAPI.getService().writeReplyCommentShort(commentId, userId, content, idUserToReply, nameUserToReply).enqueue(new Callback<Comment>() {
                @Override
                public void onResponse(Call<Comment> call, Response<Comment> response) {
                    if (response.code() == 200) {
                        Comment comment = response.body();
                        Intent intent = new Intent("ACTION_REPLY");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("po", positionCommentReply);
                        intent.putExtra("type", type);
                        intent.putExtra("comment", comment);
                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Comment> call, Throwable t) {
                    Toast.makeText(context, "Can not Reply", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks for confirmation and then deletes the comment on the server. The row index is fixed
     * when the dialog opens. The item is removed only when the server answers HTTP 200 with the
     * body "done". Other 200 bodies and non-200 codes change nothing and show nothing, and only a
     * network failure shows a toast.
     */
    public void showDialogDeleteComment(Comment comment, int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.You_want_to_delete_this_comment))
                .setMessage(comment.getComment())
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same type switch as for replies chooses the short or long delete
                        // endpoint.
                        if(type.equals("tiktok")){
                            RetrofitAPI.getService().deleteCommentShort(comment.getId().toString()).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if(response.code() == 200){
                                        if(response.body().equals("done")){
                                            arrComment.remove(position);
                                            notifyItemRemoved(position);
                                            // Rows after the removed one shift up, so every
                                            // remaining row is rebound to refresh the positions
                                            // each holder reads.
                                            notifyItemRangeChanged(0,arrComment.size());
                                            // Lets the owner react to the deletion after the list
                                            // has already shrunk.
                                            onDeleteComment.onDeleteComment();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(context, "Error delete", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            RetrofitAPI.getService().deleteCommentLong(comment.getId().toString()).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if(response.code() == 200){
                                        if(response.body().equals("done")){
                                            arrComment.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(0,arrComment.size());
                                            onDeleteComment.onDeleteComment();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(context, "Error delete", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog; no request is made.
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }
}
