package com.quaviro.sled.model.message;

import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DMessageModel;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

/**
 * 文件消息 (type 3): a stored file with its download state. The file is INIT until it is on disk
 * (OK) or its transfer failed (FAIL).
 */
public class FileMessageContent extends FileStorageMessageContent {

    public enum FileStatus {
        INIT,
        OK,
        FAIL,
    }

    protected transient FileStatus fileStatus = FileStatus.INIT;

    public FileMessageContent() {
    }

    public FileMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public FileStatus getFileStatus() {
        if (fileStatus == FileStatus.INIT && getFile().exists())
            fileStatus = FileStatus.OK;
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Downloads the received file in the background when it is neither on disk nor already being
     * downloaded; progress goes to subscriber.
     */
    public void tryAutoDownload(final Observer<ProgressInfo> subscriber) {
        if (getFile().exists() || downloadUrl == null)
            return;
        final String localPath = getFile().getAbsolutePath();
        if (FileStorageClient.getInstance().getDownloader(localPath) != null)
            return;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    FileStorageClient.getInstance().getFile(downloadUrl, localPath, 0, 0, subscriber);
                    fileStatus = FileStatus.OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    fileStatus = FileStatus.FAIL;
                }
            }
        });
    }
}
