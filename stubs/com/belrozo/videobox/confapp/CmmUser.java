// Stand-in for the meeting SDK's internal meeting user (the SDK's meeting engine is native).
package com.belrozo.videobox.confapp;

public class CmmUser {
    private final long nodeId;
    private final ConfAppProtos.CmmVideoStatus videoStatus;
    private final boolean pureCallInUser;
    private final boolean h323User;

    public CmmUser(long nodeId, ConfAppProtos.CmmVideoStatus videoStatus, boolean pureCallInUser, boolean h323User) {
        this.nodeId = nodeId;
        this.videoStatus = videoStatus;
        this.pureCallInUser = pureCallInUser;
        this.h323User = h323User;
    }

    public long getNodeId() {
        return nodeId;
    }

    public ConfAppProtos.CmmVideoStatus getVideoStatusObj() {
        return videoStatus;
    }

    /** Joined by phone only. */
    public boolean isPureCallInUser() {
        return pureCallInUser;
    }

    /** Joined from an H.323 room system. */
    public boolean isH323User() {
        return h323User;
    }
}
