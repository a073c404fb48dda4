/*
 * Checks for and requests the WRITE_EXTERNAL_STORAGE permission on behalf of an Activity. On API
 * levels below 23 (M), both methods report the permission as held without asking. On newer levels,
 * hasStoragePermission only reports, while requestStoragePermission also starts the system request
 * when the permission is missing.
 */
package com.symerel.explorez.v1.archive;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class Permissions {

    private static final String LOG_TAG = Permissions.class.getSimpleName();

    public static boolean hasStoragePermission(Activity activity) {
        // Runtime permission checks exist only from API 23; below that the permission is granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int res = activity.checkSelfPermission(permission);
            return (res == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    //Check whether the permission is granted and request it if not.
    public static boolean requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(LOG_TAG, "Permission is granted");
                return true;
            } else {
                Log.v(LOG_TAG, "Permission is revoked");
                // The request is asynchronous, so false is returned at once. The user's answer
                // comes later to the activity's permission-result callback with request code 1.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(LOG_TAG, "Permission already there, version smaller than Marshmallow (Android 6.0)");
            return true;
        }
    }


}
