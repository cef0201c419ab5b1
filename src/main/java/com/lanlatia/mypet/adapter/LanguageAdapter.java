/*
 * Shows a list of language names as rows. A tap reports the tapped row's string to
 * OnClickLanguage, looked up from the same list the rows were bound from.
 */
package com.lanlatia.mypet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.my_interface.OnClickLanguage;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyHolder> {
    private Context context;
    private List<String> arrLanguage;
    private OnClickLanguage onClickLanguage;

    /**
     * Keeps the caller's list itself, so the caller's later changes show up once the adapter is
     * notified.
     */
    public LanguageAdapter(Context context, List<String> arrLanguage, OnClickLanguage onClickLanguage) {
        this.context = context;
        this.arrLanguage = arrLanguage;
        this.onClickLanguage = onClickLanguage;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.tvLanguage.setText(arrLanguage.get(position));
    }

    @Override
    public int getItemCount() {
        return arrLanguage.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tvLanguage;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tvLanguage = itemView.findViewById(R.id.tv_language_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 while a row is being removed or laid out; the check
                    // keeps get from being called with -1.
                    if (getAdapterPosition() >= 0) {
                        onClickLanguage.onClickLanguage(arrLanguage.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
