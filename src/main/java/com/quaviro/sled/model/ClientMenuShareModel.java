package com.quaviro.sled.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Which tabs of the shared-files page the user gets, from the disk service's permissions.
 */
public class ClientMenuShareModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected boolean shareToMe;
    protected boolean myShare;
    protected boolean team;

    /** Reads the "menuShare" object of the permissions, or the top level when it has none. */
    public static ClientMenuShareModel initWithJsonObject(JSONObject json) {
        JSONObject menu = json.optJSONObject("menuShare");
        if (menu == null)
            menu = json;
        ClientMenuShareModel model = new ClientMenuShareModel();
        model.shareToMe = menu.optBoolean("shareToMe", true);
        model.myShare = menu.optBoolean("myShare", true);
        model.team = menu.optBoolean("team", true);
        return model;
    }

    public boolean isShareToMe() { return shareToMe; }
    public boolean isMyShare() { return myShare; }
    public boolean isTeam() { return team; }
}
