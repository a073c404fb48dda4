package com.symerel.explorez.v1.archive;

import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.task.ProgressInfo;
import com.symerel.explorez.v1.task.ProgressListener;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Zips a list of files and folders into one archive at destPath. It checks the cancel flag between
 * items and between read chunks, and reports bytes read to the progress tracker.
 */
public class ZipCompressor {
    private static final String TAG = ZipCompressor.class.getSimpleName();
    private List<File> files;
    private String destPath;
    ZipParameters parameters;

    private ProgressInfo progressTracker;
    private CancelFlag interruptChecker;
    private ZipOutputStream zipOutputStream;
    private InputStream inputStream;

    private char[] password;
    /**
     * Constructor
     *
     * @param files     list of files to zip
     * @param destPath  path to zip file that is to be created
     * @param password  password to use for encrypting created zip file
     * @param cancelFlag  task to check while zipping, if task gets cancelled
     * @param progressListener listener for zipping progress
     */
    public ZipCompressor(List<File> files, String destPath, char[] password, CancelFlag cancelFlag, ProgressListener progressListener) {

        this.files = files;
        this.destPath = destPath;
        this.interruptChecker = cancelFlag;
        this.password = password;
        // The progress total is measured once here, from the input sizes at construction time,
        // before any zipping starts.
        long dataToCompress = FileUtils.getTotalSize(files);
        Log.d(TAG, "dataToCompress = " + dataToCompress);
        this.progressTracker = new ShredProgress(progressListener, dataToCompress);

        // The parameters are built once and reused for every entry written by compress.
        setupParameters();
    }

    private void setupParameters() {
        // Initiate Zip Parameters which define various properties such
        // as compression method, etc.
        parameters = new ZipParameters();

        // set compression method to deflate compression
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

        // set compression level
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        // check if encrypting files
        if (!FileOperations.isEmptyChars(password)) {
            // Reached only when FileOperations.isEmptyChars reports a non-empty password.
            // Otherwise no encryption settings are applied.
            parameters.setEncryptFiles(true);

            // set encryption method to AES
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

            // Set AES key strength
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

            // Set password
            parameters.setPassword(password);
        }
    }

    /**
     * Method that does zipping
     *
     * @return result code
     */
    public ResultCode compress() {
        ResultCode res = ResultCode.ERR_ZIP;
        // Set by an item that fails or is cancelled, so a later item's success does not hide it.
        ResultCode failed = null;
        try {

            // Opening the FileOutputStream creates or truncates destPath right away. Any existing
            // file there is replaced even if zipping later fails or is cancelled.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(new File(destPath)));

            for (File file : files) {
                // Cancel is checked before each top-level item. Nested folders and files check
                // again in compressDirectory and compressFile.
                if (interruptChecker.isCancelled()) {
                    res = ResultCode.INTERRUPTED;
                    break;
                }
                // A top-level folder is stored under its own name, so its contents keep that
                // folder as a prefix. A top-level file goes to the archive root with an empty
                // relative path.
                if (file.isDirectory()) {
                    // zip folder
                    res = compressDirectory(file.getName(), file.getAbsolutePath());
                } else {
                    // zip file
                    res = compressFile("", file.getAbsolutePath());
                }
                if (res != ResultCode.SUCC_ZIP) {
                    failed = res;
                }
            }

            zipOutputStream.finish();
            return failed != null ? failed : res;
        } catch (ZipException e) {
            e.printStackTrace();
            res = ResultCode.ERR_ARCHIVE_ENGINE;
        } catch (IOException e) {
            e.printStackTrace();
            res = ResultCode.ERR_IO;
        } catch (Exception e) {
            e.printStackTrace();
            res = ResultCode.ERR_ZIP;
        } finally {
            // Runs on success and on every exception, so the output stream is closed either way.
            closeStreams();
        }

        return res;
    }

    /**
     * Helper method which does compression of folder using file its relative name
     * and relative path
     *
     * @param zipRelPath location path, relative path for file in zip (to preserve folder structure)
     * @param path       path to folder that is to be compressed
     * @return result code
     * @throws ZipException
     * @throws IOException
     */
    private ResultCode compressDirectory(String zipRelPath, String path) throws ZipException, IOException {

        // Checked at every folder level, so deep trees stop without walking their remaining
        // children.
        if (interruptChecker.isCancelled()) {
            return ResultCode.INTERRUPTED;
        }

        // result code
        ResultCode res = ResultCode.SUCC_ZIP;
        // Set by a child that fails or is cancelled, so a later sibling's success does not hide it.
        ResultCode failed = null;

        // get list of file names in path
        String[] names = new File(path).list();

        // something happened to path...does not exist
        if (names == null) {
            // File.list returns null when path is not a directory or cannot be read. The whole
            // folder is then reported as ERR_ZIP.
            return ResultCode.ERR_ZIP;
        }

        // An empty folder adds nothing to the archive and returns SUCC_ZIP.
        for (String name : names) {

            File file = new File(path + File.separator + name);

            if (file.isDirectory()) {
                // file is a dir, recurse with its relative path in zip
                res = compressDirectory(zipRelPath + File.separator + name, path + File.separator + name);
            } else {
                // file is a file
                // zipRelPath - is directory you are in
                res = compressFile(zipRelPath, path + File.separator + name);
            }
            if (res != ResultCode.SUCC_ZIP) {
                failed = res;
            }
        }
        return failed != null ? failed : res;
    }

    /**
     * method to do compression of a file given a zipRelPath which is a name of the
     * directory you are in, path which is path to file that is to be compressed
     * and returns result code
     *
     * @param zipRelPath
     *          location path, relative path for file in zip (to preserve folder structure)
     * @param path full path to file that is to be compressed
     * @return result code
     * @throws ZipException
     * @throws IOException
     */
    private ResultCode compressFile(String zipRelPath, String path) throws ZipException, IOException {

        File file = new File(path);
        if (file.isDirectory() || file.getAbsolutePath().equals(destPath)) {
            // Folders are expanded only by compressDirectory, and the archive being written would
            // read its own growing output without end. Both are skipped as a success.
            return ResultCode.SUCC_ZIP;
        }



        if (interruptChecker.isCancelled()) {
            return ResultCode.INTERRUPTED;
        }

        parameters.setRootFolderInZip(zipRelPath);

        // Add file entry to the zip
        zipOutputStream.putNextEntry(file, parameters);

        // Uses an 8 KB buffer. Each chunk is written and counted in progress before the next read.
        byte[] buff = new byte[8192];
        int readLen;
        FileInputStream in = new FileInputStream(path);
        // Kept in the field too, so closeStreams closes it if reading or writing throws.
        inputStream = in;

        // The file path is reported to progress before any of its bytes.
        progressTracker.setMessage(path);

        // For a file, read returns -1 at end of input, which ends the loop.
        while ((readLen = in.read(buff)) > 0) {
            // On cancel the input file is closed before returning INTERRUPTED. The bytes already
            // written for this entry stay in the output.
            if (interruptChecker.isCancelled()) {
                in.close();
                zipOutputStream.closeEntry();
                return ResultCode.INTERRUPTED;
            }

            zipOutputStream.write(buff, 0, readLen);

            progressTracker.addBytes(readLen);
        }

        in.close();
        zipOutputStream.closeEntry();

        return ResultCode.SUCC_ZIP;
    }

    /**
     * safely closes io streams
     */
    private void closeStreams() {
        // Each stream is closed on its own, so a failure closing one does not skip the other.
        // Close errors are only printed.
        if (zipOutputStream != null) {
            try {
                zipOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
