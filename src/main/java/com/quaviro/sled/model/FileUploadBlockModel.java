/*
 * Persists one block of a chunked file upload as a row of the FileUploadBlock table, and offers
 * static helpers that act on all blocks of one upload at once. Each row is identified by its block
 * id together with its upload id. Queries are built from the column properties in
 * FileUploadBlockModel_Table. Row mapping is done by FileUploadBlockModel_Adapter, which reads and
 * writes the protected fields directly. Each block records a state, an offset and limit, the URL
 * and headers used to send it, a block file id and an expiry time.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.model.uploadblock.IFileUploadBlockModel;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FileUploadBlockModel extends BaseModel implements IFileUploadBlockModel {

    /**
     * Deletes every block row whose uploadId equals the argument; rows of other uploads are left
     * in place.
     */
    public static void clear(String uploadId) {
        new Delete().from(FileUploadBlockModel.class).where(FileUploadBlockModel_Table.uploadId.eq(uploadId)).execute();
    }

    /**
     * Returns the blocks of one upload sorted by id ascending, so callers get them in id order
     * rather than in storage order.
     */
    public static List<FileUploadBlockModel> getList(String uploadId) {
        Where<FileUploadBlockModel> query = new Select().from(FileUploadBlockModel.class)
                .where(FileUploadBlockModel_Table.uploadId.eq(uploadId))
                .orderBy(FileUploadBlockModel_Table.id, true);
        return query.queryList();
    }

    // Clears the upload URL of every block of this upload that is not in state 90
    public static void resetUnfinishedUploadId(String uploadId){
        // The value written is an empty string, not SQL NULL, so loadFromCursor later reads these
        // URLs back as "" rather than null.
        new Update<>(FileUploadBlockModel.class).set(FileUploadBlockModel_Table.uploadUrl.eq(""))
                .where(FileUploadBlockModel_Table.uploadId.eq(uploadId))
                .and(FileUploadBlockModel_Table.state.notEq(STATE_FINISHED))
                .execute();
    }

    /**
     * id and uploadId together form the table's primary key, so an id only has to be unique within
     * one upload.
     */
    protected int id;
    protected String uploadId;
    protected int state;
    protected long limit;
    protected long offset;
    protected String uploadUrl;
    protected String blockFileId;
    /**
     * Stored as a text column through the adapter's JSON converter; a null value is written as SQL
     * NULL.
     */
    protected JSONObject headers;
    /**
     * Stored as an integer column through the adapter's Date converter.
     */
    protected Date expireTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public long getLimit() {
        return limit;
    }

    @Override
    public void setLimit(long limit) {
        this.limit = limit;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getBlockFileId() {
        return blockFileId;
    }

    public void setBlockFileId(String blockFileId) {
        this.blockFileId = blockFileId;
    }

    @Override
    public JSONObject getHeaders() {
        return headers;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }
}
