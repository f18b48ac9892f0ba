// Stand-in for GSYVideoPlayer's PlayerFactory (players backed by native decoders): keeps the
// chosen core class, as the app's setting switch expects.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

}
