/*
 * Streams an HTTP response to disk with the global OkHttp client, writing to a temporary file and
 * renaming it into place only after the whole body has been read.
 */
package com.quaviro.sled.file;

import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking downloads of single files.
 */
public class FileDownloadUtil {

    /** Fetches the image at url into file, through a ".tmp" beside it; an error leaves no file. */
    public static void downloadImageFile(String url, File file) throws Exception {
        // The temporary file sits in the target's directory, so the rename stays within one
        // directory.
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful())
                throw new Exception("errorCode:" + response.code());
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file))
                throw new Exception("can not move " + tmp + " to " + file);
        } finally {
            response.close();
            // Runs on every path: after a successful rename there is nothing left to delete, and
            // after a failure it removes the partial download.
            tmp.delete();
        }
    }
}
