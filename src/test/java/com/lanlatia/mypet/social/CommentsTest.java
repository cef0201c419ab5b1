/*
 * Exercises the comment sheet opened from the hot (short) and trend (long) video feeds: posting,
 * threaded replies, deletion, reopening after the feed moves on, and the signed-out and
 * empty-input rules. Each signed-in test calls signIn, which sets both a Firebase user and the
 * USER_ID preference, then opens a sheet with openSheet and polls rows with await and row. swipeOn
 * dismisses a sheet and scrolls so the row that opened it is recycled before its pending answer
 * lands. Texts end in System.nanoTime, so a posted row can be told apart from the expected fixed
 * comments.
 */
package com.lanlatia.mypet.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.LoginActivity;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.adapter.ShortVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static com.lanlatia.mypet.TestSupport.await;
import static com.lanlatia.mypet.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments: the short- and long-video sheets, and the sheet's rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // Each test starts with no Firebase user and no Facebook session, so any sign-in state
        // comes only from signIn.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    @Test
    public void shortVideoThread() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = openSheet(main, "hot", 0);
        RecyclerView list = sheet.findViewById(R.id.rcv_comment);
        await(() -> row(list, "So cute!") != null);
        // A nanoTime suffix makes the text unique, so waiting for its row cannot match an older
        // comment.
        String text = "c" + System.nanoTime();
        send(sheet, text);
        await(() -> row(list, text) != null);
        View cute = row(list, "So cute!");
        // Expands that comment's replies so rcv_comment_reply gets filled.
        cute.findViewById(R.id.tv_more).performClick();
        RecyclerView replies = cute.findViewById(R.id.rcv_comment_reply);
        await(() -> row(replies, "Agreed!") != null && row(replies, "@Minh Đức Mine does this too") != null);
        // Tapping a reply row sets the reply target to that reply's author, so the sent text comes
        // back with an @-mention prefix.
        row(replies, "Agreed!").performClick();
        send(sheet, text + "-lv2");
        await(() -> row(replies, "@Minh Đức " + text + "-lv2") != null);
        // Tapping the parent comment instead replies to it directly, and the new row carries no
        // mention prefix.
        cute.findViewById(R.id.ll_comment).performClick();
        send(sheet, text + "-r");
        await(() -> row(replies, text + "-r") != null);
        // A long press on one's own comment opens a delete confirmation; its positive button must
        // remove the row.
        row(list, text).findViewById(R.id.ll_comment).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> row(list, text) == null);
        sheet.dismiss();
        // Once dismissed, the sheet must leave no receiver filtering ACTION_REPLY registered.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("ACTION_REPLY")).count());
    }

    @Test
    public void shortVideoSheetKeepsItsVideoAndComments() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = openSheet(main, "hot", 0);
        // The first sheet's request is left in flight while its row is recycled; the reopened
        // sheet must still load the right comments.
        swipeOn(main, "hot", sheet);
        Dialog again = openSheet(main, "hot", 0);
        RecyclerView list = again.findViewById(R.id.rcv_comment);
        await(() -> row(list, "So cute!") != null);
        // Lan Anh then has two comments; the mention suggestions leave the comments as they are.
        String text = "m" + System.nanoTime();
        send(again, text);
        await(() -> row(list, text) != null);
        // Calls the row holder's mention lookup with an empty prefix; the comment list must stay
        // unchanged by it.
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag("hot").getView().findViewById(R.id.rcv_video);
        ((ShortVideoAdapter.MyViewHolder) feed.findViewHolderForAdapterPosition(0)).getRecommendCommenter("");
        row(list, text).findViewById(R.id.ll_comment).performLongClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new delete dialog whose message is the comment text, not the
        // sheet itself.
        assertNotSame(again, delete);
        assertEquals(text, shadowOf((AlertDialog) delete).getMessage().toString());
        ((AlertDialog) delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> row(list, text) == null);
    }

    @Test
    public void longVideoThread() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The trend tab is selected first so its fragment exists for openSheet to find.
        main.findViewById(R.id.ll_tabs).findViewWithTag("trend").performClick();
        Dialog sheet = openSheet(main, "trend", 0);
        RecyclerView list = sheet.findViewById(R.id.rcv_comment);
        await(() -> row(list, "Smart cat") != null && row(list, "Wow") != null);
        View cat = row(list, "Smart cat");
        cat.findViewById(R.id.tv_more).performClick();
        RecyclerView replies = cat.findViewById(R.id.rcv_comment_reply);
        await(() -> row(replies, "Yes, very smart") != null && row(replies, "@Lan Anh Mine too") != null);
        String text = "l" + System.nanoTime();
        View wow = row(list, "Wow");
        // Two parent taps in a row; the second one sets the reply target.
        cat.findViewById(R.id.ll_comment).performClick();
        wow.findViewById(R.id.ll_comment).performClick();
        // A second reply tap leaves the keyboard up, so closing it does not drop the reply mode.
        assertTrue(shadowOf(main.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        send(sheet, text);
        // The reply must land under the second comment, proving the last tap chose the target.
        await(() -> row(wow.findViewById(R.id.rcv_comment_reply), text) != null);

        // Long video 5 is of type "tiktok" (second on trending page tr2, reached through the page memory).
        prefs().edit().putString("current_page", "tr2").putLong("current_time", System.currentTimeMillis()).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.ll_tabs).findViewWithTag("trend").performClick();
        Dialog tiktok = openSheet(again, "trend", 1);
        RecyclerView moves = tiktok.findViewById(R.id.rcv_comment);
        await(() -> row(moves, "Nice moves") != null);
        View nice = row(moves, "Nice moves");
        nice.findViewById(R.id.ll_comment).performClick();
        send(tiktok, text + "-t");
        // Replies on this video type must also appear under their parent.
        await(() -> row(nice.findViewById(R.id.rcv_comment_reply), text + "-t") != null);
    }

    @Test
    public void longVideoSheetKeepsItsVideoAndComments() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tabs).findViewWithTag("trend").performClick();
        Dialog sheet = openSheet(main, "trend", 0);
        swipeOn(main, "trend", sheet);
        Dialog again = openSheet(main, "trend", 0);
        await(() -> row(again.findViewById(R.id.rcv_comment), "Smart cat") != null);
        String text = "p" + System.nanoTime();
        send(again, text);
        // Swiping on right after sending lets the post race the recycle; the reopened sheet must
        // still list the new comment.
        swipeOn(main, "trend", again);
        RecyclerView shown = openSheet(main, "trend", 0).findViewById(R.id.rcv_comment);
        await(() -> row(shown, text) != null);
    }

    @Test
    public void signedOutPromptEmptyCommentAndOthersComment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed out, the comment tap opens a login prompt instead of the sheet, hence the
        // AlertDialog cast.
        AlertDialog prompt = (AlertDialog) openSheet(main, "hot", 0);
        assertEquals(main.getString(R.string.not_login), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work so the login activity start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Signs in within the same activity, so the next tap must open the real sheet.
        signIn();
        Dialog sheet = openSheet(main, "hot", 0);
        RecyclerView list = sheet.findViewById(R.id.rcv_comment);
        String other = "Con chó dễ thương quá";
        await(() -> row(list, other) != null);
        // Empty text must post nothing and only show the empty_comment toast.
        send(sheet, "");
        assertEquals(main.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
        // A long press on someone else's comment opens no dialog, so the latest dialog stays the
        // sheet.
        row(list, other).findViewById(R.id.ll_comment).performLongClick();
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    private static void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("sub=uid-lan", null));
        // commit writes synchronously, so an activity built right after reads the id.
        prefs().edit().putString("USER_ID", "1").commit();
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The preference file is named by the app_name string, the same file SignInTest and
        // PushTest use.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static Dialog openSheet(MainActivity main, String tab, int position) {
        // Waits for the tab's fragment, then for the adapter to hold at least position + 1 items;
        // for example, position 1 needs an item count of 2 or more.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tab) != null);
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.rcv_video);
        await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > position);
        // A rebind of the row while its comments load must keep the same holder, as it does on a phone once the scroll settles.
        feed.setItemAnimator(null);
        feed.scrollToPosition(position);
        // A holder exists only after layout, so the test polls for it instead of reading it at
        // once.
        await(() -> feed.findViewHolderForAdapterPosition(position) != null);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_comment).performClick();
        // The result is the sheet when signed in and the login prompt when signed out.
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the sheet and swipes the feed on before its answer comes; the row is recycled at once, as after a few swipes. */
    private static void swipeOn(MainActivity main, String tab, Dialog sheet) {
        sheet.dismiss();
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.rcv_video);
        // A view cache size of 0 makes the scroll to position 2 recycle the old row at once
        // instead of keeping it cached.
        feed.setItemViewCacheSize(0);
        feed.scrollToPosition(2);
        // The dismissed sheet's count label still changes when the late answer arrives, so waiting
        // for that change marks that the response was handled.
        TextView count = sheet.findViewById(R.id.tv_count_comment);
        String before = count.getText().toString();
        await(() -> !count.getText().toString().equals(before));
    }

    private static void send(Dialog sheet, String text) {
        ((EditText) sheet.findViewById(R.id.edt_comment)).setText(text);
        // Mirrors a user typing then tapping send; empty text is allowed so the empty-comment rule
        // can be checked.
        sheet.findViewById(R.id.img_send).performClick();
    }
}
