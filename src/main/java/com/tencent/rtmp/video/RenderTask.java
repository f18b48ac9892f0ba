/*
 * Starts the render loop and is posted by GlRenderThread.requestRender. It schedules a
 * RenderRetryTask 1 ms later, which keeps rescheduling itself, and then performs one paced render
 * step of its own with the same pacing rules.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;
import android.os.Handler;

final class RenderTask implements Runnable {
    final GlRenderThread renderer;

   RenderTask(GlRenderThread renderer) {
      this.renderer = renderer;
   }

   public final void run() {
      if (!this.renderer.stopped) {
         Handler handler = this.renderer.handler;
         if (handler != null) {
            // Scheduled before the pause check, so the loop keeps polling while paused and picks
            // up again when paused is cleared.
            handler.postDelayed(new RenderRetryTask(this.renderer), 1L);
         }

         synchronized (this.renderer) {
            // Pausing moves the baseline to now and resets the count, so after resuming, frames
            // are paced from the moment of the resume.
            if (this.renderer.paused) {
               this.renderer.frameCount = 0L;
               this.renderer.lastFrameNanos = System.nanoTime();
               return;
            }
         }

         // only draw once enough time has passed for the configured frame rate
         long currentNs = System.nanoTime();
         long lastFrameNs = this.renderer.lastFrameNanos;
         long diffNs = currentNs - lastFrameNs;
         // At 30 fps with frameCount 3, the interval is 100,000,000 ns, so the fourth frame waits
         // 0.1 s after the baseline.
         long intervalNs = this.renderer.frameCount * 1000L * 1000L * 1000L / (long) this.renderer.fps;
         if (diffNs >= intervalNs) {
            if (lastFrameNs == 0L) {
               this.renderer.lastFrameNanos = diffNs;
            } else if (diffNs > 1000000000L) {
               this.renderer.frameCount = 0L;
               this.renderer.lastFrameNanos = System.nanoTime();
            }

            ++this.renderer.frameCount;
            // A pending task takes the place of this frame's draw, and the frame slot still
            // counts.
            if (this.renderer.pendingTask != null) {
               this.renderer.pendingTask.run();
               return;
            }

            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int texId = this.renderer.textureId;
            if (this.renderer.drawer != null) {
               this.renderer.drawer.draw(texId);
            }

            // Without a window surface the frame is drawn, but it is neither reported to
            // frameListener nor swapped.
            if (this.renderer.windowSurface != null) {
               long ptsNs = System.nanoTime();
               if (this.renderer.frameListener != null) {
                  this.renderer.frameListener.onFrame(ptsNs);
               }

               this.renderer.windowSurface.setPresentationTime(ptsNs);
               this.renderer.windowSurface.swapBuffers();
               return;
            }
         }
      }

   }
}
