/*
 * GL task that draws the current sprite scene offscreen at reduced scale, reads the pixels back
 * and writes them as a PNG. configure must run first: it stores the GL context, the values used as
 * the sprite Z range and the output path, and clears ready and saved. execute does nothing until
 * gl is set, and it renders only when gl matches EngineCore.gl. saved ends true only if opening
 * and closing the file raised no error; release only sets ready back to true.
 */
package jp.co.sellenix.advsys;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BufferPool;
import jp.co.sellenix.androidlib.graphics.GlTask;
import jp.co.sellenix.androidlib.graphics.RenderMode;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * GL上の現在の画面状態のサムネイル画像化タスク
 */
class ThumbnailSaver extends GlTask {
	boolean ready = true;
	boolean saved = true;
	GL10 gl = null;
	int viewWidth = 0x7FFFFFF;
	int viewHeight = 48;
	String outputPath = filePath;
	
	
	/**
	 * サムネイルを保存する既定のパス
	 */
	public static String filePath = EngineCore.sdRootPath + "AdvthumbTest.png";
	
	
	/**
	 * サムネイル保存処理
	 */
	@Override
	protected void execute() {
		if (gl == null) {
			return;
		}
		LogUtil.debug("サムネイル保存開始: " + outputPath);
		final GL10 tmpGl = gl;
		if (tmpGl != null && tmpGl == EngineCore.gl) {
			int srcWidth = EngineCore.viewport.getLogicalWidth();
			int srcHeight = EngineCore.viewport.getLogicalHeight();
			float scaleX = 208f / srcWidth;
			float scaleY = 112f / srcHeight;
			// The smaller ratio keeps the aspect within 208x112; a 1040x400 screen scales by 0.2
			// to 208x80.
			float scale = Math.min(scaleX, scaleY);
			int destWidth = (int) (srcWidth * scale);
			int destHeight = (int) (srcHeight * scale);
			// The pooled buffer is sized for the full logical screen; if none is returned, nothing
			// is drawn and saved stays false.
			ByteBuffer temp = BufferPool.getOffscreenByteBuffer2(srcWidth, srcHeight);
			if (temp != null) {
				RenderMode prevRenderMode = EngineCore.viewport.getRenderMode();
				EngineCore.viewport.setRenderMode(RenderMode.Offscreen);
				// Each viewport and sprite-manager setting changed for the capture is saved here
				// and restored right after the draw, before the pixel read.
				int spriteW = EngineCore.spriteManager.getMaxZ();
				int spriteH = EngineCore.spriteManager.getMinZ();
				// viewWidth and viewHeight are passed as the Z range for this draw only.
				EngineCore.spriteManager.setZRange(viewWidth, viewHeight);
				float zoomX = EngineCore.viewport.getScaleX();
				float zoomY = EngineCore.viewport.getScaleY();
				EngineCore.viewport.setScale(scale, scale);
				EngineCore.spriteManager.updateSprites();
				EngineCore.viewport.beginFrame(tmpGl);
				EngineCore.spriteManager.drawAll(tmpGl);
				EngineCore.viewport.endScene(tmpGl);
				EngineCore.viewport.setScale(zoomX, zoomY);
				EngineCore.spriteManager.setZRange(spriteW, spriteH);
				EngineCore.viewport.setRenderMode(prevRenderMode);
				System.gc();
				// Reads just the scaled region from the framebuffer origin.
				GLES10.glReadPixels(0, 0, destWidth, destHeight, GL10.GL_RGBA,
						GL10.GL_UNSIGNED_BYTE, temp);
				// Rewinds so copyPixelsFromBuffer starts at byte 0; the second rewind leaves the
				// pooled buffer at position 0 again.
				temp.position(0);
				Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(temp);
				temp.position(0);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(outputPath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					saved = true;
				} catch (FileNotFoundException e) {
					saved = false;
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							saved = false;
						}
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				System.gc();
			}
		}
	}
	
	
	/**
	 * サムネイル保存処理の設定
	 */
	public void configure(GL10 gl, int viewWidth, int viewHeight, String outputPath) {
		ready = false;
		saved = false;
		// A null path falls back to the static default filePath.
		this.outputPath = (outputPath != null ? outputPath : filePath);
		this.gl = gl;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	
	/**
	 * 状態をリセットする
	 */
	@Override
	public void release() {
		ready = true;
	}
}
