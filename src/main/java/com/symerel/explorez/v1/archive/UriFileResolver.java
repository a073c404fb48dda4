/*
 * Turns a Uri into a File by its scheme: a file Uri gives its path directly, a content Uri is
 * asked for its MediaStore DATA column, and any other scheme, or a Uri with no scheme, gives null.
 */
package com.symerel.explorez.v1.archive;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Resolves a shared Uri to the file it points at.
 */
public class UriFileResolver {

    /**
     * @return the file of a file:// Uri, the MediaStore DATA path of a content:// Uri, or null
     * when the Uri cannot be resolved (no provider, no row or no DATA column).
     */
    public static File resolve(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // query returns null when no provider answers for the Uri, which is why the null check
            // comes next.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = null;
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex is -1 when the provider has no DATA column, and moveToFirst is false
            // on an empty cursor; in both cases path stays null and null is returned.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
            return (path != null) ? new File(path) : null;
        }
        return null;
    }
}
