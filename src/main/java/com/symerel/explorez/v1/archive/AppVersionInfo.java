/*
 * Reads the app's own version name and code from the package manager, using the application
 * context that App provides. Each getter returns a fixed fallback value instead of null when no
 * PackageInfo can be read.
 */
package com.symerel.explorez.v1.archive;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.symerel.explorez.v1.App;

public class AppVersionInfo {

    private static final String TAG = AppVersionInfo.class.getSimpleName();

    public static String getVersionName() {
        PackageInfo pi = getAppPackageInfo();
        // A null PackageInfo means either no context was available or the lookup failed.
        if (pi == null) {
            return "9.99.99";
        }
        return pi.versionName;
    }

    public static int getVersionCode() {
        PackageInfo pi = getAppPackageInfo();
        if (pi == null) {
            return 9999;
        }
        return pi.versionCode;
    }

    public static PackageInfo getAppPackageInfo() {
        return getPackageInfo(App.getAppContext());
    }

    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        PackageInfo pi = null;

        try{
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        } catch(PackageManager.NameNotFoundException e){
            // The lookup failure is only logged, and null is returned to the caller.
            Log.e(TAG, "Error while reading PackageInfo: ", e);
        }
        return pi;
    }
}
