package com.tencent.rtmp.video;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Meters exposure on the centre of the picture.
 */
final class MeteringAreaTask implements Runnable {
    final CameraPusher pusher;

    MeteringAreaTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        if (pusher.camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = pusher.camera.getParameters();
            List<Camera.Area> areas = new ArrayList<>();
            // Camera areas run from -1000 to 1000; this is the middle tenth.
            areas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 1000));
            parameters.setMeteringAreas(areas);
            pusher.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
