// Stand-in for the meeting SDK's internal conference manager (the SDK's meeting engine is native). No
// conference can run without the engine, so there is no context, status, video session or user:
// every getter answers null, as the engine does outside a meeting.
package com.belrozo.videobox.confapp;

public class ConfMgr {
    private static final ConfMgr instance = new ConfMgr();

    public static ConfMgr getInstance() {
        return instance;
    }

    public CmmConfContext getConfContext() {
        return null;
    }

    public CmmConfStatus getConfStatusObj() {
        return null;
    }

    public VideoSessionMgr getVideoObj() {
        return null;
    }

    public CmmUser getUserById(long userId) {
        return null;
    }

    public CmmUser getMyself() {
        return null;
    }
}
