package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

/**
 * A new surface texture for the running render thread: the thread's EGL surface moves to it and
 * the view helper gets the view size again.
 */
final class SurfaceReadyTask
        implements Runnable
{
    final TextureVideoRender owner;

    SurfaceReadyTask(TextureVideoRender textureVideoRender)
    {
        owner = textureVideoRender;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, "vrender: surface ready " + owner.textureWidth + "*" + owner.textureHeight);
        if (owner.renderThread != null && owner.textureView != null)
        {
            owner.renderThread.resetSurface(owner.textureView.getSurfaceTexture());
        }
        if (owner.textureHelper != null)
        {
            owner.textureHelper.setViewSize(owner.textureWidth, owner.textureHeight);
        }
        synchronized (owner)
        {
            owner.frameDirty = true;
        }
    }
}
