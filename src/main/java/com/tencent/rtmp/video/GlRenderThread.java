/*
 * Runs OpenGL ES drawing on a dedicated HandlerThread named TXGLRender. setSurface builds an EGL
 * context and window surface for an Android Surface, setDrawer installs the VideoCodec that draws
 * each frame, and requestRender starts a paced loop (RenderTask, then RenderRetryTask) that
 * clears, draws textureId and swaps buffers with a nanosecond presentation time. The
 * package-private fields are shared with those task classes, which read and update them on the
 * handler thread; paused is guarded by this object's monitor. quit tears down the drawer, surface
 * and EGL core on the render thread and quits its looper, after which handler is null and post and
 * setFps do nothing.
 */
package com.tencent.rtmp.video;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

public class GlRenderThread {
   private static final String TAG = GlRenderThread.class.getSimpleName();
   EglCore eglCore;
   WindowSurface windowSurface;
   int textureId = -1;
   VideoCodec drawer;
   Handler handler;
   /**
    * When set, a due frame slot runs this instead of drawing; ReleaseTask clears it.
    */
   Runnable pendingTask;
   /**
    * Target frame rate of the render loop; it divides the frame interval, and SetFpsTask keeps it
    * within 1..30.
    */
   int fps = 25;
   boolean paused = false;
   boolean stopped = true;
   FrameListener frameListener = null;
   /**
    * Monitor used only for the cross-thread handoff in releaseThread.
    */
   Object lock = new Object();
   /**
    * Frames drawn since the lastFrameNanos baseline; the pacing treats frame k as due k/fps
    * seconds after that baseline.
    */
   long frameCount = 0L;
   long lastFrameNanos = 0L;
   private StateListener stateListener;

   public GlRenderThread() {
      HandlerThread thread = new HandlerThread("TXGLRender");
      thread.start();
      this.handler = new Handler(thread.getLooper());
      this.stopped = false;
   }

   /**
    * Any previous window surface and EGL core are released before the new ones are built, and the
    * old Surface is released with them. makeCurrent binds the context to the calling thread, so
    * this has to run on the render thread (for example through post) for later draws there to use
    * it.
    */
   final boolean setSurface(Surface surface) {
      if (surface == null) {
         return false;
      } 
         this.stateListener = null;
         if (this.windowSurface != null) {
            this.windowSurface.releaseSurface();
            this.windowSurface = null;
         }
         if (this.eglCore != null) {
            this.eglCore.release();
            this.eglCore = null;
         }
         this.eglCore = new EglCore(EglCore.FLAG_RECORDABLE);
         this.windowSurface = new WindowSurface(this.eglCore, surface);
         this.windowSurface.makeCurrent();
         return true;
   }

   /**
    * Issues GL calls on the calling thread, so it needs the render thread's current context; the
    * drawer is told the new size as well.
    */
   public final void setViewport(int width, int height) {
      GLES20.glViewport(0, 0, width, height);
      if (this.drawer != null) {
         this.drawer.resize(width, height);
      }
   }

   public final void setFrameListener(FrameListener listener) {
      this.frameListener = listener;
   }

   /**
    * Each RenderTask schedules a RenderRetryTask that keeps reposting itself every millisecond
    * until stopped is set.
    */
   public final void requestRender() {
      this.handler.post(new RenderTask(this));
   }

   /**
    * A null drawer keeps the current one and reports -1; otherwise the old drawer is released
    * before the new one is stored and 0 is reported. The instanceof test also skips a null
    * listener.
    */
   final boolean setDrawer(StateListener stateListener, VideoCodec newDrawer) {
      if (newDrawer == null) {
         if (stateListener instanceof StateListener) {
            stateListener.onDrawerChanged(-1);
         }
         return false;
      } 
         if (this.drawer != null) {
            this.drawer.release();
            this.drawer = null;
         }
         this.drawer = newDrawer;
         if (stateListener instanceof StateListener) {
            stateListener.onDrawerChanged(0);
         }
         return true;
   }

