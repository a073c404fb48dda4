/*
 * Static helpers that carry out a file browser's actions on a selection of File objects: putting
 * entries on the clipboard, confirming and starting delete or shred, renaming, opening zip and
 * unzip dialogs, opening and sharing through ACTION_VIEW and ACTION_SEND_MULTIPLE intents,
 * toggling hidden state and adding home-screen shortcuts. handleMenuAction maps a menu id to one
 * of these. List actions get the whole selection and single-file actions get only the first entry.
 * Several methods cast their Activity to MainActivity to read the current directory or refresh the
 * listing, so they must be called from that activity. Hiding takes one of two paths: files go
 * through FileUtils.setHidden, and directories get a .nomedia marker followed by a delayed rescan,
 * with media changes reported as scan broadcasts through MediaStoreHelper.
 */
package com.symerel.explorez.v1.archive;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.c.MenuMarker;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.task.FileDeleteTask;
import com.symerel.explorez.v1.view.AuthenticateActivity;
import com.symerel.explorez.v1.view.CreateZipDialog;
import com.symerel.explorez.v1.view.UnzipDialog;
import com.symerel.explorez.v1.view.dialog.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileActions {

    protected static final String TAG = FileActions.class.getSimpleName();

    /**
     * Copy files into an internal FS-like clipboard
     *
     * @param selection files to place in the clipboard
     */
    public static void copyFiles(final List<File> selection, final Activity activity) {
        // copyFiles and cutFiles differ only in the second argument to setClipboard (0 here, 1 in
        // cutFiles) and in the toast text.
        FileOperations.setClipboard(selection, 0);
        // The selection count is formatted into the message, so copying three files shows the
        // string with 3.
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.IDS_0212, selection.size()),
                Toast.LENGTH_LONG).show();
        // Asks Android to recreate the options menu, so its next build sees the updated clipboard.
        activity.invalidateOptionsMenu();
    }

    /**
     * Cut files and place them into an internal FS-like clipboard
     *
     * @param selection files to place in the clipboard
     */
    public static void cutFiles(final List<File> selection, final Activity activity) {
        FileOperations.setClipboard(selection, 1);
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.IDS_0213, selection.size()),
                Toast.LENGTH_LONG).show();
        activity.invalidateOptionsMenu();
    }

    /**
     * Shows the file's properties in a dialog with a single OK button. A null activity is ignored,
     * but a null file fails at getName. getFileProperties is called twice, once joined into the
     * message text and once as list items, so its work runs two times per dialog.
     */
    public static void showProperties(final File file, Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme());
        builder.setTitle(activity.getString( R.string.IDS_0103,file.getName()))
                .setMessage(TextJoiner.join(FileOperations.getFileProperties(file,activity)))
                .setItems(FileOperations.getFileProperties(file,activity), null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public static void confirmDelete(final List<File> paths, final MainActivity activity, final File currentDir, final boolean shred) {
        // The shred flag picks both the title and the message strings and is passed on to
        // FileDeleteTask, so one dialog serves both plain delete and shred.
        final int title = shred ? R.string.IDS_0045 : R.string.IDS_0044;
        final int msg = shred ? R.string.IDS_0088 : R.string.IDS_0089;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme());

        // The message names every selected entry via joinFileNames. The dialog is not cancelable,
        // so a back press or an outside tap can't dismiss it, and only OK starts deletion.
        builder.setMessage(activity.getString(msg, FileUtils.joinFileNames(paths)))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the shared thread pool rather than AsyncTask's default serial
                        // executor, and the whole list is passed as the task's single parameter.
                        new FileDeleteTask(activity, currentDir, shred)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setTitle(title);

        AlertDialog dialog = builder.create();
        if (activity != null) {
            dialog.show();
        }
    }

    /**
     * Prompts for a new name in an EditText prefilled with the current one; the rename happens
     * only when OK is pressed. The activity is used to build the EditText before any null check,
     * so callers must pass a non-null activity.
     */
    public static void showRenameDialog(final File file, final Activity activity) {
        final EditText editText = new EditText(activity);
        editText.setHint(activity.getString(R.string.IDS_0095));
        editText.setSingleLine();
        editText.setText(file.getName());

        if (activity != null) {
            new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                    .setTitle(activity.getString(R.string.IDS_0096, file.getName()))
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CharSequence renameText = editText.getText();
                            boolean result;
                            try {
                                // The new entry stays in the same parent directory. An empty name
                                // resolves to the parent itself, which exists, so renaming
                                // notes.txt to an empty name is refused and shows the error
                                // dialog.
                                File newPath = new File(file.getParentFile(), renameText.toString());
                                // renameTo reports most failures by returning false rather than
                                // throwing. The false branch and the catch therefore show the same
                                // error dialog. renameTo would replace an existing file, so another
                                // entry of the new name is refused; a change of case only is not.
                                result = (!newPath.exists() || renameText.toString().equalsIgnoreCase(file.getName())) && file.renameTo(newPath);
                                if (result) {
                                    // The toast reads file.getName(), which still gives the old
                                    // name because renameTo does not change this File object.
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.IDS_0058, file.getName(),
                                                    renameText), Toast.LENGTH_LONG).show();
                                    ((MainActivity)activity).refreshListing();
                                } else if (activity != null) {
                                    new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme()).setTitle(activity.getString(R.string.IDS_0046))
                                            .setMessage(activity.getString(R.string.IDS_0094, file.getName())).show();
                                }
                            } catch (Exception ex) {
                                // Any exception, including one from the cast above, is logged and
                                // shows the same message as a false rename, plus an alert icon.
                                Log.e(TAG, "Error occured while renaming path", ex);
                                if (activity != null) {
                                    new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme()).setIcon(R.mipmap.ic_icon_alert)
                                        .setTitle(activity.getString(R.string.IDS_0046))
                                            .setMessage(activity.getString(R.string.IDS_0094, file.getName())).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
        }
    }

    /**
     * Compresses the file selection to a new zip file.
     */
    public static void zipFiles(List<File> selection, Activity activity) {
        // A null or empty selection does nothing.
        if (selection == null || selection.size() < 1) {
            return;
        }

        MainActivity mainActivity = (MainActivity) activity;

        // The archive is named after the first entry plus .zip and placed in the current
        // directory. For example, selecting photos and notes.txt in /sdcard/Docs hands the dialog
        // the directory /sdcard/Docs and the name photos.zip.
        String zipFileName = selection.get(0).getName() + ".zip";
        String dir = mainActivity.getCurrentDir().getAbsolutePath();

        // Errors while building or showing the dialog are only logged; the user sees nothing.
        try {
            CreateZipDialog zipDialog = new CreateZipDialog(mainActivity
                    , App.getAppResources().getString(R.string.IDS_0306, zipFileName)
                    , App.getAppResources().getString(R.string.IDS_0307)
                    , dir
                    , zipFileName
                    , selection);
            zipDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, " > zip() > exception = ", ex);
        }
    }

    /**
     * Only the first selected file is treated as the archive, and it is extracted into the
     * activity's current directory. The activity must be a MainActivity because of the cast.
     */
    public static void unzipFiles(Activity activity,List<File> selectedFiles, MenuMarker guiMenu ) {
        if (selectedFiles== null || selectedFiles.size() < 1) {
            return;
        }

        File zipFile = selectedFiles.get(0);
        String destinationPath = ((MainActivity) activity).getCurrentDir().getAbsolutePath();

        try {
            UnzipDialog unzipDialog = new UnzipDialog(activity, zipFile, destinationPath);
            unzipDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, " > unzip() > exception = ", ex);
        }
    }

    /**
     * Looks up the foreground activity through App instead of taking one as a parameter, and
     * returns silently when there is none.
     */
    public static void openFile(File file, boolean isAppChoose) {
        Activity activity = App.getCurrentActivity();
        if ( activity== null) return;
        try {

            Intent newIntent = new Intent();
            newIntent.setAction(android.content.Intent.ACTION_VIEW);
            Uri fileUri = Uri.fromFile(file);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()).toLowerCase());

            // Directories get the resource/folder type, so apps that browse folders can answer the
            // intent.
            if (file.isDirectory()) {
                newIntent.setDataAndType(fileUri, "resource/folder");
                Log.d(TAG, ".openFile() > opening directory...");
            } else {
                newIntent.setDataAndType(fileUri, (mimeType == null ? "*/*" : mimeType));
            }
            // With isAppChoose the system chooser is shown even when a default handler exists.
            if (isAppChoose) {
                activity.startActivity(Intent.createChooser(newIntent, activity.getString(R.string.IDS_0055)));
            }
            else {
                activity.startActivity(newIntent);
            }
        } catch (Exception e) {
            // Any failure to start an activity, such as no app for the type, ends in the no-app
            // toast.
            DialogHelper.showNoAppToast(activity);
        }
    }

    /**
     * An empty selection returns at once, and ids not listed in the switch do nothing.
     */
    public static void handleMenuAction(List<File> selection, int menuId,MainActivity activity) {
        if (selection.size()==0) {
            return;
        }
        final File selectionFile = selection.get(0);
        switch (menuId) {
            case R.id.menu_cancel:
                new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
                activity.finish();
                break;
            case R.id.menu_copy:
                FileActions.copyFiles(selection,activity);
                break;
            case R.id.menu_cut:
                FileActions.cutFiles(selection,activity);
                break;
            case R.id.menu_delete:
                    // Plain delete and shred share confirmDelete and differ only in the final
                    // flag.
                    FileActions.confirmDelete(selection, activity, activity.getCurrentDir(), false);
                    break;
            // Hide and unhide share one case because toggleHidden flips whatever state the first
            // entry has, not the state the menu item names. For example, choosing hide on an
            // already hidden file unhides it.
            case R.id.menu_unhide:
            case R.id.menu_hide:
                    FileActions.toggleHidden(selectionFile, activity);
                    break;
            case R.id.menu_open_with:
                FileActions.openFile(selectionFile,true);
                break;
            case R.id.menu_props:
                FileActions.showProperties(selectionFile,activity);
                break;
            case R.id.menu_rename:
                FileActions.showRenameDialog(selectionFile,activity);
                break;
            case R.id.menu_share:
                FileActions.shareFiles(selection,activity);
                break;
            case R.id.menu_shred:
                FileActions.confirmDelete(selection, activity, activity.getCurrentDir(), true);
                break;
            case R.id.menu_unzip:
                List<File> selectedFiles = new ArrayList<>();
                // Only the first entry is wrapped in a fresh list for unzipFiles.
                selectedFiles.add(selectionFile);
                FileActions.unzipFiles(activity,selectedFiles, null);
                break;
            case R.id.menu_zip:
                FileActions.zipFiles(selection,activity);
                break;
        }
    }

    /**
     * Walks the tree depth first and asks the media scanner to rescan each media file found. A
     * non-directory, or an unreadable directory where list returns null, ends that branch quietly.
     */
    private static void scanDirectoryForMedia(File directory) {
        if (!directory.isDirectory()) {
            return;
        }
        String[] files = directory.list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            File entry = new File(directory, file);
            if (entry.isDirectory()) {
                scanDirectoryForMedia(entry);
            } else {
                if (FileUtils.isMedia(entry)) {
                    MediaStoreHelper.refreshMediaStore(entry);
                }
            }
        }
    }

    private static void doNotifyMediaChange(Context context, final File file, boolean sendNotification) {
        // When asked, shows a toast and a status-bar notification before scheduling the scan.
        if (sendNotification) {
            Toast.makeText(context, R.string.IDS_0024, Toast.LENGTH_SHORT).show();
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.IDS_0024))
                        .setContentText(context.getString(R.string.IDS_0025))
                        .setSmallIcon(R.mipmap.filetype_storage)
                        .setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is a random int plus a port constant, so repeated calls
                // almost always get new ids and stack rather than replace each other. The sum may
                // wrap around, which still gives a valid int id. Any failure while notifying is
                // swallowed.
                notificationManager.notify(new Random().nextInt() + Constants.Ports.servicePort, builder.build());
            } catch (Exception e) {
                // ignore
            }
        }

        // new Handler() binds to the current thread's Looper and throws if that thread has none,
        // so this must be called from a Looper thread such as the UI thread. The scan then runs
        // later on that same thread, not in the background.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                scanDirectoryForMedia(file);
            }

        });
    }

    /**
     * Public entry point; all the work happens in doNotifyMediaChange.
     */
    public static void notifyMediaChange(Context context, File file, boolean sendNotification) {
        doNotifyMediaChange(context, file, sendNotification);
    }


    /**
     * Marks or removes a path as hidden
     *
     * @param file     file to toggle
     * @param activity
     * @return <code>true</code> if success
     */
    public static boolean toggleHidden(final File file, final MainActivity activity) {
        // A null or missing path returns false without any dialog. Otherwise the hidden-items
        // notice is shown first, then directories are toggled through a .nomedia marker and files
        // through toggleHiddenFile.
        if (file != null && file.exists()) {
            DialogHelper.showHiddenItemsNotice(activity);
            if (file.isDirectory()) {
                return toggleNoMedia(file, activity);
            }
            else {
                return toggleHiddenFile(file, activity);
            }
        }
        return false;
    }

    private static boolean toggleHiddenFile(final File file, final MainActivity activity) {
        // The target state is the opposite of the current one. The File returned by setHidden, not
        // the original, is used for the media check and the rescan, and the method returns true
        // once it gets this far.
        File result = FileUtils.setHidden(file,!FileUtils.isHiddenFile(file));
        if (FileUtils.isMedia(result)) {
            MediaStoreHelper.refreshMediaStore(result);
        }
        activity.refreshListing();
        return true;
    }

    private static boolean toggleNoMedia(final File dir, final MainActivity activity) {
        // The marker is added only when the directory has neither a marker nor hidden status, and
        // it is removed in every other case. For example, a visible folder without .nomedia gets
        // one, and a folder that already has one loses it.
        boolean add = !FileUtils.hasNoMediaMarker(dir) && !FileUtils.isHiddenFile(dir);
        File file = new File(dir, ".nomedia");
        try {
            if (add) {
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (IOException e) {
            Log.e(FileActions.TAG, "Unable to handle .nomedia file for >> " + dir, e);
            return false;
        }
        // A final copy that the anonymous Runnable can capture.
        final boolean finalAdd = add;
        Handler handler = new Handler();
        // After a one-second delay on the calling thread's Looper, the directory is rescanned, its
        // hidden state is set to match the marker, and the listing is refreshed. The method
        // returns true before any of this runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileActions.scanDirectoryForMedia(dir);
                FileUtils.setHidden(dir,finalAdd);
                activity.refreshListing();
            }
        }, 1000);
        return true;
    }

    /**
     * Create a shortcut to a file on home screen
     *
     * @param entry selection entry
     */
    public static void createShortcut(File entry,Activity activity) {
        // The shortcut relaunches AuthenticateActivity with the entry's absolute path and the
        // open-shortcut action, so opening it goes through that activity first.
        Intent shortcutIntent = new Intent(App.getAppContext(), AuthenticateActivity.class);
        shortcutIntent.putExtra(Constants.ExtraKeys.extraFileEntryShortcut, entry.getAbsolutePath());
        shortcutIntent.setAction(Constants.Actions.actionOpenShortcut);

        Intent fsShortcutIntent = new Intent();
        fsShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        fsShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entry.getName());
        // Requires getFileIcon to return a BitmapDrawable; any other Drawable type throws
        // ClassCastException here.
        Bitmap iconBitmap = ((BitmapDrawable) FileOperations.getFileIcon(activity,entry)).getBitmap();
        fsShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        fsShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The launcher install broadcast carries the inner intent, the entry name as the label and
        // the icon bitmap. It is sent from the application context, so the activity is needed only
        // for the icon.
        App.getAppContext().sendBroadcast(fsShortcutIntent);
    }

    /**
     * Share selected files with other applications
     *
     * @param selection files to share
     */
    public static void shareFiles(final List<File> selection, Context context) {
        // A null or empty selection does nothing.
        if (selection == null || selection.isEmpty()) {
            return;
        }
        ArrayList<Uri> fileUriList = new ArrayList<>();
        for (File file : selection) {
            fileUriList.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.IDS_0054)));
    }
}
