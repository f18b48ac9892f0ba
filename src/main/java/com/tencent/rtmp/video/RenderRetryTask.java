/*
 * Continues the render loop that RenderTask starts. Each run first schedules another
 * RenderRetryTask 1 ms later, so polling goes on until owner.stopped is set or the handler is
 * gone, and it draws only when the next frame is due.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;
import android.os.Handler;

final class RenderRetryTask implements Runnable {
    final GlRenderThread owner;

   RenderRetryTask(GlRenderThread owner) {
      this.owner = owner;
   }

   public final void run() {
      if (!this.owner.stopped) {
         Handler handler = this.owner.handler;
         if (handler != null) {
            handler.postDelayed(new RenderRetryTask(this.owner), 1L);
         }

         synchronized (this.owner) {
            // While paused, the baseline restarts at the current time, so resuming does not try to
            // catch up on missed frames.
            if (this.owner.paused) {
               this.owner.frameCount = 0L;
               this.owner.lastFrameNanos = System.nanoTime();
               return;
            }
         }

         long currentNs = System.nanoTime();
         long lastFrameNs = this.owner.lastFrameNanos;
         long diffNs = currentNs - lastFrameNs;
         // Frame k is due k/fps seconds after lastFrameNanos; at 25 fps with frameCount 10, the
         // interval is 400,000,000 ns, so the next draw waits until 0.4 s have passed.
         long intervalNs = this.owner.frameCount * 1000L * 1000L * 1000L / (long) this.owner.fps;
         if (diffNs >= intervalNs) {
            if (lastFrameNs == 0L) {
               this.owner.lastFrameNanos = diffNs;
            } else if (diffNs > 1000000000L) {
               this.owner.frameCount = 0L;
               this.owner.lastFrameNanos = System.nanoTime();
            }

            ++this.owner.frameCount;
            if (this.owner.pendingTask != null) {
               this.owner.pendingTask.run();
               return;
            }

            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int texId = this.owner.textureId;
            if (this.owner.drawer != null) {
               this.owner.drawer.draw(texId);
            }

            if (this.owner.windowSurface != null) {
               long ptsNs = System.nanoTime();
               if (this.owner.frameListener != null) {
                  this.owner.frameListener.onFrame(ptsNs);
               }

               // The presentation time goes to the EGL surface before the swap that submits the
               // frame.
               this.owner.windowSurface.setPresentationTime(ptsNs);
               this.owner.windowSurface.swapBuffers();
               return;
            }
         }
      }

   }
}
