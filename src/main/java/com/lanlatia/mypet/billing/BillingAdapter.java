/*
 * Binds each billing product to a row showing its price with a period label, a tier icon and a
 * background colour chosen by SKU string. A tick is shown on rows whose index appears in arrCheck.
 * Row taps pass the row index to ClickPurchase. The product list and the check list are the
 * caller's own objects, so changes the caller makes appear after a notify call.
 */
package com.lanlatia.mypet.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.lanlatia.mypet.R;

import java.util.List;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.MyViewHolder> {
    private Context context;
    private List<SkuDetails> arrPurchase;
    /**
     * Row indices to tick; it is held by reference, so the activity's later additions show up
     * after it calls notifyDataSetChanged.
     */
    private List<Integer> arrCheck;
    private ClickPurchase clickPurchase;

    public BillingAdapter(Context context, List<SkuDetails> arrPurchase, List<Integer> arrCheck, ClickPurchase clickPurchase) {
        this.context = context;
        this.arrPurchase = arrPurchase;
        this.arrCheck = arrCheck;
        this.clickPurchase = clickPurchase;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_pretinum, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Membership test by index value, so duplicates or any order in arrCheck give the same
        // result.
        holder.imgCheck.setVisibility(arrCheck.contains(i) ? View.VISIBLE : View.GONE);
        // The SKU string selects the price suffix, icon and background colour; for example,
        // forever gets the gold icon and the forever label appended to its price.
        if (arrPurchase.get(i).getSku().equals("forever")) {
            holder.tvPrice.setText(arrPurchase.get(i).getPrice() + " (" + context.getString(R.string.forever) + ")");
            holder.imgAvatar.setImageResource(R.drawable.ic_gold);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gold));
        } else if (arrPurchase.get(i).getSku().equals("1_week")) {
            holder.tvPrice.setText(arrPurchase.get(i).getPrice() + " (/1 " + context.getString(R.string.week) + ")");
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bronze));
            holder.imgAvatar.setImageResource(R.drawable.ic_bronze);
        } else if (arrPurchase.get(i).getSku().equals("1_month")) {
            holder.tvPrice.setText(arrPurchase.get(i).getPrice() + " (/1 " + context.getString(R.string.month) + ")");
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
            holder.imgAvatar.setImageResource(R.drawable.ic_silver);
        } else if (arrPurchase.get(i).getSku().equals("1_year")) {
            holder.tvPrice.setText(arrPurchase.get(i).getPrice() + " (/1 " + context.getString(R.string.year) + ")");
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
            holder.imgAvatar.setImageResource(R.drawable.ic_silver);
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bronze));
            holder.imgAvatar.setImageResource(R.drawable.ic_bronze);
        }
    }

    @Override
    public int getItemCount() {
        return arrPurchase.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrice, tvDescription;
        ImageView imgAvatar;
        ImageView imgCheck;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            imgAvatar = itemView.findViewById(R.id.imgBronze);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is not bound to
                    // a row, and such taps are ignored.
                    if (getAdapterPosition() >= 0)
                        clickPurchase.onClickItem(getAdapterPosition());
                }
            });
        }
    }

    public List<Integer> getArrCheck() {
        return arrCheck;
    }

    /**
     * Replaces the list reference only; the caller must still call a notify method to redraw.
     */
    public void setArrCheck(List<Integer> arrCheck) {
        this.arrCheck = arrCheck;
    }
}
