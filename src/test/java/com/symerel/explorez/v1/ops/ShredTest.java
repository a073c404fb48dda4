/*
 * Exercises deleting and shredding under Robolectric. The first two tests drive a Browser helper
 * through long-click, menu and dialog steps, then check toasts, dialog text and the file system.
 * The shred test swaps the executor of ShadowPausedAsyncTask so the background job waits in a list
 * while ShredderService is built from the started intent and its foreground notification is
 * checked. The last test calls FileShredder directly. Its ShredProgress listener reads the file
 * after every write, and it shares one CancelFlag across three runs.
 */
package com.symerel.explorez.v1.ops;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.symerel.explorez.v1.*;
import com.symerel.explorez.v1.archive.*;
import com.symerel.explorez.v1.e.a.*;
import com.symerel.explorez.v1.service.ShredderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Delete through FileDeleteTask, shred through FileShredder with the passes of the chosen wipe method. */
@RunWith(RobolectricTestRunner.class)
public class ShredTest {

    @Test
    public void deleteRemovesFolderTree() throws Exception {
        // Descending name order lists locked ahead of a.txt, which the second half of this test
        // relies on.
        Browser b = new Browser("sort.field", "NAME", "sort.dir", "DESCENDING");
        b.longClick("dir");
        b.pick(R.id.menu_delete);
        assertTrue(b.dialogText().contains("Delete these items?\n\ndir"));
        b.ok();
        assertTrue(b.toast("Done"));
        assertFalse(new File(b.root, "dir").exists());
        // All selected with a locked entry listed before a.txt: its failure shows, not Done.
        Files.createSymbolicLink(new File(b.root, "locked").toPath(), new File(b.root, "gone").toPath());
        // locked is a symbolic link to gone, a name that is never created, so the link dangles.
        b.open(b.root);
        b.longClick("a.txt");
        // Check-all selects every listed entry, including the dangling link as well as a.txt.
        b.act.getActionMode().getMenu().performIdentifierAction(R.id.menu_check_all, 0);
        b.pick(R.id.menu_delete);
        b.ok();
        // The failure message shows instead of Done, yet a.txt, listed after the failing entry, is
        // still removed, so one failure does not stop the rest of the deletion.
        assertTrue(b.shows("Access denied"));
        assertFalse(new File(b.root, "a.txt").exists());
    }

    @Test
    public void shredRunsUnderServiceNotificationAndRemovesFile() throws Exception {
        Browser b = new Browser("secureDeletedMode", "true", "shred.algo", "ONE_FILLER", "number_of_passes", "2");
        b.longClick("a.txt");
        // With secureDeletedMode on, the bottom menu for the selection has no plain delete item,
        // only shred.
        assertNull(b.bottom().findItem(R.id.menu_delete));
        b.pick(R.id.menu_shred);
        // The shred is held until the service's notification is checked, as the job's end stops it.
        List<Runnable> held = new ArrayList<>();
        // From here on, tasks that AsyncTask would execute are only added to held, so the shred
        // cannot start until the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        b.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.peekNextStartedService() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // The service is created and started with the very intent the app started it with.
        ShredderService service = Robolectric.buildService(ShredderService.class, app.getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("Shredding files", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Exactly one notification is posted, so promoting the service to the foreground did not
        // add a second one.
        assertEquals("promoted once, under one id", 1, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Runs the held shred job; only after this can Done appear and the file go.
        held.remove(0).run();
        assertTrue(b.toast("Done"));
        assertFalse(new File(b.root, "a.txt").exists());
        // The service stops itself once the job it ran has ended.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shredderWritesEachPassOfTheMethodThenDeletes() throws Exception {
        // The file starts as 20000 zero bytes, a length the listener uses to tell whole passes
        // apart.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.bin");
        Files.write(file.toPath(), new byte[20000]);
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("shred.algo", "DE_VSITR").commit();
        ShredPlan.rebuild();
        List<String> seen = new ArrayList<>();
        CancelFlag cancel = new CancelFlag();
        // Told of each write; the file holds a whole pass when it is back at its full length.
        ShredProgress progress = new ShredProgress(info -> {
            try {
                byte[] data = Files.readAllBytes(file.toPath());
                // Counts the distinct byte values in the file. A count of 1 means the whole file
                // holds one byte value, which is logged as two hex digits.
                long values = java.util.stream.IntStream.range(0, data.length).map(i -> data[i]).distinct().count();
                // Only full-length reads are logged, so partial writes add nothing; any other
                // content gives mixed.
                if (data.length == 20000) seen.add(values == 1 ? String.format("%02x", data[0]) : "mixed");
            } catch (Exception e) {
                seen.add(e.toString());
            }
            // The first run logs eight entries, so the tenth entry falls in the second run, and
            // that entry sets the cancel flag.
            if (seen.size() == 10) cancel.cancel();
        }, 7 * 20000);
        List<File> files = Collections.singletonList(file);
        assertEquals(ResultCode.SUCCESS, new FileShredder(files, progress, cancel).shredAll());
        // One entry per full-length read, in write order; the file is gone after a successful run.
        assertEquals("[00, aa, 55, aa, 55, aa, 55, mixed]", seen.toString());
        assertFalse(file.exists());
        // Cancelled in its second run, the file is not deleted, nor a folder with the file in it.
        Files.write(file.toPath(), new byte[20000]);
        // This run is stopped by the flag set on its second logged entry, so it returns
        // INTERRUPTED and leaves the file in place.
        assertEquals(ResultCode.INTERRUPTED, new FileShredder(files, progress, cancel).shredAll());
        assertTrue(file.exists());
        // Rewrites 20000 zero bytes, whatever the interrupted run left in the file.
        Files.write(file.toPath(), new byte[20000]);
        // Nothing shown here clears cancel, so the run over the parent folder is expected to be
        // interrupted too, and the file in that folder is kept.
        assertEquals(ResultCode.INTERRUPTED, new FileShredder(Collections.singletonList(file.getParentFile()), progress, cancel).shredAll());
        assertTrue(file.exists());
    }
}
