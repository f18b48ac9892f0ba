/*
 * Shows decoded video on a TextureView through a dedicated GL render thread. Public setters only
 * enqueue Runnable tasks into pendingTasks; the RenderThread wakes every 10 ms, drains the queue
 * in drawFrame, and draws and swaps only when frameDirty was set by onFrameAvailable or a task.
 * The FrameRenderer is a HwRenderImpl or SwRenderImpl chosen by hwDecode and created on the render
 * thread once EGL is set up. The SurfaceTextureListener callbacks track the view size and can keep
 * the captured SurfaceTexture across view destruction (retainSurface) so it can be put back on the
 * view later. The render thread is only stopped from finalize.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.TextureView;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TextureVideoRender implements TextureView.SurfaceTextureListener, TXRtmpApi.FrameAvailableListener
{
    /**
     * Log tag, also used by the task classes.
     */
    public static String TAG = TextureVideoRender.class.getSimpleName();

    /**
     * Current target view; null after stopRender and replaced by setTextureView or
     * SetVideoViewTask.
     */
    TextureView textureView;
    /**
     * The view's SurfaceTexture captured when the render thread became ready;
     * onSurfaceTextureDestroyed compares against it to decide whether to keep it.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Set when the render thread starts and cleared by the first onFrameAvailable.
     */
    private boolean renderThreadStarted;
    /**
     * Receives the renderer's SurfaceTexture and the view size each time createRenderer succeeds;
     * cleared by stopRender.
     */
    private TXRtmpApi.SurfaceTextureReadyListener surfaceListener;

    /**
     * True after onSurfaceTextureDestroyed returned false for the captured surface, telling the
     * view not to release it; resumeRender and onSurfaceTextureAvailable then set it back on the
     * view.
     */
    private boolean retainSurface = false;

    /**
     * View size in pixels, used for glViewport and the helper's view size; written on the caller
     * thread and read on the render thread.
     */
    int textureWidth, textureHeight;
    /**
     * Video size handed to the renderer and helper whenever either is created or reattached.
     */
    int videoWidth, videoHeight;
    /**
     * Last filter string, kept so a renderer created later gets it through setParam.
     */
    private String filterConfig = "";
    /**
     * FIFO of work for the render thread, guarded by its own monitor in postTask, runPendingTask
     * and stopRender.
     */
    private final Queue<Runnable> pendingTasks;

    RenderThread renderThread;
    boolean hwDecode = false;
    FrameRenderer renderer;
    TextureRenderHelper textureHelper;

    /**
     * Guarded by this object's monitor in onFrameAvailable and drawFrame; drawFrame consumes it so
     * each set leads to at most one draw.
     */
    boolean frameDirty = false;

    /**
     * A null view is accepted. If the view's surface already exists the render thread starts at
     * once; otherwise the registered listener starts it in onSurfaceTextureAvailable.
     */
    public TextureVideoRender(TextureView view)
    {
        TXLog.w(TAG, "vrender init video render");
        textureView = view;

        pendingTasks = new LinkedList<>();
        if (textureView != null)
        {
            textureHelper = new TextureRenderHelper(textureView);
            textureView.setSurfaceTextureListener(this);
            if (textureView.isAvailable())
            {
                textureWidth = textureView.getWidth();
                textureHeight = textureView.getHeight();
                startRenderThread();
            }
        }
    }

    /**
     * Puts the retained SurfaceTexture back only when the view currently holds a different one;
     * setSurfaceTexture needs API 16, hence the version check. The listener is re-registered
     * either way.
     */
    public final void resumeRender()
    {
        if (surfaceTexture != null && retainSurface)
        {
            if (textureView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !surfaceTexture.equals(textureView.getSurfaceTexture()))
            {
                textureView.setSurfaceTexture(surfaceTexture);
                TXLog.w(TAG, "vrender: startrender set texture @" + surfaceTexture);
                retainSurface = false;
            }
        }
        if (textureView != null)
        {
            textureView.setSurfaceTextureListener(this);
        }
    }


    /**
     * Tasks run later on the render thread in posting order, at the start of the next drawFrame;
     * until the thread exists they just accumulate.
     */
    private void postTask(Runnable runnable)
    {
        synchronized (pendingTasks)
        {
            pendingTasks.add(runnable);
        }
    }

    public final void setListener(TXRtmpApi.SurfaceTextureReadyListener listener)
    {
        try {
            surfaceListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch is deferred to the render thread because it releases and creates the renderer
     * there.
     */
    public final void setHwDecode(boolean hwDecode)
    {
        postTask(new HwDecSwitchTask(this, hwDecode));
    }

    /**
     * Runs on the render thread, from onRenderThreadReady or HwDecSwitchTask. The filter and video
     * size are applied right after construction, and the listener is told about the renderer's
     * SurfaceTexture only if one exists, together with the current view size.
     */
    void createRenderer(TXRtmpApi.FrameAvailableListener listener)
    {
        TXLog.w(TAG, "vrender: create render hw:" + hwDecode + ",listener:" + surfaceListener);
        if (hwDecode)
        {
            renderer = new HwRenderImpl(listener);
        } else
        {
            renderer = new SwRenderImpl(listener);
        }
        renderer.setParam(filterConfig);
        renderer.isReady();
        renderer.setSize(videoWidth, videoHeight);
        if (surfaceListener != null && renderer != null && renderer.getSurfaceTexture() != null)
        {
            TXLog.w(TAG, "vrender: surace :" + renderer.getSurfaceTexture() + "ready, render:" + renderer);
            surfaceListener.onSurfaceTextureReady(renderer.getSurfaceTexture(), textureWidth, textureHeight);
        }
    }

    /**
     * A null view is ignored. Before the render thread exists the view is swapped here and the
     * thread started if its surface is ready; once the thread runs, the swap goes through
     * SetVideoViewTask so the EGL surface is rebuilt on that thread.
     */
    public final void setTextureView(TextureView view)
    {
        if (view == null)
        {
            return;
        } else
        {
            if (renderThread == null)
            {
                if (textureView != view)
                {
                    textureView = view;
                    textureHelper = new TextureRenderHelper(textureView);
                    textureView.setSurfaceTextureListener(this);
                }
                if (textureView.isAvailable())
                {
                    textureWidth = textureView.getWidth();
                    textureHeight = textureView.getHeight();
                    startRenderThread();
                    return;
                }
            } else
            {
                postTask(new SetVideoViewTask(this, view));
                return;
            }
        }
    }

    public final void setFilter(String filter)
    {
        // Stored immediately so a renderer created later starts with this filter even if it is
        // created after the task has run.
        filterConfig = filter;
        postTask(new SetFilterTask(this, filter));
    }

    public final void setRotation(int rotation)
    {
        postTask(new SetRotationTask(this, rotation));
    }

    public final void setVideoSize(int width, int height)
    {
        postTask(new SetVideoSizeTask(this, width, height));
    }

    public final void setRenderMode(int mode)
    {
        postTask(new SetRenderModeTask(this, mode));
    }
    public final void clearLastFrame(boolean clear)
    {
        postTask(new ClearFrameTask(this, clear));
    }

    /**
     * The thread holds this object only through a WeakReference, so it does not keep it reachable;
     * finalize is what stops the thread.
     */
    private void startRenderThread()
    {
        renderThread = new RenderThread(new WeakReference<>(this));
        renderThread.start();
        renderThreadStarted = true;
        TXLog.w(TAG, "vrender: start render thread");
    }

    /**
     * Detaches from the view, drops queued tasks and has the render thread release the renderer.
     * It does not stop the render thread; that happens in finalize.
     */
    public final void stopRender(boolean clearLastFrame)
    {
        TXLog.w(TAG, "vrender: stop render");
        try {
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
            if (textureHelper != null) {
                textureHelper.clearLastFrame(clearLastFrame);
            }
            textureHelper = null;
            // The renderer is detached here so drawFrame stops drawing, and its release is queued
            // as the only pending task so it runs on the render thread that owns the GL context.
            final FrameRenderer oldRenderer = renderer;
            renderer = null;
            synchronized (pendingTasks) {
                pendingTasks.clear();
                if (oldRenderer != null) {
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            oldRenderer.release();
                        }
                    });
                }
            }
            surfaceTexture = null;
            surfaceListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pauses the texture helper; the render thread keeps looping and running tasks.
     */
    public final void pauseRender()
    {
        try {
            if (textureHelper != null) {
                textureHelper.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the render thread after the EGL setup attempt, even if that setup failed. It
     * captures the view's SurfaceTexture for later retention and then creates the first renderer.
     */
    public final void onRenderThreadReady()
    {
        if (textureView != null && textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
        }
        if (textureHelper != null) {
            textureHelper.setViewSize(textureWidth, textureHeight);
        }
        createRenderer(this);
    }

    /**
     * The task is taken under the queue lock but run outside it, so caller threads can keep
     * posting while a long task runs; returns false when the queue is empty.
     */
    private static boolean runPendingTask(Queue<Runnable> queue)
    {
        Runnable runnable;
        synchronized (queue)
        {
            if (queue.isEmpty()) {
                return false;
            }
            runnable = queue.poll();
        }
        if (runnable == null) {
            return false;
        }
        runnable.run();
        return true;
    }

    /**
     * Drains every pending task first, including tasks posted by other tasks, then draws only if a
     * frame was marked dirty. It returns true only when it drew, which is what makes the thread
     * swap buffers; with nothing dirty the pass returns false and nothing is swapped.
     */
    private boolean drawFrame()
    {
        while (runPendingTask(pendingTasks))
        {
        }
        synchronized (this) {
            if (!frameDirty) {
                return false;
            }
            frameDirty = false;
        }

        GLES20.glViewport(0, 0, textureWidth, textureHeight);
        if (renderer != null) {
            renderer.draw();
        }
        return true;
    }

    /**
     * When no surface is retained, this either starts the render thread or, if it already runs,
     * queues SurfaceReadyTask. When a surface is retained and the view holds a different one, the
     * retained surface is put back (API 16 and up) and the helper and renderer get the sizes
     * again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
    {
        TXLog.w(TAG, "vrender: texture available @" + texture);
        textureWidth = width;
        textureHeight = height;
        if (surfaceTexture == null || !retainSurface)
        {
            if (renderThread == null)
            {
                startRenderThread();
                return;
            } else
            {
                postTask(new SurfaceReadyTask(this));
                return;
            }
        }
        if (textureView == null || 
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                surfaceTexture.equals(textureView.getSurfaceTexture()))
        {
            return;
        } else
        {
            textureView.setSurfaceTexture(surfaceTexture);
            textureView.requestLayout();
            if (textureHelper != null)
            {
                textureHelper.setViewSize(textureWidth, textureHeight);
                textureHelper.setVideoSize(videoWidth, videoHeight);
            }
            if (renderer != null)
            {
                renderer.setSize(videoWidth, videoHeight);
            }
            TXLog.w(TAG, "vrender: set texture @" + surfaceTexture);
            return;
        }
    }

    /**
     * The fields change at once; SurfaceSizeChangedTask applies the change on the render thread.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
    {
        TXLog.w(TAG, "vrender: texture size change new:" + width + "," + height + " old:" + textureWidth + "," + textureHeight);
        textureWidth = width;
        textureHeight = height;
        postTask(new SurfaceSizeChangedTask(this));
    }

    /**
     * The return value tells TextureView whether to release the texture: false keeps the captured
     * surfaceTexture alive for reattachment, true releases any other. With surfaceTexture null the
     * comparison fails, so it returns true; an exception also returns true.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
    {
        try {
            if (!texture.equals(surfaceTexture)) {
                TXLog.w(TAG, "vrender: release suface when texture destroy @" + texture + "," + surfaceTexture);
                retainSurface = false;
                return true;
            }
            retainSurface = true;
            TXLog.w(TAG, "vrender: retain suface when texture destroy @" + texture + "," + surfaceTexture);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture)
    {
    }

    /**
     * The only place the render thread is stopped; the loop exits after its current 10 ms pass and
     * then tears down EGL.
     */
    @Override
    protected void finalize()
            throws Throwable
    {
        super.finalize();
        TXLog.w(TAG, "vrender: quit render thread when finalize");
        try {
            if (renderThread != null) {
                renderThread.stopThread();
                renderThread = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * May run on any thread; the flag is set under this object's monitor so the render thread's
     * check in drawFrame sees it.
     */
    @Override
    public final void onFrameAvailable()
    {
        if (renderThreadStarted)
        {
            renderThreadStarted = false;
        }
        synchronized (this) {
            frameDirty = true;
        }
    }

    /**
     * Owns the EGL display, config, context and window surface; every GL call of the render,
     * including queued tasks, runs on this thread.
     */
    static final class RenderThread extends Thread
    {

        private EGL10 egl;
        private EGLContext eglContext;
        private EGLConfig eglConfig;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        /**
         * Attribute key paired with the value 2 below to request an OpenGL ES 2.0 context.
         */
        private int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
        private int rendererTypeBit = EGL14.EGL_OPENGL_ES2_BIT;
        /**
         * Volatile so that stopThread, called from finalize on another thread, is seen by the
         * loop.
         */
        private volatile boolean running = false;

        private WeakReference<TextureVideoRender> owner;
        /**
         * The SurfaceTexture the current EGL window surface was made for; resetSurface compares
         * against it to skip redundant rebuilds.
         */
        private WeakReference<SurfaceTexture> surfaceRef;

        RenderThread(WeakReference<TextureVideoRender> ownerRef)
        {
            owner = ownerRef;
        }

        @Override
        public final void run()
        {
            setName("TXVideoRenderThread " + getId());

            try {
                running = true;

                // If the owner is already gone, EGL setup is skipped and no renderer is created.
                TextureVideoRender textureVideoRender = owner.get();
                if (textureVideoRender != null) {
                    egl = (EGL10)EGLContext.getEGL();
                    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                    int version[] = new int[2];
                    egl.eglInitialize(eglDisplay, version);

                    // Choose EGL configuration
                    int configCount[] = new int[1];
                    EGLConfig configs[] = new EGLConfig[1];
                    // Requests an RGBA 8888 ES 2 config with no depth or stencil buffer, and only
                    // the first match is kept.
                    int configAttribs[] = {
                            EGL10.EGL_RENDERABLE_TYPE, rendererTypeBit,
                            EGL10.EGL_RED_SIZE, 8,
                            EGL10.EGL_GREEN_SIZE, 8,
                            EGL10.EGL_BLUE_SIZE, 8,
                            EGL10.EGL_ALPHA_SIZE, 8,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_NONE
                    };
                    // This exception reaches the outer catch, so the thread ends before the loop
                    // and never calls onRenderThreadReady.
                    if (!egl.eglChooseConfig(eglDisplay, configAttribs, configs, 1, configCount)) {
                        throw new IllegalArgumentException((new StringBuilder())
                                        .append("Failed to choose config:")
                                        .append(GLUtils.getEGLErrorString(egl.eglGetError())).toString()
                        );
                    }

                    // configCount[0] is the number of matching configs; zero leaves eglConfig null.
                    eglConfig = configCount[0] > 0 ? configs[0] : null;
                    SurfaceTexture surfaceTexture = textureVideoRender.textureView.getSurfaceTexture();
                    surfaceRef = new WeakReference<>(surfaceTexture);

                    // The window surface is bound to the view's current SurfaceTexture, which
                    // surfaceRef now tracks.
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);

                    // Create OpenGL ES context
                    int contextAttribs[] = {
                            contextClientVersion, 2,
                            EGL10.EGL_NONE
                    };
                    eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);

                    TXLog.w(TAG, (new StringBuilder()).append("vrender: init egl @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
                    // Failures here are only printed; the thread still goes on to create the
                    // renderer and run the loop.
                    try {
                        // 设为当前上下文
                        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                            throw new RuntimeException((new StringBuilder()).append("GL error:").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
                        }
                        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                            throw new RuntimeException((new StringBuilder()).append("GL Make current Error")
                                    .append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // Renderer creation happens here, on this thread, after the context was made
                // current.
                try {
                    TextureVideoRender readyRender = owner.get();
                    if (readyRender != null) {
                        readyRender.onRenderThreadReady();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each pass sleeps 10 ms, runs queued tasks and swaps only after a real draw, so
                // the loop makes about 100 passes per second at most.
                while (running) {
                    boolean drawn = awaitAndDrawFrame();

                    // 执行完了GL指令，将内容显示到屏幕
                    if (drawn && egl != null && eglDisplay != null && eglSurface != null) {
                        egl.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                }
                // Teardown order: unbind the context and surface from the thread, destroy context
                // and surface, then terminate the display.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                egl.eglTerminate(eglDisplay);

                surfaceRef = null;
                TXLog.w(TAG, (new StringBuilder()).append("vrender: uninit egl @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void stopThread()
        {
            running = false;
        }

        /**
         * Sleeping 10 ms on every call paces the loop; returns false when the owner has been
         * collected or drawing threw.
         */
        private boolean awaitAndDrawFrame()
        {

            try {
                Thread.sleep(10L);
                if (owner != null)
                {
                    TextureVideoRender textureVideoRender = owner.get();
                    if (textureVideoRender != null)
                    {
                        return textureVideoRender.drawFrame();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }


        /**
         * Called from SetVideoViewTask on this thread. For a different texture it unbinds and
         * destroys the old window surface, creates one on the new texture and makes it current
         * with the same context, so the renderer's GL objects stay usable. The same texture only
         * logs.
         */
        public final void resetSurface(SurfaceTexture texture)
        {
            try {
                if (surfaceRef.get() != texture) {
                    try {
                        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        if (eglSurface != EGL10.EGL_NO_SURFACE) {
                            egl.eglDestroySurface(eglDisplay, eglSurface);
                            eglSurface = EGL10.EGL_NO_SURFACE;
                        }
                        TXLog.w(TAG, (new StringBuilder()).append("vrender: destroy surface sucess @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
                    } catch (Exception exception) {
                        TXLog.w(TAG, (new StringBuilder()).append("vrender: destroy surface fail @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
                        exception.printStackTrace();
                    }
                    surfaceRef = new WeakReference<>(texture);
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, texture, null);
                    if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                        throw new RuntimeException((new StringBuilder()).append("GL error:").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
                    }
                    if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                        throw new RuntimeException((new StringBuilder()).append("GL Make current Error").append(GLUtils.getEGLErrorString(egl.eglGetError())).toString());
                    }
                    TXLog.w(TAG, (new StringBuilder()).append("vrender: init surface sucess @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
                } else {
                    TXLog.w(TAG, (new StringBuilder()).append("vrender: ignore initSurface @").append(texture).toString());
                }
            } catch (Exception exception) {
                TXLog.w(TAG, (new StringBuilder()).append("vrender: init surface fail @context=").append(eglContext).append(",surface=").append(eglSurface).toString());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Contract between TextureVideoRender and its renderers: setParam, isReady and setSize run at
     * creation, draw runs for each dirty frame, and release runs on the render thread when the
     * renderer is replaced or dropped.
     */
    public static interface FrameRenderer {
        boolean isReady();

        void setParam(String param);

        void draw();

        void setClear(boolean clear);

        void release();

        SurfaceTexture getSurfaceTexture();

        void setSize(int width, int height);
    }
}
