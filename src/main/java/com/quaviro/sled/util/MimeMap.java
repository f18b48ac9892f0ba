package com.quaviro.sled.util;

import android.webkit.MimeTypeMap;

public class MimeMap {

    /**
     * The file extension with its dot for a mime type ("application/pdf" gives ".pdf"); null when
     * the type is unknown.
     */
    public static String getSuffixName(String mimeType) {
        if (mimeType == null)
            return null;
        int semicolon = mimeType.indexOf(';');
        if (semicolon >= 0)
            mimeType = mimeType.substring(0, semicolon);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.trim().toLowerCase());
        return extension == null ? null : "." + extension;
    }
}
