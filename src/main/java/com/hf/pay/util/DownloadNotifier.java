/*
 * Posts the APK download notifications through a lazily created singleton bound to the application
 * context. Progress and errors share a single notification id, -1, and one reused builder, so each
 * update replaces the one before. cancelAll removes that notification and does nothing if no
 * instance has been created yet.
 */
package com.hf.pay.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.velvovik.library.CustomApplication;
import com.hf.pay.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadNotifier {

    int progress = 0;
    int maxProgress = 0;
    byte[] lock = new byte[0];
    HashMap<Long, Notification> notifications;
    ArrayList<Long> notificationIds;
    Context context;
    static DownloadNotifier instance = null;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    private DownloadNotifier(Context context) {
        this.context = context;

        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new HashMap<Long, Notification>();
        notificationIds = new ArrayList<Long>();
    }

    /**
     * Created on first use with the application context, so later callers share the same builder
     * and manager.
     */
    public static DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier(CustomApplication.getAppContext());
        }
        return instance;
    }

    public static void cancelAll() {
        if (instance != null)
            instance.notificationManager.cancel(-1);
    }

    public void showProgress(String name, int progress) {

        // The builder is reused across calls, so every setting below is applied again each time to
        // overwrite what the other method left.
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
        }

        String title = String.format(context.getString(R.string.notification_title_format_download), name);

        // The maximum is 100, so progress is a percentage from 0 to 100. Alert-once keeps repeated
        // updates silent, and auto-cancel stays off while the download runs.
        builder.setContentTitle(title).setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setSmallIcon(R.drawable.ic_notify_bar)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setTicker(title)
                .setOnlyAlertOnce(true).setAutoCancel(false);

        notificationManager.notify(-1, builder.build());
    }

    public void showErrorNotification() {

        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
        }
        String title = context.getString(R.string.tip_downloading_new_apk_error);

        // setProgress(0, 0, false) removes the bar left by showProgress, and auto-cancel lets a
        // tap dismiss the error.
        builder.setContentTitle(title).setContentText(null)
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.ic_notify_bar)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setTicker(title)
                .setOnlyAlertOnce(true).setAutoCancel(true);

        notificationManager.notify(-1, builder.build());
    }

}
