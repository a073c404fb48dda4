/*
 * Copies or moves files into targetDir under the progress dialog of ProgressDialogTask.
 * doInBackground copies the list it is given, sizes it for a ShredProgress, and runs
 * FileOperations.pasteFiles with the shared cancel flag. After a move, the pasted files are
 * removed from the clipboard.
 */
package com.symerel.explorez.v1.task;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task pasting the clipboard's files into a folder, by copy or by move.
 */
public class PasteTask extends ProgressDialogTask {

    private File targetDir;

    // 1 = move, 0 = copy, as FileOperations.getMode()
    private int mode;

    public PasteTask(MainActivity activity, File targetDir, int mode) {

        super(activity, R.string.IDS_0043, R.mipmap.ic_action_paste);
        this.targetDir = targetDir;
        this.mode = mode;
    }

    @Override
    protected ResultCode doInBackground(List<File>... paths) {

        // A copy of the list is pasted, since the caller passes the clipboard itself and a move
        // removes the moved files from it below. Before anything was copied the clipboard is null,
        // which pasteFiles answers with WARN_MOVE.
        List<File> files = paths[0] == null ? null : new ArrayList<File>(paths[0]);
        // The progress total is the byte size of all the files, counted once whether they are
        // copied or moved.
        ShredProgress progress = new ShredProgress(this, FileUtils.getTotalSize(files));

        ResultCode result = FileOperations.pasteFiles(mode, progress, files, targetDir, cancelFlag);

        // The removal runs after pasteFiles returns, whatever that result is, including a
        // cancelled or failed paste.
        if (mode == 1) {
            FileOperations.removeFromClipboard(files);
        }
        return result;
    }
}
