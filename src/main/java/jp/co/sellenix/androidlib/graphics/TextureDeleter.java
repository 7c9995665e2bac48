/*
 * Deletes one GL texture when run, then clears its fields and pushes itself onto the recycle stack
 * given to setup, so one instance can be set up and run again.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;

public class TextureDeleter implements Runnable {
  static int[] nameBuffer = new int[1];
  private  GL10 gl = null;
  private Stack recycleStack = null;
  private int textureId = 0;
  
  private void clear(){
    this.gl = null;
    this.recycleStack = null;
    this.textureId = 0;
  }
  public void setup(GL10 gl, Stack stack, int textureId) {

    this.gl = gl;
    this.recycleStack = stack;
    this.textureId = textureId;
  }

  @Override
  public void run() {
    // Deletion is skipped for id 0, or when the GL object captured at setup is no longer
    // EngineCore.gl.
    if (this.textureId != 0 && EngineCore.gl == this.gl) {
      // nameBuffer is static and shared by every instance, so the lock keeps concurrent runs from
      // overwriting each other's id.
      synchronized (nameBuffer) {
        nameBuffer[0] = this.textureId;
        GLES10.glDeleteTextures(1, nameBuffer, 0);
      }
    }
    if (this.recycleStack != null){
      Stack stack = this.recycleStack;
      synchronized (stack) {
        this.clear();
        stack.push(this);
      }
    } else {
      this.clear();
    }
  }
}
