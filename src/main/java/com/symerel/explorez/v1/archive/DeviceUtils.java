/*
 * Each method compares Build.VERSION.SDK_INT with one API level: needsRelaxedVmPolicy is true from
 * API 24 (N), hasSecondaryStorageApi from API 19 (KITKAT) and isRemovableMediaSupported from API
 * 21 (LOLLIPOP), and each is false below its level.
 */
package com.symerel.explorez.v1.archive;

import android.os.Build;

public class DeviceUtils {

    public static boolean needsRelaxedVmPolicy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasSecondaryStorageApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isRemovableMediaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
