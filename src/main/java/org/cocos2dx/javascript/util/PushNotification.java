package org.cocos2dx.javascript.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.activity.MainActivity;

/**
 * Posts the app's one push notification; tapping it opens MainActivity with fcmState and
 * notificationTapState as extras.
 */
public class PushNotification extends AbstractNotification {
    private static final String TAG = "PushNotification";
    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /** Off the main thread, and in order, so that a close comes after the post it follows. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public PushNotification(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * The big picture, when bigImgUrl is given, is fetched before the notification is posted.
     */
    @Override
    public void sendPushNewsWithValue(final String title, final String message, final String bigImgUrl,
                                      final String fcmState, final String notificationTapState) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
                Intent intent = new Intent(mContext, MainActivity.class)
                        .putExtra("fcmState", fcmState)
                        .putExtra("notificationTapState", notificationTapState)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                Bitmap picture = loadBitmap(bigImgUrl);
                if (picture != null) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
                }
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        });
    }

    /**
     * Null when url is empty or gives no picture.
     */
    private static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "Error loading big picture " + url, e);
            return null;
        }
    }

    @Override
    public void closePush() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        });
    }
}
