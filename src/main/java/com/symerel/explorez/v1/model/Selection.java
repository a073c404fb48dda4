package com.symerel.explorez.v1.model;

import java.util.List;

/**
 * Encapsulates a files selection object.
 */
public class Selection {

    private List<FileItem> items;

    /**
     * This flag is set separately and is not derived from the items.
     */
    private boolean selectAll = false;

    /**
     * Construct with selected items.
     */
    public Selection(List<FileItem> items) {

        // The caller's list is kept as is, not copied.
        this.items = items;
    }

    /**
     * Returns list of selected items.
     */
    public List<FileItem> getItems() {
        return items;
    }

    /**
     * Checks if items includes all items.
     */
    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * Sets selectAll flag.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

}
