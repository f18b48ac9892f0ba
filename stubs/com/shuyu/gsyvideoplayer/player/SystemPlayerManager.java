// Stand-in for GSYVideoPlayer's SystemPlayerManager core (needs native or device decoders): no player is
// created through it here.
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager implements IPlayerManager {
}
