package com.quaviro.sled.http.file;

/**
 * One step of a transfer: the bytes done of the total.
 */
public class ProgressInfo {
    public long transferred;
    public long total;

    public ProgressInfo(long transferred, long total) {
        this.transferred = transferred;
        this.total = total;
    }

    /** Whole percent done, 0 while the total is unknown. */
    public int getPercent() {
        if (total <= 0)
            return 0;
        return (int) (transferred * 100 / total);
    }
}
