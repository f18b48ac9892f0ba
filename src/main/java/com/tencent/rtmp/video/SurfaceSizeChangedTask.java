package com.tencent.rtmp.video;

/**
 * Passes the view's new size to the view helper and redraws.
 */
final class SurfaceSizeChangedTask
        implements Runnable
{
    final TextureVideoRender owner;

    SurfaceSizeChangedTask(TextureVideoRender textureVideoRender)
    {
        owner = textureVideoRender;
    }

    @Override
    public final void run()
    {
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
