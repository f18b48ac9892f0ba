package com.nostra13.universalimageloader.extension;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options that carry an extra (such as a ThumbObject) for the downloader.
 */
public class ImageLoaderExtraHelper {

    /**
     * Cached in memory and on disk, with extraForDownloader given to the downloader (may be
     * null, and can be set later on the options).
     */
    public static DisplayImageOptions createDisplayImageOption(Object extraForDownloader) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .extraForDownloader(extraForDownloader)
                .build();
    }
}
