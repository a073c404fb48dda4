/*
 * Drives MainActivity under Robolectric over a small folder tree that tree() rebuilds under the
 * external storage directory before each test. The tests cover listing order and row details,
 * sorting, navigation and history, drawer links, new folders, refresh, opening files and picker
 * results. Listings arrive asynchronously, so every launch or navigation goes through listed(),
 * which blocks until the address bar shows the folder with a trailing slash. The helpers then find
 * rows by name: they take the index from the file adapter and map it onto the grid's child views.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.settings.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file browser on a folder tree of its own, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Used both as the context for launch intents and as the shadow that records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in tree() before every test; root is the emulated external storage directory.
     */
    private File root, alpha, sub, beta, txt;

    @Before
    public void tree() throws Exception {
        // Robolectric gives each test its own storage directory, so entries made here do not leak
        // between tests.
        root = Environment.getExternalStorageDirectory();
        alpha = new File(root, "Alpha");
        sub = new File(alpha, "sub");
        beta = new File(root, "beta");
        txt = new File(root, "c.txt");
        sub.mkdirs();
        beta.mkdir();
        // A dot-named folder, listed only after showHiddenEntries is switched on in the first
        // test.
        new File(root, ".secret").mkdir();
        // A symbolic link to a target that is never created, so locked exists as an entry but
        // cannot be opened; later tests expect an alert and no change actions for it.
        Files.createSymbolicLink(new File(beta, "locked").toPath(), new File(root, "gone").toPath());
        // Ten zero bytes, which the row shows as "10 bytes".
        Files.write(txt.toPath(), new byte[10]);
        // Fixed bytes decoded from Base64 go into D.png; the listing test waits for Glide to load
        // its icon.
        Files.write(new File(root, "D.png").toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        // Ages are fixed here so that date sorting does not depend on creation timing.
        String[] oldestFirst = {"Alpha", "c.txt", "D.png", "beta", ".secret"};
        for (int i = 0; i < oldestFirst.length; i++) {
            // Entry i is dated (9 - i) * 1,000,000 ms ago: Alpha 9,000,000, c.txt 8,000,000, D.png
            // 7,000,000, beta 6,000,000 and .secret 5,000,000. Newest first with folders first and
            // hidden entries skipped, that gives beta, Alpha, D.png, c.txt.
            new File(root, oldestFirst[i]).setLastModified(System.currentTimeMillis() - (9 - i) * 1000000L);
        }
        AppPrefs.getInstance().initialize(); // as the launcher does at each start
        // Sets the file clipboard to null with a count of zero, so no earlier copy or cut carries
        // into the activity.
        FileOperations.setClipboard(null, 0);
    }

    @Test
    public void listsDetailsIconsAndHiddenEntriesInStoredOrder() throws Exception {
        MainActivity a = browse();
        assertEquals(Arrays.asList("beta", "Alpha", "D.png", "c.txt"), names(a)); // newest first, folders first
        assertEquals("10 bytes", text(a, "c.txt", R.id.explorer_resMeta));
        // Alpha holds only the folder sub, so its count is 1.
        assertEquals("1 items", text(a, "Alpha", R.id.explorer_resMeta));
        assertEquals(DateFormat.getDateFormat(a).format(new Date(alpha.lastModified())), text(a, "Alpha", R.id.explorer_resMetaDate));
        assertEquals(R.mipmap.filetype_txt, shadowOf(icon(a, "c.txt").getDrawable()).getCreatedFromResId());
        // Glide decodes off the main thread, so the icon becomes a GlideDrawable only some time
        // after the row first shows.
        waitFor(() -> icon(a, "D.png").getDrawable() instanceof GlideDrawable);

        // The listing re-sorts on a committed preference change without a refresh. With folders no
        // longer first, pure date order puts the hidden .secret first and the oldest entry, Alpha,
        // last.
        prefs().putBoolean("showHiddenEntries", true).putBoolean("showDirsFirst", false).commit();
        waitFor(() -> names(a).equals(Arrays.asList(".secret", "beta", "D.png", "c.txt", "Alpha")));
    }

    @Test
    public void sortDialogHighlightsCurrentAndResorts() throws Exception {
        MainActivity a = browse();
        menu(a, R.id.menu_settings_view, null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the active sort option, by default date descending, gets a background highlight.
        assertNotNull(d.findViewById(R.id.opt_sort_date_desc).getBackground());
        assertNull(d.findViewById(R.id.opt_sort_size_asc).getBackground());
        d.findViewById(R.id.opt_sort_size_asc).performClick();
        assertFalse(d.isShowing());
        // Only positions 2 and 3, the files, are checked: c.txt must come before D.png, while the
        // two folders keep the first places.
        waitFor(() -> names(a).subList(2, 4).equals(Arrays.asList("c.txt", "D.png")));
    }

    @Test
    public void foldersOpenUpStopsAtRootLockedAlerts() throws Exception {
        MainActivity a = browse();
        into(a, "beta");
        // locked cannot be opened, so the tap raises an alert dialog instead of a listing, and the
        // current folder stays beta.
        tap(a, "locked");
        assertEquals(a.getString(R.string.IDS_0081, "locked"), message());
        assertEquals(beta, a.getCurrentDir());
        a.onBackPressed(); // "back button navigates up" is on by default
        listed(a, root);
        into(a, "Alpha");
        assertEquals("Alpha", a.getTitle().toString());
        into(a, "sub");
        // While the back button navigates up, the toolbar hides its separate parent-folder item.
        assertFalse(toolbar(a).getMenu().findItem(R.id.menu_nav_parent).isVisible());
        a.onBackPressed();
        listed(a, alpha);
        // The toolbar's home arrow goes up one level, from Alpha to root.
        shadowOf(a).clickMenuItem(android.R.id.home);
        listed(a, root);
        // At the device root there is nothing above, so back closes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // With back navigation off, the parent item shows instead. Back then closes the activity
        // even though the listing is still inside Alpha.
        prefs().putBoolean("useBackButton", false).commit();
        MainActivity b = browse();
        into(b, "Alpha");
        into(b, "sub");
        assertTrue(toolbar(b).getMenu().findItem(R.id.menu_nav_parent).isVisible());
        menu(b, R.id.menu_nav_parent, alpha);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void addressBarAndHistoryByMenuAndSwipes() throws Exception {
        MainActivity a = browse();
        // A path that does not exist leaves the listing where it was and shows a message.
        go(a, root + "/missing");
        assertEquals(a.getString(R.string.IDS_0086), message());
        assertEquals(root, a.getCurrentDir());
        go(a, alpha.getPath());
        listed(a, alpha);
        into(a, "sub");
        menu(a, R.id.menu_nav_backward, alpha);
        // A rightward drag of 300 px across the grid steps back in history, as the backward menu
        // item does.
        drag(a.findViewById(R.id.gridview_files), 10, 100, 300, 0); // swipe right
        listed(a, root);
        menu(a, R.id.menu_nav_forward, alpha);
        // A leftward drag steps forward, here from root through Alpha to sub.
        drag(a.findViewById(R.id.gridview_files), 310, 100, -300, 0); // swipe left
        listed(a, sub);
        menu(a, R.id.menu_nav_backward, alpha);
        menu(a, R.id.menu_nav_backward, root);
        // At this point history is root, Alpha and sub, positioned at root, so visiting beta drops
        // Alpha and sub from the forward side.
        into(a, "beta"); // a new place drops the forward entries
        // Forward now has nothing to go to; null skips the listing wait, so settle() runs the
        // pending work before the folder check.
        menu(a, R.id.menu_nav_forward, null);
        AppTestSupport.settle();
        assertEquals(beta, a.getCurrentDir());
    }

    @Test
    public void drawerLinksAndStorageRootReset() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A path made under the storage root for the drawer's messaging-media link.
        File whatsApp = new File(root, "whatsapp/media");
        dcim.mkdirs();
        downloads.mkdirs();
        whatsApp.mkdirs();
        // The FOLDER extra starts the browser in Alpha instead of the root.
        MainActivity a = open(new Intent(app, MainActivity.class).putExtra("com.symerel.explorez.v1.extra.FOLDER", alpha.getPath()), alpha);
        // Each drawer entry lists its own folder. Going to the storage root also makes it the
        // lowest level that back goes up to.
        drawer(a, Constants.RequestCodes.gallery, dcim);
        drawer(a, Constants.RequestCodes.downloads, downloads);
        drawer(a, Constants.RequestCodes.whatsApp, whatsApp);
        drawer(a, R.id.nav_istorage, root);
        a.onBackPressed(); // up now stops at the storage root
        assertTrue(a.isFinishing());

        MainActivity b = browse();
        // The home entry lists nothing and closes the browser.
        drawer(b, Constants.RequestCodes.home, null);
        assertTrue(b.isFinishing());
    }

    @Test
    public void newFolderOnlyForANewName() throws Exception {
        MainActivity a = browse();
        // The floating button opens the same name dialog as the new-folder menu item.
        a.findViewById(R.id.fab).performClick();
        answer("Gamma");
        waitFor(() -> names(a).contains("Gamma"));

        List<String> before = names(a);
        menu(a, R.id.menu_new_folder, null);
        // Alpha already exists, so confirming leaves the listing exactly as it was.
        answer("Alpha");
        AppTestSupport.settle();
        assertEquals(before, names(a));
    }

    @Test
    public void pullAndMenuRefresh() throws Exception {
        MainActivity a = browse();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Created after the first listing, so it shows only if the refresh rereads the folder.
        new File(root, "e.txt").createNewFile();
        pull(a);
        waitFor(() -> names(a).contains("e.txt"));
        // A pull refresh posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        new File(root, "f.txt").createNewFile();
        menu(a, R.id.menu_refresh, null);
        waitFor(() -> names(a).contains("f.txt"));
        // A refresh from the menu posts one notification and a toast, unlike the pull.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(a.getString(R.string.IDS_0024), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesOpenByTypeOrChooserElseToast() throws Exception {
        MainActivity a = browse();
        tap(a, "c.txt");
        // A tap on a file starts ACTION_VIEW with the file URI and a MIME type matching the .txt
        // extension.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(txt), view.getData());

        row(a, "D.png").findViewById(R.id.explorer_popup).performClick();
        // Open with wraps the view intent in a chooser, so its type sits on the inner
        // EXTRA_INTENT.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_open_with, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // From here Robolectric rejects activity starts that no activity resolves, so the same tap
        // falls back to a toast.
        shadowOf(app).checkActivities(true);
        tap(a, "c.txt");
        assertEquals(a.getString(R.string.IDS_0335), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerReturnsTappedFileOrCancels() throws Exception {
        // A content request for any type puts the browser in picker mode.
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setClass(app, MainActivity.class).setType("*/*");
        MainActivity a = (MainActivity) AppTestSupport.launch(get);
        TextView bar = a.findViewById(R.id.address_bar);
        waitFor(() -> bar.getText().length() > 0); // the primary storage, then ours
        go(a, root.getPath());
        listed(a, root);
        tap(a, "c.txt");
        // In picker mode, tapping a file finishes the activity and returns the file URI as its
        // result.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Uri.fromFile(txt), shadowOf(a).getResultIntent().getData());

        MainActivity b = (MainActivity) AppTestSupport.launch(get);
        // Cancel in picker mode returns RESULT_CANCELED with no data.
        menu(b, R.id.menu_cancel, null);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());

        // picker mode by the extra alone answers on its own launch intent
        MainActivity c = open(new Intent(app, MainActivity.class).putExtra("com.symerel.explorez.v1.extra.IS_PICKER", true)
                .putExtra("com.symerel.explorez.v1.extra.FOLDER", root.getPath()), root);
        // This result intent also carries the IS_PICKER flag back to the caller.
        tap(c, "c.txt");
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("com.symerel.explorez.v1.extra.IS_PICKER", false));
        assertEquals(Uri.fromFile(txt), shadowOf(c).getResultIntent().getData());
    }

    @Test
    public void lockedEntryOffersNoChangesAndLongPressSelectsNothing() throws Exception {
        MainActivity a = browse();
        into(a, "beta");
        row(a, "locked").findViewById(R.id.explorer_popup).performClick();
        // The row's popup for the locked link lacks every item that would change or send it.
        for (int id : new int[]{R.id.menu_delete, R.id.menu_shred, R.id.menu_rename, R.id.menu_share}) {
            assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id));
        }
        GridView grid = a.findViewById(R.id.gridview_files);
        // Long-press returns false for the locked link and leaves the selection empty.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, row(a, "locked"), 0, 0));
        assertEquals(0, a.getFileAdapter().countSelected());
        assertFalse(row(a, "locked").isSelected());
    }

    /** Opens the device root as the home screen's storage grid does. */
    private MainActivity browse() throws Exception {
        return open(new Intent(app, MainActivity.class).setAction(Constants.Actions.actionBrowseDevice)
                .putExtra(Constants.ExtraKeys.extraSelectedDevice, root.getPath()), root);
    }

    private MainActivity open(Intent intent, File dir) throws Exception {
        // The cast holds only because every intent passed here resolves to MainActivity.
        MainActivity a = (MainActivity) AppTestSupport.launch(intent);
        listed(a, dir);
        return a;
    }

    private android.content.SharedPreferences.Editor prefs() {
        // Returns an uncommitted editor; callers must commit() for the activity to see the change.
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 5000 ms and fails the test if the condition never turns true.
        assertTrue(AppTestSupport.waitUntil(condition, 5000));
    }

    /** The arriving listing writes its folder into the address bar. */
    private static void listed(MainActivity a, File dir) throws Exception {
        // Null marks a step that is expected not to change the listing, so there is nothing to
        // wait for.
        if (dir == null) {
            return;
        }
        TextView bar = a.findViewById(R.id.address_bar);
        // The folder path is the failure message, and the bar is expected to read the path plus
        // "/".
        assertTrue(dir.getPath(), AppTestSupport.waitUntil(() -> bar.getText().toString().equals(dir + "/"), 5000));
    }

    private static void go(MainActivity a, String path) {
        TextView bar = a.findViewById(R.id.address_bar);
        bar.setText(path);
        // Sends the keyboard Go action, the same route as pressing Go after typing an address.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /**
     * Reads adapter order rather than view order, so it also covers entries scrolled off the grid.
     */
    private static List<String> names(MainActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getFileAdapter().getCount(); i++) {
            names.add(a.getFileAdapter().getItemAt(i).getName());
        }
        return names;
    }

    private static View row(MainActivity a, String name) {
        GridView grid = a.findViewById(R.id.gridview_files);
        // Grid children hold only visible rows, so the adapter index is shifted by the first
        // visible position. For example, index 3 with position 0 visible first gives child 3, and
        // a row off screen or a missing name gives null.
        return grid.getChildAt(names(a).indexOf(name) - grid.getFirstVisiblePosition());
    }

    private static String text(MainActivity a, String name, int id) {
        return ((TextView) row(a, name).findViewById(id)).getText().toString();
    }

    private static ImageView icon(MainActivity a, String name) {
        return row(a, name).findViewById(R.id.explorer_resIcon);
    }

    private static void into(MainActivity a, String name) throws Exception {
        File dir = new File(a.getCurrentDir(), name);
        tap(a, name);
        listed(a, dir);
    }

    private static void tap(MainActivity a, String name) {
        int position = names(a).indexOf(name);
        ((GridView) a.findViewById(R.id.gridview_files)).performItemClick(row(a, name), position, position);
    }

    private static Toolbar toolbar(MainActivity a) {
        return a.findViewById(R.id.toolbar);
    }

    private static void menu(MainActivity a, int id, File listed) throws Exception {
        // Fails unless the toolbar menu handled the item, then waits for the given folder when it
        // is non-null.
        assertTrue(toolbar(a).getMenu().performIdentifierAction(id, 0));
        listed(a, listed);
    }

    private static void drawer(MainActivity a, int id, File listed) throws Exception {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        listed(a, listed);
    }

    /**
     * Fills every EditText in the newest AlertDialog with the same text, then presses its positive
     * button.
     */
    private static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        for (View v : views(d.getWindow().getDecorView())) {
            if (v instanceof EditText) {
                ((EditText) v).setText(text);
            }
        }
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and span 100 ms, with the move halfway along, so
        // gesture detectors see one continuous drag.
        view.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(obtain(t, t + 50, ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(obtain(t, t + 100, ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags the list down, then ends the spinner's animation (Robolectric draws no frames). */
    private static void pull(MainActivity a) throws Exception {
        ViewGroup swipe = a.findViewById(R.id.swipe_container_file_grid);
        // Drags 950 px downward from y = 50 across the swipe container.
        drag(swipe, 100, 50, 0, 950);
        // View.onAnimationEnd is protected, so it is reached through reflection and forced
        // accessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (View v : views(swipe)) {
            if (v.getAnimation() != null) {
                end.invoke(v);
            }
        }
    }

    /**
     * Depth-first, parent before children, with the starting view first.
     */
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>(Arrays.asList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    private static String message() {
        // Reads the body text of the newest dialog, where the alert messages appear.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
