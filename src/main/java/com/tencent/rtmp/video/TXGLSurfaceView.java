package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView whose renderer can also draw into other EGL surfaces (such as a hardware
 * encoder's input) and switch back to the view's own surface with makeCurrent. The view's EGL
 * display, context and surface are taken from the GL thread when the surface is created.
 */
public class TXGLSurfaceView extends GLSurfaceView {
    private static final String TAG = TXGLSurfaceView.class.getSimpleName();
    private final EglHelper eglHelper = new EglHelper();
    private boolean surfaceBind = false;
    /** Set once the view's own EGL surface exists, so makeCurrent has a surface to go back to. */
    protected boolean mHasDefaultSurface = false;

    public TXGLSurfaceView(Context context) {
        super(context);
    }

    public TXGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                eglHelper.capture(config);
                mHasDefaultSurface = eglHelper.surface != null && eglHelper.surface != EGL10.EGL_NO_SURFACE;
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                eglHelper.capture(null);
                mHasDefaultSurface = eglHelper.surface != null && eglHelper.surface != EGL10.EGL_NO_SURFACE;
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
                int result = afterSwapBuffer();
                if (result != EGL10.EGL_SUCCESS) {
                    Log.w(TAG, "frame swap failed: 0x" + Integer.toHexString(result));
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceBind = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceBind = false;
        mHasDefaultSurface = false;
        super.surfaceDestroyed(holder);
    }

    /** True while the view has a surface to draw into. */
    public boolean isSurfaceBind() {
        return surfaceBind;
    }

    public EglHelper getEGLHelper() {
        return eglHelper;
    }

    /** Makes the view's own surface current again on the GL thread. */
    public void makeCurrent() {
        eglHelper.makeCurrent(eglHelper.surface);
    }

    /**
     * The view's GL thread swaps the view's surface after each frame; this reports the EGL state
     * of the frame just drawn (EGL_SUCCESS, 12288, when all went well).
     */
    public int swapBuffer() {
        return eglHelper.egl == null ? EGL10.EGL_SUCCESS : eglHelper.egl.eglGetError();
    }

    /** The swap result of the frame just drawn, checked after each frame; subclasses keep it. */
    protected int afterSwapBuffer() {
        return EGL10.EGL_SUCCESS;
    }

    /** The view's EGL objects, as the GL thread has them current. */
    public static class EglHelper {
        EGL10 egl;
        EGLDisplay display;
        EGLContext context;
        EGLSurface surface;
        EGLConfig config;

        void capture(EGLConfig eglConfig) {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetCurrentDisplay();
            context = egl.eglGetCurrentContext();
            surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
            if (eglConfig != null) {
                config = eglConfig;
            }
        }

        boolean makeCurrent(EGLSurface target) {
            return egl != null && target != null && egl.eglMakeCurrent(display, target, target, context);
        }
    }

    /** Another EGL window surface (such as an encoder's input Surface) sharing the view's context. */
    public static class EglSurface {
        private final WeakReference<TXGLSurfaceView> viewRef;
        private EglHelper eglHelper;
        private EGLSurface surface;
        EGL10 egl = (EGL10) EGLContext.getEGL();

        public EglSurface(WeakReference<TXGLSurfaceView> viewRef) {
            this.viewRef = viewRef;
        }

        public void setEglHelper(EglHelper eglHelper) {
            this.eglHelper = eglHelper;
            if (eglHelper.egl != null) {
                egl = eglHelper.egl;
            }
        }

        public boolean createWindowSurface(Surface window) {
            if (eglHelper == null || eglHelper.config == null || window == null) {
                return false;
            }
            surface = egl.eglCreateWindowSurface(eglHelper.display, eglHelper.config, window, null);
            return surface != null && surface != EGL10.EGL_NO_SURFACE;
        }

        public boolean makeCurrent() {
            return eglHelper != null && eglHelper.makeCurrent(surface);
        }

        public boolean swapBuffers() {
            return surface != null && egl.eglSwapBuffers(eglHelper.display, surface);
        }

        public void release() {
            if (surface != null && eglHelper != null) {
                TXGLSurfaceView view = viewRef.get();
                // Leaves this surface before destroying it, back on the view's surface when there is one.
                if (view != null && view.mHasDefaultSurface) {
                    eglHelper.makeCurrent(eglHelper.surface);
                } else {
                    egl.eglMakeCurrent(eglHelper.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
                egl.eglDestroySurface(eglHelper.display, surface);
                surface = null;
            }
        }
    }
}
