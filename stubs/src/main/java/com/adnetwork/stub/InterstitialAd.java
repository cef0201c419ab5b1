// Stand-in for an ad network's interstitial ad. Plain stand-in: load() marks the ad loaded once the
// network is initialised; show() puts up a full-screen dialog saying "Ad" with a Close button.
package com.adnetwork.stub;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {
    private boolean loaded = false;

    public void load() {
        loaded = AdNetwork.isInitialized();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Context context) {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView tvAd = new TextView(context);
        tvAd.setText("Ad");
        tvAd.setTextSize(32);
        Button btnClose = new Button(context);
        btnClose.setText("Close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(tvAd);
        layout.addView(btnClose);
        dialog.setContentView(layout);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
