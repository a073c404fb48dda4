/*
 * Reads ActivityManager's memory figures once, in the constructor, and returns them in bytes, so a
 * new instance is needed for fresh values.
 */
package com.symerel.explorez.v1.util.system;

import android.app.ActivityManager;
import android.content.Context;

import com.symerel.explorez.v1.App;

/**
 * A snapshot of the device memory, taken when the object is created.
 */
public class MemoryInfo {

    private final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

    public MemoryInfo() {
        ActivityManager am = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(info);
    }

    public long getFreeMemory() {
        return info.availMem;
    }

    /**
     * totalMem is the total memory the kernel can use, in bytes.
     */
    public long getTotalMemory() {
        return info.totalMem;
    }
}
