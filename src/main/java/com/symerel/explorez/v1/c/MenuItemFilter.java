/*
 * Decides which file actions apply to a given file and removes the rest from a menu. menuIdsFor
 * picks the ids to keep from the file's state and the secure-delete setting.
 * removeUnavailableItems then removes each id in ALL_MENU_IDS that is not among them. Ids outside
 * ALL_MENU_IDS, such as copy, cut and open-with, are never removed by this filter.
 */
package com.symerel.explorez.v1.c;

import android.view.Menu;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.settings.AppSettings;

import java.io.File;

public class MenuItemFilter {

	/**
	 * getAllMenuIds returns this same public array, so any change to its contents changes which
	 * ids can be removed.
	 */
	public static int[] ALL_MENU_IDS = {
        R.id.menu_shred,
        R.id.menu_delete,
        R.id.menu_hide,
        R.id.menu_unhide,
        R.id.menu_props,
        R.id.menu_share,
        R.id.menu_rename,
        R.id.menu_zip,
        R.id.menu_unzip
    };

    public static int[] getAllMenuIds() {
        return ALL_MENU_IDS;
    }


    /**
     * Returns false and leaves the menu untouched for null input. A locked file gets no ids, so
     * every listed id is removed. Returns true once filtering ran.
     */
    public static boolean removeUnavailableItems(Menu menu, File file) {
        if(menu == null || file == null) {
            return false;
        }

        int[] menuIds = menuIdsFor(file);
        if (menuIds == null) {
            return false;
        }

        int[] allIds = getAllMenuIds();

        // Each candidate id is searched for in the kept ids. For a plain directory this removes
        // share, unzip, and whichever of hide/unhide and shred/delete was not chosen.
        for (int id : allIds) {
            boolean found = false;

            for (int keptId : menuIds) {
                if(id == keptId) {
                    found = true;
                    break;
                }
            }

            if(!found) {
                menu.removeItem(id);
            }
        }

        return true;
    }


    public static int[] menuIdsFor(File file) {

        final int deleteAction;

        final int hideAction;

        if(AppSettings.getInstance().isSecureDeletedMode()) {
            deleteAction = R.id.menu_shred;
        }
        else {
            deleteAction = R.id.menu_delete;
        }

        // Hide is offered only when the file has neither a no-media marker nor a hidden state;
        // either one switches the choice to unhide.
        if ( ! FileUtils.hasNoMediaMarker(file) && ! FileUtils.isHiddenFile(file) ) {
            hideAction = R.id.menu_hide;
        }
        else {
            hideAction = R.id.menu_unhide;
        }

        // Checks run in this order, so a locked directory gets no actions, and the external
        // storage root keeps only properties even if it is also a directory.
        if (FileUtils.isLocked(file)) {
            return new int[] {  };
        }
        else if (FileUtils.isExternalStorageRoot(file)) {
            return new int[] { R.id.menu_props };
        }
        else if (file.isDirectory()) {
            return new int[] { R.id.menu_copy, R.id.menu_cut, hideAction, deleteAction, R.id.menu_rename, R.id.menu_zip, R.id.menu_props };
        }
        else if (FileUtils.isZipFile(file)) {
            return new int[] { R.id.menu_open_with, R.id.menu_share, R.id.menu_copy, R.id.menu_cut, hideAction, deleteAction, R.id.menu_rename, R.id.menu_unzip, R.id.menu_props };
        }
        else {
            return new int[] { R.id.menu_open_with, R.id.menu_share, R.id.menu_copy, R.id.menu_cut, hideAction, deleteAction, R.id.menu_rename, R.id.menu_zip, R.id.menu_props };
        }

    }

	
}
