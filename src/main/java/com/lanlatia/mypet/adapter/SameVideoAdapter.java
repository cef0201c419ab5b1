/*
 * Binds grid cells from one of two lists, chosen once by type. onBindViewHolder and getItemCount
 * read the same list, so positions line up. Taps and long presses report only the position, and
 * the caller indexes its own list.
 */
package com.lanlatia.mypet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.model.VideoLongManager;
import com.lanlatia.mypet.model.VideoShortManager;
import com.lanlatia.mypet.my_interface.OnClickItem;

import java.util.List;

/**
 * Grid cells of favourite videos: type "short" shows the short managers, any other type the long
 * ones. Taps and long presses go to OnClickItem by position.
 */
public class SameVideoAdapter extends RecyclerView.Adapter<SameVideoAdapter.MyHolder> {
    private Context context;
    private List<VideoShortManager> arrVideoShortManager;
    private List<VideoLongManager> arrVideoLongManager;
    private OnClickItem onClickItem;
    /**
     * Must be non-null. Only the exact string "short" picks the short list; "long" or any other
     * value picks the long list.
     */
    private String type;

    public SameVideoAdapter(Context context, List<VideoShortManager> arrVideoShortManager, List<VideoLongManager> arrVideoLongManager, OnClickItem onClickItem, String type) {
        this.context = context;
        this.arrVideoShortManager = arrVideoShortManager;
        this.arrVideoLongManager = arrVideoLongManager;
        this.onClickItem = onClickItem;
        this.type = type;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_same_video, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        String image;
        String description;
        // Both values come from the wrapped video object; the thumbnail URL goes to Glide and the
        // description to the text view.
        if (type.equals("short")) {
            image = arrVideoShortManager.get(position).getMyVideoShort().getImage();
            description = arrVideoShortManager.get(position).getMyVideoShort().getDesc();
        } else {
            image = arrVideoLongManager.get(position).getMyVideoLong().getImage();
            description = arrVideoLongManager.get(position).getMyVideoLong().getDesc();
        }
        Glide.with(context).load(image).into(holder.imgThumb);
        holder.tvDescription.setText(description);
    }

    @Override
    public int getItemCount() {
        // The list not chosen by type is never read, so it may be empty or null.
        return type.equals("short") ? arrVideoShortManager.size() : arrVideoLongManager.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb;
        private TextView tvDescription;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.img_thumb);
            tvDescription = itemView.findViewById(R.id.tv_description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        // Only the position is passed; the listener must use the list matching
                        // this adapter's type.
                        onClickItem.onClickItem(getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        // The pressed row's view is passed with the position.
                        onClickItem.onLongClickItem(getAdapterPosition(), v);
                    }
                    // Returning true consumes the long press, so the ordinary click does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
