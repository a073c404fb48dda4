/*
 * Runs the app once under Robolectric and prints what it shows. start brings up the local
 * VendorServer, gives the host this machine's memory figures, launches the launcher activity, and
 * then follows every activity the app starts, giving each ten seconds of looper time. It then
 * prints the last screen's texts, any dialog still showing and the latest toast, saves a
 * screenshot, and stops the server whatever happens.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import vendor.VendorServer;

/**
 * Starts the app in its host (README's start command; the plain test run leaves it out): the vendor
 * server stand-in with its data, the proxy setting pointing the app's URLs at it, then the manifest's
 * launcher activity and each activity the app starts, with this machine's memory figures. The main
 * looper runs the app's delayed work; the texts on screen are printed and a screenshot is saved as
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VendorServer server = AppTestSupport.startServer();
        try {
            useMachineMemory();
            // The launcher intent comes from the merged manifest, so the run follows whatever
            // launcher activity the manifest declares.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = run(launch);
            // Each launch may start another activity; the loop ends when no start was requested or
            // the last request named no component.
            for (Activity next; (next = AppTestSupport.followStarted()) != null; ) {
                activity = next;
                runDelayedWork(activity);
            }
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // Only the most recent dialog is checked, and only when it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            screenshot(activity.getWindow().getDecorView(), new File("target/screenshot.png"));
        } finally {
            // In a finally block, so a failed launch still frees the server's port.
            server.stop();
        }
    }

    /** The host has no memory figures: hand it this machine's, from /proc/meminfo (kB). */
    private static void useMachineMemory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A line such as MemTotal: 16384000 kB splits on whitespace into name, number and unit,
        // and 16384000 * 1024 gives 16777216000 bytes; if a line is absent, its field stays 0.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] parts = line.split("\\s+");
            if (parts[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(parts[1]) * 1024;
            } else if (parts[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(parts[1]) * 1024;
            }
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static Activity run(Intent intent) throws Exception {
        Activity activity = AppTestSupport.launch(intent);
        runDelayedWork(activity);
        return activity;
    }

    /** Runs the activity's delayed work for 10 s of its clock while background work goes on. */
    private static void runDelayedWork(Activity activity) throws Exception {
        System.out.println("== started " + activity.getClass().getSimpleName());
        // Twenty rounds of 500 ms move the looper clock 10 s, and each round also lets about 500
        // ms of real time pass for background threads.
        for (int i = 0; i < 20; i++) {
            AppTestSupport.settle();
            AppTestSupport.advance(500);
        }
    }

    /** Prints the texts of the visible views, and the items of a (closed) navigation drawer. */
    private static void printTexts(View view) {
        // Checked before the visibility test, so the drawer's visible menu items are printed even
        // when the drawer view itself is hidden.
        if (view instanceof NavigationView) {
            Menu menu = ((NavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println("drawer: " + menu.getItem(i).getTitle());
                }
            }
        }
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
