/*
 * Runs on the render thread to switch TextureVideoRender between the hardware and software
 * renderer, so release and creation happen where the EGL context was made current.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

final class HwDecSwitchTask
        implements Runnable
{
    final TextureVideoRender owner;
    final boolean enable;

    HwDecSwitchTask(TextureVideoRender textureVideoRender, boolean enable)
    {
        owner = textureVideoRender;
        this.enable = enable;
    }

    @Override
    public final void run()
    {
        TXLog.w(TextureVideoRender.TAG, (new StringBuilder()).append("vrender: set hwdec old=").append(owner.hwDecode).append(", new=").append(enable).append(",renderImpl=").append(owner.renderer).toString());
        boolean modeChanged;
        if (owner.hwDecode != enable)
        {
            modeChanged = true;
        } else
        {
            modeChanged = false;
        }
        // A renderer is rebuilt when the mode changes or when none exists yet, so posting the
        // current mode still creates a missing renderer; the old one is released first, and
        // createRenderer then notifies the listener of the new surface texture.
        if (modeChanged || owner.renderer == null)
        {
            owner.hwDecode = enable;
            if (owner.renderer != null)
            {
                TXLog.w(TextureVideoRender.TAG, (new StringBuilder()).append("vrender: release render : ").append(owner.renderer).toString());
                owner.renderer.release();
            }
            owner.renderer = null;
            owner.createRenderer(owner);
        }
    }
}
