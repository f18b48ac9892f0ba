package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of a download record in a download tree: the disk id under a parent directory (empty for
 * the root the user picked), the root's id as task owner, the order of the walk and, for a
 * directory, the ids of all its descendants. Loaded tasks carry their download record's fields.
 */
public class DownloadDiskTaskModel extends DownloadDiskModel {
    protected String parentId;
    protected String taskOwner;
    protected int localOrder;
    protected String childrenIds;

    private static List<DownloadDiskTaskModel> query(String where, String... args) {
        List<DownloadDiskTaskModel> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT t.id, t.parentId, t.taskOwner, t.localOrder, t.childrenIds, d.json FROM DiskDownloadTask t"
                + " LEFT JOIN DiskDownload d ON d.id = t.id WHERE " + where + " ORDER BY t.localOrder", args);
        try {
            while (cursor.moveToNext()) {
                DownloadDiskTaskModel model = new DownloadDiskTaskModel();
                if (!cursor.isNull(5)) {
                    model.loadFromJSONObject(new JSONObject(cursor.getString(5)));
                }
                model.id = cursor.getString(0);
                model.parentId = TextUtils.isEmpty(cursor.getString(1)) ? null : cursor.getString(1);
                model.taskOwner = cursor.getString(2);
                model.localOrder = cursor.getInt(3);
                model.childrenIds = cursor.getString(4);
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String key(String parentId) {
        return parentId == null ? "" : parentId;
    }

    public static DownloadDiskTaskModel getTask(String id, String parentId) {
        List<DownloadDiskTaskModel> list = query("t.id = ? AND t.parentId = ?", id, key(parentId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every task of this disk id, under whatever parent. */
    public static List<DownloadDiskTaskModel> getTaskListById(String id) {
        return query("t.id = ?", id);
    }

    /** The task the user started for this id, the one without parent. */
    public static DownloadDiskTaskModel getRootTask(String id) {
        return getTask(id, null);
    }

    /** The tasks the user started (those without parent), in the order they were added. */
    public static List<DownloadDiskTaskModel> getRootTaskList() {
        return query("t.parentId = ?", "");
    }

    /** The owner's first file task, in walk order, whose download is still waiting. */
    public static DownloadDiskTaskModel getFirstWaitStateDownload(String taskOwner) {
        for (DownloadDiskTaskModel task : query("t.taskOwner = ?", taskOwner)) {
            if ("F".equals(task.getType()) && task.getState() == STATE_WAIT)
                return task;
        }
        return null;
    }

    public static void deleteTask(String id, String parentId) {
        db().delete("DiskDownloadTask", "id = ? AND parentId = ?", new String[]{id, key(parentId)});
    }

    /**
     * Sets a directory's state from its children's: finished when all are, failed when one failed
     * and none is still going, downloading while any is going or done, else waiting. The state is
     * stored on the directory's download record.
     */
    public static void updateDirState(DownloadDiskTaskModel dir) {
        List<DownloadDiskTaskModel> children = query("t.parentId = ?", dir.getId());
        int finished = 0;
        int failed = 0;
        int going = 0;
        for (DownloadDiskTaskModel child : children) {
            if (child.getState() == STATE_FINISHED)
                finished++;
            else if (child.getState() == STATE_FAIL)
                failed++;
            else if (child.getState() == STATE_DOWNLOADING)
                going++;
        }
        int state;
        if (finished == children.size())
            state = STATE_FINISHED;
        else if (going > 0 || (finished > 0 && failed == 0))
            state = STATE_DOWNLOADING;
        else if (failed > 0)
            state = STATE_FAIL;
        else
            state = STATE_WAIT;
        dir.setState(state);
        DownloadDiskModel record = DownloadDiskModel.getById(dir.getId());
        if (record != null) {
            record.setState(state);
            record.save();
        }
    }

    /** All tasks below this directory task, each child before its own descendants. */
    public DownloadDiskTaskModel[] getTaskChildrenHierarchy() {
        List<DownloadDiskTaskModel> list = new ArrayList<>();
        collect(this, list);
        return list.toArray(new DownloadDiskTaskModel[0]);
    }

    private static void collect(DownloadDiskTaskModel dir, List<DownloadDiskTaskModel> list) {
        for (DownloadDiskTaskModel child : query("t.parentId = ?", dir.getId())) {
            list.add(child);
            collect(child, list);
        }
    }

    /** Saves the task row (the download record is saved on its own). */
    @Override
    public void save() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("parentId", key(parentId));
        values.put("taskOwner", taskOwner);
        values.put("localOrder", localOrder);
        values.put("childrenIds", childrenIds);
        SQLiteDatabaseCompat db = db();
        if (db.update("DiskDownloadTask", values, "id = ? AND parentId = ?", new String[]{id, key(parentId)}) == 0) {
            db.insert("DiskDownloadTask", values);
        }
    }

    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getTaskOwner() { return taskOwner; }
    public void setTaskOwner(String taskOwner) { this.taskOwner = taskOwner; }
    public int getLocalOrder() { return localOrder; }
    public void setLocalOrder(int localOrder) { this.localOrder = localOrder; }
    public String getChildrenIds() { return childrenIds; }
    public void setChildrenIds(String childrenIds) { this.childrenIds = childrenIds; }
}
