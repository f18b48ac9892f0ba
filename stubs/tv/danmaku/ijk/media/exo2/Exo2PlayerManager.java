// Stand-in for the GSYVideoPlayer Exo2 core (needs the device's decoders): no player is created
// through it here.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
