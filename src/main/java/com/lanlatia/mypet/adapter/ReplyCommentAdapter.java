/*
 * Binds each reply's avatar, name and text into a row. The caller keeps the list and the isGetMore
 * flag; a tap hands the whole tapped Comment to OnClickReplyOfReplyComment.onClickReplyLV2.
 */
package com.lanlatia.mypet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.my_interface.OnClickReplyOfReplyComment;

import java.util.List;

/**
 * The replies under one comment. Tapping a reply answers it (a reply of a reply).
 */
public class ReplyCommentAdapter extends RecyclerView.Adapter<ReplyCommentAdapter.MyHolder> {
    private Context context;
    /**
     * The caller's list, not a copy; rows reflect it after the caller notifies the adapter.
     */
    private List<Comment> arrReplyComment;
    private OnClickReplyOfReplyComment onClickReplyOfReplyComment;
    /**
     * True once the replies have been fetched from the server, so they are not fetched again.
     */
    private boolean isGetMore = false;

    public ReplyCommentAdapter(Context context, List<Comment> arrReplyComment, OnClickReplyOfReplyComment onClickReplyOfReplyComment, String type) {
        this.context = context;
        this.arrReplyComment = arrReplyComment;
        this.onClickReplyOfReplyComment = onClickReplyOfReplyComment;
    }

    /**
     * Read and set by the caller, which does the fetching; the adapter never changes it itself.
     */
    public boolean isGetMore() {
        return isGetMore;
    }

    public void setGetMore(boolean getMore) {
        isGetMore = getMore;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_reply_comment, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Comment reply = arrReplyComment.get(position);
        // With no commenter, the avatar and name views are left as they were.
        if (reply.getCommenter() != null) {
            Glide.with(context).load(reply.getCommenter().getImage()).into(holder.imgAvatar);
            holder.tvName.setText(reply.getCommenter().getName());
        }
        // A reply to a reply names the user it answers.
        if (TextUtils.isEmpty(reply.getToCommenterName())) {
            holder.tvContent.setText(reply.getComment());
        } else {
            // Example: toCommenterName "sam" and comment "thanks" show as "@sam thanks".
            holder.tvContent.setText("@" + reply.getToCommenterName() + " " + reply.getComment());
        }
    }

    @Override
    public int getItemCount() {
        return arrReplyComment.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView imgAvatar;
        private TextView tvName;
        private TextView tvContent;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on a row that has no position yet (-1).
                    if (getAdapterPosition() >= 0) {
                        // Passes the Comment object, so the listener gets the reply's own data,
                        // not an index.
                        onClickReplyOfReplyComment.onClickReplyLV2(arrReplyComment.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
