/*
 * A DBFlow BaseModel row holding a file's upload key, upload id, local path and a last-modified
 * time; getByUploadKey looks the row up by its key, and the setters only change the object in
 * memory until DBFlow's save or update writes it.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.model.uploadblock.IFileUploadModel;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A multi-part upload started for a local file, so an interrupted upload can go on with its upload id.
 */
public class FileUploadModel extends BaseModel implements IFileUploadModel {
    protected String uploadKey;
    protected String uploadId;
    protected String localPath;
    protected long lastModified;

    /**
     * querySingle gives one row whose uploadKey equals the argument, or null when no row matches.
     */
    public static FileUploadModel getByUploadKey(String uploadKey) {
        return new Select().from(FileUploadModel.class)
                .where(FileUploadModel_Table.uploadKey.eq(uploadKey))
                .querySingle();
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
