/*
 * Finds storage locations: the primary external storage, standard public folders, a secondary
 * volume and per-app folders under a storage root. getOtherStorage() looks for the secondary
 * volume in up to three ways. On devices with the secondary storage API it reads app external file
 * dirs or the SECONDARY_STORAGE variable. On other devices it parses the output of the "mount"
 * command. In either case it falls back to StorageDevice's list of roots. Candidates equal to the
 * primary external storage path are rejected at each stage.
 */
package com.symerel.explorez.v1;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.symerel.explorez.v1.archive.DeviceUtils;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.model.StorageDevice;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StorageUtils {

    private static final String logTag = StorageUtils.class.getSimpleName();


    /* EXTERNAL STORAGE DIRECTORIES */

    public static File getExternalStorage() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getDownloadsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getDcimDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /** Get the location for media saved by the WhatsApp messaging app */
    public static File getWhatsAppMediaDir() {
        // The path is built by string concatenation under the primary external storage root.
        // Whether it exists is not checked.
        return new File(Environment.getExternalStorageDirectory() + "/whatsapp/media");
    }

    /**
     * Returns a storage root other than the primary one, or null if none is found. A non-empty
     * candidate equal to the external path counts as not found. In that case the first root from
     * StorageDevice.listStorageRoots() not equal to the external directory is used.
     */
    public static File getOtherStorage() {
        File external = getExternalStorage();
        String other;

        if (DeviceUtils.hasSecondaryStorageApi()) {
            other = findSecondaryStorageRoot();
        }
        else {
            other = findMountedStorage();
        }

        if (!FileOperations.isNullOrEmpty(other) && !other.equals(external.getAbsolutePath())) {
            return new File(other);
        }
        else {
            for (File root : StorageDevice.listStorageRoots()) {
                if (!root.equals(external)) return root;
            }
        }

        return null;
    }



    /**
     * Runs "mount" and merges stderr into its output. The command is waited on, then its whole
     * output is read into s. On any exception the stack trace is printed and parsing continues on
     * whatever was read, possibly "", which yields "".
     */
    private static String findMountedStorage() {
        Set<String> out = new HashSet<String>();
        // Matches lines, case-insensitively, that contain "vold", then one of the listed
        // filesystem types, then "rw".
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        Process process = null;
        try {
            final String cmd = "mount";
            final java.lang.ProcessBuilder pb = new ProcessBuilder();
            process = pb.command(cmd).redirectErrorStream(true).start();
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the process's streams.
            if (process != null) process.destroy();
        }

        // parse output
        final String[] lines = s.split("\n");
        // Lines containing "asec" are skipped. In a matching line, each space-separated token that
        // starts with "/", has no "vold" and is not the primary path is kept. For example,
        // "/dev/block/vold/179:33 /storage/sdcard1 vfat rw" yields "/storage/sdcard1".
        for (String line : lines) {
            final String toLower = line.toLowerCase(Locale.US);
            if (!toLower.contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold") && !getExternalStorage().getAbsolutePath().equals(part))
                                out.add(part);
                    }
                }
            }
        }

        // The set is a HashSet, so when several mounts qualify, which one is returned is not
        // defined.
        return out.isEmpty() ? "" : out.iterator().next();
    }


    /**
     * Returns the first secondary storage root found, or "" if there is none. From KitKat on, each
     * app external files dir is cut at "/Android" to get its volume root. For example,
     * "/storage/ABCD-1234/Android/data/pkg/files" becomes "/storage/ABCD-1234". A root is kept if
     * removable media is supported and the dir is removable, or if SECONDARY_STORAGE contains it
     * as a substring.
     */
    static String findSecondaryStorageRoot() {
        String[] result;
        String secondaries = System.getenv("SECONDARY_STORAGE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            List<String> results = new ArrayList<String>();

            File[] dirs = App.getAppContext().getExternalFilesDirs(null);

            for (File dir : dirs) {
                // getExternalFilesDirs can return null entries for volumes that are not available,
                // so those entries are skipped.
                if (dir == null) continue;

                String path = dir.getPath();
                String[] parts = path.split("/Android");
                path = parts[0];

                if ((DeviceUtils.isRemovableMediaSupported() && Environment.isExternalStorageRemovable(dir))  || (secondaries != null && secondaries.contains(path) )) {
                    results.add(path);
                }
            }
            result = results.toArray(new String[0]);
        }
        else {
            // Before KitKat, only the SECONDARY_STORAGE variable is used, split on
            // File.pathSeparator. The HashSet drops duplicates but leaves the order of result
            // undefined.
            final Set<String> dirs = new HashSet<String>();
            if (!TextUtils.isEmpty(secondaries)) {
                Collections.addAll(dirs, secondaries.split(File.pathSeparator));
            }
            result = dirs.toArray(new String[dirs.size()]);
        }

        return (result.length > 0) ? result[0] : "";
    }


    /**
     * For a root such as /storage/x, this returns /storage/x/<package> before KitKat and
     * /storage/x/Android/data/<package> from KitKat on. Existence is not checked.
     */
    public static String getAppPackageFolder(File dir) {
        String directory = dir.getAbsolutePath() + File.separator + App.getAppContext().getPackageName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            directory = dir.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + App.getAppContext().getPackageName();
        }

        Log.d(logTag, " > getAppPackageFolder() > " + directory);
        return directory;
    }

    /**
     * Passes the package folder and "files" to FileUtils.findValidTempDir. It then hands the
     * returned path to FileUtils.ensureDirectory before returning it.
     */
    public static String getAppFilesFolder(File root) {
        getAppPackageFolder(root);

        String tmp = FileUtils.findValidTempDir(getAppPackageFolder(root), "files");
        FileUtils.ensureDirectory(tmp);
        return tmp;
    }


}
