/*
 * Shreds a media file and then removes its gallery traces. execute overwrites the file with the
 * configured options, overwrites the cached thumbnail if one exists, deletes the thumbnail record
 * and refreshes the media store entry. The shred result is returned unchanged. The cleanup runs
 * even after a failed or interrupted shred, and its exceptions are swallowed.
 */
package com.symerel.explorez.v1.e.a;

import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.archive.MediaStoreHelper;
import com.symerel.explorez.v1.task.ProgressInfo;

import java.io.File;
import java.io.IOException;

public class MediaShredder extends Shredder implements ShredStrategy {

    private static final String logTag = MediaShredder.class.getSimpleName();


    public MediaShredder(ShredOptions options) {
        super(options);
    }


    @Override
    public ResultCode execute(ProgressInfo progressInfo, CancelFlag cancelledFlag) throws IOException {
        ResultCode resultCode = super.shred(progressInfo, cancelledFlag);

        removeFromGallery();
        return resultCode;
    }

    private void removeFromGallery() {

        try {
            File thumbnailFile = new File(MediaStoreHelper.getThumbnailPath(getFile().getAbsolutePath()));
            if (thumbnailFile.exists()) {
                // Uses this shredder's buffer and pass count at the thumbnail's current length,
                // with no progress or cancellation.
                super.shred(thumbnailFile);
            }

            MediaStoreHelper.deleteThumbnail(getFile());

            MediaStoreHelper.refreshMediaStore(getFile());            // Refresh file from media store

            Log.w(logTag, "File removed from gallery..." + getFile());

        } catch (Exception e) {
            // failures are ignored
        }
    }

}
