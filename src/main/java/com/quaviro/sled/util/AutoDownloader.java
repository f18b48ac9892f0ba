package com.quaviro.sled.util;

import com.quaviro.sled.file.storage.FileStorageClient;

import java.io.File;

import io.reactivex.schedulers.Schedulers;

/**
 * Fetches a received file (an image of a message) into its local path in the background, once:
 * nothing is done while the whole file is there or a download of it is running.
 */
public class AutoDownloader {
    protected final String downloadUrl;
    protected final String localPath;
    protected final long size;

    public AutoDownloader(String downloadUrl, String localPath, long size) {
        this.downloadUrl = downloadUrl;
        this.localPath = localPath;
        this.size = size;
    }

    /** Whether the file is on disk with its full size (any size when the size is unknown). */
    public boolean isDownloaded() {
        File file = new File(localPath);
        return file.exists() && (size <= 0 || file.length() >= size);
    }

    public void tryDownload() {
        if (downloadUrl == null || localPath == null || isDownloaded())
            return;
        if (FileStorageClient.getInstance().getDownloader(localPath) != null)
            return;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    FileStorageClient.getInstance().getFile(downloadUrl, localPath, (ProgressListener) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
