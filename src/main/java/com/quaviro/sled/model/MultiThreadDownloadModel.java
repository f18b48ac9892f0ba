/*
 * Holds one thread's share of a multi-thread download as a DBFlow row;
 * MultiThreadDownloadModel_Adapter keys it by url and threadId together, so one url can have one
 * row per thread id.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The range one thread of a multi-thread download covers, and how much of it is done.
 */
public class MultiThreadDownloadModel extends BaseModel {
    /**
     * Fields are protected rather than private because the adapter and container classes in this
     * package read and assign them directly.
     */
    protected String url;
    protected int threadId;
    protected long startPos;
    protected long endPos;
    /**
     * Kept apart from startPos and endPos so a resumed download can tell how much of its range is
     * already done.
     */
    protected long completeSize;
    protected String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
