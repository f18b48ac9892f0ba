package com.quaviro.sled.call;

import com.quaviro.sled.AppGlobal;

/** Local broadcast actions passed between the call screens, the call session and the RTC api. */
public class ChatCallContract {
    /** The other side answered, rejected or ended a call. */
    public static final String ACTION_CHAT_CALL_REP = AppGlobal.packageName + ".action.chat_call_rep";
    /** A participant's camera was switched on or off. */
    public static final String ACTION_CHAT_CHANGE_CAMERA_OPEN = AppGlobal.packageName + ".action.chat_change_camera_open";
    /** The room owner made everybody watch one participant. */
    public static final String ACTION_CHAT_FORCE_JUST_LOOK_SOMEONE = AppGlobal.packageName + ".action.chat_force_just_look_someone";
    /** The room owner muted or unmuted a participant. */
    public static final String ACTION_CHAT_FORCE_MUTE_SOMEONE = AppGlobal.packageName + ".action.chat_force_mute_someone";
    /** More users were invited into a running call. */
    public static final String ACTION_CHAT_INVITE_OTHER_USERS = AppGlobal.packageName + ".action.chat_invite_other_users";
    /** Bring the running call's screen back to the front. */
    public static final String ACTION_RESTART_CALL_ACTIVITY = AppGlobal.packageName + ".action.restart_call_activity";
}
