/*
 * Gives every run a removable external volume in Robolectric's temp folder before App.onCreate
 * runs, so code that reads storage at start finds the card.
 */
package com.symerel.explorez.v1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app on a device with an SD card (a removable volume in Robolectric's temp folder), set up before App starts.
 * robolectric.properties makes it the application of every run, so no run looks for storage on the machine itself.
 */
public class SdCardApp extends App {
    /**
     * Set on each application start and static, so tests can reach the card's path.
     */
    public static File sdCard;

    @Override
    public void onCreate() {
        sdCard = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(sdCard.toPath());
        ShadowEnvironment.setExternalStorageRemovable(new File(sdCard, "Android/data/" + getPackageName()), true);
        super.onCreate();
    }
}
