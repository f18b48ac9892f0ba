/*
 * Event for a data sync that can carry a callback receiving String progress updates; it extends
 * BaseResultEvent as a raw type.
 */
package com.quaviro.sled.eventbus.event;

import com.quaviro.sled.util.Method;

public class SyncDataEvent extends BaseResultEvent{
    protected Method.Action1<String> progressListener;

    public Method.Action1<String> getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(Method.Action1<String> progressListener) {
        this.progressListener = progressListener;
    }
}
