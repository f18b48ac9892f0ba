package com.quaviro.sled.download;

/**
 * Follows the download and install of an app: start, percent done, the bytes all there, and the
 * outcome (installed, cancelled, or the failure's message). Override the steps wanted.
 */
public abstract class DownloadListener {

    public void downloadStart() {
    }

    public void downloadUpdate(int progress) {
    }

    public void downloadFinish() {
    }

    public void downloadComplete(boolean isSuccess, boolean isCancel, String msg) {
    }
}
