/*
 * Drives the home screen from a launcher start on a device with internal storage and an SD card,
 * and checks its storage grid, device and options menus, drawer, memory and battery lines,
 * tooltips, back-press exit, ad banner, PIN prompt, permission refusal and boot-time cleanup. Each
 * test goes through home(), which launches the app, follows it to the started StorageActivity and
 * drains the pending started intents, so every later started() call sees only intents caused by
 * the test's own taps. Per-test state is a local server started before each test and stopped after
 * it, and afterwards both storage roots are deleted.
 */
package com.symerel.explorez.v1.home;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerel.explorez.v1.AppTestSupport;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.SdCardApp;
import com.symerel.explorez.v1.archive.TooltipFlags;
import com.symerel.explorez.v1.model.StorageDevice;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.ConnectivityUtils;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.view.SettingsActivityLegacy;
import com.symerel.explorez.v1.view.SetupPinDialog;
import com.symerel.explorez.v1.view.StorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Pattern;

import vendor.VendorServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (StorageActivity) from the launcher, on a device with internal storage and an SD card. */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
    /**
     * Application shared by every helper; launches, string lookups and shadow queries all go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Primary storage root; the tests compare it by reference with the SD card root to pick
     * labels, ids and strings.
     */
    private final File internal = Environment.getExternalStorageDirectory();
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, paired with stop() in tearDown so no test inherits another's
        // server.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // gone roots leave the registry
        org.apache.commons.io.FileUtils.deleteQuietly(internal);
        org.apache.commons.io.FileUtils.deleteQuietly(SdCardApp.sdCard);
    }

    /**
     * Launches through the package's launcher intent rather than naming StorageActivity, so any
     * redirect the app makes on startup is part of the path under test.
     */
    private StorageActivity home() throws Exception {
        AppTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StorageActivity activity = (StorageActivity) AppTestSupport.followStarted();
        AppTestSupport.settle();
        // Drains every queued started intent, so tests asserting on started() see only what they
        // triggered.
        while (started() != null) {
            // drops the permission request
        }
        return activity;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Looks up by the resolved resource string anywhere in the window; it returns null when the
     * text is absent, which some tests assert.
     */
    private TextView find(StorageActivity activity, int text) {
        return AppTestSupport.findText(activity.getWindow().getDecorView(), app.getString(text));
    }

    /**
     * Scans adapter positions from 0 until a device's root equals the given file; the caller must
     * pass a root that the grid lists.
     */
    private static int position(StorageActivity activity, File root) {
        GridView grid = activity.findViewById(R.id.gridview_storage_devices);
        int i = 0;
        while (!((StorageDevice) grid.getItemAtPosition(i)).getRoot().equals(root)) {
            i++;
        }
        return i;
    }

    private static View row(StorageActivity activity, File root) {
        GridView grid = activity.findViewById(R.id.gridview_storage_devices);
        int i = position(activity, root);
        // Selecting the position and idling the main looper makes the grid lay out that row before
        // a child view is read.
        grid.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible row, so the adapter position is shifted,
        // e.g. position 3 with first visible 2 gives child 1.
        return grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    private String popupText() {
        // Reads the latest popup window, whose content view the tooltip tests expect to be a
        // single TextView.
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()).getText().toString();
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private int color(int res) {
        return ContextCompat.getColor(app, res);
    }

    @Test
    public void gridShowsEachDeviceAndTapOpensItsRoot() throws Exception {
        StorageActivity activity = home();
        assertTrue(position(activity, internal) < position(activity, SdCardApp.sdCard)); // internal storage is the primary
        for (File root : new File[]{internal, SdCardApp.sdCard}) {
            View row = row(activity, root);
            String type = root == internal ? "Internal storage" : "SD card";
            // The label is the device type followed by its formatted total size in parentheses.
            assertNotNull(AppTestSupport.findText(row, type + " (" + FileUtils.formatSize(root.getTotalSpace()) + ")"));
            ProgressBar bar = row.findViewById(R.id.pb_storage_size);
            // Used percent rounded to nearest: with 30 of 100 units free, 100 - 30 + 0.5 = 70.5
            // truncates to 70; the assertion allows a difference of 1.
            int percent = (int) (100 - root.getFreeSpace() * 100.0 / root.getTotalSpace() + 0.5);
            assertEquals(percent, bar.getProgress(), 1);
            // updateUsage: above 85 % error, above 65 % warning, else green
            int expected = color(percent > 85 ? R.color.genericTextError : percent > 65 ? R.color.genericTextWarning : R.color.genericGreen);
            // The usage color is the color filter on layer 0 of the bar's layered progress
            // drawable.
            assertEquals(expected, ((PorterDuffColorFilter) ((LayerDrawable) bar.getProgressDrawable()).getDrawable(0).getColorFilter()).getColor());
        }
        View sdRow = row(activity, SdCardApp.sdCard);
        GridView grid = (GridView) sdRow.getParent();
        // A tap on the SD card row must start MainActivity with the browse action and the SD
        // card's absolute path as the selected device.
        grid.performItemClick(sdRow, grid.getPositionForView(sdRow), 0);
        Intent intent = started();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.Actions.actionBrowseDevice, intent.getAction());
        assertEquals(SdCardApp.sdCard.getAbsolutePath(), intent.getStringExtra(Constants.ExtraKeys.extraSelectedDevice));
    }

    @Test
    public void deviceMenuExploresRescansAndOpensStorageSettings() throws Exception {
        // Opens the per-row popup of the internal storage row; each menu action below is read from
        // the next started intent, a toast or a notification.
        row(home(), internal).findViewById(R.id.storage_gv_item_popup).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        menu.performIdentifierAction(R.id.menu_storage_explore, 0);
        assertEquals(internal.getAbsolutePath(), started().getStringExtra(Constants.ExtraKeys.extraSelectedDevice));
        menu.performIdentifierAction(R.id.menu_media_rescan, 0);
        assertToast(R.string.IDS_0024);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The rescan reports through both a toast and the text extra of the first posted
        // notification.
        assertEquals(app.getString(R.string.IDS_0025), shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        menu.performIdentifierAction(R.id.menu_storage_properties, 0);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, started().getAction());
    }

    @Test
    public void memoryAndBatteryLinesOpenTheirSettingsAndTooltips() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GB available out of 4 GB gives the " RAM 1.0 GB/4.0 GB" text and a background bar
        // progress of 1/4, i.e. 25.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        StorageActivity activity = home();
        TextView ram = activity.findViewById(R.id.tv_mem_info);
        assertEquals(" RAM 1.0 GB/4.0 GB", ram.getText().toString());
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.pb_mem_info_background)).getProgress());
        ram.performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, started().getAction());
        // With no battery broadcast sent yet, the battery line stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_battery_info).getVisibility());
        // the first row's storage tooltip
        assertTrue(TooltipFlags.isStorageOptionsTipShown());
        // The tooltip appears only after time advances; 100 ms is enough for the popup to carry
        // the storage tip text.
        AppTestSupport.advance(100);
        assertEquals(app.getString(R.string.IDS_0262), popupText());

        // A sticky battery broadcast of level 20 on scale 100 is read by the next home() launch,
        // giving "  20%" in the warning color.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
        TextView battery = home().findViewById(R.id.tv_battery_info);
        assertEquals("  20%", battery.getText().toString());
        assertEquals(color(R.color.genericTextWarning), battery.getCurrentTextColor());
        battery.performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started().getAction());
        assertTrue(TooltipFlags.isBatteryTipShown());
        AppTestSupport.advance(100);
        assertEquals(app.getString(R.string.IDS_0264), popupText());
        battery.performClick();
        // After the battery tip has been shown, a second tap on the battery line starts no
        // activity.
        assertNull(started());
    }

    @Test
    public void optionsMenuRefreshesAndOpensSettingsAndHelp() throws Exception {
        StorageActivity activity = home();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Refresh is followed by settle() so the rebuilt screen is laid out before its text is
        // searched.
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        AppTestSupport.settle();
        assertNotNull(find(activity, R.string.IDS_0260));
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(SettingsActivityLegacy.class.getName(), started().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_online_help, 0);
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens a view intent whose data ends with the user guide PDF name.
        assertTrue(help.getDataString().endsWith("Shreddit-User-Guide.pdf"));
    }

    @Test
    public void drawerShowsUsageAndOpensItsItems() throws Exception {
        Menu menu = ((NavigationView) home().findViewById(R.id.nav_view)).getMenu();
        for (File root : new File[]{internal, SdCardApp.sdCard}) {
            int id = root == internal ? R.id.nav_istorage : R.id.nav_sdcard;
            // The drawer title string is formatted with "#" in place of the used size and split on
            // it, leaving the text before and after that slot.
            String[] title = app.getString(root == internal ? R.string.IDS_0229 : R.string.IDS_0230,
                    "#", FileUtils.formatSize(root.getTotalSpace())).split("#");
            String shown = menu.findItem(id).getTitle().toString();
            // The shown title must be that prefix, any number, a space, a unit word and the
            // suffix, e.g. prefix + "1.2 GB" + suffix, so the used size itself is not pinned.
            assertTrue(shown, shown.matches(Pattern.quote(title[0]) + "[0-9.]+ \\w+" + Pattern.quote(title[1])));
            // Each storage item must start MainActivity with its own root as the selected device.
            menu.performIdentifierAction(id, 0);
            Intent intent = started();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(root.getAbsolutePath(), intent.getStringExtra(Constants.ExtraKeys.extraSelectedDevice));
        }
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivityLegacy.class.getName(), started().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share, send and report-bug each start a view intent to a fixed address; only the start
        // of the share address is checked because the rest is a query.
        assertTrue(started().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com"));
        menu.performIdentifierAction(R.id.nav_send, 0);
        assertEquals("http://apps.vendor.example/explorez/android/", started().getDataString());
        menu.performIdentifierAction(R.id.nav_report_bug, 0);
        assertEquals("https://bitbucket.org/sampleuser/explorez", started().getDataString());
        menu.performIdentifierAction(R.id.nav_rate, 0);
        // Rating opens a dialog rather than starting an activity, so the latest dialog's text is
        // searched.
        assertNotNull(AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.IDS_0167)));
    }

    @Test
    public void backAsksOnceThenExitsWithinThreeSeconds() throws Exception {
        StorageActivity activity = home();
        // The first press only shows the exit prompt toast.
        activity.onBackPressed();
        assertToast(R.string.IDS_0019);
        // 3.1 s is past the three-second window, so the next press asks again instead of exiting.
        AppTestSupport.advance(3100);
        // Clearing toasts makes the next assertion prove a new toast was shown.
        ShadowToast.reset();
        activity.onBackPressed();
        assertToast(R.string.IDS_0019);
        assertFalse(activity.isFinishing());
        // A press within the window of the previous one finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = home();
        // While the wake lock is held, a double back press moves the task to the back instead of
        // finishing; the finally block releases the lock even if a press throws.
        ConnectivityUtils.acquireWakeLock(app);
        try {
            activity.onBackPressed();
            activity.onBackPressed();
        } finally {
            ConnectivityUtils.releaseWakeLock();
        }
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerAndPinPromptFollowTheirSettings() throws Exception {
        StorageActivity activity = home();
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
        // The PIN prompt shows only after 7 s have passed, so time is advanced and the screen
        // settled before searching for it.
        AppTestSupport.advance(7000);
        AppTestSupport.settle();
        assertNotNull(find(activity, R.string.IDS_0263));
        find(activity, R.string.IDS_0265).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetupPinDialog);
        // Tapping the prompt's action opens the PIN setup dialog and records the prompt as
        // acknowledged.
        assertTrue(AppSettings.getInstance().isPinSetupAcked());

        // With this preference set to "false", a new launch shows an empty banner and no PIN
        // prompt after the same 7 s.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rem.ads.enabled", "false").commit();
        activity = home();
        assertEquals("", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
        AppTestSupport.advance(7000);
        AppTestSupport.settle();
        assertNull(find(activity, R.string.IDS_0263));
    }

    @Test
    public void refusedStoragePermissionShowsToast() throws Exception {
        StorageActivity activity = home();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The request code 1 and the same permission array are fed back with a denial to reach the
        // refusal toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast(R.string.IDS_0201);
    }

    @Test
    public void bootClearsEachDevicesAppFilesFolder() throws Exception {
        // A cache folder inside the app's files folder is created on both roots; the boot
        // broadcast must remove it from each.
        String files = "Android/data/" + app.getPackageName() + "/files/cache";
        assertTrue(new File(internal, files).mkdirs() && new File(SdCardApp.sdCard, files).mkdirs());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.settle();
        assertFalse(new File(internal, files).exists() || new File(SdCardApp.sdCard, files).exists());
    }
}
