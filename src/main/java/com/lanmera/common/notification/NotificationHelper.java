/*
 * Posts notifications through one lazily created singleton on a single channel. Tapping a
 * notification opens the activity that Router resolves for its URL, or the launcher screen when
 * there is none.
 */
package com.lanmera.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;

/**
 * Message notifications; tapping one opens its route URL.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "messages";

    private static NotificationHelper instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Shows (or replaces) notification id. A URL without a route opens the app's launcher screen.
     */
    public void show(int id, String url, String title, String text) {
        Context context = XgameApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Called on every show; creating a channel that already exists does not add a second
            // one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String target = Router.resolve(url);
        Intent intent;
        if (target != null) {
            // The URL stays as the intent data, so the resolved activity can read it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(context, target);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Needed because the intent starts from the application context, outside any activity
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using id as the request code keeps each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT replaces only the one with the same id. Android 12 and later require
        // a mutability flag.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}
