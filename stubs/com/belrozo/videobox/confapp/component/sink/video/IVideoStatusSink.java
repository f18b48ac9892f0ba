// Stand-in for the meeting SDK's internal sink for the user's own video status and the video view's touches.
package com.belrozo.videobox.confapp.component.sink.video;

import android.view.MotionEvent;

public interface IVideoStatusSink {
    boolean onVideoViewTouchEvent(MotionEvent motionEvent);

    void onVideoViewSingleTapConfirmed(MotionEvent motionEvent);

    void onVideoMute();

    void onVideoEnableOrDisable();

    void onCameraStatusEvent();

    void onMyVideoStatusChanged();
}
