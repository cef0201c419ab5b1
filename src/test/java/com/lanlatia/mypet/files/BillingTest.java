/*
 * Checks the purchase screen and the premium flag it keeps in the "MyPet" preferences. Products
 * are listed by price with their period; a completed purchase sets "premium" and ticks its row,
 * while a pending one does neither. Once premium is set, the ads helper shows no interstitial.
 * setUp injects an extra product by reflection before the activity starts and waits for four rows.
 * buy clicks a row, then hands a purchase directly to onPurchasesUpdated as the billing library
 * would report it.
 */
package com.lanlatia.mypet.files;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.ads_config.AdsTask;
import com.lanlatia.mypet.billing.BillingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private BillingActivity activity;
    private RecyclerView list;
    private SharedPreferences prefs;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class).create();
        activity = controller.get();
        // A dearer product ahead of the ones the billing stand-in answers (in price order), so the sort shows.
        Field products = BillingActivity.class.getDeclaredField("arrSkuDetails");
        products.setAccessible(true);
        ((List<SkuDetails>) products.get(activity)).add(new SkuDetails("{\"productId\":\"1_year\",\"price\":\"$49.99\",\"price_amount_micros\":49990000}"));
        controller.start().resume().visible();
        list = activity.findViewById(R.id.rc_view);
        // Four rows means the injected product plus three more; waitFor returns false after 5000
        // ms, failing setUp if the list never fills.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 4, 5000));
        prefs = activity.getSharedPreferences("MyPet", 0);
    }

    private View tick(int row) {
        return list.getChildAt(row).findViewById(R.id.imgCheck);
    }

    private void buy(int row, String purchaseJson) throws Exception {
        list.getChildAt(row).performClick();
        // A condition that is never true turns waitFor into a plain 100 ms pause, letting the
        // click's work run before the purchase is reported.
        TestSupport.waitFor(() -> false, 100);
        // An OK result with a one-purchase list; the JSON's productId decides which row is ticked.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(purchaseJson, "sig")));
        TestSupport.waitFor(() -> false, 100);
    }

    @Test
    public void productsSortedByPriceAndAPurchaseTicksItAndStopsAds() throws Exception {
        assertEquals("$0.99 (/1 week)", ((TextView) list.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("$2.99 (/1 month)", ((TextView) list.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("$19.99 (forever)", ((TextView) list.getChildAt(2).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("$49.99 (/1 year)", ((TextView) list.getChildAt(3).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(View.GONE, tick(1).getVisibility());

        // A click with no purchase reported must leave premium unset.
        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> false, 100);
        assertFalse(prefs.getBoolean("premium", false));

        buy(1, "{\"productId\":\"1_month\",\"purchaseToken\":\"t\"}");
        assertTrue(prefs.getBoolean("premium", false));
        assertEquals(View.VISIBLE, tick(1).getVisibility());
        assertEquals(View.GONE, tick(0).getVisibility());

        // With premium true, showInterstitialAds shows no dialog; after the flag is cleared, the
        // same instance shows one, so the flag is read at show time.
        AdsTask ads = AdsTask.getInstance(activity);
        ads.getAdsServerConfig();
        ads.loadInterstitialAds();
        ads.showInterstitialAds();
        assertNull(ShadowDialog.getLatestDialog());
        prefs.edit().putBoolean("premium", false).commit();
        ads.showInterstitialAds();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pendingPurchaseGivesNoPremium() throws Exception {
        // The test name calls this purchase state pending; no premium and no tick must follow.
        buy(2, "{\"productId\":\"forever\",\"purchaseState\":4}");
        assertFalse(prefs.getBoolean("premium", false));
        assertEquals(View.GONE, tick(2).getVisibility());
    }
}
