/*
 * Shares one partial wake lock across all tasks through static synchronized methods.
 * acquireWakeLock creates the lock on first use and adds a hold, releaseWakeLock drops one hold,
 * and isBusy reports whether any hold remains.
 */
package com.symerel.explorez.v1.task;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a long running task works. The wake lock is shared by all tasks and
 * counts its holders, so every acquire must be paired with a release.
 */
public class ConnectivityUtils {

    private static final String TAG = "ConnectivityUtils";

    private static PowerManager.WakeLock wakeLock;

    /**
     * Acquires the partial wake lock, creating it on first use.
     */
    public static synchronized void acquireWakeLock(Context context) {

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }

        // Android wake locks are reference counted by default, so two acquires need two releases
        // before the CPU may sleep.
        wakeLock.acquire();
    }

    /**
     * Releases one hold on the wake lock.
     */
    public static synchronized void releaseWakeLock() {

        // The isHeld check turns a release with no hold left into a no-op, where release alone
        // would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Returns true while a task holds the wake lock.
     */
    public static synchronized boolean isBusy() {

        return wakeLock != null && wakeLock.isHeld();
    }
}
