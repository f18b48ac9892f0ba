// Stand-in for GSYVideoPlayer's manager (players backed by native decoders): no player is ever
// created here, so there is nothing to release.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    public static void releaseAllVideos() {
    }
}
