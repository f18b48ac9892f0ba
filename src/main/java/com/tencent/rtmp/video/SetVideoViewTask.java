/*
 * Runs on the render thread to point TextureVideoRender at a different TextureView: the new view
 * gets a fresh helper sized to the current video and view sizes, the render becomes its listener,
 * and if its surface already exists the EGL window surface is moved onto it.
 */
package com.tencent.rtmp.video;

import android.view.TextureView;

import com.tencent.rtmp.TXLog;

final class SetVideoViewTask implements Runnable
{
    final TextureVideoRender owner;
    final TextureView view;

    SetVideoViewTask(TextureVideoRender owner, TextureView view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run()
    {
        // A change is made only when the view differs: null to a view, or a view to a non-equal
        // one including null; passing the same view only logs.
        boolean needCopy = false;
        if (owner.textureView == null && view != null)
        {
            needCopy = true;
        }
        else if (owner.textureView != null && !owner.textureView.equals(view))
        {
            needCopy = true;
        }
        TXLog.w(TextureVideoRender.TAG, (new StringBuilder()).append("vrender: set video view @old=").append(owner.textureView).append(",new=").append(view).toString());
        if (needCopy)
        {
            owner.textureView = view;
            // Setting null clears the view field but keeps the old helper and renderer as they
            // are.
            if (owner.textureView != null)
            {
                owner.textureWidth = owner.textureView.getWidth();
                owner.textureHeight = owner.textureView.getHeight();
                owner.textureHelper = new TextureRenderHelper(owner.textureView);
                owner.textureHelper.setVideoSize(owner.videoWidth, owner.videoHeight);
                owner.textureHelper.setViewSize(owner.textureWidth, owner.textureHeight);
                owner.textureView.setSurfaceTextureListener(owner);
                // If the new surface is not yet available, onSurfaceTextureAvailable handles it
                // once it is.
                if (owner.textureView.isAvailable())
                {
                    if (owner.renderThread != null)
                    {
                        // resetSurface rebuilds the EGL window surface on this thread, where the
                        // context lives; the renderer then gets the video size again.
                        owner.renderThread.resetSurface(owner.textureView.getSurfaceTexture());
                    }
                    if (owner.renderer != null)
                    {
                        owner.renderer.setSize(owner.videoWidth, owner.videoHeight);
                    }
                }
            }
        }
    }
}
