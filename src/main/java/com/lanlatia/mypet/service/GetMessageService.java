/*
 * Turns incoming Firebase Cloud Messaging data messages about comment replies into notifications.
 * onMessageReceived parses each data value as a JSON payload into a fresh DataNotification: type,
 * reply name, content, a short or long video and a comment list. It then picks a builder by SDK
 * level. Both builders fill a custom big view with the title and content, post it, and hand Glide
 * a NotificationTarget so the video image is added afterwards. The builders read only
 * dataNotification, so parsing must finish first; only the Android O path attaches an intent to
 * open DetailNotificationActivity.
 */
package com.lanlatia.mypet.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.lanlatia.mypet.R;
import com.lanlatia.mypet.activity.DetailNotificationActivity;
import com.lanlatia.mypet.model.MyVideoLong;
import com.lanlatia.mypet.model.MyVideoShort;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.Commenter;
import com.lanlatia.mypet.model.comment.DataNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageService extends FirebaseMessagingService {

    /**
     * Shared by both builder methods and overwritten on every message; the Glide target made in
     * each method keeps its own reference to that message's views and notification.
     */
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    private Notification notification;
    /**
     * A new instance is made for every message, so no video or comment of an earlier message is
     * carried into a later notification.
     */
    private DataNotification dataNotification = new DataNotification();
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A message with no data gives an empty map, so the loop is skipped and a notification is
        // still posted. Its fields are null, and the title begins with "null".
        Map<String, String> data = message.getData();
        dataNotification = new DataNotification();
        // Each value is treated as a whole payload. With several keys, later payloads overwrite
        // the type, name, content and video, while comments from all of them build up in the same
        // list.
        for (String key: data.keySet()
             ) {
            String value = data.get(key);
            // A value that is not a JSON object, or that lacks a required key, throws here or
            // below and is caught at the end. Only the rest of that value is skipped.
            try {
                JSONObject payload = new JSONObject(value);
                String typeVideo = payload.getString("typeVideo");
                String typeCmt = payload.getString("typeCmt");
                String replyName = payload.getString("replyName");
                // These setters run before "content", "video" and "cmt" are read, so a payload
                // missing any of those still sets the text fields read so far.
                dataNotification.setTypeVideo(typeVideo);
                dataNotification.setTypeCmt(typeCmt);
                dataNotification.setReplyName(replyName);
                dataNotification.setContent(payload.getString("content"));
                // Any value other than exactly "long" is handled as a short video, for example
                // "short" or "Long".
                if(typeVideo.equals("long")){
                    getVideoLong(payload.getJSONObject("video"));
                }else {
                    getVideoShort(payload.getJSONObject("video"));
                }
                // Parsing the comments is skipped when "video" is missing, or when getVideoLong
                // throws a NumberFormatException, because both exceptions jump to the catch below.
                getListComment(payload.getJSONArray("cmt"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The cast keeps only the low 32 bits of the millisecond clock, so the id may be negative.
        // The same value serves as the notify id, the Glide target id and the PendingIntent
        // request code.
        int notificationId = (int) System.currentTimeMillis();
        // Notification channels exist from Android O (API 26), so only that path creates one and
        // passes a channel id.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
            createNotification_AndroidO(notificationId);
        else createNotification(notificationId);
    }
    /**
     * The new token is only logged here; nothing in this class sends it on.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("bvh", "new token received");
    }

    public void createNotification_AndroidO(int notificationId) {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Importance starts at 0 and becomes IMPORTANCE_HIGH from Android N, so an O-or-later call
        // from onMessageReceived always gets HIGH.
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every message. For an id that already exists, Android keeps the
            // channel's current importance and does not recreate it.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "MyChanel", importance);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            // Example: with a reply name of "X", the title is "X", a space, then the
            // has_responded_to_your_comment string.
            String title = dataNotification.getReplyName()+" "+getString(R.string.has_responded_to_your_comment);
            builder = new NotificationCompat.Builder(this, "channel-01").setContentTitle(title)
                    .setContentText(dataNotification.getContent())
                    .setSmallIcon(R.mipmap.logo)
                    .setCustomBigContentView(remoteViews)
                    .setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            // The whole DataNotification goes into the intent under the key "notification".
            // FLAG_UPDATE_CURRENT replaces the extras of an equal pending intent, and
            // FLAG_IMMUTABLE is required from Android 12.
            Intent intent = new Intent(this,DetailNotificationActivity.class);
            intent.putExtra("notification",dataNotification);
            // The notification id as request code gives each notification its own PendingIntent,
            // so each opens its own message's data.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,notificationId,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            // The notification is built before the target because NotificationTarget needs the
            // built notification to post again later.
            notification = builder.build();

            remoteViews.setTextViewText(R.id.tv_name,title);
            remoteViews.setTextViewText(R.id.tv_content,dataNotification.getContent());
            // When Glide finishes loading, this target puts the bitmap into img_avatar and calls
            // notify again with the same id, updating the notification already shown.
            NotificationTarget target = new NotificationTarget(
                    this,
                    R.id.img_avatar,
                    remoteViews,
                    notification,
                    notificationId
            );
            // "long".equals also handles a null type left by a failed parse: it falls into the
            // short branch, where the null check skips loading.
            if("long".equals(dataNotification.getTypeVideo())){
                if(dataNotification.getMyVideoLong()!=null)
                    Glide.with(this)
                            .asBitmap()
                            .load(dataNotification.getMyVideoLong().getImage())
                            .into(target);
            }else {
                if(dataNotification.getMyVideoShort()!=null)
                    Glide.with(this)
                            .asBitmap()
                            .load(dataNotification.getMyVideoShort().getImage())
                            .into(target);
            }

        }
        // This posts the notification with text only at first; the image appears once the Glide
        // target fires.
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    /**
     * Pre-O path: it uses no channel and no content intent, sets auto-cancel, and relies on
     * priority and visibility alone.
     */
    public void createNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
        String title = dataNotification.getReplyName()+" "+getString(R.string.has_responded_to_your_comment);
        // The builder constructor without a channel id is enough below Android O, where channels
        // do not apply.
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.test)
                .setContentTitle(title)
                .setContentText(dataNotification.getContent())
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomBigContentView(remoteViews)
                .setAutoCancel(true);
        remoteViews.setTextViewText(R.id.tv_name, title);
        remoteViews.setTextViewText(R.id.tv_content, dataNotification.getContent());

        notification = builder.build();
        // Same sequence as the O path: build, create the target for this id, post, then let Glide
        // update the image.
        NotificationTarget target = new NotificationTarget(
                this,
                R.id.img_avatar,
                remoteViews,
                notification,
                notificationId
        );
        if("long".equals(dataNotification.getTypeVideo())){
            if(dataNotification.getMyVideoLong()!=null)
                Glide.with(this)
                    .asBitmap()
                    .load(dataNotification.getMyVideoLong().getImage())
                    .into(target);
        }else {
            if(dataNotification.getMyVideoShort()!=null)
                Glide.with(this)
                    .asBitmap()
                    .load(dataNotification.getMyVideoShort().getImage())
                    .into(target);
        }
        manager.notify(notificationId, notification);
    }

   /**
    * The video is stored only after all four keys parse, so a missing key stores no video from
    * this payload.
    */
   public void getVideoShort(JSONObject video){
       MyVideoShort mvs = new MyVideoShort();
       try {
           mvs.setImage(video.getString("image"));
           mvs.setPlayUrl(video.getString("play_url"));
           mvs.setVideoId(video.getString("video_id"));
           mvs.setDesc(video.getString("desc"));
           dataNotification.setMyVideoShort(mvs);
       } catch (JSONException e) {
           e.printStackTrace();
       }

   }
    /**
     * The video is stored only after all five keys parse.
     */
    public void getVideoLong(JSONObject video){
        MyVideoLong mvl = new MyVideoLong();
        try {
            mvl.setImage(video.getString("image"));
            mvl.setPlayUrl(video.getString("play_url"));
            // The "id" is read as text and then parsed; a JSON number 42 gives "42" and then 42. A
            // non-numeric id throws NumberFormatException, which this catch does not handle, so it
            // reaches onMessageReceived.
            mvl.setId(Integer.parseInt(video.getString("id")));
            mvl.setVideoId(video.getString("video_id"));
            mvl.setDesc(video.getString("desc"));
            dataNotification.setMyVideoLong(mvl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each comment is parsed on its own, so a JSONException on one element skips just that
     * element. Parsed comments are appended to the list already on dataNotification.
     */
    public void getListComment(JSONArray cmt){
        for (int i = 0; i < cmt.length(); i++) {
            try {
                JSONObject object = cmt.getJSONObject(i);
                Comment comment = new Comment();
                // A non-numeric "id" throws NumberFormatException here, which escapes this catch,
                // ends the loop and reaches onMessageReceived's catch.
                comment.setId(Integer.parseInt(object.getString("id")));
                comment.setComment(object.getString("comment"));
                comment.setIsReply(object.getInt("is_reply"));
                JSONObject cmterJson = object.getJSONObject("commenter");
                Commenter cmter = new Commenter();
                cmter.setId(cmterJson.getInt("id"));
                cmter.setImage(cmterJson.getString("image"));
                cmter.setName(cmterJson.getString("name"));
                comment.setCommenter(cmter);
                // The comment is added only after every field, including the nested commenter's
                // id, image and name, has parsed.
                dataNotification.getArrComment().add(comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
