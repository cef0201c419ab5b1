/*
 * Shows the app's premium products in a list and runs Google Play Billing purchases for them. On
 * create it connects a BillingClient, queries the subscription SKUs and then the one-time SKU,
 * sorts them by price, and marks the indices the user already owns. It then hands both lists to
 * BillingAdapter. A row tap comes back through onClickItem, which starts the purchase flow and
 * remembers the row. The library reports the result in onPurchasesUpdated, which stores a premium
 * flag, ticks the row and acknowledges the purchase.
 */
package com.lanlatia.mypet.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanlatia.mypet.R;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener, ClickPurchase {
    private BillingClient billingClient;
    private RecyclerView recyclerViewPremium;
    private ImageView imageViewBack;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private BillingAdapter adapter;
    /**
     * Products from both SKU queries, subscriptions first, then re-ordered by ascending price;
     * BillingAdapter reads this same list object.
     */
    private List<SkuDetails> arrSkuDetails = new ArrayList<>();
    /**
     * Indices into arrSkuDetails of products the user owns, shared by reference with the adapter;
     * duplicates can occur and are harmless because the adapter only tests membership.
     */
    private List<Integer> arrCheck = new ArrayList<>();
    /**
     * Index of the row last tapped, set in onClickItem and read when the asynchronous purchase
     * result reaches onPurchasesUpdated.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        recyclerViewPremium = findViewById(R.id.rc_view);
        imageViewBack = findViewById(R.id.imgCancel);
        // The acknowledgement result is only logged; a failed acknowledge is not retried here.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.e("DDVH", "acknowledge " + billingResult.getResponseCode());
            }
        };
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //Setup
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // Connection is asynchronous, so all querying happens inside this callback; if setup is
        // not OK, nothing is queried, no adapter is created and the list stays empty.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    //Lưu Product_id vào list
                    List<String> skuList = new ArrayList<>();
                    skuList.add("1_week");
                    skuList.add("1_month");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // The subscription SKUs go in the first query; the one-time SKU needs a
                    // separate query with type INAPP.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    //Các item mua theo tháng, vĩnh viễn
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                 @Nullable List<SkuDetails> skuDetailsList) {
                                    //Thêm item vào danh sách item premium
                                    if (skuDetailsList != null) {
                                        arrSkuDetails.addAll(skuDetailsList);
                                    }
                                    // The INAPP query is started only inside the SUBS callback, so
                                    // both result sets are in arrSkuDetails before sorting and
                                    // marking.
                                    List<String> skuListNew = new ArrayList<>();
                                    skuListNew.add("forever");
                                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                    params.setSkusList(skuListNew).setType(BillingClient.SkuType.INAPP);
                                    billingClient.querySkuDetailsAsync(params.build(),
                                            new SkuDetailsResponseListener() {
                                                @Override
                                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                                 @Nullable List<SkuDetails> skuDetailsList) {
                                                    if (skuDetailsList != null) {
                                                        arrSkuDetails.addAll(skuDetailsList);
                                                    }
                                                    // The list must be sorted before owned items are
                                                    // marked, because arrCheck stores positions in the
                                                    // sorted list.
                                                    sortItemPremium();
                                                    //Kiểm tra xem người dùng đã mua trước đó chưa ,đánh dấu để hiển thị dấu tích
                                                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                                    if (purchasesResult.getPurchasesList() != null) {
                                                        //Nếu trước đó mua thì sẽ đánh dấu purchases
                                                        for (Purchase p : purchasesResult.getPurchasesList()) {
                                                            for (int i = 0; i < arrSkuDetails.size(); i++) {
                                                                if (p.getSku().equals(arrSkuDetails.get(i).getSku())) {
                                                                    arrCheck.add(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The same matching is repeated for one-time
                                                    // purchases such as the forever item.
                                                    Purchase.PurchasesResult purchasesResultNew = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                                    if (purchasesResultNew.getPurchasesList() != null) {
                                                        //Nếu trước đó mua thì sẽ đánh dấu purchases
                                                        for (Purchase p : purchasesResultNew.getPurchasesList()) {
                                                            for (int i = 0; i < arrSkuDetails.size(); i++) {
                                                                if (p.getSku().equals(arrSkuDetails.get(i).getSku())) {
                                                                    arrCheck.add(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The adapter is created once, after both queries
                                                    // finish, and receives the live lists rather than
                                                    // copies.
                                                    adapter = new BillingAdapter(BillingActivity.this, arrSkuDetails, arrCheck, BillingActivity.this);
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BillingActivity.this);
                                                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                                    recyclerViewPremium.setLayoutManager(linearLayoutManager);
                                                    recyclerViewPremium.setAdapter(adapter);
                                                }
                                            });
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("DDVH", "Bill Service disconneted!");
            }
        });
    }


    /**
     * Sorts arrSkuDetails in place by ascending price, comparing each slot with every later one
     * and swapping whenever the earlier price is higher.
     */
    private void sortItemPremium() {
        for (int i = 0; i < arrSkuDetails.size() - 1; i++) {
            for (int j = i + 1; j < arrSkuDetails.size(); j++) {
                // Example: prices in micros of 5000000, 1000000 and 20000000 end up in the order
                // 1000000, 5000000, 20000000.
                if (arrSkuDetails.get(i).getPriceAmountMicros() > arrSkuDetails.get(j).getPriceAmountMicros()) {
                    SkuDetails temp = arrSkuDetails.get(i);
                    arrSkuDetails.set(i, arrSkuDetails.get(j));
                    arrSkuDetails.set(j, temp);
                }
            }
        }
    }

    /**
     * Called by the billing library after a purchase flow; only an OK result with a non-null list
     * is handled.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Pending purchases do not count; a single PURCHASED entry in the batch is enough to
            // grant premium.
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                    break;
                }
            }
            if (purchased) {
                // The premium flag goes into preferences named after the app_name string; commit()
                // writes it synchronously.
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("premium", true);
                editor.commit();
                // Ticks the row tapped in onClickItem; the insert position does not matter because
                // the adapter only checks contains().
                arrCheck.add(0, position);
                adapter.setArrCheck(arrCheck);
                adapter.notifyDataSetChanged();
            }
            // Every purchase in the batch is passed on, and handlePurchase skips any that are
            // pending or already acknowledged.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            billingResult.getResponseCode();
        }
    }

    // Acknowledges a completed purchase that hasn't been acknowledged yet
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The acknowledgement needs only the purchase token.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Receives the adapter position of the tapped row, which is a valid index into arrSkuDetails
     * because the adapter shows that same list; the flow's outcome arrives later in
     * onPurchasesUpdated.
     */
    @Override
    public void onClickItem(int i) {
        //code đưa người dùng mua hàng theo thiết lập ở trên
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(arrSkuDetails.get(i))
                .build();
        billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
        // Stored only after launching, which is enough because the result callback arrives
        // asynchronously.
        position = i;
    }
}
