/*
 * Queues local files for upload to a drive directory and stores each queue entry as one row of the
 * DiskUpload table. The row holds the full record as JSON, together with copies of localPath,
 * targetDir, refDiskId and state that the queries filter on. Every static query and every save
 * first calls db(), which creates the table if it is missing. Reads rebuild models only from the
 * JSON column through loadFromJSONObject, and save writes it with toJsonObject, so both methods
 * must cover the same fields. save replaces the row of an existing (localPath, targetDir) pair, or
 * inserts one when the pair is new.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local file queued for upload into a drive directory, kept in the user's database by local path
 * and target directory. State: 0 waiting, 10 uploading, 80 failed or stopped, 90 finished; a
 * finished record knows the id the drive gave the file (refDiskId).
 */
public class UploadDiskModel extends DiskModel {
    public static final int STATE_WAIT = 0;
    public static final int STATE_UPLOADING = 10;
    /**
     * getUnFinishedList selects every state other than STATE_FINISHED, so waiting, uploading and
     * failed records are all counted as unfinished.
     */
    public static final int STATE_FAIL = 80;
    public static final int STATE_FINISHED = 90;

    protected String localPath;
    protected long lastModified;
    protected String targetDir;
    /**
     * Kept as the value when stored JSON has no "ondup" entry, because loadFromJSONObject falls
     * back to the current value.
     */
    protected String ondup = "rename";
    protected String uploadId;
    protected String refDiskId;
    protected int state;

    /**
     * Runs CREATE TABLE IF NOT EXISTS on each access, so the table is present before any query
     * without a separate setup step, at the cost of one extra statement per call.
     */
    private static SQLiteDatabaseCompat db() {
        SQLiteDatabaseCompat db = ActiveAndroid.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS DiskUpload (localPath TEXT, targetDir TEXT, refDiskId TEXT, state INTEGER, json TEXT, PRIMARY KEY (localPath, targetDir))");
        return db;
    }

    private static List<UploadDiskModel> query(String where, String... args) {
        List<UploadDiskModel> list = new ArrayList<>();
        // The where text is pasted into the SQL while its values are passed as arguments. ORDER BY
        // rowid returns rows in insertion order, and save keeps a row's place because it updates
        // the row rather than reinserting it.
        Cursor cursor = db().rawQuery("SELECT json FROM DiskUpload" + (where == null ? "" : " WHERE " + where) + " ORDER BY rowid", args);
        try {
            while (cursor.moveToNext()) {
                UploadDiskModel model = new UploadDiskModel();
                // Only the json column is read; the other columns serve the WHERE clause alone.
                model.loadFromJSONObject(new JSONObject(cursor.getString(0)));
                list.add(model);
            }
        } catch (Exception e) {
            // A row whose JSON cannot be parsed makes the whole query fail unchecked, and the
            // finally block still closes the cursor.
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The record of this file for this directory, or null. */
    public static UploadDiskModel getSingle(String localPath, String targetDir) {
        // String.valueOf turns a null targetDir into "null", which is the same text save stores,
        // so a record saved with no directory is found again.
        List<UploadDiskModel> list = query("localPath = ? AND targetDir = ?", localPath, String.valueOf(targetDir));
        // The (localPath, targetDir) primary key allows at most one row, so the first row is the
        // only one.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<UploadDiskModel> getFinishedList() {
        return query("state = ?", String.valueOf(STATE_FINISHED));
    }

    public static List<UploadDiskModel> getUnFinishedList() {
        return query("state <> ?", String.valueOf(STATE_FINISHED));
    }

    public static int getFinishedCount() {
        // The count is found by loading and parsing every matching row.
        return getFinishedList().size();
    }

    public static int getUnFinishedCount() {
        return getUnFinishedList().size();
    }

    /** Removes the record of the file that became this drive file. */
    public static void delete(String refDiskId) {
        // Removes every row with this refDiskId; rows whose refDiskId is still unset are not
        // matched.
        db().delete("DiskUpload", "refDiskId = ?", new String[]{refDiskId});
    }

    public static void delete(String localPath, String targetDir) {
        db().delete("DiskUpload", "localPath = ? AND targetDir = ?", new String[]{localPath, String.valueOf(targetDir)});
    }

    /** Inserts the record or replaces the one for the same file and directory. */
    public void save() {
        try {
            ContentValues values = new ContentValues();
            values.put("localPath", localPath);
            // Same String.valueOf conversion as in the queries, so a null targetDir is stored as
            // "null" and can be matched by them.
            values.put("targetDir", String.valueOf(targetDir));
            values.put("refDiskId", refDiskId);
            values.put("state", state);
            // toJsonObject can throw JSONException, which the catch below rethrows unchecked, so
            // nothing is written in that case.
            values.put("json", toJsonObject().toString());
            SQLiteDatabaseCompat db = db();
            // update returns the number of rows changed; 0 means no row exists for this file and
            // directory yet, so the same values are inserted.
            if (db.update("DiskUpload", values, "localPath = ? AND targetDir = ?", new String[]{localPath, String.valueOf(targetDir)}) == 0) {
                db.insert("DiskUpload", values);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void loadFromJSONObject(JSONObject json) {
        super.loadFromJSONObject(json);
        // Each field falls back to its current value, so a key missing from the JSON leaves the
        // field as it was, for example ondup stays "rename" on a new model.
        localPath = json.optString("localPath", localPath);
        lastModified = json.optLong("lastModified", lastModified);
        targetDir = json.optString("targetDir", targetDir);
        ondup = json.optString("ondup", ondup);
        uploadId = json.optString("uploadId", uploadId);
        refDiskId = json.optString("refDiskId", refDiskId);
        state = json.optInt("state", state);
    }

    @Override
    public JSONObject toJsonObject() throws org.json.JSONException {
        // The superclass fields go in first, then this class adds its own keys.
        JSONObject json = super.toJsonObject();
        json.put("localPath", localPath);
        json.put("lastModified", lastModified);
        json.put("targetDir", targetDir);
        json.put("ondup", ondup);
        json.put("uploadId", uploadId);
        json.put("refDiskId", refDiskId);
        json.put("state", state);
        return json;
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
    public String getTargetDir() { return targetDir; }
    public void setTargetDir(String targetDir) { this.targetDir = targetDir; }
    public String getOndup() { return ondup; }
    public String getUploadId() { return uploadId; }
    public void setUploadId(String uploadId) { this.uploadId = uploadId; }
    public String getRefDiskId() { return refDiskId; }
    public void setRefDiskId(String refDiskId) { this.refDiskId = refDiskId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
