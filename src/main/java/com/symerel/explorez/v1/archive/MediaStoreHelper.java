package com.symerel.explorez.v1.archive;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.ResultCode;

import java.io.File;

/**
 * Helper methods to interact with MediaStore content provider
 */
public final class MediaStoreHelper {

    private static final String TAG = MediaStoreHelper.class.getSimpleName();

    /**
     * Throws even when called through reflection, so no instance can exist.
     */
    private MediaStoreHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the ID of a media entry, queried by its path
     *
     * @param mediaPath path of the media entry
     * @return media entry ID
     * @throws MediaNotFoundException if no entry is found or the query fails
     */
    private static int queryMediaId(String mediaPath) throws MediaNotFoundException {
        // Only the images table is queried, so video or audio paths end in MediaNotFoundException.
        // Newest DATE_ADDED wins when several rows share a path. The catch wraps every failure,
        // including the two throws inside, in a new MediaNotFoundException.
        ContentResolver cr = App.getAppContext().getContentResolver();
        try {
            Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{mediaPath},
                    MediaStore.Images.Media.DATE_ADDED + " desc");

            if (c == null) {
                throw new MediaNotFoundException();
            }

            c.moveToFirst();
            if (c.isAfterLast()) {
                c.close();
                throw new MediaNotFoundException();
            }
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            return id;
        } catch (Exception e) {
            throw new MediaNotFoundException(e);
        }
    }

    public static void refreshMediaStore(File mediaFile) {
        refreshMediaStoreByPath(mediaFile.getAbsolutePath());
    }

    /**
     * Notifies the Media Scanner and MediaStore content provider to refresh the media entries
     *
     * @param mediaPath the media path to refresh
     */
    public static void refreshMediaStoreByPath(String mediaPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(mediaPath)));
            App.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, " > refreshMediaStore() > exception occurred...", e);
        }
    }

    /**
     * Removes the associated thumbnail, deletes the file and refreshes the MediaStore entry.
     *
     * @param mediaFile the file to be removed.
     * @return {@link ResultCode#SUCCESS} if successful;
     * else {@link ResultCode#FAILED}
     */
    public static ResultCode deleteMediaFile(File mediaFile) {
        // The thumbnail is removed first because its lookup needs the media row for this path. Any
        // exception turns into FAILED.
        try {
            deleteThumbnail(mediaFile);
            org.apache.commons.io.FileUtils.forceDelete(mediaFile);
            refreshMediaStore(mediaFile);
            return ResultCode.SUCCESS;
        } catch (Exception ex) {
            Log.e(TAG, "Exception while deleting media file...", ex);
            return ResultCode.FAILED;
        }
    }

    /**
     * Performs a query by media path and deletes the associated thumbnails of the specified media,
     * if it exists
     *
     * @param mediaFile media whose thumbnails are deleted
     */
    public static void deleteThumbnail(File mediaFile) {
        deleteThumbnailByPath(mediaFile.getAbsolutePath());
    }

    /**
     * Performs a query by media path and deletes the associated thumbnails of the specified media,
     * if it exists
     *
     * @param mediaPath the path of the media entry
     */
    public static void deleteThumbnailByPath(String mediaPath) {
        // A path with no image entry returns silently. Exceptions from delete are not caught here.
        ContentResolver cr = App.getAppContext().getContentResolver();
        try {
            int id = queryMediaId(mediaPath);
            cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                    new String[]{"" + id});
        } catch (MediaNotFoundException ex) {
            return;
        }
    }

    /**
     * Queries the MediaStore and gets the thumbnail path associated with the specified media path
     *
     * @param mediaPath the path of the media
     * @return the thumbnail path, or an empty {@link String} if none is found
     */
    public static String getThumbnailPath(String mediaPath) {
        // Returns "" when there is no entry, no thumbnail row, or any error. Only the first
        // thumbnail row is read. The cursor is closed in finally on every path.
        ContentResolver cr = App.getAppContext().getContentResolver();

        Cursor c = null;
        String ret = "";

        try {
            int id = queryMediaId(mediaPath);

            c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                    new String[]{"" + id}, null);

            if (c == null || c.getCount() <= 0) {
                return ret;
            }

            c.moveToFirst();
            ret = c.getString(c.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        } catch (Exception ex) {
            ret = "";
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    private static final class MediaNotFoundException extends Exception {
        private MediaNotFoundException() {
        }

        private MediaNotFoundException(Throwable throwable) {
            super(throwable);
        }

    }

}
