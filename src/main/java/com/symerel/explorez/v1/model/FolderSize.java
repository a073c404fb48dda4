package com.symerel.explorez.v1.model;

import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;

/**
 * Recursive algorithm for computing the size of a folder and its contents.
 */
public class FolderSize {

    /**
     * Totals are computed once in the constructor; the getters just return the stored values.
     */
    private File root;

    private int fileCount;

    private int folderCount;

    private long size;

    /**
     * Returns the size computed for the root path.
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the file count within the folder.
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * Returns the folder count within the root.
     */
    public int getFolderCount() {
        return folderCount;
    }

    /**
     * Folder size constructor expecting the root path.
     */
    public FolderSize(final File root) {

        this.root = root;
        try {
            // Any exception is swallowed, so the counts may cover only part of the tree.
            computeSize(this.root);
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * The recursive method does all the work here; file sizes are accumulated in the size field.
     */
    private long computeSize(File directory) {

        if (!FileUtils.isExistingDirectory(directory)) {

            return 0;
        }

        final File[] files = directory.listFiles();
        // listFiles returns null for unreadable directories; those add nothing to the totals.
        if (files == null) {

            return 0;
        }

        long total = 0;
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
                this.fileCount++;
            } else if (!FileUtils.isSymbolicLink(file)) {
                total += computeSize(file);
                this.folderCount++;
            }
        }

        return total;
    }
}
