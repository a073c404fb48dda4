package com.symerel.explorez.v1.archive;

import android.os.Build;

public class DeviceUtils {

    public static boolean needsRelaxedVmPolicy() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean hasSecondaryStorageApi() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isRemovableMediaSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
