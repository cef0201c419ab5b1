/*
 * Drives the login and main screens under Robolectric to check two things: a saved or menu-chosen
 * language changes the visible labels, and the account tab's share, feedback and rate entries
 * start the expected intents. Both tests reach the account tab through accountOf. chooseLanguage
 * expects the activity to finish and rebuilds a fresh MainActivity from the intent it started. The
 * rate checks depend on the package manager's resolve list, which the test grows one intent at a
 * time.
 */
package com.lanlatia.mypet.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's language and the account extras (share, rate, feedback). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Store path shared by the share-text check and both rate intents, so the web and market URIs
     * differ only in their prefix.
     */
    private static final String STORE = "details?id=com.lanlatia.mypet";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void switchesBetweenEnglishAndVietnamese() {
        // A saved choice applies on each screen, as when the app starts straight into the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putBoolean("isVietnamese", true).commit();
        // The login screen is built after the preference is committed, so its Google button is
        // read already in Vietnamese.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Đăng nhập bằng Google", ((TextView) login.findViewById(R.id.btn_login_google)).getText().toString());
        // Starting from the saved Vietnamese choice, picking English must relaunch MainActivity
        // with the English tab label.
        MainActivity en = chooseLanguage(accountOf(Robolectric.buildActivity(MainActivity.class).setup().get()), R.id.english);
        assertEquals("Hot", ((TextView) en.findViewById(R.id.ll_tabs).findViewWithTag("hot")).getText().toString());
        // Chains on the relaunched activity, so the second switch proves the choice works both
        // ways and not only away from the saved value.
        MainActivity vi = chooseLanguage(accountOf(en), R.id.vietnamese);
        assertEquals("Nổi bật", ((TextView) vi.findViewById(R.id.ll_tabs).findViewWithTag("hot")).getText().toString());
    }

    @Test
    public void sharesRatesAndSendsFeedback() {
        MainActivity main = accountOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.tv_share).performClick();
        // Share and feedback taps are wrapped in a chooser, so the real intent is the one inside
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        main.findViewById(R.id.tv_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // message/rfc822 is the MIME type that narrows the chooser to mail apps.
        assertEquals("message/rfc822", mail.getType());

        // From here on, starting an intent with no matching activity fails, so only intents given
        // a ResolveInfo below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + STORE));
        // With only the web URI resolvable, the rate tap must fall back to the browser link.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        main.findViewById(R.id.tv_rate_app).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        // Once the market URI resolves as well, the same tap must choose it over the web link.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + STORE));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        main.findViewById(R.id.tv_rate_app).performClick();
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

        // No mail app (nor any other) can take the feedback now.
        main.findViewById(R.id.tv_feedback).performClick();
        // The toast is compared with a literal, not a string resource.
        assertEquals("Device not send email", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the account tab and polls up to 5000 ms for the language entry, failing the test if it
     * never appears; returns the same activity so calls can chain.
     */
    private static MainActivity accountOf(MainActivity main) {
        main.findViewById(R.id.ll_tabs).findViewWithTag("account").performClick();
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.tv_language) != null, 5000));
        return main;
    }

    /**
     * Opens the language popup and fires its listener with the given item, as a tap would. The
     * result is a new instance built from the started intent, so callers must stop using the old,
     * finishing one.
     */
    private static MainActivity chooseLanguage(MainActivity main, int item) {
        main.findViewById(R.id.tv_language).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
