/*
 * Logs the requested rotation and hands it to the owner's view helper, which reduces it modulo 360
 * (so -90 becomes 270) and rebuilds the view transform.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

/**
 * Turns the picture in its view by rotation degrees.
 */
final class SetRotationTask
        implements Runnable
{
    final TextureVideoRender owner;
    final int rotation;

    SetRotationTask(TextureVideoRender textureVideoRender, int rotation)
    {
        owner = textureVideoRender;
        this.rotation = rotation;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, "vrender: set rotation " + rotation);
        // With no helper, the rotation is only logged.
        if (owner.textureHelper != null)
        {
            owner.textureHelper.setRotation(rotation);
        }
    }
}
