// Stand-in for Play Billing's BillingClient (old API). It connects at once and lists the products
// below; it answers unpaid: no purchases are owned and the buy flow always ends as cancelled.
// Answers come on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String[] PRODUCTS = {
            "{\"productId\":\"1_week\",\"type\":\"subs\",\"price\":\"$0.99\",\"price_amount_micros\":990000}",
            "{\"productId\":\"1_month\",\"type\":\"subs\",\"price\":\"$2.99\",\"price_amount_micros\":2990000}",
            "{\"productId\":\"forever\",\"type\":\"inapp\",\"price\":\"$19.99\",\"price_amount_micros\":19990000}"
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            for (String product : PRODUCTS) {
                SkuDetails skuDetails = new SkuDetails(product);
                // The real client asks Google Play for these details; here they come only from the
                // fixed PRODUCTS list.
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Always an empty list here, whereas the real client answers the purchases the account owns.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The real build() throws when no listener is set or enablePendingPurchases() was skipped;
         * this stub builds either way.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
