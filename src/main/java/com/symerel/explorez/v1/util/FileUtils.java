/*
 * Static helpers for local files with no shared state. They classify a file as picture, video or
 * none from the MIME type of its extension, and test paths for root, external storage root, link,
 * hidden or .nomedia status. They also create directories, including a writable temp directory
 * with numbered fallbacks. Other helpers sum sizes of file lists, directory trees and zip
 * contents, read per-child usage from du, and format sizes and names for display. getFileType
 * feeds isMedia, getDirSize feeds getTotalSize, and the hidden-name helpers feed setHidden.
 */
package com.symerel.explorez.v1.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.symerel.explorez.v1.AppEnums.MediaType;
import com.symerel.explorez.v1.model.StorageDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The extension is parsed from the file URI and lower-cased before the MIME lookup. An unknown
     * extension yields a null type and false.
     */
    static boolean isVideo(File itemFile) {
        Uri uri = Uri.fromFile(itemFile);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileExt = myMime.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        String mimeType = myMime.getMimeTypeFromExtension(fileExt);
        if (mimeType == null) return false;
        return mimeType.toLowerCase().startsWith("video/");
    }

    /**
     * Same lookup as isVideo, but for the image/ prefix; for example photo.JPG gives jpg, which
     * maps to an image/ type, so the result is true.
     */
    public static boolean isImage(File itemFile) {
        Uri uri = Uri.fromFile(itemFile);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileExt = myMime.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        String mimeType = myMime.getMimeTypeFromExtension(fileExt);
        if (mimeType == null) return false;
        return mimeType.toLowerCase().startsWith("image/");
    }

    /**
     * The image test runs first, so a file matching image/ never reaches the video test.
     * Directories and missing files give NONE.
     */
    public static MediaType getFileType(File itemFile) {
        if (itemFile.isFile()) {
            if (isImage(itemFile)) return MediaType.PICTURE;
            else if (isVideo(itemFile)) return MediaType.VIDEO;
        }
        return MediaType.NONE;
    }

    /**
     * Any result other than NONE counts, since getFileType only returns PICTURE, VIDEO or NONE.
     */
    public static boolean isMedia(File itemFile) {
        return getFileType(itemFile) == MediaType.PICTURE
                || getFileType(itemFile) == MediaType.VIDEO;
    }

    /**
     * Locked means neither readable nor writable, so a file that is only one of these is not
     * locked. A missing file counts as locked because both checks return false.
     */
    public static boolean isLocked(File itemFile) {
        return ((!itemFile.canRead()) && (!itemFile.canWrite()));
    }

    /**
     * The suffix test is case-sensitive, so ARCHIVE.ZIP returns false.
     */
    public static boolean isZipFile(File itemFile) {
        return itemFile.isFile() && itemFile.canRead() && itemFile.getName().endsWith(".zip");
    }

    /**
     * Compares the absolute path text only, so a path that reaches / through .. segments or links
     * does not match.
     */
    public static boolean isRoot(File itemFile) {
        return itemFile.getAbsolutePath().equals("/");
    }

    /**
     * Canonical forms are compared so links and .. segments are resolved first. A resolution
     * failure reports false.
     */
    public static boolean isExternalStorageRoot(File file) {
        boolean result = false;

        try {
            File externalStorageRoot = Environment.getExternalStorageDirectory();
            result = file.getCanonicalPath().equals(externalStorageRoot.getCanonicalPath());
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    /**
     * mkdirs creates missing parents but returns false when the directory already exists, so false
     * does not by itself mean the path is unusable.
     */
    public static boolean createSubDir(String rootDir, CharSequence subDirName) {
        String sPath = rootDir + File.separator + subDirName;
        File subDir = new File(sPath);
        return subDir.mkdirs();
    }

    /**
     * An existing path counts as success without any attempt to create it. Otherwise the result is
     * that of mkdirs.
     */
    public static boolean ensureDirectory(String dirPath) {
        boolean success = false;
        File dir = new File(dirPath);
        if (dir.exists()) {
            Log.d(TAG, "> mkDir() > Directory exists > " + dirPath);
            success = true;
        } else {
            Log.d(TAG, "> mkDir() > Creating directory > " + dirPath);
            success = dir.mkdirs();
        }
        return success;
    }

    /* Returns rootDir itself if no valid sub directory could be created */
    public static String findValidTempDir(String rootDir, CharSequence subDirName){
        String sPath = rootDir + File.separator + subDirName;
        String validPath;

        boolean bTmpDirCreated;
        boolean bPathWritable;

        // An already present directory is accepted as well, since mkdirs returns false for it.
        bTmpDirCreated = createSubDir(rootDir, subDirName) || new File(sPath).isDirectory();
        bPathWritable = bTmpDirCreated && StorageDevice.isWritablePath(sPath);
        if( bTmpDirCreated && bPathWritable) {
            validPath = sPath;
        }
        else {
            validPath = rootDir;
            // Fallbacks are tried as subDirName1 through subDirName10 (e.g. root/tmp1), stopping
            // at the first one created and writable. Unlike the first attempt, an already existing
            // numbered directory is not accepted, because only createSubDir is consulted.
            for (int i = 0; i < 10; i++) {
                String subDirNameHolder = String.format(Locale.getDefault(), "%1$s%2$d", subDirName, (i + 1));
                String pathHolder = rootDir + File.separator + subDirNameHolder;
                Log.d(TAG, " > getValidTempDir() > pathHolder = " + pathHolder);
                bTmpDirCreated = createSubDir(rootDir, subDirNameHolder);
                bPathWritable = bTmpDirCreated && StorageDevice.isWritablePath(pathHolder);
                if( bTmpDirCreated && bPathWritable){
                    validPath = pathHolder;
                    break;
                }
            }
        }
        return validPath;
    }

    /**
     * A null list gives 0. If any entry throws, the sum counted up to that point is returned.
     */
    public static long getTotalSize(List<File> files) {
        if ( files == null) { return 0; }

        long totalSize = 0;
        try{
            for (File file : files) {
                if( file.isDirectory() ){
                    totalSize += getDirSize(file);
                }
                else {
                    totalSize += file.length();
                }
            }
        }catch(Exception e) { // NOPMD
            Log.e(TAG, " > getDirSize() > ", e);
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Recurses into subdirectories but skips those isSymbolicLink reports as links, so linked
     * trees are not followed. A null, missing or unlistable directory gives 0.
     */
    public static long getDirSize(File dir) {
        if (isExistingDirectory(dir)) {
            long dirSize = 0;
            File[] files = dir.listFiles();
            if (files == null) {
                return 0L;
            }
            for (File file : files) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else {
                    if(! isSymbolicLink(file)){
                        dirSize += getDirSize(file);
                    }
                }
            }
            return dirSize;
        } else {
            return 0;
        }
    }

    /**
     * Counts direct children only, hidden ones included. Returns 0 for null, missing or unlistable
     * directories.
     */
    public static int getChildCount(File dir) {
        int count = 0;
        if (isExistingDirectory(dir)) {
            String[] childNames = dir.list();
            if (childNames != null) {
                count = childNames.length;
            }
        }
        return count;
    }

    // A file is treated as a link when its canonical form differs from its absolute form
    public static boolean isSymbolicLink(File file){
        // The parent is canonicalized first so that only the last path element is tested; a link
        // higher up the path does not make this file count as a link. An IOException gives false.
        boolean isSymbolic = true;
        try {
            if(file.getParent() == null) {
                isSymbolic = (file.getCanonicalFile().equals(file.getAbsoluteFile()) == false);
            }
            else {
                File canonicalFile = new File(file.getParentFile().getCanonicalFile(), file.getName());
                isSymbolic = (canonicalFile.getCanonicalFile().equals(canonicalFile.getAbsoluteFile()) == false);
            }
        } catch (IOException e) {
            isSymbolic = false;
        }

        return isSymbolic;
    }

    public static boolean isExistingDirectory(File dir) {
        return (dir!=null) && dir.exists() && dir.isDirectory();
    }

    public static Map<String, Long> getDiskUsage(File dir) {
        Map<String, Long> usage = new HashMap<String, Long>();

        try {
            // -b reports bytes and -d1 limits output to depth one, so the map holds the directory
            // and each direct child path with its total size. The command runs with an empty
            // environment from the system root directory.
            String[] cmd = new String[]{"/system/bin/du", "-b", "-d1", dir.getCanonicalPath()};
            Process process = Runtime.getRuntime().exec(cmd,
                                                        new String[]{},
                                                        Environment.getRootDirectory());

            BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // du prints "<size><whitespace><path>"; the path itself may contain spaces
                String[] parts = line.split("\\s+", 2);
                Long size = Long.parseLong(parts[0]);
                usage.put(parts[1], size);
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
            Log.w(TAG, "Could not execute DU command for " + dir.getAbsolutePath(), e);
        }

        return usage;
    }

    /**
     * The result starts with a newline and separates names with newlines, with no trailing one;
     * [a, b] gives "\na\nb". An empty list gives "\n", and a null list gives "" through the caught
     * exception.
     */
    public static String joinFileNames(List<File> listData){
        String names = "";
        try {
            int i = 0;
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            for (i = 1; i <= listData.size(); i++) {
                builder.append(listData.get(i - 1).getName());
                if (i != listData.size())
                    builder.append("\n");
            }
            names = builder.toString();
        }
        catch(Exception e) {
            Log.e(TAG, " > getFilesList() > " + e);
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Null-safe existence test.
     */
    public static boolean fileExists(File file) {
        if( file != null &&  file.exists() ){
            return true;
        }
        return false;
    }

    public static long getZipContentSize(File file){
        long size = 0;
        ZipFile zipFile = null;
        try{
            // If opening or iterating fails, the partial sum reached so far is kept and logged.
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                size += entry.getSize();
            }
            Log.d(TAG, "Zipped file size > " + size);
        }catch(Exception e){
            Log.d(TAG, "Relying on zipped file size > " + size);
        }
        // Closing is a separate step, so the archive is released whether the loop finished or
        // threw. Close errors are ignored.
        try {
            if( zipFile != null)
                zipFile.close();
        }catch(Exception e){}

        // Fall back to the archive's own size when the entries report nothing
        if(size == 0){
            size = file.length();
            Log.d(TAG, "Relying on zipped file size > " + size);
        }
        return size;
    }

    /**
     * Uses 1024-based units, rounded half up to two decimals. 1536 gives 1536/1024 = 1.5, so "1.5
     * KB"; 1048576 prints as "1.0 MB"; 1023 stays "1023 bytes".
     */
    public static String formatSize(long sizeInBytes) {

        if (sizeInBytes >= 1073741824) {
            double size = Math.round((double) sizeInBytes / 1073741824.0 * 100.0) / 100.0;
            return size + " GB";
        }
        if (sizeInBytes >= 1048576) {
            double size = Math.round((double) sizeInBytes / 1048576.0 * 100.0) / 100.0;
            return size + " MB";
        }
        if (sizeInBytes >= 1024) {
            double size = Math.round((double) sizeInBytes / 1024.0 * 100.0) / 100.0;
            return size + " KB";
        }
        return sizeInBytes + " bytes";
    }

    /**
     * The result includes the dot, e.g. "a.tar.gz" gives ".gz". Directories and names with no dot
     * give "".
     */
    public static String getExtension(final File file) {

        String path = "";
        if (file.isFile()) {
            try {
                path = file.getName();
                // With no dot, lastIndexOf returns -1 and substring(-1) throws, which the catch
                // turns into "".
                path = path.substring(path.lastIndexOf("."));
            } catch (final Exception e) {
                path = "";
            }
        }
        return path;
    }

    /**
     * Matching ignores case, so "Foo" finds "foo". A non-directory or unlistable directory gives
     * false.
     */
    public static boolean hasChildNamed(final File currentPath, final String childName) {
        if (!currentPath.isDirectory()) {
            return false;
        } else {
            boolean hasChild = false;
            final String[] children = currentPath.list();
            if (children == null) {
                return false;
            }

            for (final String child : children) {
                if (child.equalsIgnoreCase(childName)) {
                    hasChild = true;
                    break;
                }
            }
            return hasChild;
        }
    }

    /**
     * The file is returned unchanged when it is already in the requested state, the new name is
     * taken or the rename fails. Callers must use the returned File, since the old one no longer
     * exists after a successful rename.
     */
    public static File setHidden(final File fileOrDirectory, final boolean hide) {
        // Hidden status comes from isHiddenFile, so either isHidden() or a leading dot counts as
        // already hidden.
        if (hide && isHiddenFile(fileOrDirectory)) {
            return fileOrDirectory;
        } else if (!hide && !isHiddenFile(fileOrDirectory)) {
            return fileOrDirectory;
        }
        final String newName = getToggledHiddenName(fileOrDirectory);
        File newFile = null;
        boolean renameSuccess = false;
        try {
            newFile = new File(fileOrDirectory.getParent(), newName);
            // An existing target is never overwritten, because the exists() check short-circuits
            // before renameTo.
            renameSuccess = !newFile.exists() && fileOrDirectory.renameTo(newFile);
        } catch (Exception e) {
            Log.e(TAG, "hide() > Unable to rename " + fileOrDirectory
                    + " -> " + newName, e);
            return fileOrDirectory;
        }
        return renameSuccess ? newFile : fileOrDirectory;
    }
    public static boolean isHiddenFile(final File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        } else {
            return fileOrDirectory.isHidden() || fileOrDirectory.getName().startsWith(".");
        }
    }
    /**
     * Delegates to hasChildNamed, so a differently cased marker also matches.
     */
    public static boolean hasNoMediaMarker(final File currentPath) {
        if (!currentPath.isDirectory()) {
            return false;
        } else {
            return hasChildNamed(currentPath, ".nomedia");
        }
    }
    public static String getToggledHiddenName(final File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return "";
        } else {
            final String name = fileOrDirectory.getName();
            final boolean isHidden = isHiddenFile(fileOrDirectory);
            String newName;
            // Unhiding drops the name up to and including the first occurrence of character 46; if
            // that character is absent, indexOf gives -1 and the whole name is kept. A
            // one-character name becomes "_" rather than an empty name.
            if ( true == isHidden) {
                if (name.length() == 1) {
                    newName = "_";
                } else {
                    newName = name.substring(name.indexOf(46) + 1);
                }
            } else {
                // Hiding prefixes a dot, so "notes.txt" gives ".notes.txt".
                newName = "." + fileOrDirectory.getName();
            }

            return newName;
        }
    }
}
