/*
 * Stores one location sharing session, keyed by talkWithType and sessionId, with flags for whether
 * it is running and whether this user joined it. The static helpers look the row up with get and
 * derive their answers from its flags. Each call therefore runs a fresh database query instead of
 * using a cached object.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A location sharing session of a conversation: whether it runs and whether this user joined it.
 */
public class DLocationShareSessionModel extends BaseModel {
    /**
     * This is part of the key together with sessionId, so the same sessionId can exist under
     * different talkWithType values.
     */
    protected int talkWithType;
    protected String sessionId;
    protected boolean running;
    protected boolean joined;
    protected Date createdDate;

    public static DLocationShareSessionModel get(int talkWithType, String sessionId) {
        // Matches both key columns; querySingle yields null when no row matches, which the helpers
        // below check.
        return new Select().from(DLocationShareSessionModel.class)
                .where(DLocationShareSessionModel_Table.talkWithType.eq(talkWithType))
                .and(DLocationShareSessionModel_Table.sessionId.eq(sessionId))
                .querySingle();
    }

    /** A sharing session of the conversation is going on. */
    public static boolean isRunning(int talkWithType, String sessionId) {
        DLocationShareSessionModel session = get(talkWithType, sessionId);
        // When no row is stored, the session counts as not running.
        return session != null && session.running;
    }

    /** This user takes part in the conversation's sharing session. */
    public static boolean isJoin(int talkWithType, String sessionId) {
        DLocationShareSessionModel session = get(talkWithType, sessionId);
        // joined only counts while the session is running; for example, a row with running false
        // and joined true gives false.
        return session != null && session.running && session.joined;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
