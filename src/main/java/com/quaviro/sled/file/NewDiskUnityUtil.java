package com.quaviro.sled.file;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.net.URLEncoder;

/**
 * Addresses of drive files kept in messages and forms: the drive id under the newdisk scheme,
 * with the share link that lets others open it.
 */
public class NewDiskUnityUtil {

    /** "newdisk://42?shareLink=..." for the id and link (no query without a link). */
    public static String wrap(String diskId, String shareLink) {
        String url = ImageDownloader.Scheme.NEW_DISK.wrap(diskId);
        if (shareLink == null)
            return url;
        try {
            return url + "?shareLink=" + URLEncoder.encode(shareLink, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
