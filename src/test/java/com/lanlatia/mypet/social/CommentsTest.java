package com.lanlatia.mypet.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static com.lanlatia.mypet.TestSupport.await;
import static com.lanlatia.mypet.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J10 comments: the short- and long-video sheets, and the sheet's rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Before
    public void setUp() {
        TestSupport.server();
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
        String text = "c" + System.nanoTime();
        send(sheet, text);
        await(() -> row(list, text) != null);
        View cute = row(list, "So cute!");
        cute.findViewById(R.id.tv_more).performClick();
        RecyclerView replies = cute.findViewById(R.id.rcv_comment_reply);
        await(() -> row(replies, "Agreed!") != null && row(replies, "@Minh Đức Mine does this too") != null);
        row(replies, "Agreed!").performClick();
        send(sheet, text + "-lv2");
        await(() -> row(replies, "@Minh Đức " + text + "-lv2") != null);
        cute.findViewById(R.id.ll_comment).performClick();
        send(sheet, text + "-r");
        await(() -> row(replies, text + "-r") != null);
        row(list, text).findViewById(R.id.ll_comment).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> row(list, text) == null);
    }

    @Test
    public void longVideoThread() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        wow.findViewById(R.id.ll_comment).performClick();
        send(sheet, text);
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
        await(() -> row(nice.findViewById(R.id.rcv_comment_reply), text + "-t") != null);
    }

    @Test
    public void signedOutPromptEmptyCommentAndOthersComment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) openSheet(main, "hot", 0);
        assertEquals(main.getString(R.string.not_login), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signIn();
        Dialog sheet = openSheet(main, "hot", 0);
        RecyclerView list = sheet.findViewById(R.id.rcv_comment);
        String other = "Con chó dễ thương quá";
        await(() -> row(list, other) != null);
        send(sheet, "");
        assertEquals(main.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
        row(list, other).findViewById(R.id.ll_comment).performLongClick();
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    private static void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("sub=uid-lan", null));
        prefs().edit().putString("USER_ID", "1").commit();
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static Dialog openSheet(MainActivity main, String tab, int position) {
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tab) != null);
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.rcv_video);
        await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > position);
        // A rebind of the row while its comments load must keep the same holder, as it does on a phone once the scroll settles.
        feed.setItemAnimator(null);
        feed.scrollToPosition(position);
        await(() -> feed.findViewHolderForAdapterPosition(position) != null);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_comment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Dialog sheet, String text) {
        ((EditText) sheet.findViewById(R.id.edt_comment)).setText(text);
        sheet.findViewById(R.id.img_send).performClick();
    }
}
