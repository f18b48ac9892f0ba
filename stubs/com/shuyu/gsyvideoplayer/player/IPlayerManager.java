// Stand-in for GSYVideoPlayer's player-core interface (players backed by native decoders).
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
