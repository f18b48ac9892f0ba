package com.quaviro.ugcupload;

import com.quaviro.sled.file.storage.BaseFileStorageClient;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observer;

/**
 * Uploads a short video into the app's file storage (message module); the result's videoURL is the
 * stored file's id, which is how the storage messages keep their files. Running uploads are listed
 * in uploadManager by video path until they end. A cancelled upload ends with retCode -2.
 */
public class TXUGCUploader {
    public static final Map<String, TXUGCUploader> uploadManager = new ConcurrentHashMap<>();

    private final String videoPath;
    private volatile boolean cancelled;

    public TXUGCUploader(String videoPath) {
        this.videoPath = videoPath;
    }

    public TXUGCPublishTypeDef.TXPublishResult uploadSync(Observer<ProgressInfo> progressObserver) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        uploadManager.put(videoPath, this);
        try {
            File file = new File(videoPath);
            PutFileResponseContext response = FileStorageClient.getInstance()
                    .putFile(file.getName(), file, BaseFileStorageClient.MODULE_MESSAGE, progressObserver);
            if (cancelled) {
                result.retCode = -2;
                result.descMsg = "cancelled";
            } else {
                result.retCode = 0;
                result.videoId = response.getFileId();
                result.videoURL = response.getFileId();
            }
        } catch (Exception e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        } finally {
            uploadManager.remove(videoPath);
        }
        return result;
    }

    public void cancel() {
        cancelled = true;
    }
}
