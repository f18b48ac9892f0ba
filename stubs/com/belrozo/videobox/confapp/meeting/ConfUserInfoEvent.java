// Stand-in for the meeting SDK's internal user info event: which user changed.
package com.belrozo.videobox.confapp.meeting;

public class ConfUserInfoEvent {
    public final long userId;

    public ConfUserInfoEvent(long userId) {
        this.userId = userId;
    }
}
