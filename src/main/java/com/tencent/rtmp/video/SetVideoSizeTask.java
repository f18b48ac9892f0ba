/*
 * Stores the new frame size on the owner, then passes it to the view helper and the renderer. The
 * helper also leaves its paused state and refits the transform.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

/**
 * Records the new video size and passes it to the view helper and the renderer.
 */
final class SetVideoSizeTask
        implements Runnable
{
    final TextureVideoRender owner;
    final int width;
    final int height;

    SetVideoSizeTask(TextureVideoRender textureVideoRender, int width, int height)
    {
        owner = textureVideoRender;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, "vrender: set video size " + width + "*" + height);
        // These are set before the null checks, so the owner keeps the size even when neither
        // helper nor renderer exists yet.
        owner.videoWidth = width;
        owner.videoHeight = height;
        if (owner.textureHelper != null)
        {
            owner.textureHelper.setVideoSize(width, height);
        }
        if (owner.renderer != null)
        {
            owner.renderer.setSize(width, height);
        }
    }
}
