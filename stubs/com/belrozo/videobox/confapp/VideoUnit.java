// Stand-in for the meeting SDK's internal video unit (the drawing is native): which user it shows, and
// whether the avatar or the video status needs drawing again.
package com.belrozo.videobox.confapp;

public class VideoUnit extends RendererUnit implements IVideoUnit {
    private long user;
    private boolean avatarDirty;
    private boolean videoStatusDirty;

    public VideoUnit(RendererUnitInfo info, long user) {
        super(info);
        this.user = user;
    }

    @Override
    public long getUser() {
        return user;
    }

    @Override
    public void removeUser() {
        user = 0;
    }

    public void updateAvatar() {
        avatarDirty = true;
    }

    public void onUserVideoStatus() {
        videoStatusDirty = true;
    }

    @Override
    public int getLeft() {
        return info.left;
    }

    @Override
    public int getTop() {
        return info.top;
    }

    @Override
    public int getWidth() {
        return info.width;
    }

    @Override
    public int getHeight() {
        return info.height;
    }
}
