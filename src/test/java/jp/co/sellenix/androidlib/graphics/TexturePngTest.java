package jp.co.sellenix.androidlib.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.Renderer;
import jp.co.sellenix.androidlib.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * With the GL thread drawing frames on the host's stand-in renderer, a .png texture is decoded on the
 * texture thread, uploaded on the GL thread, and becomes ready.
 */
@RunWith(RobolectricTestRunner.class)
public class TexturePngTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Ends the GL threads of views that are gone, as leaving its window ends a view's thread: the
	 * views of earlier tests never leave one, and the first of their threads keeps the one EGL
	 * context (GLSurfaceView.defaultFactory), so no other GL thread could draw.
	 */
	static void stopGlThreads() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("jp.co.sellenix.androidlib.GLThread")) {
				Method exit = thread.getClass().getMethod("requestExitAndWait");
				exit.setAccessible(true);
				exit.invoke(thread);
			}
		}
	}

	@Before
	@After
	public void endGlThreads() throws Exception {
		stopGlThreads();
	}

	@Test
	public void pngLoadsToReady() throws Exception {
		// What androidlib.Activity does first: its static block, then onLicensed.
		System.loadLibrary("prot");
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		TextureThread.getInstance().start();
		EngineCore.glSurfaceView = view;
		AtomicInteger frames = new AtomicInteger();
		view.start(new Renderer() {
			public void onSurfaceCreated2(GL10 gl, EGLConfig config) {
				EngineCore.gl = gl;
			}
			public void onSurfaceChanged2(GL10 gl, int width, int height) {
			}
			public void onDrawFrame(GL10 gl) {
				frames.incrementAndGet();
			}
		});
		view.setRenderMode(1);
		// The host creates the window surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		view.onResume2();

		File png = tmp.newFile("tex.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
		Texture texture = new Texture();
		texture.setPreferPt2(false);
		assertTrue(texture.load(png.getPath()));
		for (int i = 0; i < 500 && !(texture.isReady() && frames.get() > 1); i++) {
			Thread.sleep(10);
		}
		assertTrue(texture.isReady());
		assertEquals(40, texture.getWidth());
		assertEquals(30, texture.getHeight());
		assertTrue("the GL thread draws frames", frames.get() > 1);
	}
}
