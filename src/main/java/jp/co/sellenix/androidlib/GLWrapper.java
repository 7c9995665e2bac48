package jp.co.sellenix.androidlib;

import javax.microedition.khronos.opengles.GL;

/**
 * Single hook: wrapGL receives a GL and returns the GL to use in its place.
 */
public interface GLWrapper {
    /**
     * Wraps a gl interface in another gl interface.
     */
    GL wrapGL(GL gl);
}
