/*
 * Holds one cloud-drive entry as the disk service sends it, and turns it to and from org.json
 * objects so a whole directory tree can be read, stored and read back. loadFromJSONObject merges:
 * a key the JSON lacks leaves the field as it was. toJsonObject writes the same keys, so a saved
 * object reloads to equal fields. Whether the entry is a folder rests only on type, through isDir.
 * Every nested level is built as a plain DiskModel. Subclass fields on children are never read or
 * written here.
 */
package com.quaviro.sled.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file ("F") or directory ("D") of the cloud drive as the disk service lists it: id, name, size,
 * place, times, what the current user may do with it, and for a directory fetched as a tree its
 * children.
 */
public class DiskModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected String type;
    /**
     * Size in bytes as the service reports it; 0 when the JSON never gave one.
     */
    protected long size;
    protected String parentId;
    protected String path;
    protected String creator;
    protected long createTime;
    protected long modifyTime;
    protected String currentDirectoryId;
    /**
     * Permission flags for the current user; each stays false until a JSON key or a setter turns
     * it on.
     */
    protected boolean admin;
    protected boolean previewAble;
    protected boolean newPreviewAble;
    protected boolean downloadAble;
    protected boolean uploadAble;
    protected boolean editable;
    protected boolean deleteAble;
    protected boolean copyAble;
    protected boolean moveable;
    protected boolean shareAble;
    /**
     * Null unless a "children" array was loaded or set; null and an empty list differ, since
     * toJsonObject writes the key only for a non-null list.
     */
    protected List<DiskModel> children;

    /**
     * Takes the fields the JSON has; a "children" array becomes child models of the same kind as
     * plain DiskModels.
     */
    public void loadFromJSONObject(JSONObject json) {
        // Each optX call passes the current value as fallback, so calling this on an already
        // filled model only overwrites the keys present in the JSON.
        id = json.optString("id", id);
        name = json.optString("name", name);
        type = json.optString("type", type);
        size = json.optLong("size", size);
        parentId = json.optString("parentId", parentId);
        path = json.optString("path", path);
        creator = json.optString("creator", creator);
        createTime = json.optLong("createTime", createTime);
        modifyTime = json.optLong("modifyTime", modifyTime);
        currentDirectoryId = json.optString("currentDirectoryId", currentDirectoryId);
        admin = json.optBoolean("admin", admin);
        previewAble = json.optBoolean("previewAble", previewAble);
        newPreviewAble = json.optBoolean("newPreviewAble", newPreviewAble);
        downloadAble = json.optBoolean("downloadAble", downloadAble);
        uploadAble = json.optBoolean("uploadAble", uploadAble);
        editable = json.optBoolean("editable", editable);
        deleteAble = json.optBoolean("deleteAble", deleteAble);
        copyAble = json.optBoolean("copyAble", copyAble);
        moveable = json.optBoolean("moveable", moveable);
        shareAble = json.optBoolean("shareAble", shareAble);
        JSONArray array = json.optJSONArray("children");
        if (array != null) {
            // A present "children" array replaces the old list outright rather than appending, so
            // reloading a directory never duplicates its children.
            children = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Children are always plain DiskModels, even when this object is a subclass, so
                // only the base fields of each child are kept.
                DiskModel child = new DiskModel();
                child.loadFromJSONObject(array.optJSONObject(i));
                children.add(child);
            }
        }
    }

    /** The fields as loadFromJSONObject reads them, children included. */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so null strings are left out; on
        // reload the fallback then keeps the field null.
        json.put("id", id);
        json.put("name", name);
        json.put("type", type);
        json.put("size", size);
        json.put("parentId", parentId);
        json.put("path", path);
        json.put("creator", creator);
        json.put("createTime", createTime);
        json.put("modifyTime", modifyTime);
        json.put("currentDirectoryId", currentDirectoryId);
        json.put("admin", admin);
        json.put("previewAble", previewAble);
        json.put("newPreviewAble", newPreviewAble);
        json.put("downloadAble", downloadAble);
        json.put("uploadAble", uploadAble);
        json.put("editable", editable);
        json.put("deleteAble", deleteAble);
        json.put("copyAble", copyAble);
        json.put("moveable", moveable);
        json.put("shareAble", shareAble);
        if (children != null) {
            JSONArray array = new JSONArray();
            for (DiskModel child : children) {
                // Recurses down the tree, so a directory fetched with nested children is written
                // to its full depth.
                array.put(child.toJsonObject());
            }
            json.put("children", array);
        }
        return json;
    }

    public boolean isDir() {
        // Only the exact code "D" counts as a directory; "F", any other code and a null type are
        // all treated as not a directory.
        return "D".equals(type);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getParentId() { return parentId; }
    public String getPath() { return path; }
    public long getModifyTime() { return modifyTime; }
    public String getCurrentDirectoryId() { return currentDirectoryId; }
    public void setCurrentDirectoryId(String currentDirectoryId) { this.currentDirectoryId = currentDirectoryId; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public boolean isPreviewAble() { return previewAble; }
    public void setPreviewAble(boolean previewAble) { this.previewAble = previewAble; }
    public boolean isNewPreviewAble() { return newPreviewAble; }
    public boolean isDownloadAble() { return downloadAble; }
    public void setDownloadAble(boolean downloadAble) { this.downloadAble = downloadAble; }
    public boolean isUploadAble() { return uploadAble; }
    public boolean isEditable() { return editable; }
    public boolean isDeleteAble() { return deleteAble; }
    public void setDeleteAble(boolean deleteAble) { this.deleteAble = deleteAble; }
    public boolean isCopyAble() { return copyAble; }
    public void setCopyAble(boolean copyAble) { this.copyAble = copyAble; }
    public boolean isMoveable() { return moveable; }
    public void setMoveable(boolean moveable) { this.moveable = moveable; }
    public boolean isShareAble() { return shareAble; }
    public void setShareAble(boolean shareAble) { this.shareAble = shareAble; }
    public List<DiskModel> getChildren() { return children; }
}
