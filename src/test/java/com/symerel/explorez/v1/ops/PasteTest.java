/*
 * Covers selection mode, copy and cut to the clipboard, and pasting through the floating button or
 * the options menu, on the Browser tree of a.txt, dir and dst. Selection starts with a long click,
 * more items join with plain item clicks, and the bottom toolbar sends them to the clipboard with
 * a count toast. The floating button offers paste only where pasting is allowed, otherwise it
 * opens a new-folder dialog; successful moves delete their sources and empty the clipboard. The
 * failure cases check that sources survive and that the error dialogs say why.
 */
package com.symerel.explorez.v1.ops;

import android.view.View;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.view.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Selection mode, copy / cut to the clipboard and paste through PasteTask. */
@RunWith(RobolectricTestRunner.class)
public class PasteTest {

    @Test
    public void selectionModeCountsAndEnds() throws Exception {
        Browser b = new Browser();
        b.longClick("a.txt");
        // The root lists a.txt, dir and dst, so one long-clicked item gives "1 of 3".
        assertEquals("1 of 3 selected", b.act.getActionMode().getTitle());
        assertEquals(View.VISIBLE, b.act.findViewById(R.id.toolbar_bottom).getVisibility());
        // While selecting, the bottom toolbar replaces the floating button.
        assertEquals(View.INVISIBLE, b.act.findViewById(R.id.fab).getVisibility());
        b.act.getActionMode().getMenu().performIdentifierAction(R.id.menu_check_all, 0);
        assertEquals("3 of 3 selected", b.act.getActionMode().getTitle());
        b.act.getActionMode().getMenu().performIdentifierAction(R.id.menu_cancel, 0);
        assertNull(b.act.getActionMode());
        assertEquals(View.GONE, b.act.findViewById(R.id.toolbar_bottom).getVisibility());
        assertEquals(View.VISIBLE, b.act.findViewById(R.id.fab).getVisibility());
        // Cancelling ends the action mode and restores the bottom toolbar, floating button and
        // action bar.
        assertTrue(b.act.getSupportActionBar().isShowing());
    }

    @Test
    public void copyPastesBytesAndKeepsSource() throws Exception {
        Browser b = new Browser();
        b.longClick("a.txt");
        b.pick(R.id.menu_copy);
        assertTrue(b.toast("1 items copied to the clipboard"));
        // Pasting is started from inside dst, so the paste goes there.
        b.tap("dst");
        b.fab();
        assertTrue(b.dialogText().contains("Paste these items here?\n\na.txt"));
        b.ok();
        assertTrue(b.toast("Files copied"));
        assertEquals("hello", b.read("dst/a.txt"));
        assertEquals("hello", b.read("a.txt"));
        // The paste runs with a progress dialog, which must have been shown at some point.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void cutFolderMovesWhereCanPasteIntoAllows() throws Exception {
        Browser b = new Browser();
        b.longClick("dir");
        // A plain item click while in selection mode adds a.txt to the selection.
        b.grid.performItemClick(b.grid.getChildAt(b.pos("a.txt")), b.pos("a.txt"), 0);
        b.pick(R.id.menu_cut);
        assertTrue(b.toast("2 items cut to the clipboard"));
        b.tap("dir");
        b.fab();
        // Inside the cut folder the floating button offers a new folder instead of paste.
        assertTrue("no paste into the cut folder", b.dialogText().startsWith("New folder"));
        b.dialog().dismiss();
        b.tap("sub");
        b.fab();
        assertTrue("nor into its subfolder", b.dialogText().startsWith("New folder"));
        b.dialog().dismiss();
        // Going up twice returns to the tree root; listed() waits for each parent's rows.
        shadowOf(b.act).clickMenuItem(R.id.menu_nav_parent);
        b.listed("sub");
        shadowOf(b.act).clickMenuItem(R.id.menu_nav_parent);
        b.listed("dst");
        b.tap("dst");
        b.fab();
        b.ok();
        assertTrue(b.toast("Files moved"));
        assertEquals("world!", b.read("dst/dir/b.txt"));
        assertEquals("1234567", b.read("dst/dir/sub/c.txt"));
        assertEquals("hello", b.read("dst/a.txt"));
        // A completed move deletes the source folder.
        assertFalse(new File(b.root, "dir").exists());
        b.fab();
        // After a move the clipboard is empty, so the button falls back to the new-folder dialog.
        assertTrue("off the clipboard", b.dialogText().startsWith("New folder"));
    }

    @Test
    public void failedPastesKeepSourcesAndSayWhy() throws Exception {
        Browser b = new Browser();
        // A folder moved into its own parent: no child is pasted, so nothing is deleted.
        b.longClick("dir");
        b.pick(R.id.menu_cut);
        b.fab();
        b.ok();
        assertTrue(b.shows("Could not copy or move the files"));
        assertEquals("1234567", b.read("dir/sub/c.txt"));
        // The menu's paste of that folder, with a file, into itself: the file goes, the folder fails.
        b.longClick("dir");
        b.grid.performItemClick(b.grid.getChildAt(b.pos("a.txt")), b.pos("a.txt"), 0);
        b.pick(R.id.menu_cut);
        b.tap("dir");
        shadowOf(b.act).clickMenuItem(R.id.menu_paste);
        b.ok();
        assertTrue(b.shows("Could not copy or move the files"));
        assertFalse(new File(b.root, "dir/dir").exists());
        assertEquals("hello", b.read("dir/a.txt"));
        // Paste from the menu with the clipboard of a fresh start.
        FileOperations.setClipboard(null, 0);
        shadowOf(b.act).clickMenuItem(R.id.menu_paste);
        b.ok();
        // A menu paste with nothing on the clipboard ends with the move-failure dialog.
        assertTrue(b.shows("Some files could not be moved"));
    }
}
