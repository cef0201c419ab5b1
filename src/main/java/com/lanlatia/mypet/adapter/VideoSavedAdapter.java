/*
 * Binds each downloaded file's name and a thumbnail loaded from its path into a row. A tap on the
 * row goes to OnClickItem, and the row's menu button opens a popup whose entries go to
 * OnClickMenuItem. Both report the position at the moment of the tap, so the caller's list must
 * still match.
 */
package com.lanlatia.mypet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.model.VideoSaved;
import com.lanlatia.mypet.my_interface.OnClickItem;
import com.lanlatia.mypet.my_interface.OnClickMenuItem;

import java.util.List;

/**
 * Rows of downloaded files. A tap opens the file; the row's menu shares, renames, deletes it or
 * shows its details, all by position.
 */
public class VideoSavedAdapter extends RecyclerView.Adapter<VideoSavedAdapter.MyHolder> {
    /**
     * The caller's list; positions passed to the listeners index into it.
     */
    private List<VideoSaved> arrVideoSaved;
    private Context context;
    private OnClickItem onClickItem;
    private OnClickMenuItem onClickMenuItem;

    public VideoSavedAdapter(List<VideoSaved> arrVideoSaved, Context context, OnClickItem onClickItem, OnClickMenuItem onClickMenuItem) {
        this.arrVideoSaved = arrVideoSaved;
        this.context = context;
        this.onClickItem = onClickItem;
        this.onClickMenuItem = onClickMenuItem;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_saved, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.tvName.setText(arrVideoSaved.get(position).getName());
        // Glide loads the thumbnail straight from the file path.
        Glide.with(context).load(arrVideoSaved.get(position).getPath()).into(holder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return arrVideoSaved.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb;
        private TextView tvName;
        private ImageView imgMenu;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.img_thumb);
            tvName = itemView.findViewById(R.id.tv_name);
            imgMenu = itemView.findViewById(R.id.img_menu);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        onClickItem.onClickItem(getAdapterPosition());
                    }
                }
            });
            // The menu button has its own listener, so tapping it opens the popup instead of the
            // file.
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps while the row has no position (-1).
                    if (getAdapterPosition() >= 0) {
                        showMenu(getAdapterPosition(), v);
                    }
                }
            });
        }
    }

    /**
     * position is captured when the menu opens, and every entry reports that same value. Returning
     * true marks the entry as handled; ids not listed return false.
     */
    private void showMenu(final int position, View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        // The entries come from menu_video_saved; the ids handled below must exist in that menu.
        popupMenu.getMenuInflater().inflate(R.menu.menu_video_saved, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        onClickMenuItem.onClickShare(position);
                        return true;
                    case R.id.action_rename:
                        onClickMenuItem.onClickRename(position);
                        return true;
                    case R.id.action_delete:
                        onClickMenuItem.onClickDelete(position);
                        return true;
                    case R.id.action_detail:
                        onClickMenuItem.onClickDetail(position);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }
}
