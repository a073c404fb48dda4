/*
 * Runs as a started, unbound service that moves itself into the foreground with an ongoing
 * notification. start(context) sends an intent carrying the start action; onStartCommand then
 * calls startForegroundWipe, which builds the notification, enters the foreground and sets the
 * static running flag. onCreate keeps the live instance in a static field, and the static stop()
 * uses that field to leave the foreground and stop the service.
 */
package com.symerel.explorez.v1.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.R;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShredderService extends Service {

    private static String TAG = ShredderService.class.getSimpleName();

    // Managers
    private NotificationManager notificationManager;

    // Notifications
    private NotificationCompat.Builder notificationBuilder;

    // Threading
    private ExecutorService executor;

    /**
     * onStartCommand checks for this start action before entering the foreground.
     */
    public static void start(Context context) {
        final Intent i = new Intent(context, ShredderService.class);
        i.setAction(Constants.Actions.actionStart);
        context.startService(i);
    }

    public static void stop() {
        // instance is set only in onCreate, so before the service has been created this just logs
        // and returns.
        if (instance == null) {
            Log.d(TAG, "Service not instantiated...");
            return;
        }
        instance.stopForeground(true);
        instance.stopSelf();
        Log.d(TAG, "stopService() > Shredder service stopped...");
    }

    // State
    private static ShredderService instance;
    private static boolean running;

    @Override
    public void onCreate() {
        // Create the fixed thread pool
        executor = Executors.newFixedThreadPool(3);

        // Setup the notification manager and builder
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);

        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean started = intent.getAction().equals(Constants.Actions.actionStart);
        // Any action other than start leaves the foreground and stops the service.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (started) {
            startForegroundWipe(true);
        } else {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startForegroundWipe(boolean bUpdateNotifContextIntent) {
        // Each start uses a fresh random id for the foreground notification.
        int iWipeTaskProgId = new Random().nextInt();

        Log.d(TAG, "iWipeTaskProgId = " + iWipeTaskProgId);

        // show the foreground notification
        notificationBuilder.setSmallIcon(R.mipmap.filetype_storage)
                .setContentTitle(getString(R.string.IDS_0284))
                .setOngoing(true);

        Notification notification = notificationBuilder.build();

        startForeground(iWipeTaskProgId, notification);
        this.running = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
