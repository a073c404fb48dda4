/*
 * Drives one status bar notification through a task's life. The constructor builds an ongoing
 * notification with an empty bar under a random id. putExtra, setText and updateProgress change
 * the builder and post it again, cancel hides it, and showResult turns it into a dismissable
 * result. The public methods are synchronized so that calls from different threads do not
 * interleave on the shared builder.
 */
package com.symerel.explorez.v1.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.ResultCode;

import java.util.Random;

/**
 * Notification of a running task: it shows the progress while the task works and its result when
 * it ends. Tapping it browses the folder given with putExtra.
 */
public class ProgressNotification {

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Intent intent;
    private int notificationId;

    /**
     * Set by cancel; the hidden notification is not shown again until the result.
     */
    private boolean cancelled = false;

    public ProgressNotification(Context context, int titleRes, String text, int iconRes) {
        this(context, context.getString(titleRes), iconRes);
        this.builder.setContentText(text);
    }

    public ProgressNotification(Context context, String title, int iconRes) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each task gets its own id, so tasks running side by side keep their own notifications.
        this.notificationId = new Random().nextInt();

        this.intent = new Intent(this.context, MainActivity.class);
        this.intent.setAction(Constants.Actions.actionBrowseDevice);

        // Ongoing keeps the notification from being swiped away while the task runs, and the bar
        // starts at 0 of 100.
        this.builder = new NotificationCompat.Builder(this.context)
                .setContentTitle(title)
                .setSmallIcon(iconRes)
                .setOngoing(true)
                .setProgress(100, 0, false);
    }

    /**
     * Adds the extra to the intent opened by a tap, e.g. the folder to browse.
     */
    public synchronized void putExtra(String key, String value) {
        intent.putExtra(key, value);
        // The notification id doubles as the request code, which keeps each notification's
        // PendingIntent apart. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // PendingIntent instead of keeping the old ones.
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        show();
    }

    public synchronized void setText(String text) {
        builder.setContentText(text);
        show();
    }

    public synchronized void updateProgress(ProgressInfo info) {
        builder.setProgress(100, info.getPercent(), false);
        show();
    }

    /**
     * Replaces the progress with the result message; the notification can then be swiped away.
     */
    public synchronized void showResult(ResultCode result) {
        // setProgress(0, 0, false) removes the bar, and auto cancel lets a tap both open the
        // intent and clear the notification.
        builder.setContentText(result.getMessage())
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        // Posted directly rather than through show(), so the result appears even after cancel.
        notificationManager.notify(notificationId, builder.build());
    }

    public synchronized void cancel() {
        cancelled = true;
        notificationManager.cancel(notificationId);
    }

    private void show() {
        if (!cancelled) {
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
