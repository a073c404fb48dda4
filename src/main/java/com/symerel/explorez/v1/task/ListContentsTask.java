/*
 * Lists one directory off the main thread and hands the sorted result to MainActivity.
 * doInBackground calls listContents, which reads the folder, skips hidden entries unless the
 * setting shows them, and wraps the sorted FileItems in a Selection. onPostExecute then calls
 * deliver, which passes the listed folder and that Selection to onListingLoaded.
 */
package com.symerel.explorez.v1.task;

import android.os.AsyncTask;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.archive.FileComparator;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.model.Selection;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Asynchronous task listing the contents of a directory for the file browser.
 */
public class ListContentsTask extends AsyncTask<File, Void, Selection> {

    private MainActivity activity;

    /**
     * Set on the worker thread by listContents and read on the main thread by deliver. AsyncTask
     * runs doInBackground before onPostExecute and makes its writes visible there, so deliver sees
     * the value.
     */
    private File dir;

    /**
     * Creates an instance of the task handing its listing to the given activity.
     */
    public ListContentsTask(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    protected Selection doInBackground(File... dirs) {

        return listContents(dirs);
    }

    @Override
    protected void onPostExecute(Selection selection) {

        deliver(selection);
    }

    /**
     * Main listing method; only the first directory is listed. Hidden entries are left out unless
     * the setting shows them, and the items are sorted by the current sort settings.
     */
    @SuppressWarnings("unchecked")
    protected Selection listContents(File... dirs) {

        // Calling the method with no directory throws, since dirs[0] does not exist.
        this.dir = dirs[0];
        List<FileItem> items = new ArrayList<FileItem>();
        boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

        // listFiles returns null for a directory that cannot be read; the listing is then empty.
        File[] files = this.dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!showHidden && FileUtils.isHiddenFile(file)) {
                    continue;
                }

                FileItem item = new FileItem(file.getAbsolutePath());
                item.setLength(file.length());
                // length and lastModified are both 0 for an entry removed after listFiles, so such
                // an entry is still listed, with zero size and a date at the epoch.
                item.setModified(new Date(file.lastModified()));
                items.add(item);
            }
        }

        Collections.sort(items, new FileComparator());
        return new Selection(items);
    }

    /**
     * Call back delivery method, run on the main thread.
     */
    protected void deliver(Selection selection) {

        this.activity.onListingLoaded(this.dir, selection);
    }
}
