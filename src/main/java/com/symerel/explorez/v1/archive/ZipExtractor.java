/*
 * Unpacks every entry of a zip archive into a destination folder with zip4j, setting the password
 * first when the archive is encrypted. The constructor fixes the progress total before any work
 * starts. extract then walks the file headers in order: it creates folders, and it streams each
 * file through an 8 KB buffer, reporting bytes to the progress tracker and polling the cancel
 * flag. Entries whose resolved path lies outside the destination are skipped. Exceptions are
 * mapped to ResultCode values, and a finally block closes any streams left open.
 */
package com.symerel.explorez.v1.archive;

import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.task.ProgressInfo;
import com.symerel.explorez.v1.task.ProgressListener;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ZipExtractor {
    private static final String TAG = ZipExtractor.class.getSimpleName();
    private final int BUFFER_SIZE = 8192;


    private File archiveFile;
    private File destDir;

    private char[] password;
    private CancelFlag interruptChecker;
    private ProgressInfo progressTracker;

    public ZipExtractor(File zipFile, File destDir, char[] password, CancelFlag cancelFlag, ProgressListener progressListener) {
        this.archiveFile = zipFile;
        this.destDir = destDir;
        this.password = password;
        this.interruptChecker = cancelFlag;

        // This total is computed once, up front; each chunk written later adds its length through
        // addBytes.
        long dataToExtract = FileUtils.getZipContentSize(zipFile);
        this.progressTracker = new ShredProgress(progressListener, dataToExtract);
    }

    public ResultCode extract() {
        // Stays a success unless extraction is cancelled or an exception is thrown; skipped or
        // null headers leave it unchanged.
        ResultCode result = ResultCode.SUCC_UNZIP; // result
        ZipInputStream inputStream = null; // input stream of zipped content
        OutputStream outputStream = null; // output stream to file

        Log.i(TAG, archiveFile.getAbsolutePath());

        try {
            // setup zipFile
            ZipFile zipFile = new ZipFile(archiveFile.getAbsoluteFile());
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            String destDirPath = destDir.getAbsolutePath();
            String destDirCanonicalPath = destDir.getCanonicalPath();
            // The trailing separator keeps the prefix test below from accepting sibling folders:
            // with destination /a/dest, an entry ../dest2/x resolves to /a/dest2/x, which starts
            // with /a/dest but not with /a/dest/.
            if (!destDirCanonicalPath.endsWith(File.separator)) {
                destDirCanonicalPath = destDirCanonicalPath + File.separator;
            }

            // get our header info objects from our archive
            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

            // iterator through the list of header objects
            entries:
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = fileHeaderList.get(i);

                if (fileHeader != null) {
                    // destination pathname that we write to
                    String destFilePath = destDirPath + File.separator + fileHeader.getFileName();
                    // The stored entry name is appended as is, so only the canonical comparison
                    // that follows decides whether the entry stays inside the destination.
                    File destFile = new File(destFilePath);

                    // skip entries whose path leads outside of the destination folder
                    if (!destFile.getCanonicalPath().startsWith(destDirCanonicalPath)) {
                        Log.w(TAG, " > extract() > skipping entry outside destination: " + fileHeader.getFileName());
                        continue;
                    }

                    if (fileHeader.isDirectory()) { // if directory - no extraction necessary
                        destFile.mkdirs();
                    } else { // file
                        File parentDir = destFile.getParentFile();
                        // A file entry may appear without its own directory entry, so the parent
                        // folders are created here.
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        inputStream = zipFile.getInputStream(fileHeader);
                        outputStream = new FileOutputStream(destFile);

                        progressTracker.setMessage(destFilePath);

                        byte[] buff = new byte[BUFFER_SIZE];
                        int readLen;

                        while((readLen = inputStream.read(buff)) != -1) {
                            // Cancel is checked once per 8 KB chunk. Breaking here leaves the
                            // partly written file on disk and skips the remaining entries.
                            if (interruptChecker.isCancelled()) {
                                result = ResultCode.INTERRUPTED;
                                // The labelled break leaves the header loop with the current
                                // streams still open; the method then returns INTERRUPTED, and the
                                // finally block closes them.
                                break entries;
                            }
                            outputStream.write(buff, 0, readLen);
                            progressTracker.addBytes(readLen);
                        }

                        closeStreams(inputStream, outputStream);
                        // Already closed and checked, so the cleanup below does not close them again.
                        inputStream = null;
                        outputStream = null;

                        // Applies the attributes recorded in the header to the file that was just
                        // written.
                        UnzipUtil.applyFileAttributes(fileHeader, destFile);
                        Log.d(TAG, " > extract() > Done extracting: " + fileHeader.getFileName());
                    } // end - extracting
                } else {
                    Log.d(TAG, " > extract() > file header is null " + fileHeader.getFileName());
                }
            } // end loop - cycling through list of headers
            // Returning from inside try still runs the finally block, which has nothing to close
            // on the normal path.
            return result;
        } catch (ZipException e) {
            e.printStackTrace();
            result = ResultCode.ERR_ARCHIVE_ENGINE;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = ResultCode.ERR_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.ERR_IO;
        } catch (Exception e) {
            e.printStackTrace();
            result = ResultCode.ERR_UNZIP;
        } finally {
           try {
                // Only streams left non-null by an exception or a cancel reach this call.
                closeStreams(inputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Closes the output first, so the written file is released even if closing the zip4j input
     * throws; passing false to close keeps zip4j's check of the entry, so a failed check
     * propagates to the caller.
     */
    private void closeStreams(ZipInputStream inputStream, OutputStream outputStream) throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
        if (inputStream != null) {
            inputStream.close(false);
        }
    }
}
