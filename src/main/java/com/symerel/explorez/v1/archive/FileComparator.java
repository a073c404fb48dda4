/*
 * Orders FileItem entries using the sort settings read from AppSettings when the comparator is
 * created. Directories can be forced ahead of files. Entries are then compared by name ignoring
 * case, by modification time or by length, with the sign flipped for descending order.
 */
package com.symerel.explorez.v1.archive;

import com.symerel.explorez.v1.AppEnums;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.settings.AppSettings;

import java.util.Comparator;

public class FileComparator implements Comparator{

    @Override
    public int compare(Object e1, Object e2) {
        // Raw Comparator: both arguments are cast, so anything other than a FileItem throws
        // ClassCastException.
        return compareEntries((FileItem)e1, (FileItem)e2);
    }

    /**
     * These fields are set once in the constructor, so a changed setting takes effect only with a
     * new FileComparator.
     */
    private boolean dirsFirst = false;
    private AppEnums.SortField sortField ;     /// e.g. name, size, modified, etc.
    private int sortDirection;      /// ascending or descending

    public FileComparator() {
        this.dirsFirst = AppSettings.getInstance().isShowDirsFirst();
        this.sortField = AppSettings.getInstance().getSortField();
        // Descending becomes -1, which negates every field comparison below.
        this.sortDirection = AppSettings.getInstance().getSortDirection() == AppEnums.SortOrder.ASCENDING ? 1 : -1;
    }

    public int compareEntries(FileItem e1, FileItem e2) {
        // directories before files
        if (dirsFirst) {
             // Only a directory paired with a regular file is ordered here. Two directories or two
             // files fall through to the field comparison, and this rule ignores sortDirection.
             if (e1.getFile().isDirectory() && e2.getFile().isFile()) {
                return -1;
            } else if (e2.getFile().isDirectory() && e1.getFile().isFile()) {
                return 1;
            }
        }

        switch (sortField) {
            case NAME:
                // For names b and A, compareToIgnoreCase is positive, so ascending puts A first
                // and descending puts b first.
                return this.sortDirection * e1.getName().compareToIgnoreCase(e2.getName());
            case MTIME:
                return this.sortDirection * e1.getModified().compareTo(e2.getModified());
            case SIZE:
                return this.sortDirection * Long.valueOf(e1.getLength()).compareTo(Long.valueOf(e2.getLength()));
            default:
                // Any other sort field treats all entries as equal.
                return 0;
        }
    }
}
