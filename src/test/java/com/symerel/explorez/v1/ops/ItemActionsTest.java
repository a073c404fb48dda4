/*
 * Exercises the per-item popup menu of the file browser on the Browser tree: rename, hide and
 * unhide, properties, share and home-screen shortcut. Each test drives a fresh Browser through
 * popup(), ok(), dialogs, toasts and the started or broadcast intents, then checks both the UI and
 * the files on disk. The checks cover failure paths too, such as renaming or hiding onto a name
 * that already exists, where the existing file must keep its contents.
 */
package com.symerel.explorez.v1.ops;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.symerel.explorez.v1.*;
import com.symerel.explorez.v1.view.AuthenticateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The item popup menu's jobs on one item: rename, hide / unhide, properties, share, shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {

    @Test
    public void renameAndRenameOntoExistingName() throws Exception {
        Browser b = new Browser();
        b.popup("a.txt", R.id.menu_rename);
        b.ok("z.txt");
        assertTrue(b.toast("Renamed a.txt to z.txt"));
        assertEquals("hello", b.read("z.txt"));
        assertTrue(b.listed("z.txt"));
        b.popup("z.txt", R.id.menu_rename);
        // Renaming a file onto an existing folder name must fail with an error dialog.
        b.ok("dir");
        assertTrue(b.dialogText().contains("Could not rename z.txt"));
        Files.write(new File(b.root, "y.txt").toPath(), "kept".getBytes());
        b.popup("z.txt", R.id.menu_rename);
        b.ok("y.txt");
        assertTrue(b.dialogText().contains("Could not rename z.txt"));
        // The failed rename onto y.txt leaves that file's bytes untouched.
        assertEquals("kept", b.read("y.txt"));
    }

    @Test
    public void hideAndUnhideFileAndFolder() throws Exception {
        Browser b = new Browser();
        b.popup("dir", R.id.menu_hide);
        AppTestSupport.advance(1000);
        // Hiding a folder prefixes its name with a dot and adds a .nomedia file inside; the 1 s
        // advance lets that finish.
        assertTrue(new File(b.root, ".dir/.nomedia").exists());
        assertTrue(b.listed("dir", true));
        b.popup("a.txt", R.id.menu_hide);
        assertEquals("hello", b.read(".a.txt"));
        assertTrue(b.listed("a.txt", true));
        // Hidden entries become listed once this preference is set, without reopening the browser.
        android.preference.PreferenceManager.getDefaultSharedPreferences(b.act).edit().putBoolean("showHiddenEntries", true).commit();
        assertTrue(b.listed(".a.txt"));
        b.popup(".a.txt", R.id.menu_unhide);
        assertEquals("hello", b.read("a.txt"));
        // Hidden onto a hidden file of that name, neither file is lost.
        Files.write(new File(b.root, ".a.txt").toPath(), "kept".getBytes());
        assertTrue(b.listed("a.txt"));
        b.popup("a.txt", R.id.menu_hide);
        assertEquals("kept", b.read(".a.txt"));
        assertEquals("hello", b.read("a.txt"));
        b.popup(".dir", R.id.menu_unhide);
        AppTestSupport.advance(1000);
        String[] names = new File(b.root, "dir").list();
        Arrays.sort(names);
        // After unhiding, the folder holds only its original entries, so the .nomedia added on
        // hiding is removed again.
        assertEquals("[b.txt, sub]", Arrays.toString(names));
    }

    @Test
    public void propertiesShowSizesChecksumCountsAndStorageTotals() throws Exception {
        Browser b = new Browser("showChecksumInProperties", "true");
        b.popup("a.txt", R.id.menu_props);
        assertTrue(b.dialogText().contains("Path: " + b.root + "/a.txt\n\nModified: "));
        // The checksum preference adds a CRC32 line, the decimal CRC32 of the five bytes of
        // "hello".
        assertTrue(b.dialogText().contains("Size: 5 bytes\n\nCRC32: 907060870"));
        b.popup("dir", R.id.menu_props);
        // A folder's contents count recursively: b.txt (6) plus sub/c.txt (7) is 13 bytes, in one
        // folder and two files.
        assertTrue(b.dialogText().contains("Contents: 13 bytes in 1 folders and 2 files"));
        File storage = Environment.getExternalStorageDirectory();
        // 1000 blocks total, 500 free and 250 available at 4096 bytes each: 4,096,000 bytes shows
        // as 3.91 MB, and 250 × 4096 = 1,024,000 bytes shows as 1000.0 KB, so "Free" follows the
        // available count.
        ShadowStatFs.registerStats(storage, 1000, 500, 250);
        b.open(storage.getParentFile());
        b.popup(storage.getName(), R.id.menu_props);
        assertTrue(b.dialogText().contains("Total: 3.91 MB\n\nFree: 1000.0 KB"));
    }

    @Test
    public void shareSendsFilesAndShortcutOpensThroughLock() throws Exception {
        Browser b = new Browser();
        b.popup("a.txt", R.id.menu_share);
        // Share starts a chooser whose wrapped intent is a multiple-send even for a single file,
        // listing the file's URI.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(new File(b.root, "a.txt"))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        b.popup("a.txt", R.id.menu_shortcut);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut is the last broadcast sent; its launch intent goes through
        // AuthenticateActivity with the file path as an extra.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("a.txt", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(AuthenticateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(b.root + "/a.txt", open.getStringExtra(Constants.ExtraKeys.extraFileEntryShortcut));
    }
}
