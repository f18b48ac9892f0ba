/*
 * Reports the first captured frame as push event 1007 unless the pusher already notified it, then
 * runs the pusher's camera-opened handling in either case.
 */
package com.tencent.rtmp.video;

import android.os.Bundle;

import com.tencent.rtmp.TXRtmpApi;

final class FirstFrameEventTask implements Runnable {
    final CameraOpenTask task;

    FirstFrameEventTask(CameraOpenTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (!task.pusher.firstFrameNotified) {
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "首帧画面采集完成");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1007, bundle);
        }
        CameraPusher.onCameraOpened(task.pusher);
    }
}
