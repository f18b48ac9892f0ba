/*
 * Persists drive downloads in two raw SQL tables, one row per disk id in DiskDownload and
 * placement rows in DiskDownloadTask. The whole model is stored as JSON beside a state column.
 * Every read and write goes through db(), which creates both tables first, so no separate setup
 * step is needed. save writes the record; makeNewFile picks a free local name before bytes are
 * written to getTmpFile.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import org.json.JSONObject;

import java.io.File;

/**
 * One drive file or directory being or having been downloaded, one record per disk id. A file has
 * its local path; bytes go to a ".tmp" file beside it until done. State: 0 waiting, 10
 * downloading, 80 failed or stopped, 90 finished.
 */
public class DownloadDiskModel extends DiskModel {
    public static final int STATE_WAIT = 0;
    public static final int STATE_DOWNLOADING = 10;
    public static final int STATE_FAIL = 80;
    public static final int STATE_FINISHED = 90;

    protected String localPath;
    protected String shareLink;
    protected int state;

    /**
     * Runs CREATE TABLE IF NOT EXISTS on each call, so the first access on a fresh database works
     * and later calls change nothing.
     */
    static SQLiteDatabaseCompat db() {
        SQLiteDatabaseCompat db = ActiveAndroid.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS DiskDownload (id TEXT PRIMARY KEY, state INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DiskDownloadTask (id TEXT, parentId TEXT, taskOwner TEXT, localOrder INTEGER, childrenIds TEXT, PRIMARY KEY (id, parentId))");
        return db;
    }

    public static DownloadDiskModel getById(String id) {
        Cursor cursor = db().rawQuery("SELECT json FROM DiskDownload WHERE id = ?", new String[]{id});
        try {
            // No row for the id gives null; a row whose JSON fails to parse raises a
            // RuntimeException instead.
            if (!cursor.moveToFirst())
                return null;
            DownloadDiskModel model = new DownloadDiskModel();
            model.loadFromJSONObject(new JSONObject(cursor.getString(0)));
            return model;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /** Inserts or replaces the record of this disk id. */
    public void save() {
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("state", state);
            values.put("json", toDownloadJson().toString());
            SQLiteDatabaseCompat db = db();
            // Update first and insert only when no row matched, so repeated saves of one id keep a
            // single row.
            if (db.update("DiskDownload", values, "id = ?", new String[]{id}) == 0) {
                db.insert("DiskDownload", values);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The stored fields of the download record, whatever subclass holds them. */
    protected JSONObject toDownloadJson() throws org.json.JSONException {
        // Calls DiskModel's toJsonObject directly; calling this class's override here would loop
        // back into this method.
        JSONObject json = super.toJsonObject();
        json.put("localPath", localPath);
        json.put("shareLink", shareLink);
        json.put("state", state);
        return json;
    }

    @Override
    public JSONObject toJsonObject() throws org.json.JSONException {
        return toDownloadJson();
    }

    @Override
    public void loadFromJSONObject(JSONObject json) {
        super.loadFromJSONObject(json);
        localPath = json.optString("localPath", localPath);
        shareLink = json.optString("shareLink", shareLink);
        state = json.optInt("state", state);
    }

    /**
     * Chooses the local path in the directory: the file's name, or "name(1).ext", "name(2).ext" ...
     * when that is taken.
     */
    public void makeNewFile(String dir) {
        String fileName = name;
        String base = fileName;
        String ext = "";
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a leading dot in the base, so ".profile" gets no extension and its copy is
        // ".profile(1)".
        if (dot > 0) {
            base = fileName.substring(0, dot);
            ext = fileName.substring(dot);
        }
        File file = new File(dir, fileName);
        // Counts up until a name is free. For "a.txt" with "a.txt" and "a(1).txt" taken, the
        // result is "a(2).txt". Only the path is set; no file is created.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        localPath = file.getAbsolutePath();
    }

    public File getFile() {
        // A missing path gives a File with an empty path rather than null.
        return new File(localPath == null ? "" : localPath);
    }

    public File getTmpFile() {
        // The partial download sits beside the target, e.g. "/d/a.txt" downloads into
        // "/d/a.txt.tmp".
        return new File((localPath == null ? "" : localPath) + ".tmp");
    }

    public String getLocalPath() { return localPath; }
    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
