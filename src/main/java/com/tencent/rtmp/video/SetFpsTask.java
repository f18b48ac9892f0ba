/*
 * Applies a new frame rate on the render thread, clamped to 1..30 (0 or a negative value becomes
 * 1, and 60 becomes 30), and restarts frame pacing from zero.
 */
package com.tencent.rtmp.video;

final class SetFpsTask implements Runnable {
   final GlRenderThread owner;
   final int fps;

   SetFpsTask(GlRenderThread owner, int fps) {
      this.owner = owner;
      this.fps = fps;
   }

   public final void run() {
      this.owner.fps = this.fps;
      if (this.owner.fps <= 0) {
         this.owner.fps = 1;
      } else if (this.owner.fps > 30) {
         this.owner.fps = 30;
      }

      this.owner.lastFrameNanos = 0L;
      this.owner.frameCount = 0L;
   }
}
