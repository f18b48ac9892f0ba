package com.quaviro.sled.download;

/**
 * Follows the download and install of an app: start, percent done, success or failure, the end,
 * and the outcome (installed, cancelled, or the failure's message). Override the steps wanted.
 */
public abstract class DownloadListener {

    public void downloadStart() {
    }

    public void downloadUpdate(int progress) {
    }

    public void downloadSuccess() {
    }

    public void downloadFail() {
    }

    public void downloadFinish() {
    }

    public void downloadComplete(boolean isSuccess, boolean isCancel, String msg) {
    }
}
