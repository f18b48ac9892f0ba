package com.tencent.rtmp.video;

/**
 * Hands the filter configuration string to the current renderer on the render thread.
 */
final class SetFilterTask
        implements Runnable
{
    final TextureVideoRender owner;
    final String filter;

    SetFilterTask(TextureVideoRender textureVideoRender, String filter)
    {
        owner = textureVideoRender;
        this.filter = filter;
    }

    @Override
    public final void run()
    {
        if (owner.renderer != null)
        {
            owner.renderer.setParam(filter);
        }
    }
}
