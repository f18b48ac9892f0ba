package com.quaviro.sled.disk;

import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads queued drive files one after another on a background thread, so the upload list
 * fills in order and a failed file does not stop the next.
 */
public class Disk2UploadThread {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Queues the saved upload record; it is uploaded when the files before it are done. */
    public static void startUploadTask(final UploadDiskModel uploadDiskModel) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
