// Stand-in for the meeting SDK's internal video unit: a renderer unit showing one user's video.
package com.belrozo.videobox.confapp;

public interface IVideoUnit extends IRendererUnit {
    long getUser();

    void removeUser();

    int getLeft();

    int getTop();

    int getWidth();

    int getHeight();
}
