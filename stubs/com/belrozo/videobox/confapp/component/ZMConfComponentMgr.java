// Stand-in for the meeting SDK's internal component manager of the meeting screen: holds the video
// status sink the meeting's video events go to.
package com.belrozo.videobox.confapp.component;

import com.belrozo.videobox.confapp.component.sink.video.IVideoStatusSink;

public class ZMConfComponentMgr {
    private static final ZMConfComponentMgr instance = new ZMConfComponentMgr();

    private IVideoStatusSink mVideoStatusSink;

    public static ZMConfComponentMgr getInstance() {
        return instance;
    }

    public void setmVideoStatusSink(IVideoStatusSink sink) {
        mVideoStatusSink = sink;
    }
}
