package com.quaviro.sled.util;

/**
 * A ProgressListener that reports whole percents, each once, as the transfer moves on.
 */
public abstract class PercentProgressListener extends ProgressListener {

    protected int lastPercent = -1;

    public abstract void onPercentProgress(int percent);

    /**
     * A total of 0 (unknown length) reports nothing.
     */
    @Override
    public void onProgress(long progress, long total) {
        if (total <= 0)
            return;
        int percent = (int) Math.min(100, progress * 100 / total);
        if (percent != lastPercent) {
            lastPercent = percent;
            onPercentProgress(percent);
        }
    }
}
