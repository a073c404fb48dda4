package com.symerel.explorez.v1.model;

import android.util.Log;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.StorageUtils;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Storage utility container class. Stores a File root instance representing either a mounted
 * external storage or an internal storage available on the device.
 */
public class StorageDevice {

    private static final String TAG = StorageDevice.class.getSimpleName();

    private File root;

    private StorageType type;

    private long totalSpace;

    private long freeSpace;

    private long usedSpace;

    boolean locked;

    /**
     * Checks whether the storage is locked.
     */
    public boolean isLocked() {
        return locked;
    }

    public enum StorageType {

        INTERNAL, SDCARD;

        /**
         * Labels are read from the app resources, so they follow the current locale.
         */
        public String toString() {
            String desc = "";

            if (this == INTERNAL) {
                desc = App.getAppResources().getString(R.string.IDS_0275);
            } else if (this == SDCARD) {
                desc = App.getAppResources().getString(R.string.IDS_0276);
            }

            return desc;
        }

    }

    private StorageDevice() {
    }

    /**
     * Initialize the storage with a backing instance of File to which spaces are computed.
     */
    public StorageDevice(File root, StorageType type) {
        super();
        this.root = root;
        this.type = type;
        // Space figures are taken once here; they are updated again only by an explicit refresh().
        refresh();
        this.locked = false;
    }

    /**
     * Refresh the storage space statistics.
     */
    public void refresh() {
        this.totalSpace = this.root.getTotalSpace();
        this.freeSpace = this.root.getFreeSpace();
        // For example, 64 GB total and 20 GB free give 44 GB used. A missing root reports 0 for
        // both, so it shows 0 used.
        this.usedSpace = this.totalSpace - this.freeSpace;
    }

    public StorageType getType() {
        return this.type;
    }

    public String getPath() {
        return this.root.getAbsolutePath();
    }

    public File getRoot() {
        return this.root;
    }

    public long getTotal() {
        return this.totalSpace;
    }

    public long getUsed() {
        return this.usedSpace;
    }

    @Override
    public String toString() {
        return this.root.getAbsolutePath();
    }

    /**
     * Deletes the device's app files folder, unless the device is locked.
     */
    public static ResultCode cleanTempDir(StorageDevice device) {

        // A locked device returns at once, and its files folder is left untouched.
        if (device.isLocked()) {
            return ResultCode.DEVICE_LOCKED;
        }

        return deleteAppFilesFolder(device.getRoot());

    }

    /**
     * Describe the target storage type.
     */
    public static String describeType(StorageDevice device) {

        if (device == null) {
            return "";
        }
        return device.getType().toString();

    }

    /**
     * Deletes the app's files folder on the given root and returns the result code.
     */
    public static ResultCode deleteAppFilesFolder(File root) {

        File tempDir = new File(StorageUtils.getAppFilesFolder(root));

        return FileOperations.forceDelete(tempDir);

    }

    /**
     * Checks if a path is writable or not.
     */
    public static boolean isWritablePath(String path) {

        return testWritable(new File(path));

    }

    /**
     * Tests if a file object is writable.
     */
    public static boolean testWritable(File file) {

        try {

            // The prefix must be at least three characters or createTempFile throws. The probe
            // file is created inside the folder being tested and then deleted.
            File tempFile = File.createTempFile("___", ".tmp", file);
            if (tempFile != null) {
                tempFile.delete();
            } else {
                return false;
            }

        } catch (IOException ioe) {
            return false;
        } catch (Exception e) {
            // Runtime failures such as a SecurityException also count as not writable.
            return false;
        }

        return true;
    }

    /**
     * Lists all available storage roots in the system
     */
    public static File[] listStorageRoots() {

        File file = new File("/storage");
        if (!file.exists()) {
            // Falls back to /mnt when /storage is absent. listFiles returns null if the chosen
            // folder cannot be read.
            file = new File("/mnt");
        }

        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                Log.d(TAG, file.getAbsolutePath());
                // Keeps only writable, visible, real directories; symbolic links are dropped so no
                // root appears twice.
                return file.isDirectory()
                        && file.exists()
                        && file.canWrite()
                        && !file.isHidden()
                        && !FileUtils.isSymbolicLink(file);
            }
        });
    }

}
