package com.symerel.explorez.v1.model;

import android.util.Log;

import com.symerel.explorez.v1.StorageUtils;
import com.symerel.explorez.v1.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade class responsible for maintaining a refreshed list of all available storage
 * devices in the device.
 */
public class StorageRegistry {

    private static String TAG = StorageRegistry.class.getSimpleName();

    /**
     * Keyed by the absolute root path; null until the first refresh.
     */
    private static Map<String, StorageDevice> devicesByPath;

    private static List<StorageDevice> devices;

    /**
     * Return the primary device instance.
     */
    public static StorageDevice getPrimary() {

        if (devices == null || devices.size() < 1) {

            return null;
        }

        // The first entry is the first registered: internal storage.
        return devices.get(0);

    }

    /**
     * Returns the target device based on path.
     */
    public static StorageDevice findByPath(String path) {

        Log.d(TAG, "getDevice: " + path);

        if (devicesByPath == null) {

            return null;
        }

        if (devicesByPath.containsKey(path)) {
            Log.d(TAG, "getDevice() > found storage device...");
            return devicesByPath.get(path);
        }

        return null;
    }

    /**
     * Gets the best storage root for a given path.
     */
    public static File fileForPath(String path) {

        File file = new File(File.separator);

        if (devices == null || devices.size() == 0) {

            return file;
        }

        for (StorageDevice device : devices) {
            // Matches by substring, not by prefix; the first device in list order wins. With no
            // match, the filesystem root "/" is returned.
            if (path.contains(device.getPath())) {
                file = device.getRoot();
                break;
            }
        }

        return file;
    }

    /**
     * Reloads and returns all known devices without refreshing their sizes.
     */
    public static List<StorageDevice> getDevices() {

        return loadDevices(false);

    }

    /**
     * Public method refreshing the device registry.
     */
    public static List<StorageDevice> loadDevices(boolean assignSizes) {

        refresh(assignSizes);

        // The same list object is cleared and refilled, so earlier returned references change on
        // the next call.
        if (devices == null) {
            devices = new ArrayList<StorageDevice>();
        } else {
            devices.clear();
        }

        for (StorageDevice device : devicesByPath.values()) {
            devices.add(device);
        }

        return devices;
    }


    /**
     * Cleans the temporary directories of all registered devices.
     */
    public static void clearTempDirs() {

        Log.i(TAG, "Cleaning devices temp directories...");

        // cleanTempDir deletes each unlocked device's app files folder; locked devices are skipped.
        for (StorageDevice device : devicesByPath.values()) {
            StorageDevice.cleanTempDir(device);
        }

    }

    /**
     * Refresh devices.
     */
    private static void refresh(boolean assignSizes) {

        if (devicesByPath == null) {
            devicesByPath = new LinkedHashMap<String, StorageDevice>();
        }

        // Vanished roots are dropped first, so a root that comes back is registered again as a new
        // device.
        removeMissing();
        register(StorageUtils.getExternalStorage(), assignSizes, StorageDevice.StorageType.INTERNAL);

        if (FileUtils.fileExists(StorageUtils.getOtherStorage())) {
            register(StorageUtils.getOtherStorage(), assignSizes, StorageDevice.StorageType.SDCARD);
        }

    }

    /**
     * Registration method for a particular given file root directory.
     */
    private static void register(File storageDir, boolean assignSizes, StorageDevice.StorageType type) {

        String key = storageDir.getAbsolutePath();
        // Existing entries keep their object, type and lock state; their sizes are refreshed only
        // when requested.
        if (devicesByPath.containsKey(key)) {
            if (assignSizes) {
                devicesByPath.get(key).refresh();
            }
        } else {
            // A new device always computes its sizes in its constructor, whatever assignSizes
            // says.
            StorageDevice storageDevice = new StorageDevice(storageDir, type);
            devicesByPath.put(key, storageDevice);

        }
    }

    /**
     * Remove non-existing files from the list of device paths.
     */
    private static void removeMissing() {

        Iterator<Map.Entry<String, StorageDevice>> i = devicesByPath.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, StorageDevice> entry = i.next();
            StorageDevice device = entry.getValue();
            if (!device.getRoot().exists()) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being walked.
                i.remove();
            }
        }
    }
}
