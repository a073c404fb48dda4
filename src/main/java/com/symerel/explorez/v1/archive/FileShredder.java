package com.symerel.explorez.v1.archive;

import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.e.a.ShredOptions;
import com.symerel.explorez.v1.e.a.ShredPlan;
import com.symerel.explorez.v1.e.a.ShredderFactory;
import com.symerel.explorez.v1.model.ByteChunk;
import com.symerel.explorez.v1.task.ProgressInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Utility class for wiping the collection of files
 *
 */
public final class FileShredder {

    private static final String TAG = FileShredder.class.getSimpleName();
    private boolean mediaFile;
    private CancelFlag cancelFlag;
    private ProgressInfo reporter;
    private List<File> fileList;

    /**
     * Blocks construction without a file list, reporter and cancel flag.
     */
    private FileShredder() {
        throw new UnsupportedOperationException();
    }

    /**
     * Full constructor to create wipe handler.
     * @param fileList a collection of files to wipe all files inside (recursive) and itself
     * @param reporter progress report to use to notify user about progress
     * @param cancelFlag pluggable used by the user to cancel (abort) wipe operation
     */
    public FileShredder(final List<File> fileList, final ProgressInfo reporter, final CancelFlag cancelFlag) {
        this.fileList = fileList;
        this.cancelFlag = cancelFlag;
        this.reporter = reporter;
    }

    /**
     * Returns FAILED for a null or empty list. Otherwise it returns the code of the last file
     * only.
     */
    public synchronized ResultCode shredAll()  {
        ResultCode result = ResultCode.FAILED;

        if (fileList == null)
            return result;

        ResultCode failed = null;
        for (File file : fileList) {
            result = shred(file, true);
            if (result != ResultCode.SUCCESS) {
                failed = result;
            }
            Log.w(TAG, "File deleted successfully" + file.getAbsolutePath());
        }

        // A file that failed or was cancelled keeps the result; a later success does not hide it.
        return failed != null ? failed : result;
    }



    /**
     * synchronized lets only one shred run per instance at a time.
     */
    public synchronized ResultCode shred(final File file, boolean deleteMode) {
        mediaFile = false;
        return shredPath(file, deleteMode);
    }

    /**
     * For a directory, the code of a child that failed or was cancelled is kept, and the directory
     * stays. Otherwise in deleteMode the directory is then force-deleted, and that delete's code is
     * returned instead.
     */
    synchronized ResultCode shredPath(File file, boolean deleteMode)  {
        ResultCode result = ResultCode.SUCCESS;
        if (!file.isDirectory()) {
            try {
                return shredFile(file);
            } catch (IOException e) {
                Log.e(TAG, "unable to shred...", e);
                return ResultCode.ERASER_FAILED;
            }
        } else {
            String[] children = file.list();
            // list() yields null when the directory cannot be read
            if (children != null) {
                for (String childStr : children) {
                    // Children that are neither a file nor a directory are skipped.
                    final File child = new File(file.getAbsolutePath() + File.separator + childStr);
                    ResultCode childResult = ResultCode.SUCCESS;
                    if (child.isDirectory()) {
                        childResult = shredPath(child, deleteMode);
                    } else if (child.isFile()) {
                        try {
                            childResult = shredFile(child);
                        } catch (IOException e) {
                            Log.e(TAG, "unable to shred...", e);
                            childResult = ResultCode.ERASER_FAILED;
                        }
                    }
                    if (childResult != ResultCode.SUCCESS) {
                        result = childResult;
                    }
                }
            }
        }

        if (deleteMode && result == ResultCode.SUCCESS) {
            return FileOperations.forceDelete(file);
        }

        return result;

    }

    /**
     * Runs every pass from ShredPlan in order and stops at the first non-SUCCESS result, leaving
     * the file in place. With no passes the result stays UNKNOWN and the file is not deleted.
     */
    synchronized ResultCode shredFile(final File file) throws IOException {
        Log.v(TAG, "Shredding file" + file.getAbsolutePath());
        ResultCode result = ResultCode.UNKNOWN;

        mediaFile = FileUtils.isMedia(file);

        // reporter must not be null.
        reporter.setMessage(file.getAbsolutePath());
        for (ByteChunk chunk : ShredPlan.getPasses()) {
            ShredOptions shredOptions = new ShredOptions(file, chunk.getData(), chunk.getLength());
            result = ShredderFactory.create(shredOptions).execute(reporter, cancelFlag);
            if (result != ResultCode.SUCCESS) {
                return result;
            }
        }

        if (result == ResultCode.SUCCESS) {
            result = FileOperations.forceDelete(file);
        }

        return result;
    }

}
