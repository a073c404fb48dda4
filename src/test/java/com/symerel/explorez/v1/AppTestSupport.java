/*
 * Helpers shared by the tests. startServer routes the app's HTTP through the local VendorServer,
 * launch and followStarted bring up activities, and findText searches a view tree. waitUntil and
 * settle run the main looper in real time while other threads work, and advance moves the looper's
 * clock.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Robolectric tests and the start: the server stand-in, launches and waiting. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the vendor server stand-in on its shipped data and points the app's URLs at it. */
    public static VendorServer startServer() throws Exception {
        VendorServer server = new VendorServer(new File(VendorServer.DEFAULT_DATA));
        // The JVM's http proxy properties route plain http requests from HttpURLConnection through
        // the local server; https is not covered.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port returned by start(0) becomes the proxy port.
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        return server;
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) throws Exception {
        // Throws unless the intent names a component whose class is an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity the app asked to start last, or returns null when it asked for none. */
    public static Activity followStarted() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** Runs the main looper while background work (AsyncTasks, server calls) goes on, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // idle runs the work that is due now without moving the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The 20 ms pause gives background threads time to work; the method returns false once
            // the timeout passes without the condition holding.
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets background work finish and the main looper run what it posts, without moving the clock. */
    public static void settle() throws InterruptedException {
        // The condition never holds, so every call runs the full 500 ms, about 25 rounds of idle
        // and sleep.
        waitUntil(() -> false, 500);
    }

    /** Moves the main looper's clock on, running the delayed work that falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The first TextView under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        TextView found = null;
        // Searches depth-first in child order and stops at the first match; the text must match
        // exactly, case included.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = findText(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }
}
