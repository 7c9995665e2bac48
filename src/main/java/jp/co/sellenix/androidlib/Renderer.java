package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A generic renderer interface.
 *
 * The renderer is responsible for making OpenGL calls to render a frame.
 */
public interface Renderer {
    /**
     * Called when the surface is created or recreated.
     *
     * @param gl the GL interface.
     * @param config the EGLConfig of the created surface.
     */
    void onSurfaceCreated2(GL10 gl, EGLConfig config);

    /**
     * Called when the surface changed size.
     *
     * @param gl the GL interface.
     * @param width
     * @param height
     */
    void onSurfaceChanged2(GL10 gl, int width, int height);

    /**
     * Called to draw the current frame.
     *
     * @param gl the GL interface.
     */
    void onDrawFrame(GL10 gl);
}
