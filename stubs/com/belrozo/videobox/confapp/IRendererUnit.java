// Stand-in for the meeting SDK's internal renderer unit: one thing drawn in the meeting's GL view.
package com.belrozo.videobox.confapp;

public interface IRendererUnit {
    void pause();

    void resume();

    void onGLViewSizeChanged(int width, int height);

    void onIdle();

    void onDestroy();
}
