/*
 * Deletes or shreds a list of files under the progress dialog of ProgressDialogTask.
 * doInBackground sizes the job and hands it either to FileShredder or to
 * FileOperations.deleteFiles; both report through a ShredProgress and stop on the shared cancel
 * flag. For a shred, onPreExecute starts ShredderService, and onPostExecute stops it before the
 * base class shows the result.
 */
package com.symerel.explorez.v1.task;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.archive.FileShredder;
import com.symerel.explorez.v1.e.a.ShredPlan;
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.model.ByteChunk;
import com.symerel.explorez.v1.service.ShredderService;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Asynchronous task deleting files, or shredding them when shred is set.
 */
public class FileDeleteTask extends ProgressDialogTask {

    private boolean shred;

    /**
     * currentDir is the folder the files are deleted from; the listing rebuilt at the end is the
     * activity's own, so the task keeps no copy of it.
     */
    public FileDeleteTask(MainActivity activity, File currentDir, boolean shred) {

        // Only the dialog title differs between a shred and a plain delete; both use the same
        // alert icon.
        super(activity, shred ? R.string.IDS_0045 : R.string.IDS_0044, R.mipmap.ic_icon_alert);
        this.shred = shred;
    }

    @Override
    protected ResultCode doInBackground(List<File>... paths) {

        List<File> files = paths[0];
        long totalBytes = FileUtils.getTotalSize(files);

        if (shred) {
            // Every pass overwrites the whole size again, so the total counts each pass.
            long passes = 0;
            for (ByteChunk chunk : ShredPlan.getPasses()) {
                // For example, 1,000 bytes of files with chunk lengths 1, 2 and 1 give a progress
                // total of 4,000 bytes.
                passes += chunk.getLength();
            }
            ShredProgress progress = new ShredProgress(this, totalBytes * passes);
            return new FileShredder(files, progress, cancelFlag).shredAll();
        }

        // A plain delete counts each byte once, so the progress total is just the size of the
        // files.
        ShredProgress progress = new ShredProgress(this, totalBytes);
        return FileOperations.deleteFiles(files, progress, cancelFlag);
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        if (shred) {
            ShredderService.stop();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // The service keeps the app in the foreground while a shred runs; it is stopped in
        // onPostExecute().
        if (shred) {
            ShredderService.start(activityRef.get());
        }
    }
}
