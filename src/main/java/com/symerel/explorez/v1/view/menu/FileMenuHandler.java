/*
 * Shared click handling for file-selection menus, used by the popup and toolbar listener
 * subclasses. The selected FileItems are fetched lazily from MainActivity and kept until
 * setSelection replaces them. handleItemClick routes each menu id to a FileActions call. Copy,
 * cut, share, delete, shred and zip act on the whole selection; open-with, hide, properties,
 * rename, shortcut and unzip act on its first item. After any command with a non-empty selection,
 * the activity's action mode is ended.
 */
package com.symerel.explorez.v1.view.menu;

import android.app.Activity;
import android.app.Instrumentation;
import android.util.Log;
import android.view.MenuItem;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.FileActions;
import com.symerel.explorez.v1.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FileMenuHandler {
    private static final String TAG = FileMenuHandler.class.getSimpleName();
    private MainActivity activity;
    private List<FileItem> selection;
    public List<FileItem> getSelection() {
        // The first call caches the activity's selection; later calls return that same list even
        // if the activity's selection changes, until setSelection replaces it (setting null makes
        // the next call fetch again).
        if (selection==null) selection = activity.getSelectedItems();
        return selection;
    }
    public void setSelection(List<FileItem> selection) {
        this.selection = selection;
    }

    public FileMenuHandler(Activity activity) {
        // Only a MainActivity is stored; for any other Activity the field stays null.
        if (activity instanceof MainActivity) this.activity = (MainActivity) activity;
    }

    /**
     * Each item lead to a {@link MenuItem#getItemId()} so perform the functionality accordingly
     * @param item item which is clicked
     * @return whether command was handled or not
     */
    protected boolean handleItemClick(final MenuItem item) {
        // With an empty or null selection nothing runs, action mode stays open and false is
        // returned.
        if (getSelection()==null || getSelection().size()==0) return false;
        File currFile = getSelection().get(0).getFile();

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_share:
                FileActions.shareFiles(FileItem.toFiles(getSelection()), activity);
                handled = true;
                break;

            case R.id.menu_open_with:
                FileActions.openFile(currFile, true);
                handled = true;
                break;

            case R.id.menu_hide:
            // Hide and unhide share one branch; toggleHidden decides the direction from the file
            // itself.
            case R.id.menu_unhide:
                FileActions.toggleHidden(currFile, activity);
                handled = true;
                break;

            case R.id.menu_props:
                FileActions.showProperties(getSelection().get(0).getFile(), activity);
                handled = true;
                break;

            case R.id.menu_copy:
                FileActions.copyFiles(FileItem.toFiles(getSelection()), activity);
                handled = true;
                break;
            case R.id.menu_cut:
                FileActions.cutFiles(FileItem.toFiles(getSelection()), activity);
                handled = true;
                break;
            case R.id.menu_delete:
                // Delete and shred use the same confirmation call, differing only in the final
                // flag, which is true for shred.
                FileActions.confirmDelete(FileItem.toFiles(getSelection()),activity, activity.getCurrentDir(), false);
                handled = true;
                break;
            case R.id.menu_shred:
                FileActions.confirmDelete(FileItem.toFiles(getSelection()), activity, activity.getCurrentDir(), true);
                handled = true;
                break;
            case R.id.menu_rename:
                FileActions.showRenameDialog(currFile, activity);
                handled = true;
                break;
            case R.id.menu_shortcut:
                FileActions.createShortcut(currFile, activity);
                handled = true;
                break;
            case R.id.menu_unzip:
                // Unzip wraps the single first file in a list because unzipFiles takes a list; the
                // null third argument is passed as is.
                List<File> fileList = new ArrayList<>();
                fileList.add(currFile);
                FileActions.unzipFiles(activity, fileList, null);
                handled = true;
                break;

            case R.id.menu_zip:
                FileActions.zipFiles(FileItem.toFiles(getSelection()), activity);
                handled = true;
                break;
            case R.id.menu_cancel:
                new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
                // Cancel closes the whole activity, not just the menu.
                activity.finish();
                handled = true;
                break;

            default:
                // Unknown ids are only logged; they still fall through to finishActionMode below
                // and return false.
                Log.d(TAG, " > onFileItemsClicked() > Invalid menu command = " + item.getItemId());
                break;
        }
        // Runs after every switch branch, so any command ends the action mode, including one that
        // was not recognised.
        activity.finishActionMode();
        return handled;
    }
}
