/*
 * Draws the sprites into the framebuffer and copies the pixels into the scene's offscreen texture.
 * prepare must run first to capture the GL object and the Z range values. execute then switches to
 * offscreen mode, narrows the Z range, draws, reads back and uploads the pixels, and restores the
 * mode and range. release sets failed from succeeded.
 */
package jp.co.sellenix.advsys;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BufferPool;
import jp.co.sellenix.androidlib.graphics.RenderMode;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;

class OffscreenRenderTask extends jp.co.sellenix.androidlib.graphics.GlTask
{
    volatile boolean finished = false;
    volatile boolean failed = false;
    private volatile boolean succeeded = false;

    private GL10                gl = null;
    private AdvEngine           scene = null;
    private int                 clearMask = 0x7ffffff;
    private int                 clearValue = 0x00000030;
    private boolean            useTransform = false;

    private void resetState()
    {
        gl = null;
        scene = null;
        clearMask = 0x7ffffff;
        clearValue = 0x00000030;
        useTransform = false;
	}

	/**
	 * オフスクリーン描画の結果でテクスチャのデータ書き換えを行う
	 */
    @Override
	protected void execute()
    {
        // The timestamp is in nanoseconds despite the name; it is converted to milliseconds when
        // logged.
        long start_ms = System.nanoTime();
        boolean completed = false;
        
		try
		{
		    final int width   = EngineCore.viewport.getLogicalWidth();
		    final int height  = EngineCore.viewport.getLogicalHeight();
            final int screenWidth  = EngineCore.viewport.getScreenWidth();
            final int screenHeight = EngineCore.viewport.getScreenHeight();
    
		    // Skips the pass if prepare was not run or the GL object changed after prepare
		    // captured it. A return inside try still runs finally, which marks the task finished
		    // with succeeded false.
		    if (gl == null || gl != EngineCore.gl) return;
		    ByteBuffer buffer = BufferPool.getOffscreenByteBuffer2(width, height);
		    if (buffer == null) return;
                    
		    if (scene == null) return;
		    final Texture texture = scene.getOffscreenTexture();
		    if (texture == null) return;
            
            if( screenWidth < screenHeight ){ // 縦向きの時エラーにする
                LogUtil.error("AdvSys::RenderOffscreen 縦向きでオフスクリーンをレンダリングしようとしているのでエラー");
                return;
            }

	    	final RenderMode savedRenderMode = EngineCore.viewport.getRenderMode();
	    	EngineCore.viewport.setRenderMode(RenderMode.Offscreen);

	        if( useTransform ) scene.pushTransform();
		    
		    final int savedTextFilter = EngineCore.spriteManager.getMaxZ();
		    final int savedImageFilter = EngineCore.spriteManager.getMinZ();
		    // The current max and min Z are saved first so they can be restored after the pass.
		    // The two values from prepare become the range used for this draw.
		    EngineCore.spriteManager.setZRange(clearMask, clearValue);
		    EngineCore.spriteManager.updateSprites();

		    // 描画してフレームバッファを読み出す
		    EngineCore.viewport.beginFrame(gl);
		    EngineCore.spriteManager.drawAll(gl);
		    EngineCore.viewport.endScene(gl);
		    
		    
            // Reads width×height RGBA pixels, four bytes each, from the frame just drawn, so it
            // must follow endScene. position(0) then rewinds the buffer so the upload starts at
            // the first byte.
            GLES10.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
            buffer.position(0);

            // 内部テクスチャを書き換える
		    texture.bind(gl);
    		GLES10.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, width, height,
    				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		    
		    // After the transform is popped, updateSprites runs again so the sprites reflect the
		    // restored transform.
		    if( useTransform ){
		        scene.popTransform();
		        EngineCore.spriteManager.updateSprites();
		    }

		    EngineCore.spriteManager.setZRange(savedTextFilter, savedImageFilter);
	    	EngineCore.viewport.setRenderMode(savedRenderMode);
	    	completed = true;
		} finally
		{
			finished = true;
			succeeded = completed;
			resetState();
		}

        // Reached only when the try block completes normally, so passes that return early are not
        // timed.
        long present_ms = System.nanoTime() - start_ms;
        LogUtil.debug( "AdvSys::RenderOffscreen " + TimeUnit.NANOSECONDS.toMillis( present_ms ) + "ms");
	}

	/**
	 * オフスクリーン描画に使う状態を設定する
	 */
	public void prepare(AdvEngine scene, int clearMask, int clearValue,
			boolean useTransform)
	{
		gl = EngineCore.gl;
		this.scene = scene;
		this.clearMask = clearMask;
		this.clearValue = clearValue;
		this.useTransform = useTransform;

		// Clears the outcome flags so a reused task does not report the previous run's result.
		finished = false;
		failed = false;
		succeeded = false;
	}

	/**
	 * 完了もしくは失敗を示すフラグをセットする
	 */
	@Override
	public void release() {
		// failed becomes true whenever execute did not complete, including when it never ran after
		// prepare.
		finished = true;
		failed = !succeeded;
	}

}
