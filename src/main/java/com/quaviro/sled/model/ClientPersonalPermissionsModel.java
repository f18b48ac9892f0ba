package com.quaviro.sled.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the user may do in the personal drive, from the disk service's personal permissions.
 */
public class ClientPersonalPermissionsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected boolean uploadAble;
    protected boolean mkdirAble;
    protected boolean shareAble;

    /** Reads the "personal" object of the permissions, or the top level when it has none. */
    public static ClientPersonalPermissionsModel initWithJsonObject(JSONObject json) {
        JSONObject personal = json.optJSONObject("personal");
        if (personal == null)
            personal = json;
        ClientPersonalPermissionsModel model = new ClientPersonalPermissionsModel();
        model.uploadAble = personal.optBoolean("uploadAble", true);
        model.mkdirAble = personal.optBoolean("mkdirAble", true);
        model.shareAble = personal.optBoolean("shareAble", true);
        return model;
    }

    public boolean isUploadAble() { return uploadAble; }
    public boolean isMkdirAble() { return mkdirAble; }
    public boolean isShareAble() { return shareAble; }
}
