/*
 * Walks every device StorageRegistry returns, asks StorageDevice to clean each one's temp
 * directory, and logs the returned ResultCode beside that device. A non-success code is only
 * logged, and the loop moves on to the next device.
 */
package com.symerel.explorez.v1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.model.StorageDevice;
import com.symerel.explorez.v1.model.StorageRegistry;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // this runs on Boot Completed.

        Log.d(TAG, "RECEIVE BOOT COMPLETED received");
        for(StorageDevice currentDevice : StorageRegistry.getDevices()) {

            ResultCode clean = StorageDevice.cleanTempDir(currentDevice);
            Log.d(TAG, String.format("%1$s = cleanTempDir(%2$s);",
                    clean.toString(),
                    currentDevice.toString()));
        }

    }
}
