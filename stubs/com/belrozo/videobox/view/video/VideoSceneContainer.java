// Stand-in for the meeting SDK's internal video scene host: the meeting activity and its GL renderer.
package com.belrozo.videobox.view.video;

import com.belrozo.videobox.ConfActivity;

public interface VideoSceneContainer {
    ConfActivity getConfActivity();

    VideoRenderer getVideoRenderer();
}
