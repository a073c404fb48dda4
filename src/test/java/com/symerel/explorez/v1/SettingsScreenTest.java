/*
 * Opens the settings screen from the home screen and checks that changing each preference changes
 * what the app does next: theme, language, home folder and listing order, the back key and long
 * click, the item menu, the shred plan, PIN use in the zip dialog, the about entries and the rate
 * dialog. start runs a VendorServer, launches the app and builds a folder holding a hidden file, a
 * text file and a subfolder. Most tests keep the settings screen open while they tap preferences,
 * then open a new browser, which reads the stored values, to see the effect.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symerel.explorez.v1.e.a.ShredPlan;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.settings.AppSettings;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vendor.VendorServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from the home screen: each preference changed there changes what the app then does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;
    private Activity home;
    private File dir;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
        AppSettings.getInstance().setUpdateConfigAcked(true); // no update notice over the screens
        AppTestSupport.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home = AppTestSupport.followStarted();
        // The times 3000000, 2000000 and 1000000 ms put .secret, a.txt and sub in the same order
        // whether the listing sorts newest first or by name.
        dir = new File(Environment.getExternalStorageDirectory(), "home");
        new File(dir, "sub").mkdirs();
        // The leading dot makes .secret a hidden entry, listed only when hidden entries are shown.
        Files.write(new File(dir, ".secret").toPath(), new byte[1]);
        Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
        new File(dir, ".secret").setLastModified(3000000L);
        new File(dir, "a.txt").setLastModified(2000000L);
        new File(dir, "sub").setLastModified(1000000L);
    }

    @After
    public void stop() {
        server.stop();
    }

    private PreferenceActivity openSettings() throws Exception {
        // Uses the options menu entry; followStarted returns the settings screen that the click
        // starts.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        return (PreferenceActivity) AppTestSupport.followStarted();
    }

    private Menu drawer() {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps the preference with the key in the screen's list. */
    private static void tap(PreferenceActivity screen, String key) throws Exception {
        // Clicks every row whose key matches, not only the first; settle then runs the dialog or
        // restart that the click posted.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppTestSupport.settle();
    }

    /** Taps a list preference and picks the entry at the index. */
    private static android.app.AlertDialog pick(PreferenceActivity screen, String key, int index) throws Exception {
        tap(screen, key);
        // Assumes the tap showed a platform AlertDialog with a list; clickOnItem picks by
        // position, so index follows the order of the preference's entries.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        AppTestSupport.settle();
        return dialog;
    }

    /**
     * Resolves appcompat's isLightTheme attribute in the context's theme; nonzero data means
     * light, which shows which theme a screen or dialog received.
     */
    private static boolean isLight(android.content.Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /** Opens the browser at the folder, or with no folder when it is null. */
    private MainActivity browse(File folder) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (folder != null) {
            // Without the action, the browser opens at its default folder, which the homeDir
            // preference sets.
            intent.setAction(Constants.Actions.actionBrowseDevice).putExtra(Constants.ExtraKeys.extraSelectedDevice, folder.getPath());
        }
        MainActivity main = (MainActivity) AppTestSupport.launch(intent);
        GridView grid = main.findViewById(R.id.gridview_files);
        // The result of the wait is ignored, so an empty listing returns after 5 s instead of
        // failing here.
        AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() > 0, 5000);
        return main;
    }

    private static List<String> names(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridview_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FileItem) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void darkThemeRestartsTheScreenAndDarkensTheNextScreensAndDialogs() throws Exception {
        PreferenceActivity screen = openSettings();
        assertTrue(isLight(screen));
        pick(screen, "view.theme", 1);
        assertEquals(app.getString(R.string.IDS_0317), ShadowToast.getTextOfLatestToast());
        // Choosing the entry shows the restart toast, finishes this screen and starts a new copy,
        // which followStarted returns.
        assertTrue(screen.isFinishing());
        PreferenceActivity again = (PreferenceActivity) AppTestSupport.followStarted();
        assertFalse(isLight(again));
        // A browser opened afterwards is dark too, so the choice is stored and not only applied to
        // the settings screen.
        assertFalse(isLight(browse(null)));
        tap(again, "pref.whatsnew");
        // Dialogs get the theme as well, checked through the dialog's context.
        assertFalse(isLight(ShadowDialog.getLatestDialog().getContext()));
    }

    @Test
    public void languageIsAppliedAndTheScreenRestarts() throws Exception {
        // Reaches settings through the drawer instead of the options menu.
        drawer().performIdentifierAction(R.id.nav_settings, 0);
        PreferenceActivity screen = (PreferenceActivity) AppTestSupport.followStarted();
        // Entry 2 of ui.lang must switch both the restarted activity and App.getAppResources to
        // French.
        pick(screen, "ui.lang", 2);
        assertEquals(app.getString(R.string.IDS_0349), ShadowToast.getTextOfLatestToast());
        Activity again = AppTestSupport.followStarted();
        assertEquals("fr", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("fr", App.getAppResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void homeFolderHiddenEntriesAndFolderOrderChangeTheListing() throws Exception {
        PreferenceActivity screen = openSettings();
        // The summary shows the current value, which starts at the root.
        assertEquals("/", screen.findPreference("homeDir").getSummary());
        tap(screen, "homeDir");
        ((EditTextPreference) screen.findPreference("homeDir")).getEditText().setText(dir.getAbsolutePath());
        // The positive button stores the typed path, and the summary follows it.
        ok(ShadowDialog.getLatestDialog());
        assertEquals(dir.getAbsolutePath(), screen.findPreference("homeDir").getSummary());
        // With the default settings .secret is hidden and folders come first, so sub precedes
        // a.txt.
        assertEquals(List.of("sub", "a.txt"), names(browse(null)));

        // Each tap flips a check box, so afterwards .secret is listed and sub sorts among the
        // files, last by the order shown above.
        tap(screen, "showHiddenEntries");
        tap(screen, "showDirsFirst");
        assertEquals(List.of(".secret", "a.txt", "sub"), names(browse(null)));
    }

    private static PopupMenu itemMenu(MainActivity main, String name) {
        GridView grid = main.findViewById(R.id.gridview_files);
        // Builds the item's row from the adapter instead of finding a laid-out child, then clicks
        // its popup button; the menu it shows is the latest popup.
        grid.getAdapter().getView(names(main).indexOf(name), null, grid).findViewById(R.id.explorer_popup).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int id) throws Exception {
        // Calls the menu's listener directly with the item, as tapping it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        AppTestSupport.settle();
    }

    private static void ok(Dialog dialog) throws Exception {
        // button1 is the platform id of the positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        AppTestSupport.settle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Object longClickFirst(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridview_files);
        // Calls the long-click listener directly and returns the action mode it started, or null
        // when long click starts none.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        return main.getActionMode();
    }

    @Test
    public void backKeyAndLongClickFollowTheirPreferences() throws Exception {
        PreferenceActivity screen = openSettings();
        MainActivity main = browse(dir);
        // With the default settings, back moves up one folder: the listing then shows home from
        // its parent, and the activity keeps running.
        main.onBackPressed();
        AppTestSupport.waitUntil(() -> names(main).contains("home"), 5000);
        assertFalse(main.isFinishing());
        assertNotNull(longClickFirst(main));

        // Flipping both preferences means back then finishes a new browser, and long click starts
        // no action mode there.
        tap(screen, "useBackButton");
        tap(screen, "useLongClickMenu");
        MainActivity other = browse(dir);
        assertNull(longClickFirst(other));
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void secureDeleteAndChecksumChangeTheItemMenu() throws Exception {
        PreferenceActivity screen = openSettings();
        MainActivity main = browse(dir);
        // Before the change, the menu has the plain delete item.
        assertNotNull(itemMenu(main, "a.txt").getMenu().findItem(R.id.menu_delete));
        tap(screen, "secureDeletedMode");
        tap(screen, "showChecksumInProperties");
        PopupMenu menu = itemMenu(main, "a.txt");
        // Secure delete replaces delete with shred in the item menu.
        assertNull(menu.getMenu().findItem(R.id.menu_delete));
        assertNotNull(menu.getMenu().findItem(R.id.menu_shred));
        choose(menu, R.id.menu_props);
        // The properties dialog now includes the checksum value of a.txt's content.
        assertTrue(text(ShadowDialog.getLatestDialog(), android.R.id.message).contains("891568578"));
    }

    @Test
    public void wipeMethodAndPassesRebuildTheShredPlan() throws Exception {
        PreferenceActivity screen = openSettings();
        // The default plan has one pass.
        assertEquals(1, ShredPlan.getPasses().size());
        android.app.AlertDialog dialog = pick(screen, "shred.algo", 2);
        for (AppEnums.WipeMethod method : AppEnums.WipeMethod.values()) {
            // The dialog's entries are the WipeMethod values in ordinal order, so picking by
            // ordinal below chooses that method.
            assertEquals(method.toString(), dialog.getListView().getAdapter().getItem(method.ordinal()).toString());
        }
        // Entry 2 gives a seven-pass plan.
        assertEquals(7, ShredPlan.getPasses().size());
        pick(screen, "shred.algo", AppEnums.WipeMethod.ONE_FILLER.ordinal());
        // With ONE_FILLER chosen, entry 2 of number_of_passes gives three passes, and the third
        // pass's data begins with 0xFF.
        pick(screen, "number_of_passes", 2);
        assertEquals(3, ShredPlan.getPasses().size());
        assertEquals((byte) 0xFF, ShredPlan.getPasses().get(2).getData()[0]);
    }

    @Test
    public void defaultPinUsageIsRefusedWithoutPinAndThenDropsThePinFromZip() throws Exception {
        PreferenceActivity screen = openSettings();
        // While no PIN exists, the tap is refused with a message, and the stored flag reads true
        // at this point.
        tap(screen, "default.pin.usage");
        assertEquals(app.getString(R.string.IDS_0320), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertTrue(AppSettings.getInstance().isDefaultPinUsage());

        tap(screen, "pref_opt_pin");
        Dialog pin = ShadowDialog.getLatestDialog();
        // The PIN dialog takes a PIN, an email and an answer; button_ok stores them.
        assertEquals(app.getString(R.string.IDS_0221), text(pin, R.id.tv_title));
        ((EditText) pin.findViewById(R.id.edit_text_pin)).setText("12345");
        ((EditText) pin.findViewById(R.id.edit_text_email)).setText("me@mail.example");
        ((EditText) pin.findViewById(R.id.edit_text_answer)).setText("cat");
        pin.findViewById(R.id.button_ok).performClick();
        // With default PIN use on, the zip dialog's password field starts out holding the PIN.
        choose(itemMenu(browse(dir), "a.txt"), R.id.menu_zip);
        assertEquals("12345", text(ShadowDialog.getLatestDialog(), R.id.edit_zip_password));

        // Tapping again now that a PIN exists turns default use off, so the next zip dialog starts
        // with an empty password.
        tap(screen, "default.pin.usage");
        assertFalse(AppSettings.getInstance().isDefaultPinUsage());
        choose(itemMenu(browse(dir), "a.txt"), R.id.menu_zip);
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.edit_zip_password));
    }

    @Test
    public void aboutEntriesOpenTheirDialogsAndTheShareChooser() throws Exception {
        PreferenceActivity screen = openSettings();
        tap(screen, "pref.whatsnew");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title carries the version, and ok records whatsnew_1 in the default shared
        // preferences.
        assertEquals(app.getString(R.string.IDS_0343, "1.0"), text(dialog, R.id.alertTitle));
        assertEquals(app.getString(R.string.IDS_0344), text(dialog, android.R.id.message));
        ok(dialog);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("whatsnew_1", false));

        tap(screen, "pref_opt_eula");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.IDS_0001) + " v1.0", text(dialog, R.id.alertTitle));
        assertEquals(app.getString(R.string.IDS_0004), text(dialog, android.R.id.message));
        ok(dialog);
        // Accepting through ok stores EULA acceptance.
        assertTrue(AppSettings.getInstance().isEulaAccepted());

        tap(screen, "pref_opt_share");
        // Share starts a chooser that wraps an intent whose text extra is the share message.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.IDS_0171),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateDialogFromTheDrawer() throws Exception {
        Menu drawer = drawer();
        drawer.performIdentifierAction(R.id.nav_rate, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.IDS_0167), text(dialog, R.id.tv_title));
        // Remind later closes the dialog without setting the requested flag; no thanks sets it.
        dialog.findViewById(R.id.btn_remind_later).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppSettings.getInstance().isRatingRequested());

        drawer.performIdentifierAction(R.id.nav_rate, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_thanks).performClick();
        assertTrue(AppSettings.getInstance().isRatingRequested());

        // Resets the flag so that the star tap below must set it again.
        AppSettings.getInstance().setRatingRequested(false);
        drawer.performIdentifierAction(R.id.nav_rate, 0);
        dialog = ShadowDialog.getLatestDialog();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        dialog.findViewById(R.id.iv_rat_4).performClick();
        assertTrue(AppSettings.getInstance().isRatingRequested());
        // Four stars set the flag at once but start the store only after a delay: nothing has
        // started yet, and 2000 ms later the market intent is there and the dialog has closed.
        assertNull(shadowOf(home).getNextStartedActivity());
        AppTestSupport.advance(2000);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
