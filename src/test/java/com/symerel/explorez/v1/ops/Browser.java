/*
 * Test helper that builds a small file tree under primary storage, stores the given preferences
 * and then opens MainActivity on it, exposing user-level actions on its file grid. Constructor,
 * open() and the helpers share the current activity and grid fields, which open() replaces, so
 * reopening moves every later call onto the new screen. Each action is followed by waiting and
 * settling so queued background work and layout finish before tests read files, dialogs or toasts.
 * The tree's file sizes are 5, 6 and 7 bytes, which the tests rely on.
 */
package com.symerel.explorez.v1.ops;

import android.content.*;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.symerel.explorez.v1.*;
import com.symerel.explorez.v1.model.FileItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static com.symerel.explorez.v1.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** The browser on a tree of our own (a.txt, dir/b.txt, dir/sub/c.txt, dst/), driven as a user does. */
class Browser {
    /**
     * Test tree root "t" under primary storage; read() and the tests resolve relative paths
     * against it.
     */
    final File root = new File(Environment.getExternalStorageDirectory(), "t");
    MainActivity act;
    GridView grid;

    /** prefs: key, value pairs ("true" is stored as a boolean). */
    Browser(String... prefs) throws Exception {
        new File(root, "dir/sub").mkdirs();
        new File(root, "dst").mkdirs();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
        Files.write(new File(root, "dir/b.txt").toPath(), "world!".getBytes());
        Files.write(new File(root, "dir/sub/c.txt").toPath(), "1234567".getBytes());
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Prefs are read in pairs, so an odd number of arguments throws on the missing value; only
        // the exact value "true" becomes a boolean, anything else is stored as a string.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1].equals("true")) edit.putBoolean(prefs[i], true); else edit.putString(prefs[i], prefs[i + 1]);
        }
        edit.commit();
        // The browser opens on the tree root once preferences are committed, so MainActivity reads
        // them at launch.
        open(root);
    }

    void open(File dir) throws Exception {
        // Launches with the folder extra so the browser starts in that folder, then waits up to 5
        // s for the grid to list something.
        act = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.symerel.explorez.v1.extra.FOLDER", dir.getPath()));
        grid = act.findViewById(R.id.gridview_files);
        waitUntil(() -> grid.getCount() > 0, 5000);
        settle();
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    int pos(String name) {
        // Returns -1 when the name is not listed, which listed() uses to detect absence.
        for (int i = 0; i < grid.getCount(); i++) if (((FileItem) grid.getItemAtPosition(i)).getName().equals(name)) return i;
        return -1;
    }

    /** Waits until the name is listed (with gone: no longer listed) and the rows are laid out. */
    boolean listed(String name, boolean... gone) throws Exception {
        // The gone flag only counts by presence: with any extra argument the wait succeeds once
        // pos() is -1; the result says whether that happened within 3 s.
        boolean seen = waitUntil(() -> (pos(name) < 0) == (gone.length > 0), 3000);
        settle();
        return seen;
    }

    void tap(String name) throws Exception {
        // Uses the adapter position as the child index, so the row must be among the first
        // laid-out children; the wait below only ends for a folder, whose name becomes the current
        // directory.
        grid.performItemClick(grid.getChildAt(pos(name)), pos(name), 0);
        waitUntil(() -> act.getCurrentDir().getName().equals(name), 3000);
        settle();
    }

    void longClick(String name) throws Exception {
        // Calls the grid's long-click listener directly, which enters selection mode on that item.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos(name)), pos(name), 0);
        settle();
    }

    Menu bottom() {
        return ((android.support.v7.widget.Toolbar) act.findViewById(R.id.toolbar_bottom)).getMenu();
    }

    void pick(int id) throws Exception { // an item of the bottom toolbar (selection mode)
        bottom().performIdentifierAction(id, 0);
        settle();
    }

    void popup(String name, int id) throws Exception {
        grid.getChildAt(pos(name)).findViewById(R.id.explorer_popup).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Opens the row's popup and invokes its click listener with the chosen item, as a user's
        // menu tap would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        settle();
    }

    void fab() throws Exception {
        act.findViewById(R.id.fab).performClick();
        settle();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String dialogText() {
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as empty, so shows() keeps waiting until a showing dialog
        // contains the text.
        return shown.isShowing() ? texts(shown.getWindow().getDecorView()) : "";
    }

    boolean shows(String text) throws Exception {
        return waitUntil(() -> dialogText().contains(text), 5000);
    }

    void ok(String... typed) throws Exception {
        // The typed text replaces the focused field's content, which for a rename dialog is the
        // new name.
        if (typed.length > 0) ((EditText) dialog().getWindow().getDecorView().findFocus()).setText(typed[0]);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    boolean toast(String text) throws Exception {
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static String texts(View v) {
        // Collects text depth-first, one line per TextView, so callers can match text across a
        // dialog's views with contains().
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
