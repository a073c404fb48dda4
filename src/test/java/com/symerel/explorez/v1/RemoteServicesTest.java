/*
 * Drives the app from its launcher against a local VendorServer that serves a copied data folder,
 * with one file replaced or removed, and checks the promo grid, the stored remote settings and the
 * update dialog. Each test first calls serve, which starts the server on a free port and points
 * the JVM's HTTP proxy properties at it, so the app's HTTP requests reach it; home then launches
 * the app. The waits move the main looper's clock so that background results and layouts land.
 * After each test, stopServer joins any update-check thread before stopping the server.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.view.StorageActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import vendor.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote settings, app promotions and the update check, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteServicesTest {

    /**
     * Paths inside the data folder; serve replaces or deletes the file at one of them before the
     * server starts.
     */
    private static final String SETTINGS = "explorez/android/settings/settings.json";
    private static final String UPDATE = "app/android/updater.php";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by serve, so every test must call serve before stopServer runs.
     */
    private VendorServer server;

    @After
    public void stopServer() throws Exception {
        // Joining first keeps the server up while a check may still read from it; settle then runs
        // whatever the check posted.
        awaitChecks();
        server.stop();
    }

    /** Waits until no update check runs (the stand-in's thread), then runs what it handed the main looper. */
    private static void awaitChecks() throws Exception {
        // Finds the check thread by its name among all live threads and waits at most 15 s for
        // each one, so a stuck check cannot hold the test forever.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("update-check".equals(thread.getName())) {
                thread.join(15000);
            }
        }
        AppTestSupport.settle();
    }

    /** Serves a copy of the shipped data with one file replaced (or removed when text is null). */
    private void serve(String path, String text) throws Exception {
        // TemporaryFolder.newFolder fails if the folder already exists, so serve can run only once
        // per test.
        File data = tmp.newFolder("data");
        FileUtils.copyDirectory(new File(VendorServer.DEFAULT_DATA), data);
        if (path != null) {
            File file = new File(data, path);
            // Deleting first means a null text leaves the path missing, so requests for it fail,
            // as failedUpdateCheckShowsNoDialog needs.
            file.delete();
            if (text != null) {
                FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
            }
        }
        server = new VendorServer(data);
        // start(0) binds a free port and returns it; the proxy properties send plain HTTP requests
        // to that port whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    /** Launches the launcher activity (no PIN) and the home screen it passes on to. */
    private StorageActivity home() throws Exception {
        // The launch intent starts the launcher activity; followStarted returns the activity that
        // it starts in turn, the home screen.
        AppTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return (StorageActivity) AppTestSupport.followStarted();
    }

    private StorageActivity relaunchHome() throws Exception {
        // Starts the home screen directly, without the launcher, to see what an earlier launch
        // stored.
        return (StorageActivity) AppTestSupport.launch(new Intent(app, StorageActivity.class));
    }

    /** Waits with the main looper's clock moving, so that layout passes run. */
    private static boolean await(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        // Advancing 20 ms on each poll lets queued layout passes and posted results run; without
        // it they stay in the looper.
        return AppTestSupport.waitUntil(() -> {
            AppTestSupport.advance(20);
            return condition.getAsBoolean();
        }, ms);
    }

    private static AlertDialog awaitDialog() throws Exception {
        // Polls for up to 15 s for any dialog, then assumes it is an appcompat AlertDialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null, 15000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Draws the drawable into a bitmap at its intrinsic size, at least 1x1 for drawables that have
     * none, and returns the centre pixel's RGB with alpha masked off.
     */
    private static int pixel(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(w / 2, h / 2) & 0xFFFFFF;
    }

    private String stars(View row, Activity activity) {
        // A star counts as full when its centre pixel matches the bookmark icon's; for example,
        // four matches and then one mismatch give ****-.
        int full = pixel(activity.getDrawable(R.mipmap.bookmark_icon));
        StringBuilder stars = new StringBuilder();
        for (int id : new int[]{R.id.iv_rat_1, R.id.iv_rat_2, R.id.iv_rat_3, R.id.iv_rat_4, R.id.iv_rat_5}) {
            stars.append(pixel(row.findViewById(id).getBackground()) == full ? '*' : '-');
        }
        return stars.toString();
    }

    @Test
    public void promoGridShowsServerPromosOpensStoreAndClosesForGood() throws Exception {
        serve(null, null);
        StorageActivity home = home();
        GridView grid = home.findViewById(R.id.gv_ap_promo);
        // Two rows, each with an icon drawable set, mean that the promo list and both icon loads
        // have arrived.
        assertTrue(await(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_app_icon)).getDrawable() != null
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_app_icon)).getDrawable() != null, 15000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_app_promo).getVisibility());

        String[][] expected = {{"Shredder", "Wipes free space and files beyond recovery.", "*****", "red"},
                {"Notes", "Plain text notes, kept on the device.", "****-", "blue"}};
        for (int i = 0; i < 2; i++) {
            View row = grid.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_app_title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tv_app_description)).getText().toString());
            assertEquals(expected[i][2], stars(row, home));
            int icon = pixel(((ImageView) row.findViewById(R.id.iv_app_icon)).getDrawable());
            // Compares the red byte (bits 16 to 23) with the blue byte (bits 0 to 7); for example,
            // 0xE03020 gives 0xE0 > 0x20, which is red.
            assertEquals(expected[i][3], (icon >> 16) > (icon & 0xFF) ? "red" : "blue");
        }

        // Clearing first makes getNextStartedActivity return the intent from the click, not one
        // left over from the launch.
        shadowOf(app).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.Urls.playStoreUrl + "com.vendor.example.notes", store.getDataString());

        home.findViewById(R.id.iv_close_app_promo).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_app_promo).getVisibility());
        // A fresh home screen must keep the promo hidden, so the close is stored and does not only
        // hide the view.
        StorageActivity again = relaunchHome();
        // assertFalse on the wait means the promo must stay hidden for the whole 5 s.
        assertFalse(await(() -> again.findViewById(R.id.ll_app_promo).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void changedRemoteSettingsAreStoredAndTurnPromosAndBannerOff() throws Exception {
        // The values are JSON strings, not booleans.
        serve(SETTINGS, "{\"app.promo.enabled\": \"false\", \"rem.ads.enabled\": \"false\", \"rem.ads.enabled.prog\": \"true\"}");
        home();
        AppSettings settings = AppSettings.getInstance();
        // Waits on the promo flag alone; the two ad flags come in the same response and are
        // checked once it has changed.
        assertTrue(await(() -> !settings.isPromoEnabled(), 15000));
        assertFalse(settings.isRemoveAdsEnabled());
        assertTrue(settings.isRemoveAdsProgEnabled());

        StorageActivity again = relaunchHome();
        // On the next home screen the ad view holds no text.
        assertEquals("", ((TextView) again.findViewById(R.id.ad_view)).getText().toString());
        assertFalse(await(() -> again.findViewById(R.id.ll_app_promo).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void newerVersionOnServerOffersTheUpdate() throws Exception {
        serve(UPDATE, "version=1.1\n");
        home();
        // Settling without moving the clock still shows no dialog, so the notice does not appear
        // during the launch itself; awaitDialog then waits with the clock moving.
        AppTestSupport.settle();
        assertNull(ShadowDialog.getLatestDialog());
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.IDS_0368, "1.1"), message(dialog));

        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // advance(0) runs what the click posted before the started intent is read.
        AppTestSupport.advance(0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void equalVersionSaysLatestAndDontRemindStopsTheNotices() throws Exception {
        serve(UPDATE, "version=1.0\n");
        home();
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.IDS_0369, "1.0"), message(dialog));

        // The negative button must set the acknowledged flag.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.advance(0);
        assertTrue(AppSettings.getInstance().isUpdateConfigAcked());
        // Raises the served version after the acknowledgement, so only the stored flag can keep a
        // new notice away.
        FileUtils.writeStringToFile(new File(tmp.getRoot(), "data/" + UPDATE), "version=2.0\n", StandardCharsets.UTF_8);
        relaunchHome();
        awaitChecks();
        // The latest dialog is still the first one, so the relaunch showed none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedUpdateCheckShowsNoDialog() throws Exception {
        // A null text removes the updater file, so the check request fails.
        serve(UPDATE, null);
        StorageActivity home = home();
        awaitChecks();
        assertNull(ShadowDialog.getLatestDialog());
        // A failed check must neither show a dialog nor finish the home screen.
        assertFalse(home.isFinishing());
    }
}
