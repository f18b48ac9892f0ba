// Stand-in for the meeting SDK's internal conference status (the SDK's meeting engine is native).
package com.belrozo.videobox.confapp;

public class CmmConfStatus {
    /** The engine gives each user one id, so two ids name the same user only when equal. */
    public boolean isSameUser(long userId, long otherUserId) {
        return userId == otherUserId;
    }
}
