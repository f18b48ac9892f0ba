/*
 * Turns location sharing messages into database state for each conversation. There is one session
 * row, keyed only by talkWithId, and one member row per user. The start, join, leave and end
 * handlers load the session or create it, change the running and joined flags, and save it. Each
 * handler then adds or removes member rows and broadcasts the change. The service feeds in
 * position updates through setMember and reads the joined flag to decide whether to keep running.
 */
package com.quaviro.sled.LocationShare;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DLocationShareMemberModel;
import com.quaviro.sled.model.DLocationShareMemberModel_Table;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Keeps the location sharing state of each conversation from the sharing messages (start, join,
 * leave, end): the session row (running, joined by this user) and its members. Every change is
 * announced with ACTION_LOCATION_SHARE_STATE_CHANGE (extras talkWithType, talkWithId).
 */
public class LocationShareHelper {

    /**
     * Every session and member row of a conversation is found by this derived key.
     */
    private static String sessionIdOf(String talkWithId) {
        return SingleLocationShareService.createLocalSessionId(talkWithId);
    }

    private static boolean isMe(String userId) {
        return userId != null && userId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
    }

    /**
     * Returns the stored session, or a new unsaved one with type and key filled in. The lock
     * covers only this lookup, not the caller's later save.
     */
    private static synchronized DLocationShareSessionModel session(int talkWithType, String talkWithId) {
        DLocationShareSessionModel session = DLocationShareSessionModel.get(talkWithType, sessionIdOf(talkWithId));
        if (session == null) {
            session = new DLocationShareSessionModel();
            session.setTalkWithType(talkWithType);
            session.setSessionId(sessionIdOf(talkWithId));
        }
        return session;
    }

    /**
     * Lists only the members stored under this conversation's key, and gives an empty list when no
     * one is left.
     */
    private static List<DLocationShareMemberModel> members(String talkWithId) {
        return new Select().from(DLocationShareMemberModel.class)
                .where(DLocationShareMemberModel_Table.sessionId.eq(sessionIdOf(talkWithId)))
                .queryList();
    }

    /**
     * A joining member has no fix yet, so the position is stored as 0, 0 until the service reports
     * one.
     */
    static void addMember(String talkWithId, String userId, String userName) {
        setMember(talkWithId, userId, userName, 0, 0);
    }

    /** Puts the member's row (name and position) in place of the one it had. */
    static void setMember(String talkWithId, String userId, String userName, double latitude, double longitude) {
        // A null or empty userId writes nothing.
        if (TextUtils.isEmpty(userId))
            return;
        // Deleting first means this method never leaves two rows for the same user in one session;
        // each call replaces the row and refreshes its update date.
        removeMember(talkWithId, userId);
        DLocationShareMemberModel member = new DLocationShareMemberModel();
        member.setSessionId(sessionIdOf(talkWithId));
        member.setUserId(userId);
        member.setUserName(userName);
        member.setLatitude(latitude);
        member.setLongitude(longitude);
        member.setLastUpdatedDate(new Date());
        member.insert();
    }

    private static void removeMember(String talkWithId, String userId) {
        new Delete().from(DLocationShareMemberModel.class)
                .where(DLocationShareMemberModel_Table.sessionId.eq(sessionIdOf(talkWithId)))
                .and(DLocationShareMemberModel_Table.userId.eq(userId))
                .execute();
    }

    /** Someone started sharing: the session runs from the message's send time with its starter. */
    public static void handleAPNLocationShareStart(int talkWithType, String talkWithId, String sessionId, String fromId, long sendTime) {
        DLocationShareSessionModel session = session(talkWithType, talkWithId);
        session.setRunning(true);
        // Joined follows the starter. If another user starts while this user was joined, joined
        // becomes false.
        session.setJoined(isMe(fromId));
        session.setCreatedDate(new Date(sendTime));
        session.save();
        addMember(talkWithId, fromId, null);
        actionLocationShareStateChange(talkWithType, talkWithId);
    }

    public static void handleAPNLocationShareJsoin(int talkWithType, String talkWithId, String userId) {
        DLocationShareSessionModel session = session(talkWithType, talkWithId);
        session.setRunning(true);
        // A join by another user leaves this user's joined flag as it was.
        if (isMe(userId))
            session.setJoined(true);
        session.save();
        addMember(talkWithId, userId, null);
        actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /** A member left; the session ends with its last member. */
    public static void handleAPNLocationShareLeave(int talkWithType, String talkWithId, String userId) {
        // The member is removed before the count, so the leaver is not counted. When the last one
        // leaves, the list is empty and running turns false.
        removeMember(talkWithId, userId);
        DLocationShareSessionModel session = session(talkWithType, talkWithId);
        if (isMe(userId))
            session.setJoined(false);
        if (members(talkWithId).isEmpty())
            session.setRunning(false);
        session.save();
        actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /** The sharing of the conversation ended: no session runs and no one is left in it. */
    public static void handleAPNLocationShareEnd(int talkWithType, String talkWithId) {
        // Every member row under the conversation's key is deleted, whoever it belongs to.
        new Delete().from(DLocationShareMemberModel.class)
                .where(DLocationShareMemberModel_Table.sessionId.eq(sessionIdOf(talkWithId)))
                .execute();
        DLocationShareSessionModel session = session(talkWithType, talkWithId);
        session.setRunning(false);
        session.setJoined(false);
        session.save();
        actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /** The end message of a session; an end of an older session than the running one is ignored. */
    public static void handleAPNLocationShareEnd(MessageModel msg, JSONObject content, int talkWithType, String talkWithId, String sessionId, long sendTime) {
        DLocationShareSessionModel session = DLocationShareSessionModel.get(talkWithType, sessionIdOf(talkWithId));
        // For example, a session created at 2000 ignores an end message sent at 1500, but an end
        // sent at 2000 or later goes through. If no session is stored or it has no creation date,
        // the end always applies.
        if (session != null && session.getCreatedDate() != null && session.getCreatedDate().getTime() > sendTime)
            return;
        handleAPNLocationShareEnd(talkWithType, talkWithId);
    }

    /** This device stops sharing in the conversation: the session ends here and reporting stops. */
    public static void locationShareEnd(int talkWithType, String talkWithId) {
        // The local state is cleared before the reporting service stops. The service would also
        // stop by itself on its next fix once joined is false.
        handleAPNLocationShareEnd(talkWithType, talkWithId);
        BaseApplication.Instance.stopService(new Intent(BaseApplication.Instance, SingleLocationShareService.class));
    }

    /**
     * Each user is handled as a separate leave, so one broadcast goes out per user.
     */
    public static void usersLeave(int talkWithType, String talkWithId, List<DUserModel> users) {
        for (DUserModel user : users)
            handleAPNLocationShareLeave(talkWithType, talkWithId, user.getUserId());
    }

    public static void notifyUserLeave(int talkWithType, String talkWithId, DUserModel user) {
        handleAPNLocationShareLeave(talkWithType, talkWithId, user.getUserId());
    }

    /**
     * Sent through the local broadcast manager, so only receivers in this app get it.
     */
    public static void actionLocationShareStateChange(int talkWithType, String talkWithId) {
        Intent intent = new Intent(CommonStatic.ACTION_LOCATION_SHARE_STATE_CHANGE);
        intent.putExtra("talkWithType", talkWithType);
        intent.putExtra("talkWithId", talkWithId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
