/*
 * Zips and unzips real files through MainActivity's item menu. setUp writes a src tree holding a
 * short text file, a 70000-byte random file and a nested text file, plus an empty arch folder.
 * Each test opens the browser at a folder, picks a menu item on a row, fills in the dialog that
 * shows, presses its buttons and waits for a result toast or message dialog; results are checked
 * on the disk or with zip4j. The step helpers act on the latest dialog, so each one must run after
 * the step that shows the dialog it means.
 */
package com.symerel.explorez.v1;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symerel.explorez.v1.settings.AppSettings;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Zip and unzip through the item menu, its dialogs and tasks, checked on the disk. */
@RunWith(RobolectricTestRunner.class)
public class ZipUnzipTest {

    private File base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        base = new File(Environment.getExternalStorageDirectory(), "zt");
        write(new File(base, "src/a.txt"), "alpha".getBytes());
        write(new File(base, "src/sub/b.bin"), random(70000));
        write(new File(base, "src/sub/deep/c.txt"), "gamma".getBytes());
        new File(base, "arch").mkdirs();
    }

    @Test
    public void zipsAndUnzipsPlain() throws Exception {
        open(base);
        pick("src", R.id.menu_zip);
        // With the defaults, the archive lands as src.zip next to src.
        click(R.id.button_ok);
        awaitToast("Archive created");
        assertFalse(new ZipFile(new File(base, "src.zip")).isEncrypted());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Finds the finished notification by its text; its content intent must reopen the browser
        // at the archive's folder.
        Notification done = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Archive created".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().get();
        assertEquals(base.getAbsolutePath(), shadowOf(done.contentIntent).getSavedIntent()
                .getStringExtra(Constants.ExtraKeys.extraSelectedDevice));

        pick("src.zip", R.id.menu_unzip);
        // A plain archive hides the password field in the unzip dialog.
        assertEquals(View.GONE, view(R.id.edit_zip_password).getVisibility());
        type(R.id.edit_destination, base + "/out");
        click(R.id.button_positive);
        awaitToast("Archive extracted");
        // Compares the trees file by file, so the 70000-byte file and the nested folder must
        // survive the round trip.
        assertSameTree(new File(base, "src"), new File(base, "out/src"));
    }

    @Test
    public void zipsWithPasswordAndUnzipsOnlyWithIt() throws Exception {
        // With a PIN stored, the encrypt check box fills the password field with it; the test
        // overrides it with a different password.
        AppSettings.getInstance().setPin("13579");
        open(base);
        pick("src", R.id.menu_zip);
        // Toggling use-current lets a typed destination and name take effect, seen by the archive
        // landing in arch as secret.zip.
        click(R.id.checkbox_use_current);
        type(R.id.edit_destination, base + "/arch");
        type(R.id.edit_zip_name, "secret.zip");
        click(R.id.checkbox_encrypt_archive);
        assertEquals("13579", text(R.id.edit_zip_password));
        type(R.id.edit_zip_password, "24680");
        click(R.id.button_ok);
        awaitToast("Archive created");
        File zip = new File(base, "arch/secret.zip");
        FileHeader header = (FileHeader) new ZipFile(zip).getFileHeaders().get(0);
        // The first entry carries an AES record, so the archive is AES encrypted.
        assertEquals(3, header.getAesExtraDataRecord().getAesStrength());

        open(zip.getParentFile());
        pick("secret.zip", R.id.menu_unzip);
        Dialog unzip = ShadowDialog.getLatestDialog();
        // The unzip dialog also fills in the stored PIN, which is not this archive's password.
        assertEquals("13579", text(R.id.edit_zip_password));
        type(R.id.edit_destination, base + "/out");
        // An empty password keeps the dialog open and shows a prompt that names the archive.
        type(R.id.edit_zip_password, "");
        click(R.id.button_positive);
        assertTrue(unzip.isShowing());
        assertTrue(AppTestSupport.waitUntil(() -> onScreen("Enter the password for secret.zip"), 3000));

        // A wrong password ends in the error dialog and extracts nothing.
        type(R.id.edit_zip_password, "11111");
        click(R.id.button_positive);
        awaitDialog("Archive error");
        assertFalse(new File(base, "out/src/a.txt").exists());

        // The error ended the first attempt, so the menu item is picked again with the right
        // password.
        pick("secret.zip", R.id.menu_unzip);
        type(R.id.edit_destination, base + "/out");
        type(R.id.edit_zip_password, "24680");
        click(R.id.button_positive);
        awaitToast("Archive extracted");
        assertSameTree(new File(base, "src"), new File(base, "out/src"));
    }

    @Test
    public void missingDestinationKeepsZipDialogOpen() throws Exception {
        open(base);
        pick("src", R.id.menu_zip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(R.id.checkbox_use_current);
        type(R.id.edit_destination, base + "/none");
        click(R.id.button_ok);
        // A destination that does not exist shows the error text and keeps the dialog open; even
        // after settle, neither the folder nor a zip is created.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_0304), text(R.id.text_zip_error));
        assertTrue(dialog.isShowing());
        AppTestSupport.settle();
        assertFalse(new File(base, "none").exists());
        assertFalse(new File(base, "src.zip").exists());
    }

    @Test
    public void unzipSkipsEntriesLeadingOutside() throws Exception {
        File dir = new File(base, "slip");
        dir.mkdirs();
        // Written with java.util.zip so that entry names can hold ../ parts.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "slip.zip")))) {
            for (String name : new String[] {"../evil.txt", "in/../../../evil2.txt", "good.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        open(dir);
        pick("slip.zip", R.id.menu_unzip);
        type(R.id.edit_destination, dir + "/out");
        click(R.id.button_positive);
        awaitToast("Archive extracted");
        assertArrayEquals("good.txt".getBytes(), Files.readAllBytes(new File(dir, "out/good.txt").toPath()));
        // From out, ../evil.txt would land in slip, and in/../../../evil2.txt climbs from out/in
        // through out and slip to base; neither file may appear.
        assertFalse(new File(dir, "evil.txt").exists());
        assertFalse(new File(base, "evil2.txt").exists());
    }

    @Test
    public void cancelStopsZipAndUnzip() throws Exception {
        // 8 << 20 is 8 MiB of random data, so the cancel click comes while the task is still
        // running.
        write(new File(base, "big/big.bin"), random(8 << 20));
        open(new File(base, "big"));
        pick("big.bin", R.id.menu_zip);
        click(R.id.button_ok);
        // Presses the negative button on the latest dialog, the one shown once the task has
        // started.
        click(R.id.button_negative);
        awaitDialog("The operation was interrupted");

        File zip = new File(base, "big.zip");
        // A large first entry followed by an empty second one, so a cancel during the first must
        // leave after.txt unwritten.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("big.bin"));
            out.write(random(8 << 20));
            out.putNextEntry(new ZipEntry("after.txt"));
        }
        open(base);
        pick("big.zip", R.id.menu_unzip);
        type(R.id.edit_destination, base + "/out");
        click(R.id.button_positive);
        click(R.id.button_negative);
        awaitDialog("The operation was interrupted");
        // big.bin is cut short and after.txt never appears, so extraction stopped mid-entry.
        assertTrue(new File(base, "out/big.bin").length() < 8 << 20);
        assertFalse(new File(base, "out/after.txt").exists());
    }

    @Test
    public void zipOfSelectionHoldingItsOwnArchiveEnds() throws Exception {
        // Puts a src.zip in the folder and selects it along with src, so the zip writes to src.zip
        // while that file is part of the selection.
        write(new File(base, "src.zip"), random(100000));
        open(base);
        select("src", "src.zip");
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar_bottom)).getMenu()
                .performIdentifierAction(R.id.menu_zip, 0);
        AppTestSupport.settle();
        click(R.id.button_ok);
        // Records whether the zip finished before the cancel click, so the assertion comes after
        // the cleanup.
        boolean created = AppTestSupport.waitUntil(() -> "Archive created".equals(ShadowToast.getTextOfLatestToast()), 10000);
        click(R.id.button_negative); // stops a zip that does not end
        assertTrue(created);
        // The finished archive holds three entries.
        assertEquals(3, new ZipFile(new File(base, "src.zip")).getFileHeaders().size());
    }

    // --- steps

    private void open(File dir) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Constants.Actions.actionBrowseDevice)
                .putExtra(Constants.ExtraKeys.extraSelectedDevice, dir.getAbsolutePath());
        activity = (MainActivity) AppTestSupport.launch(intent);
        // Waits for the adapter to fill, so opening an empty folder fails the assertion.
        assertTrue(AppTestSupport.waitUntil(() -> activity.getFileAdapter().getCount() > 0, 5000));
    }

    /** Taps the row's popup button and picks the menu item, as a user does. */
    private void pick(String name, int itemId) throws Exception {
        // Rows exist only once the grid has laid out its children, hence the wait.
        assertTrue(AppTestSupport.waitUntil(() -> row(name) != null, 5000));
        row(name).findViewById(R.id.explorer_popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppTestSupport.settle();
    }

    /** Long-presses the first row and taps the others, as a user selects several items. */
    private void select(String... names) throws Exception {
        // Uses child positions, so only rows already laid out can be selected.
        GridView grid = activity.findViewById(R.id.gridview_files);
        for (String name : names) {
            int i = grid.indexOfChild(row(name));
            // The first name starts selection with a long click and the others are added with
            // plain clicks; a later name equal to the first would be long-clicked again.
            if (name.equals(names[0])) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, row(name), i, 0);
            } else {
                grid.performItemClick(row(name), i, 0);
            }
            AppTestSupport.settle();
        }
    }

    private View row(String name) {
        GridView grid = activity.findViewById(R.id.gridview_files);
        // Matches the label text exactly and returns null when no laid-out row has it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.explorer_resName);
            if (name.equals(label.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static View view(int id) {
        // Every dialog helper looks up its id in the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static void click(int id) {
        view(id).performClick();
    }

    private static void awaitToast(String text) throws Exception {
        assertTrue(AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    private static void awaitDialog(String message) throws Exception {
        // Polls for up to 20 s until the latest dialog has a message view with exactly this text.
        assertTrue(AppTestSupport.waitUntil(() -> {
            View v = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return v instanceof TextView && message.equals(((TextView) v).getText().toString());
        }, 20000));
    }

    private boolean onScreen(String text) {
        // Searches the activity's own view tree, not a dialog's.
        return AppTestSupport.findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static void assertSameTree(File expected, File actual) throws Exception {
        // Compares entry counts first, so an extra or missing file fails before contents are
        // compared; folders are compared recursively.
        String[] names = expected.list();
        assertEquals(names.length, actual.list().length);
        for (String name : names) {
            File e = new File(expected, name);
            if (e.isDirectory()) {
                assertSameTree(e, new File(actual, name));
            } else {
                assertArrayEquals(name, Files.readAllBytes(e.toPath()), Files.readAllBytes(new File(actual, name).toPath()));
            }
        }
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeat across runs: every 70000-byte file has the
        // same content.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the parent folders first, so nested paths such as src/sub/deep/c.txt can be
        // written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
