/*
 * Runs on the render thread during shutdown: it clears pendingTask, then releases the drawer, the
 * window surface together with its Surface, and the EGL core, in that order, nulling each
 * reference.
 */
package com.tencent.rtmp.video;

final class ReleaseTask implements Runnable {
    final GlRenderThread owner;

   ReleaseTask(GlRenderThread owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.pendingTask = null;
      if (this.owner.drawer != null) {
         this.owner.drawer.release();
         this.owner.drawer = null;
      }

      if (this.owner.windowSurface != null) {
         this.owner.windowSurface.releaseSurface();
         this.owner.windowSurface = null;
      }

      if (this.owner.eglCore != null) {
         this.owner.eglCore.release();
         this.owner.eglCore = null;
      }

   }
}
