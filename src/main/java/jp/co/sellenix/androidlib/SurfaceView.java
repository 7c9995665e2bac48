/*
 * A GL surface view that asks for RGBA 8888, connects the touch, sensor and vibration managers,
 * and holds GL work back until the view is resumed. queueEvent2 forwards runnables only while
 * resumed and otherwise parks them in the static pendingEvents list, which onResume2 drains in
 * order. After the no-argument init sets released, incoming and parked GlTask runnables are
 * cancelled instead of run. The lifecycle flags are volatile so that a write made by one thread is
 * seen by the others.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.GlTask;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

public class SurfaceView extends GLSurfaceView {
	public static GestureManager touchController = GestureManager.getInstance();
	public static KeyPadInputManager sensorController = KeyPadInputManager.getInstance();

	/**
	 * Static, so runnables parked by any instance are shared by all of them; its own lock guards
	 * the check-and-add in queueEvent2 and the draining loops.
	 */
	private static List pendingEvents = Collections
			.synchronizedList(new LinkedList());

	public SurfaceView(Context context) {
		super(context);
		init(context);
	}

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The display's format is read only for the debug log below; the surface format itself is
		// fixed at RGBA_8888.
		int pixelFormat = 0;
		{
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				pixelFormat = display.getPixelFormat();
			}
		}
		LogUtil.debug("ディスプレイのPixelFormat = [" + pixelFormat + "]");

		getHolder().setFormat(PixelFormat.RGBA_8888); // setEGLConfigChooserの前にこの処理を呼び出すこと

		setEGLConfigChooserSimple(false);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);

		setFocusable(true);
		requestFocus();

		setClickable(true);
		setFocusableInTouchMode(true);

		// タッチパネルからのイベント取得
		touchController.init(context);

		// センサーからのイベント取得
		sensorController.init(context);

		// バイブレーション設定
		VibrationControl.getInstance().init(context);
	}

	private volatile boolean released = false;

	private volatile boolean resumed = false;
	private volatile boolean surfaceLost = false;

	@Override
	public void onPause2() {
		super.onPause2();
		if (EngineCore.debugMode) {
			LogUtil.debug("GLSurfaceView::onPause()" + this.toString());
		}
		resumed = false;
	}

	@Override
	public void queueEvent2(Runnable r) {
		if (released) {
			// When released, GlTask runnables are cancelled and any other runnable is dropped
			// without running.
			if (r instanceof GlTask) {
				LogUtil.error("GLSurfaceView::queueEvent() to be end force");
				((GlTask) r).cancel();
			}
		} else {
			// With a GL context present and the surface not lost, a missing resume is assumed, so
			// the runnable goes straight through instead of waiting.
			if (EngineCore.gl != null && !resumed && !surfaceLost) {
				this.resumed = true;
				LogUtil.error("onResumeを呼ばれないまま進行した模様でGLSurfaceView::queueEvent()が呼ばれた");
			}

			if (resumed) {
				if (EngineCore.debugMode && !rendererSet) {
					LogUtil.error("Rendererがセットされてない状態でqueueEvent()使用としている：queueEvent()");
				}
				super.queueEvent2(r);
			} else {
				LogUtil.info("GLSurfaceView::queueEvent() reserved : GLSurfaceView::onPause()が来てからGL関係の要求が来たので、一旦キューにためておく");
				synchronized (pendingEvents) {
					// Checks resumed again under the lock, so a runnable cannot be added after
					// onResume2 has finished draining and then wait until the next resume.
					if (resumed) {
						super.queueEvent2(r);
					} else {
						pendingEvents.add(r);
					}
				}
			}
		}
	}
	
	private volatile boolean rendererSet = false;

	@Override
	public void start(Renderer renderer) {
		super.start(renderer);
		// Set after super.start, so queueEvent2 and onResume2 can log work that arrives before a
		// renderer exists.
		rendererSet = true;
		LogUtil.debug("GLSurfaceView.setRenderer [" + resumed + "] " + this.toString());
	}

	@Override
	public void onResume2() {
		super.onResume2();
		if (EngineCore.debugMode) {
			LogUtil.debug("GLSurfaceView::onResume()" + this.toString());
		}
		// Set before the lock is taken, so a concurrent queueEvent2 either sees it and forwards at
		// once or has already parked its runnable for the drain below.
		resumed = true;

		synchronized (pendingEvents) {
			Iterator iterator = pendingEvents.iterator();
			while (iterator.hasNext()) {
				Runnable r = (Runnable) iterator.next();
				if (resumed) {
					if (!rendererSet) {
						LogUtil.error("Rendererがセットされてない状態でqueueEvent()使用としている：surfaceCreated()");
					}
					LogUtil.info("throw reserved queueEvent @ surfaceCreated() : 新たなGLコンテキストに対してGL関数の要求を投げる");
					// resumed is true here, so queueEvent2 forwards to the superclass instead of
					// parking the runnable again; the lock is reentrant, so taking pendingEvents
					// again inside it does not block.
					queueEvent2(r);
					iterator.remove();
				} else {
					LogUtil.error("can't throw reserved queueEvent @ surfaceCreated() GLSurfaceView::onResume()が来る前にここに来た？");
				}
			}
		}
	}

	/**
	 * Marks the view released and cancels every parked GlTask, emptying the shared list; released
	 * is never cleared, so no runnable is forwarded after this call.
	 */
	public void init() {
		LogUtil.debug("SurfaceView::release()");
		released = true;

		synchronized (pendingEvents) {
			Iterator iterator = pendingEvents.iterator();
			while (iterator.hasNext()) {
				Runnable r = (Runnable) iterator.next();
				LogUtil.error("GLSurfaceView::release() to be end force");
				if (r instanceof GlTask) {
					((GlTask) r).cancel();
				}
				iterator.remove();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch input goes to the shared GestureManager, and its result tells the system
		// whether the event was handled.
		return touchController.dispatchTouch(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		if (EngineCore.debugMode) {
			LogUtil.debug("GLSurfaceView::surfaceCreated() [" + resumed + "] "
					+ this.toString());
		}
		// Clearing surfaceLost allows the forced-resume path in queueEvent2 again.
		surfaceLost = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// While set, queueEvent2 will not assume a resume, so GL work is parked until a new
		// surface and a resume arrive.
		surfaceLost = true;

		LogUtil.debug("GLSurfaceView::surfaceDestroyed()");
	}

}