   public final VideoCodec getDrawer() {
      return this.drawer;
   }

   final boolean quit() {
      try {
         return this.releaseThread();
      } catch (InterruptedException e) {
         e.printStackTrace();
         return false;
      }
   }

   private boolean releaseThread() throws InterruptedException {
      // Set first so the self-reposting render tasks stop scheduling more work.
      this.stopped = true;
      synchronized (this) {
         this.paused = false;
      }
      this.stateListener = null;
      Runnable runnable = new ReleaseTask(this);
      // Already on the render thread: waiting would block the thread that has to do the release,
      // so it runs inline.
      if (Looper.myLooper() == this.handler.getLooper()) {
         runnable.run();
         this.handler.getLooper().quitSafely();
      } else {
         // release on the render thread and wait until it signals completion
         synchronized (this.lock) {
            this.handler.post(new ReleaseAndSignalTask(this, runnable));
            // quitSafely lets messages already due, including the release task, run before the
            // looper ends, but drops those scheduled for later. The post happens while holding
            // lock and wait() releases it, so a task that must take lock to notify cannot do so
            // before this thread is waiting.
            this.handler.getLooper().quitSafely();

            this.lock.wait();
         }
      }

      // After this, post and setFps become no-ops.
      this.handler = null;
      return true;
   }

   public final void post(Runnable runnable) {
      if (this.handler != null) {
         this.handler.post(runnable);
      }

   }

   /**
    * The rate is applied on the render thread, so it cannot change in the middle of a render step.
    */
   public final void setFps(int fps) {
      if (this.handler != null) {
         this.handler.post(new SetFpsTask(this, fps));
      }

   }

   public final void setPaused(boolean paused) {
      synchronized (this) {
         this.paused = paused;
      }
   }

   public interface StateListener {
      void onDrawerChanged(int status);
   }

   public interface FrameListener {
      void onFrame(long timestampNs);
   }

   /**
    * Owns the Surface it wraps: releaseSurface destroys the EGL surface first and then releases
    * the Surface.
    */
   public final class WindowSurface extends EglSurfaceBase {
      private Surface surface;
      private boolean releaseSurfaceOnDestroy;

      public WindowSurface(EglCore eglCore, Surface surface) {
         super(eglCore);
         this.createWindowSurface(surface);
         this.surface = surface;
         this.releaseSurfaceOnDestroy = true;
      }

      public final void releaseSurface() {
         this.destroy();
         if (this.surface != null) {
            if (this.releaseSurfaceOnDestroy) {
               this.surface.release();
            }

            this.surface = null;
         }

      }
   }

   public class EglSurfaceBase {
      protected EglCore eglCore;
      private EGLSurface eglSurface;
      protected int width;
      protected int height;

      protected EglSurfaceBase(EglCore eglCore) {
         this.eglSurface = EGL14.EGL_NO_SURFACE;
         this.width = -1;
         this.height = -1;
         this.eglCore = eglCore;
      }

      /**
       * Only one EGL surface per object; destroy resets it to EGL_NO_SURFACE so a new one can be
       * created.
       */
      public final void createWindowSurface(Object surface) {
         if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
         } 
            this.eglSurface = this.eglCore.createWindowSurface(surface);
      }

      public final void destroy() {
         this.eglCore.releaseSurface(this.eglSurface);
         this.eglSurface = EGL14.EGL_NO_SURFACE;
         this.height = this.width = -1;
      }

      public final void makeCurrent() {
         this.eglCore.makeCurrent(this.eglSurface);
      }

      public final boolean swapBuffers() {
         boolean success = this.eglCore.swapBuffers(this.eglSurface);
         if (!success) {
            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
         }

         return success;
      }

      public final void setPresentationTime(long nsecs) {
         this.eglCore.setPresentationTime(this.eglSurface, nsecs);
      }
   }
}
