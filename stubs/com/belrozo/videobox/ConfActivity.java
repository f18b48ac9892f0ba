// Stand-in for the meeting SDK's internal meeting activity (the SDK's meeting engine is native, so
// no conference runs here). It holds the default video status sink, which the screen's component
// manager also gets, and leaving the meeting finishes the screen.
package com.belrozo.videobox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;

import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.confapp.component.sink.video.IVideoStatusSink;

public class ConfActivity extends Activity {
    private IVideoStatusSink mVideoStatusSink = new DefaultVideoStatusSink();
    private boolean active;
    private boolean sharing;
    private boolean videoMuted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZMConfComponentMgr.getInstance().setmVideoStatusSink(mVideoStatusSink);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /** True while the meeting screen is in the foreground. */
    public boolean isActive() {
        return active;
    }

    protected void onStartShare() {
        sharing = true;
    }

    protected void onStopShare() {
        sharing = false;
    }

    /** The picture being shared; with no engine nothing is captured. */
    protected Bitmap getShareBitmap() {
        return null;
    }

    /** A conference status event from the engine; false when this screen did not handle it. */
    public boolean onConfStatusChanged(int event) {
        return false;
    }

    public boolean onConfStatusChanged2(int event, long result) {
        return false;
    }

    public void onClickLeave() {
        finish();
    }

    public void muteVideo(boolean mute) {
        videoMuted = mute;
    }

    /** With no engine there is no video view: touches are not taken and status changes redraw nothing. */
    private static final class DefaultVideoStatusSink implements IVideoStatusSink {
        @Override
        public boolean onVideoViewTouchEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onVideoViewSingleTapConfirmed(MotionEvent motionEvent) {
        }

        @Override
        public void onVideoMute() {
        }

        @Override
        public void onVideoEnableOrDisable() {
        }

        @Override
        public void onCameraStatusEvent() {
        }

        @Override
        public void onMyVideoStatusChanged() {
        }
    }
}
