/*
 * Holds the display state of one file row: the File, a name, a size, a modified date and a
 * selected flag. Equality and hashing use the File alone, while the static helpers find items by
 * name or unwrap them into plain File lists.
 */
package com.symerel.explorez.v1.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File item common display implementation for Grid/Browser views etc.
 */
public class FileItem {

    private File file;

    private String name;

    private long length;

    private Date modified;

    private boolean selected = false;

    public FileItem() {
    }

    /**
     * Constructor with file path.
     */
    public FileItem(String filePath) {
        // The name is the last path segment, as File.getName returns it; length starts at 0 and
        // modified stays null until the setters fill them.
        this.file = new File(filePath);
        this.name = this.file.getName();
        this.length = 0;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only file feeds the hash, matching equals; an item with no file hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain FileItem even when
        // both hold the same file.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileItem other = (FileItem) obj;
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!file.equals(other.file)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the index of a matching item by name.
     */
    public static int indexOfItem(List<FileItem> items, FileItem search) {

        int index = -1;
        for (FileItem item : items) {
            index++;
            // Matches by name ignoring case, not by equals: for names a.txt and B.txt and a search
            // name b.TXT, index goes 0 then 1 and 1 is returned; an empty list or no match gives
            // -1.
            if (item.getName().equalsIgnoreCase(search.getName())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns a list of file instances of the supplied file items.
     */
    public static List<File> toFiles(List<FileItem> items) {

        // Keeps list order; an item whose file was never set adds null.
        List<File> files = new ArrayList<File>();
        for (FileItem item : items) {
            files.add(item.getFile());
        }

        return files;
    }

}
