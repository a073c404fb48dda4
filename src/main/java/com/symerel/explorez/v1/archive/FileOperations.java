/*
 * Static helpers for a file browser: a shared clipboard of files with a move or copy mode,
 * recursive delete and paste that report a ResultCode, and icon, size, date and property text for
 * lists and dialogs, plus small UI and string utilities. The clipboard list and mode are static
 * state, read and written through synchronized accessors. setClipboard must run first, or
 * pasteFiles and canPasteInto have nothing to work on. Paste checks the mode at each step to pick
 * its success and error codes. On a move, it deletes a top-level source only after that source was
 * pasted whole. Delete and paste both feed an optional ProgressInfo with bytes and the current
 * path, and both poll a CancelFlag between items.
 */
package com.symerel.explorez.v1.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.model.FileItem;
import com.symerel.explorez.v1.model.FolderSize;
import com.symerel.explorez.v1.task.ProgressInfo;
import com.symerel.explorez.v1.settings.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileOperations {

    private static final String tag = "p";
    /**
     * Holds the list passed to setClipboard, not a copy, so removeFromClipboard changes the
     * caller's list in place; null means nothing was copied or cut.
     */
    private static List<File> clipboard = null;
    // 1 = move, 0 = copy
    private static int mode = 1;

    private FileOperations() {
    }

    /**
     * Both fields change under the class lock, so a reader on another thread never sees a new list
     * with an old mode. The mode is reduced with % 2, so 2 becomes copy (0) and 3 becomes move
     * (1).
     */
    public synchronized static void setClipboard(List<File> files, int newMode) {
        clipboard = files;
        mode = newMode % 2;
    }

    public static synchronized List<File> getClipboard() {
        return clipboard;
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static Drawable getFileIcon(Context context, File file) {
        Integer res = getIconResource(file);
        // Files load through ContextCompat and folders through Resources.getDrawable; both use the
        // resource id chosen by getIconResource.
        return file.isFile() ? android.support.v4.content.ContextCompat.getDrawable(context, res) : context.getResources().getDrawable(getIconResource(file));
    }

    /**
     * Anything that is not a regular file takes the folder branch, including a path that does not
     * exist. The checks run in order: locked, then storage root, then writable with a hidden
     * variant. A folder that is not writable falls through to the locked icon.
     */
    private static Integer getIconResource(File file) {
        if (!file.isFile()) {
            if (FileUtils.isLocked(file)) {
                return Integer.valueOf(R.mipmap.filetype_dir_locked);
            } else if (FileUtils.isExternalStorageRoot(file)) {
                return Integer.valueOf(R.mipmap.filetype_sdcard);
            } else if (file.canWrite()) {
                return file.isHidden() ? Integer.valueOf(R.mipmap.filetype_dir_hid) : Integer.valueOf(R.mipmap.filetype_dir);
            }
            return Integer.valueOf(R.mipmap.filetype_dir_locked);
        }
        return FileTypeIcons.getIcon(file);
    }

    /**
     * Cancellation is checked before each file, so files already handled stay deleted. INTERRUPTED
     * is returned only if no earlier file failed. For example, with three files where the second
     * gives ACCESS_DENIED and the third succeeds, the result is ACCESS_DENIED.
     */
    public static ResultCode deleteFiles(List<File> fileList, ProgressInfo progressInfo, CancelFlag cancelFlag) {

        // With an empty list nothing runs, so ERASER_FAILED is returned. Otherwise the code comes
        // from the last file processed, unless an earlier file failed.
        ResultCode code = ResultCode.ERASER_FAILED;
        ResultCode failed = null;
        for (File file : fileList) {
            if (cancelFlag.isCancelled()) {
                code = ResultCode.INTERRUPTED;
                break;
            }

            code = deleteFile(file, progressInfo);
            if (code != ResultCode.SUCCESS) {
                failed = code;
            }
            Log.w(tag, "File deleted successfully" + file.getAbsolutePath());
        }
        // This runs even after a cancel, so clipboard entries are dropped for every listed file,
        // deleted or not.
        removeFromClipboard(fileList);
        return failed != null ? failed : code;
    }

    public static ResultCode deleteFile(File file, ProgressInfo progressInfo) {
        // Only the top-level item is checked for write access; the children of a folder are not
        // checked before deletion.
        if (!file.canWrite()) {
            return ResultCode.ACCESS_DENIED;
        }
        return file.isDirectory() ? deleteDirectory(file, progressInfo) : deleteRegularFile(file, progressInfo);
    }

    public static ResultCode deleteDirectory(File file, ProgressInfo progressInfo) {
        ResultCode code = ResultCode.SUCCESS;
        if (!file.isDirectory()) {
            return code;
        }
        // list() gives null when the folder cannot be read, which is reported as ERASER_FAILED
        // before anything is removed.
        String[] names = file.list();
        if (names == null) {
            return ResultCode.ERASER_FAILED;
        }
        // code is overwritten by each child, so besides dirCode the value returned is the result
        // of the last child processed.
        for (String name : names) {
            File child = new File(file, name);
            if (child.isDirectory()) {
                code = deleteDirectory(child, progressInfo);
            } else if (child.isFile()) {
                code = deleteRegularFile(child, progressInfo);
            }
        }
        // The directory itself is removed after its children; a folder that stays is reported
        // as failed.
        ResultCode dirCode = forceDelete(file);
        return dirCode != ResultCode.SUCCESS ? dirCode : code;
    }

    public static ResultCode deleteRegularFile(File file, ProgressInfo progressInfo) {
        ResultCode rc;
        try {
            // Bytes are counted before the delete is tried, so progress also advances for a file
            // that then fails.
            if (progressInfo != null) {
                progressInfo.addBytes(file.length());
                progressInfo.setMessage(file.getAbsolutePath());
            }
            // Media files go through MediaStoreHelper, and its result is returned as is; other
            // files are removed directly.
            if (FileUtils.getFileType(file).isMedia())
                rc = MediaStoreHelper.deleteMediaFile(file);
            else {
                org.apache.commons.io.FileUtils.forceDelete(file);
                rc = ResultCode.SUCCESS;
            }
        } catch (IOException ie) {
            rc = ResultCode.ERASER_FAILED;
        }
        return rc;
    }

    public static ResultCode forceDelete(File file) {
        try {
            org.apache.commons.io.FileUtils.forceDelete(file);
            return ResultCode.SUCCESS;
        } catch (IOException ie) {
            return ResultCode.ERASER_FAILED;
        }
    }

    /**
     * Entries are matched with File.equals, which compares paths. The result is true whenever both
     * lists are non-null, even if nothing matched or the loop threw; it is false only when either
     * list is null.
     */
    public static boolean removeFromClipboard(List<File> fileList) {
        java.util.List clipboard = getClipboard();
        if ((clipboard != null) && (fileList != null)) {
            try {
                Iterator fileIterator = fileList.listIterator();
                while (fileIterator.hasNext()) {
                    File file = (File) fileIterator.next();
                    if (clipboard.remove(file)) {
                        Log.d(tag, " > clearClipboard() > remove = " + file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                Log.e(tag, " > clearClipboard() > ", e);
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a path that is neither a file nor a folder, and also when any exception is
     * thrown. A file shows the length stored in the FileItem; a folder shows its child count.
     */
    public static String getSizeSummary(FileItem fileItem, Activity activity) {
        File file = fileItem.getFile();
        try {
            if (FileUtils.isLocked(file)) {
                return activity.getString(R.string.IDS_0192);
            } else if (fileItem.getFile().isFile())

                return FileUtils.formatSize(fileItem.getLength());
            else if (fileItem.getFile().isDirectory()) {
                return activity.getString(R.string.IDS_0350, Integer.valueOf(FileUtils.getChildCount(fileItem.getFile())));
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return "";
    }

    public static String getDateText(FileItem fileItem, Activity activity) {
        try {
            return DateFormat.getDateFormat(activity).format(fileItem.getModified());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return "";
    }

    /**
     * paramInt is only passed along to pasteFile. An empty or null list returns WARN_MOVE right
     * away. Otherwise rc holds the last item's code.
     */
    public static ResultCode pasteFiles(int paramInt, ProgressInfo progressInfo, List<File> fileList, File file, CancelFlag cancelFlag) {
        ResultCode rc = ResultCode.FAILED;

        if (fileList == null || fileList.size() < 1) {
            return ResultCode.WARN_MOVE;
        }
        ResultCode failed = null;
        for (int i = 0; i < fileList.size(); i++) {
            File source = new File(fileList.get(i).getParent(), fileList.get(i).getName());
            rc = pasteFile(paramInt, progressInfo, fileList.get(i), file, cancelFlag);

            // SUCC_MOVE is produced only in move mode, and only after the whole tree of this item
            // was pasted, so the source is deleted only then. Deletion here passes no
            // ProgressInfo, so deleted bytes are not counted again.
            if (rc == ResultCode.SUCC_MOVE) {
                if (getMode() == 1)
                    deleteFile(source, null);
            } else if (rc != ResultCode.SUCC_COPY) {
                failed = rc;
            }
        }
        // An item that failed keeps the result failed; a later item's success does not hide it.
        return failed != null ? failed : rc;
    }

    private static ResultCode pasteFile(int paramInt, ProgressInfo progressInfo, File fileIn, File fileOut, CancelFlag cancelFlag) {
        // Cancellation and target write access are checked on every call, so each file and folder
        // of a tree is checked before it is pasted.
        if (cancelFlag.isCancelled()) {
            return ResultCode.INTERRUPTED;
        }
        if (!fileOut.canWrite()) {
            return ResultCode.ACCESS_DENIED;
        }

        try {
            ResultCode rc;

            if (fileIn.isDirectory()) {
                // A folder pasted into itself or its own subfolder would copy its copies without
                // end; the menu's paste reaches here without canPasteInto.
                if (isSameOrInside(fileOut, fileIn)) {
                    return getMode() == 1 ? ResultCode.ERR_MOVE : ResultCode.ERR_COPY;
                }
                File targetDir = new File(fileOut.getAbsolutePath() + File.separator + fileIn.getName());
                targetDir.mkdirs();
                // If listFiles gives null because the folder cannot be read, the loop throws, and
                // the catch turns that into ERR_MOVE or ERR_COPY.
                File[] listFiles = fileIn.listFiles();
                // Each child goes through pasteFile again, so cancellation and the write check on
                // the target apply at every level. A child that fails or is cancelled fails this
                // directory too, so a move never deletes a source that was not pasted whole.
                rc = getMode() == 1 ? ResultCode.SUCC_MOVE : ResultCode.SUCC_COPY;
                for (File child : listFiles) {
                    ResultCode childRc = pasteFile(paramInt, progressInfo, child, targetDir, cancelFlag);
                    if (childRc != ResultCode.SUCC_MOVE && childRc != ResultCode.SUCC_COPY) {
                        rc = childRc;
                    }
                }
            } else {
                if (progressInfo != null) {
                    progressInfo.setMessage(fileIn.getAbsolutePath());
                }

                // Even in move mode the source is copied here; the source tree is removed later by
                // pasteFiles. The copy lands under the same name inside fileOut.
                org.apache.commons.io.FileUtils.copyFileToDirectory(fileIn, fileOut);


                File fileMovedOrCopied = new File(fileOut, fileIn.getName());
                // The media store is told about the new file so it is indexed; bytes are added
                // only after a successful copy.
                if (FileUtils.isMedia(fileMovedOrCopied)) {
                    MediaStoreHelper.refreshMediaStore(fileMovedOrCopied);
                }
                if (progressInfo != null) {
                    progressInfo.addBytes(fileIn.length());
                }
                rc = getMode() == 1 ? ResultCode.SUCC_MOVE : ResultCode.SUCC_COPY;
            }
            return rc;
        } catch (Exception e) {
            return getMode() == 1 ? ResultCode.ERR_MOVE : ResultCode.ERR_COPY;
        }
    }


    /**
     * Example: with clipboard [/a/b], a target of /a/b/c gives false, while /a/bc gives true. A
     * clipboard holding exactly one regular file is accepted without the path check. An empty or
     * null clipboard, or a canonical-path error, gives false.
     */
    public static boolean canPasteInto(File file) {
        if (getClipboard() != null && !getClipboard().isEmpty()) {
            Iterator<File> fileIterator = getClipboard().iterator();
            while (fileIterator.hasNext()) {
                if ((fileIterator.next()).isFile() && getClipboard().size() == 1)
                    return true;
            }
            try {
                Iterator<File> iterator = getClipboard().iterator();
                File clipFile;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }
                    clipFile = iterator.next();
                } while (!isSameOrInside(file, clipFile));
                return false;
            } catch (Exception e) {
                return false;
            }
        } else
            return false;
    }

    /**
     * Whether path is folder itself or lies inside it. The trailing separator keeps "/a/bc" from
     * counting as inside "/a/b".
     */
    private static boolean isSameOrInside(File path, File folder) throws IOException {
        return (path.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator);
    }

    public static CharSequence[] getFileProperties(File file, Activity activity) {

        if (FileUtils.isExternalStorageRoot(file)) {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block counts are cast to long before multiplying, because for example 1,000,000
            // blocks × 4096 bytes is 4,096,000,000, which does not fit in an int.
            long free = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            return new CharSequence[]{activity.getString(R.string.IDS_0185, new Object[]{FileUtils.formatSize((long) statFs.getBlockCount() * statFs.getBlockSize())}),
                    activity.getString(R.string.IDS_0186, new Object[]{FileUtils.formatSize(free)})};
        } else if (file.isFile()) {
            try {
                List<String> properties = new ArrayList<String>();
                properties.add(activity.getString(R.string.IDS_0181, new Object[]{file.getAbsolutePath()}));
                properties.add(activity.getString(R.string.IDS_0183, new Object[]{
                        DateFormat.getDateFormat(activity).format(Long.valueOf(file.lastModified()))}));
                properties.add(activity.getString(R.string.IDS_0182, new Object[]{FileUtils.formatSize(file.length())}));
                // The CRC32 checksum reads the whole file, so this line is added only when the
                // setting asks for it. Any exception replaces the whole list with a single error
                // line.
                if (AppSettings.getInstance().isShowChecksumInProperties()) {
                    properties.add(activity.getString(R.string.IDS_0184, new Object[]{Long.valueOf(org.apache.commons.io.FileUtils.checksumCRC32(file))}));
                }
                return properties.toArray(new CharSequence[properties.size()]);
            } catch (Exception e) {
                Log.e(tag, "error while retrieving file properties", e);
                return new CharSequence[]{activity.getString(R.string.IDS_0104)};
            }

        } else {
            // Folders get path, date, and one line combining total size with folder and file
            // counts from FolderSize.
            FolderSize folderSize = new FolderSize(file);
            List<String> properties = new ArrayList<String>();
            properties.add(activity.getString(R.string.IDS_0181, new Object[]{file.getAbsolutePath()}));
            properties.add(activity.getString(R.string.IDS_0183, new Object[]{DateFormat.getDateFormat(activity).format(Long.valueOf(file.lastModified()))}));
            properties.add(activity.getString(R.string.IDS_0313, new Object[]{FileUtils.formatSize(folderSize.getSize()), Integer.valueOf(folderSize.getFolderCount()), Integer.valueOf(folderSize.getFileCount())}));
            return properties.toArray(new CharSequence[properties.size()]);
        }
    }

    public static void navigateTo(CharSequence bookmark, Activity activity) {
        navigateToPath(bookmark.toString(), activity);
    }


    private static void navigateToPath(String path, Activity activity) {
        try {
            File dir = new File(path);
            // Throwing here sends a missing path or a non-folder to the same catch as a failed
            // listing or a failed cast to MainActivity, so every such case shows the error dialog.
            if (!dir.isDirectory() || !dir.exists()) {
                throw new FileNotFoundException();
            }
            ((MainActivity) activity).listDirectory(dir);
        } catch (Exception e) {
            Log.e(tag, "Error navigating to path" + path, e);
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.IDS_0046)).setMessage(activity.getString(R.string.IDS_0086)).show();
        }
    }

    public static void shareText(Activity activity, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // See if official Facebook app is found
        boolean facebookAppFound = false;
        // The first handler whose lowercased package name starts with the fixed prefix is pinned
        // as the target of the send intent.
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        // As fallback, launch sharer.php in a browser
        if (!facebookAppFound) {
            // The fallback replaces the intent entirely with a view intent that opens a web share
            // page; the text is URL-encoded as its u parameter, so the text is meant to be a link.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(text);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        activity.startActivity(intent);

    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.equals(""));
    }
    public static boolean isEmptyChars(char[] str) {
        // A leading NUL char counts as empty, so {'\0', 'a'} gives true, just as a null or
        // zero-length array does.
        return (str == null || str.length<1 || str[0]==0 );
    }

    public static int getBatteryPercentage(){
        int percentage = -1;
        try {
            int rawlevel = App.getBatteryStatus().getIntExtra("level", -1);
            int scale = App.getBatteryStatus().getIntExtra("scale", -1);
            // The level is scaled to 100 before dividing, so level 1 with scale 3 gives 33.33,
            // cast down to 33. Any exception while reading leaves the result at -1.
            percentage = (int) ((float)(rawlevel * 100)/scale);
            Log.d(tag, percentage+" < getBatteryPercentage()");
        } catch (Exception ex) {
            Log.e(tag, "Unable to get battery level...", ex);
        }
        return percentage;
    }


    public static void hideKeyboard(View v) {

        // The service is fetched before the null check, and a null view then makes the call do
        // nothing.
        InputMethodManager mgr = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v == null) return;
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Checks whether the string is non-empty and accepted as an email address.
     * @param str Input string to check
     * @return false for a null or empty string, otherwise the result of the email check.
     */
    public static boolean isValidEmail(String str){
        if(FileOperations.isNullOrEmpty(str)){
            return false;
        }else{
            return FileNameValidator.isValid(str);
        }
    }
}
