package com.tencent.rtmp.video;

/**
 * Runs the release on the render thread, then wakes the thread waiting on the owner's lock.
 */
final class ReleaseAndSignalTask implements Runnable {
   final GlRenderThread owner;
   final Runnable release;

   ReleaseAndSignalTask(GlRenderThread owner, Runnable release) {
      this.owner = owner;
      this.release = release;
   }

   public final void run() {
      try {
         this.release.run();
      } finally {
         synchronized (this.owner.lock) {
            this.owner.lock.notifyAll();
         }
      }
   }
}
