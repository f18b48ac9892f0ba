// Stand-in for the meeting SDK's internal video session (the SDK's meeting engine is native): the
// state of the user's own video.
package com.belrozo.videobox.confapp;

import com.belrozo.nydus.VideoSize;

public class VideoSessionMgr {
    private boolean videoStarted;
    private boolean previewing;
    private VideoSize myVideoSize = new VideoSize(0, 0);

    public boolean isSameVideo(long userId, long otherUserId) {
        return userId == otherUserId;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public VideoSize getMyVideoSize() {
        return new VideoSize(myVideoSize.width, myVideoSize.height);
    }
}
