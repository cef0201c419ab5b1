/*
 * Feeds data messages to GetMessageService and checks the notification it posts and the
 * DetailNotificationActivity its tap opens. It also checks how that screen handles payloads that
 * lack the video, the comments or valid JSON. message splices JSON fragments into a fixed
 * short-video reply header and swaps in the test server's base URL for {base}. notifyAndTap sends
 * the message, checks the notification and fires its content intent, returning the started intent.
 * latest picks the notification with the greatest when, so the newest one is found among several.
 */
package com.lanlatia.mypet.social;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.TestSupport;
import com.lanlatia.mypet.activity.DetailNotificationActivity;
import com.lanlatia.mypet.activity.MainActivity;
import com.lanlatia.mypet.model.comment.DataNotification;
import com.lanlatia.mypet.service.GetMessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.lanlatia.mypet.TestSupport.await;
import static com.lanlatia.mypet.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push message's notification, its detail screen, and payloads with a missing key. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The {base} placeholder is replaced in message, so the thumbnail and play URLs point at the
     * test server.
     */
    private static final String VIDEO = "\"video\":{\"image\":\"{base}media/thumb1.png\",\"play_url\":\"{base}play/sv1\",\"video_id\":\"sv1\",\"desc\":\"Puppy\"}";
    /**
     * A single comment, so each opened notification's data is expected to hold exactly one.
     */
    private static final String CMT = "\"cmt\":[{\"id\":\"1\",\"comment\":\"So cute!\",\"is_reply\":1,\"commenter\":{\"id\":1,\"image\":\"\",\"name\":\"Lan Anh\"}}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    @Test
    public void messageBecomesNotificationThatOpensDetail() throws Exception {
        Intent open = notifyAndTap(VIDEO + "," + CMT);
        assertEquals(DetailNotificationActivity.class.getName(), open.getComponent().getClassName());
        DetailNotificationActivity detail = Robolectric.buildActivity(DetailNotificationActivity.class, open).setup().get();
        // The progress bar turning GONE marks that the detail screen finished loading.
        await(() -> detail.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        // One service instance gets both messages, and two separate notifications must result.
        GetMessageService service = Robolectric.buildService(GetMessageService.class).create().get();
        service.onMessageReceived(message(VIDEO + "," + CMT));
        Thread.sleep(5); // the notification id is the millisecond clock
        // The second message differs only in its video id, so the set of opened ids tells the two
        // pending intents apart.
        service.onMessageReceived(message(VIDEO.replace("sv1", "sv2") + "," + CMT));
        Set<String> opened = new HashSet<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Each pending intent must carry its own extras; if both reused one, the set would end
            // with a single id.
            notification.contentIntent.send();
            DataNotification data = (DataNotification) shadowOf(app).getNextStartedActivity().getSerializableExtra("notification");
            assertEquals(1, data.getArrComment().size());
            opened.add(data.getMyVideoShort().getVideoId());
        }
        assertEquals(new HashSet<>(Arrays.asList("sv1", "sv2")), opened);
    }

    @Test
    public void detailShowsCommentsAndDownloads() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("sub=uid-lan", null));
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("USER_ID", "1").commit();
        // Storage permissions are granted up front so the download can write its file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DetailNotificationActivity detail = Robolectric.buildActivity(DetailNotificationActivity.class, notifyAndTap(VIDEO + "," + CMT)).setup().get();
        // With comments in the payload, the detail screen shows the comment sheet at once, read
        // here as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.rcv_comment);
        await(() -> row(list, "So cute!") != null);
        View cute = row(list, "So cute!");
        cute.findViewById(R.id.tv_more).performClick();
        RecyclerView replies = cute.findViewById(R.id.rcv_comment_reply);
        await(() -> row(replies, "Agreed!") != null);
        String text = "n" + System.nanoTime();
        // Tapping the comment first makes the sent text a reply to it.
        cute.findViewById(R.id.ll_comment).performClick();
        ((EditText) sheet.findViewById(R.id.edt_comment)).setText(text);
        sheet.findViewById(R.id.img_send).performClick();
        await(() -> row(replies, text) != null);

        // The expected file path is named after the video id sv1.
        File file = new File(Environment.getExternalStorageDirectory(), "MyPet/Downloaded/ShortVideo/sv1.mp4");
        detail.findViewById(R.id.btn_download).performClick();
        detail.findViewById(R.id.btn_download).performClick();
        // After two taps no file may appear within 1500 ms; only the third tap is expected to
        // produce it.
        assertFalse(TestSupport.waitFor(file::exists, 1500));
        detail.findViewById(R.id.btn_download).performClick();
        await(file::exists);
    }

    @Test
    public void payloadWithMissingKey() throws Exception {
        DetailNotificationActivity noCmt = Robolectric.buildActivity(DetailNotificationActivity.class, notifyAndTap(VIDEO)).setup().get();
        await(() -> noCmt.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        DetailNotificationActivity noVideo = Robolectric.buildActivity(DetailNotificationActivity.class, notifyAndTap(CMT)).setup().get();
        // Without the video key the screen must finish and start MainActivity instead.
        assertTrue(noVideo.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(noVideo).getNextStartedActivity().getComponent().getClassName());

        // A data value that is not JSON is still handed to the service; the latest notification's
        // tap must then give a screen that finishes.
        Bundle junk = new Bundle();
        junk.putString("data", "not json");
        Robolectric.buildService(GetMessageService.class).create().get().onMessageReceived(new RemoteMessage(junk));
        DetailNotificationActivity noType = Robolectric.buildActivity(DetailNotificationActivity.class, tapLatest()).setup().get();
        assertTrue(noType.isFinishing());
    }

    /** Sends a data message from user "Minh Đức" and taps the notification it makes. */
    private Intent notifyAndTap(String parts) throws Exception {
        Robolectric.buildService(GetMessageService.class).create().get().onMessageReceived(message(parts));
        Notification notification = latest();
        // The title is expected to be built from replyName in message's fixed header.
        assertEquals("Minh Đức has responded to your comment", notification.extras.getString(Notification.EXTRA_TITLE));
        // The expanded view must use the app's own notification layout.
        assertEquals(R.layout.notification_layout, notification.bigContentView.getLayoutId());
        return tapLatest();
    }

    private Notification latest() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Chooses by when rather than list order, so the most recently posted notification wins
        // whatever order the manager returns.
        return Collections.max(all, Comparator.comparingLong(n -> n.when));
    }

    private Intent tapLatest() throws Exception {
        // Firing the PendingIntent records the started activity on the application shadow, which
        // is read back next.
        latest().contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private static RemoteMessage message(String parts) {
        Bundle data = new Bundle();
        // Every message is a short-video reply; parts adds the video and/or cmt keys, so
        // message(VIDEO) gives a payload with no cmt key.
        data.putString("data", ("{\"typeVideo\":\"short\",\"typeCmt\":\"reply\",\"replyName\":\"Minh Đức\",\"content\":\"Agreed!\"," + parts + "}")
                .replace("{base}", TestSupport.server().baseUrl()));
        return new RemoteMessage(data);
    }
}
