package com.quaviro.sdk.disk;

import com.quaviro.sled.util.ProgressListener;

import java.util.ArrayList;

/**
 * The listeners of one disk transfer, with the transfer's cancel mark and last measured speed
 * (bytes per second).
 */
public class ProgressListenerList extends ArrayList<ProgressListener> {
    protected volatile boolean cancel;
    protected long speed;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
