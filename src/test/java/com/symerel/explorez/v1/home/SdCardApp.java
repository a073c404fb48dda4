package com.symerel.explorez.v1.home;

import com.symerel.explorez.v1.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The app on a device with an SD card (a removable volume in the test's temp folder), set up before App starts. */
public class SdCardApp extends App {
    static File sdCard;

    @Override
    public void onCreate() {
        sdCard = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(sdCard.toPath());
        ShadowEnvironment.setExternalStorageRemovable(new File(sdCard, "Android/data/" + getPackageName()), true);
        super.onCreate();
    }
}
