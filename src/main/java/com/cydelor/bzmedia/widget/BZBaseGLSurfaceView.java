/*
 * Base for GL views that render their own frames. The surface size from onSurfaceChanged and the
 * video size set by subclasses feed calcViewport, which stores a centred rectangle that keeps the
 * video's aspect in mDrawViewport for drawing. Subclasses set up in init, which the constructor
 * calls, and may hold an OnDrawFrameListener that takes a texture id.
 */
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL surface that is its own renderer and fits the video into the surface, keeping its aspect.
 */
public abstract class BZBaseGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    protected int videoWidth;
    protected int videoHeight;
    protected int surfaceWidth;
    protected int surfaceHeight;
    /**
     * final, so the same object is updated in place; it holds 0,0,0,0 until the first calcViewport
     * that returns true.
     */
    protected final ViewPort mDrawViewport = new ViewPort();
    protected OnDrawFrameListener onDrawFrameListener;

    public static class ViewPort {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public interface OnDrawFrameListener {
        void onDrawFrame(int textureId);
    }

    public BZBaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs from the constructor, before a subclass's own field initialisers have run.
        init();
    }

    protected abstract void init();

    /**
     * Centres the largest rectangle of the video's aspect in the surface. Returns true when the
     * viewport changed.
     */
    protected boolean calcViewport() {
        // Until both sizes are known, nothing changes and false is returned.
        if (videoWidth <= 0 || videoHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return false;
        }
        int width = surfaceWidth;
        // Tries full width first; the product is taken in long so it cannot overflow int. Surface
        // 1080x1920 with video 1280x720: height is 1080*720/1280 = 607, which fits, so x is 0 and
        // y is (1920-607)/2 = 656.
        int height = (int) ((long) surfaceWidth * videoHeight / videoWidth);
        // If that is too tall, fit the height instead. Surface 1920x1080 with video 720x1280: 3413
        // > 1080, so height is 1080, width is 1080*720/1280 = 607, x is 656 and y is 0.
        if (height > surfaceHeight) {
            height = surfaceHeight;
            width = (int) ((long) surfaceHeight * videoWidth / videoHeight);
        }
        int x = (surfaceWidth - width) / 2;
        int y = (surfaceHeight - height) / 2;
        // An unchanged result returns false, so callers can skip work.
        if (x == mDrawViewport.x && y == mDrawViewport.y
                && width == mDrawViewport.width && height == mDrawViewport.height) {
            return false;
        }
        mDrawViewport.x = x;
        mDrawViewport.y = y;
        mDrawViewport.width = width;
        mDrawViewport.height = height;
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Recomputed on every size change, such as a rotation; the return value is not used here.
        calcViewport();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
