package com.quaviro.sled.util;

/**
 * Follows a transfer: onProgress with the bytes done of the total, then onSuccess or onFail,
 * then onComplete. The last three do nothing unless a listener needs them.
 */
public abstract class ProgressListener {

    public abstract void onProgress(long transferred, long total);

    public void progressTransferred(long transferred, long total) {
        onProgress(transferred, total);
    }

    public void onSuccess() {
    }

    public void onFail() {
    }

    /**
     * The cause is passed on to onFail().
     */
    public void onFail(Throwable e) {
        onFail();
    }

    public void onComplete() {
    }

    /** The transfer's current speed in bytes per second. */
    public void onSpeed(long speed) {
    }
}
