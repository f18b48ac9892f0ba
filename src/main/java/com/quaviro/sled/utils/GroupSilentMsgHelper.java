package com.quaviro.sled.utils;

import android.content.Intent;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupSilentModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The silence (mute all) of groups: a group notice says whether a group is silent (its "silent",
 * "text" and the members concerned, "users"), and while a group is silent only its owner and admins may send. The state is kept
 * on the group and, with the time it was last confirmed, in DGroupSilentModel.
 */
public class GroupSilentMsgHelper {
    /** How long a stored silence counts as confirmed before the server is asked again. */
    public static final long SILENT_CHECK_INTERVAL = 5 * 60 * 1000L;

    public enum SilentResult {
        /** The user may send. */
        CAN_SEND,
        /** The group is silent for the user. */
        SILENTING,
        /** The group was silent when last confirmed, too long ago: ask the server. */
        SILENT_ON_TIME_OUT
    }

    protected boolean silent;
    protected String text;
    /** The members the notice is about (ids). */
    protected List<String> users;

    public boolean isSilent() {
        return silent;
    }

    public String getText() {
        return text;
    }

    public List<String> getUsers() {
        return users;
    }

    public boolean containsUser(String userId) {
        return users != null && users.contains(userId);
    }

    public static boolean isSilentGroup(String groupId) {
        DGroupModel group = DGroupModel.getById(groupId);
        return group != null && group.getSilentStatus() != 0;
    }

    /** Whether the login user may send to the group by what is stored: not silent, or owner or admin. */
    public static boolean canSendMsgInLocalTime(String groupId) {
        if (!isSilentGroup(groupId))
            return true;
        DGroupModel group = DGroupModel.getById(groupId);
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        return group.isOwner(userId) || group.isAdmin(userId);
    }

    /** As canSendMsgInLocalTime, telling a silence confirmed long ago apart. */
    public static SilentResult canSendMsgInMsgApi(String groupId) {
        if (canSendMsgInLocalTime(groupId))
            return SilentResult.CAN_SEND;
        DGroupSilentModel silentModel = new Select().from(DGroupSilentModel.class)
                .where(DGroupSilentModel_Table.groupId.eq(groupId)).querySingle();
        if (silentModel == null || silentModel.getLastUpdatedDate() == null
                || System.currentTimeMillis() - silentModel.getLastUpdatedDate().getTime() > SILENT_CHECK_INTERVAL)
            return SilentResult.SILENT_ON_TIME_OUT;
        return SilentResult.SILENTING;
    }

    /** "A、B" followed by the muting notice, for the groups that may not be sent to. */
    public static String getSilentMsgText(List<SelectorModel> groups) {
        List<String> names = new ArrayList<>();
        for (SelectorModel group : groups) {
            names.add(group.getName());
        }
        return ArrayUtil.join(names, "、") + " " + UITools.getString(R.string.muting);
    }

    /** Stores the group's new silence, confirmed now, and tells the open screens. */
    public static void notifyGroupSilent(String groupId, boolean silent) {
        DGroupModel group = DGroupModel.getById(groupId);
        if (group != null) {
            group.setSilentStatus(silent ? 1 : 0);
            group.save();
        }
        DGroupSilentModel silentModel = new Select().from(DGroupSilentModel.class)
                .where(DGroupSilentModel_Table.groupId.eq(groupId)).querySingle();
        if (silentModel == null) {
            silentModel = new DGroupSilentModel();
            silentModel.setGroupId(groupId);
        }
        silentModel.setSilentStatus(silent ? 1 : 0);
        silentModel.setLastUpdatedDate(new Date());
        silentModel.save();
        Intent intent = new Intent(CommonStatic.ACTION_GROUP_SILENT_STATUS_CHANGE);
        intent.putExtra("groupId", groupId);
        intent.putExtra("silent", silent);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
