package me.touko.core.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A Storage kept in a folder, one file per key. With a maxCount above 0 the oldest entries are
 * dropped beyond that many; 0 keeps all.
 */
public class FileStorage implements Storage {
    private static final String SUFFIX = ".st";

    private final File dir;
    private final int maxCount;

    public FileStorage(String dirPath, int maxCount) {
        this.dir = new File(dirPath);
        this.maxCount = maxCount;
    }

    @Override
    public synchronized void put(String key, String value) {
        // A null value deletes the entry instead of writing one.
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        File file = fileOf(key);
        // Writing to a side file and renaming it over the target means a failed write leaves the
        // previous value in place.
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // renameTo reports failure only by returning false, so it is turned into an
            // IOException to share the cleanup below.
            if (!tmp.renameTo(file))
                throw new IOException("can not write " + file);
        } catch (IOException e) {
            // The partial side file is dropped, and the failure reaches the caller as an unchecked
            // IllegalStateException.
            tmp.delete();
            throw new IllegalStateException(e);
        }
        trim();
    }

    @Override
    public synchronized String get(String key) {
        File file = fileOf(key);
        if (!file.isFile())
            return null;
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length, and the loop stops early at end of
                // stream, so only the bytes actually read are decoded.
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                    off += n;
                return new String(data, 0, off, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    @Override
    public synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (File file : files()) {
            String name = file.getName();
            try {
                // Strips the suffix before decoding; a name that cannot be decoded is skipped
                // instead of failing the whole listing.
                keys.add(URLDecoder.decode(name.substring(0, name.length() - SUFFIX.length()), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    protected File[] files() {
        File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        if (files == null)
            return new File[0];
        // Oldest modification comes first; both the order keys() returns and the choice of what
        // trim deletes depend on this.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        return files;
    }

    protected void trim() {
        if (maxCount <= 0)
            return;
        File[] files = files();
        // For example, with maxCount 3 and 5 files, this deletes the two oldest, at indices 0 and
        // 1.
        for (int i = 0; i < files.length - maxCount; i++)
            files[i].delete();
    }

    protected File fileOf(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8") + SUFFIX);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
