/*
 * Runs on the TextureVideoRender render thread to pass the clear-last-frame flag to both the
 * renderer and the texture helper, then marks a frame as dirty so the next loop pass draws and
 * swaps even without a new video frame.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

final class ClearFrameTask
        implements Runnable
{
    final TextureVideoRender owner;
    final boolean clear;

    ClearFrameTask(TextureVideoRender textureVideoRender, boolean clear)
    {
        owner = textureVideoRender;
        this.clear = clear;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, (new StringBuilder()).append("vrender: clear last frame ").append(clear).toString());
        if (owner.renderer != null)
        {
            owner.renderer.setClear(clear);
        }
        if (owner.textureHelper != null)
        {
            owner.textureHelper.clearLastFrame(clear);
        }
        synchronized (this)
        {
            owner.frameDirty = true;
        }
    }
}
