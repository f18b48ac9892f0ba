// Stand-in for the meeting SDK's internal renderer units (the drawing is native): the placement and
// pause state the units share.
package com.belrozo.videobox.confapp;

import android.view.MotionEvent;

abstract class RendererUnit implements IRendererUnit {
    protected RendererUnitInfo info;
    protected boolean paused;
    protected boolean destroyed;

    RendererUnit(RendererUnitInfo info) {
        this.info = info;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    /** Placement is in view pixels, so it stays as laid out when the view size changes. */
    @Override
    public void onGLViewSizeChanged(int width, int height) {
    }

    /** The engine redraws idle units; there is no engine frame to draw here. */
    @Override
    public void onIdle() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    /** A touch inside the unit while it is shown. */
    boolean contains(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return !paused && !destroyed && x >= info.left && x < info.left + info.width && y >= info.top && y < info.top + info.height;
    }
}
