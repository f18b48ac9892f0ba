/*
 * Describes one stored part of a multi-part upload, persisted through BaseModel and
 * UploadFileBlockModel_Adapter in the UploadFileBlock table. The primary key of that table is
 * (localPath, localOrder). getList reads every stored part of one local path in ascending
 * localOrder, which gives the order the parts are in.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * One part of a multi-part disk upload: its number, size, temporary file, state and the id (ETag)
 * the server gave it.
 */
public class UploadFileBlockModel extends BaseModel {
    protected String localPath;
    /**
     * Part number; with localPath it forms the primary key, so each number appears at most once
     * per file.
     */
    protected int localOrder;
    protected String uploadId;
    protected String uploadBlockId;
    protected long size;
    protected String tempFilePath;
    /**
     * Only STATE_FINISHED is named here; a row that stores no state loads as 0.
     */
    protected int state;

    /** State of a part whose upload finished. */
    public static final int STATE_FINISHED = 1;

    /**
     * The parts of a local file in their order.
     */
    public static List<UploadFileBlockModel> getList(String localPath) {
        // Filters on localPath only, so every stored part of that path is returned whatever its
        // uploadId; the true flag sorts the parts in ascending order.
        return new Select().from(UploadFileBlockModel.class)
                .where(UploadFileBlockModel_Table.localPath.eq(localPath))
                .orderBy(UploadFileBlockModel_Table.localOrder, true)
                .queryList();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadBlockId() {
        return uploadBlockId;
    }

    public void setUploadBlockId(String uploadBlockId) {
        this.uploadBlockId = uploadBlockId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
