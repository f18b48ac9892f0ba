/*
 * Keeps texts as UTF-8 files, each named by the 32-digit MD5 hex of its key, in the folder set by
 * init; before init every read gives null and every write does nothing. Callers either pass their
 * own key to get and put or let getCache and insertCache build one from a RequestContext.
 */
package okhttp3.extension.cache;

import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.http.ResponseContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Response texts kept on disk, one file per request key, in the folder given to init. Used by
 * HttpRequest's cache modes and by CacheInterceptor. Nothing is kept before init.
 */
public class CacheManager {
    private static File cacheDir;

    /**
     * A later call switches the folder; entries written under the old one stay there and are no
     * longer found.
     */
    public static synchronized void init(File dir) {
        dir.mkdirs();
        cacheDir = dir;
    }

    public static synchronized File getCacheDir() {
        return cacheDir;
    }

    /**
     * Only the status and text are restored, so the result has 200 and the stored text.
     */
    public static ResponseContext getCache(RequestContext requestContext) {
        String text = get(keyOf(requestContext));
        if (text == null)
            return null;
        ResponseContext responseContext = new ResponseContext();
        responseContext.setStatusCode(200);
        responseContext.setResponseText(text);
        return responseContext;
    }

    public static void insertCache(RequestContext requestContext, ResponseContext responseContext) {
        try {
            put(keyOf(requestContext), responseContext.getResponseText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static String keyOf(RequestContext requestContext) {
        Object data = requestContext.getData();
        return requestContext.getType() + " " + requestContext.getUrl() + (data == null ? "" : "\n" + data);
    }

    public static String get(String key) {
        File file = fileOf(key);
        if (file == null || !file.isFile())
            return null;
        try {
            return new String(readBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void put(String key, String text) throws IOException {
        File file = fileOf(key);
        // A null text stores nothing and leaves an older entry in place.
        if (file == null || text == null)
            return;
        // The temporary file sits in the same folder so the rename stays on one file system and
        // the target is only ever replaced by a fully written file.
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // When the rename fails the temporary file is removed before the error is thrown.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("can not write cache " + file);
        }
    }

    public static void remove(String key) {
        File file = fileOf(key);
        if (file != null)
            file.delete();
    }

    protected static File fileOf(String key) {
        File dir = getCacheDir();
        if (dir == null)
            return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // The 16-byte digest becomes a non-negative BigInteger, and %032x pads it with leading
            // zeros, so each file name has exactly 32 hex digits.
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // One read may fill only part of the array, so reads repeat at the offset until it is
            // full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                off += n;
            return data;
        } finally {
            in.close();
        }
    }
}
