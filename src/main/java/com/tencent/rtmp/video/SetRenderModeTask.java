/*
 * Stores each key's text in its own UTF-8 file inside dir, named by the URL-encoded key plus a
 * suffix, so keys() can decode the names back. Writes go to a side file that is then renamed into
 * place. Every put ends by trimming the folder to maxCount, judged by file modification time. All
 * public methods are synchronized on the instance.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

/**
 * Switches between filling the view (0) and fitting the whole frame (1).
 */
final class SetRenderModeTask
        implements Runnable
{
    final TextureVideoRender owner;
    final int mode;

    SetRenderModeTask(TextureVideoRender textureVideoRender, int mode)
    {
        owner = textureVideoRender;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, "vrender: set render mode " + mode);
        // The helper may not exist yet; in that case the mode is logged but not applied here.
        if (owner.textureHelper != null)
        {
            owner.textureHelper.setRenderMode(mode);
        }
    }
}
