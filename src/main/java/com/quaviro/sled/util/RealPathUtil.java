package com.quaviro.sled.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.quaviro.sled.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local paths for Uris other apps hand over (shares, pickers).
 */
public class RealPathUtil {

    /**
     * The file path behind a file:// Uri or a media store content:// Uri; null when there is
     * none to read.
     */
    public static String getRealPath(Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return null;
        try (Cursor cursor = BaseApplication.Instance.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            LogPrint.warning("RealPathUtil", "no path for " + uri + ": " + e);
        }
        return null;
    }

    /**
     * Copies the content behind a provider Uri into the temp folder under its display name and
     * returns the copy; null when it cannot be read.
     */
    public static File getRealPathFromAuthorityUri(Uri uri, Context context) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (Exception e) {
            LogPrint.warning("RealPathUtil", "no name for " + uri + ": " + e);
        }
        if (StringUtil.isNullOrWhiteSpace(name))
            name = String.valueOf(System.currentTimeMillis());
        File target = new File(DirectoryUtil.getTempDirectory(), PathUtil.limitFileName(name));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return target;
        } catch (Exception e) {
            LogPrint.warning("RealPathUtil", "copy " + uri + ": " + e);
            target.delete();
            return null;
        }
    }
}
