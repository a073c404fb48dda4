package com.symerel.explorez.v1.e.a;

import com.symerel.explorez.v1.util.FileUtils;

/**
 * Factory to get right implementation of the secure remover.
 */
public class ShredderFactory {

    /**
     * Media files get the strategy that also overwrites the thumbnail and refreshes the media
     * store.
     */
    public static ShredStrategy create(ShredOptions options) {

        if ( FileUtils.isMedia(options.getFile()) ) {
            return new MediaShredder(options);
        }
        else {
            return new SimpleShredder(options);
        }

    }

}
