/*
 * Runs a render loop on its own thread. Under the shared lock, the loop waits until an event is
 * queued or a frame can be drawn, then takes the EGL context through the lock's tryAcquire.
 * Outside the lock, it creates the window surface and the GL interface, calls the renderer, and
 * swaps buffers. UI-side calls such as surfaceCreated, surfaceDestroyed, onPause, onResume,
 * onWindowResize and requestExitAndWait set flags under the lock, notify, and block until the loop
 * reports the state they asked for. Only this thread touches the EGL fields. Every way out of the
 * loop destroys the surface and the context.
 */
package jp.co.sellenix.androidlib;

import android.opengl.GLDebugHelper;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * {@link GLSurfaceView} の描画スレッド。
 * EGLコンテキストとサーフェイスを管理し、{@link Renderer} を呼び出してフレームを描画する。
 * All state is guarded by {@link GLSurfaceView#defaultFactory}, which also decides the owner of
 * the EGL context.
 */
class GLThread extends Thread {

  /** 要求があったときだけ描画する */
  static final int RENDERMODE_WHEN_DIRTY = 0;
  /** 毎フレーム描画する */
  static final int RENDERMODE_CONTINUOUSLY = 1;

  /** GLエラーを呼び出し毎に確認する */
  static final int DEBUG_CHECK_GL_ERROR = 1;
  /** GL呼び出しをログに出す */
  static final int DEBUG_LOG_GL_CALLS = 2;

  /**
   * The field is static, so every GLThread shares this one lock; each state change calls notifyAll
   * because waiters from other threads may be parked on it.
   */
  private static final SingleOwnerLock manager = GLSurfaceView.defaultFactory;

  private final GLSurfaceView view;
  private final Renderer renderer;

  // Guarded by manager.
  private boolean shouldExit;
  boolean exited;
  private boolean requestPaused;
  private boolean paused;
  private boolean hasSurface;
  private boolean surfaceIsBad;
  private boolean waitingForSurface;
  private boolean haveEglContext;
  private boolean haveEglSurface;
  /**
   * Starting true makes the first drawable pass copy width and height and ask for a render
   * notification.
   */
  private boolean sizeChanged = true;
  private int width;
  private int height;
  private int renderMode;
  private boolean requestRender;
  private boolean renderComplete;
  private final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();

  // EGL state, used only on this thread.
  private EGL10 egl;
  private EGLDisplay eglDisplay;
  private EGLConfig eglConfig;
  private EGLContext eglContext;
  private EGLSurface eglSurface;

  GLThread(GLSurfaceView view, Renderer renderer) {
    super();
    this.view = view;
    this.renderer = renderer;
    this.width = 0;
    this.height = 0;
    // With requestRender true and continuous mode, the first frame is drawn as soon as a surface
    // with a nonzero size exists.
    this.requestRender = true;
    this.renderMode = RENDERMODE_CONTINUOUSLY;
  }

  @Override
  public void run() {
    setName("GLThread " + getId());
    try {
      guardedRun();
    } catch (InterruptedException e) {
      // fall through and exit normally
    } finally {
      // Runs even when guardedRun ends with a RuntimeException, for example from startEgl or the
      // renderer.
      manager.release(this);
    }
  }

  /**
   * Callers hold manager; the flag is cleared before the EGL surface is destroyed.
   */
  private void stopEglSurfaceLocked() {
    if (haveEglSurface) {
      haveEglSurface = false;
      destroySurface();
    }
  }

  private void stopEglContextLocked() {
    if (haveEglContext) {
      finishEgl();
      haveEglContext = false;
      // Clearing ownership lets another thread take the context through tryAcquire.
      manager.clearOwner(this);
    }
  }

  private void guardedRun() throws InterruptedException {
    haveEglContext = false;
    haveEglSurface = false;
    try {
      // These locals carry decisions made under the lock to the EGL and renderer work done after
      // the lock is left.
      GL10 gl = null;
      boolean createEglContext = false;
      boolean createEglSurface = false;
      boolean createGlInterface = false;
      boolean lostEglContext = false;
      boolean resized = false;
      boolean wantRenderNotification = false;
      boolean doRenderNotification = false;
      int w = 0;
      int h = 0;
      Runnable event = null;

      while (true) {
        synchronized (manager) {
          while (true) {
            if (shouldExit) {
              return;
            }
            // Queued events run first, even while paused or without a surface.
            if (!eventQueue.isEmpty()) {
              // One event is taken per pass, and the lock is left before it runs, so callers of
              // queueEvent do not block while it executes.
              event = eventQueue.remove(0);
              break;
            }

            boolean pausing = false;
            // pausing is true only on the pass where paused flips to true, so the teardown below
            // happens once for each pause.
            if (paused != requestPaused) {
              pausing = requestPaused;
              paused = requestPaused;
              manager.notifyAll();
            }

            // After a swap reports EGL_CONTEXT_LOST, both surface and context are dropped, and the
            // readyToDraw branch below builds them again.
            if (lostEglContext) {
              stopEglSurfaceLocked();
              stopEglContextLocked();
              lostEglContext = false;
            }

            // Pausing gives up the surface, and the context too unless it is to be preserved.
            if (pausing && haveEglSurface) {
              stopEglSurfaceLocked();
            }
            if (pausing && haveEglContext && !view.preserveContext) {
              stopEglContextLocked();
            }

            // When the holder's surface goes away, the EGL surface is destroyed and
            // waitingForSurface is set, which releases surfaceDestroyed; surfaceIsBad is reset
            // here so a replacement surface can be tried.
            if (!hasSurface && !waitingForSurface) {
              if (haveEglSurface) {
                stopEglSurfaceLocked();
              }
              waitingForSurface = true;
              surfaceIsBad = false;
              manager.notifyAll();
            }
            if (hasSurface && waitingForSurface) {
              waitingForSurface = false;
              manager.notifyAll();
            }

            // Set one pass after a frame drawn at a new size; renderComplete lets onWindowResize
            // stop waiting.
            if (doRenderNotification) {
              wantRenderNotification = false;
              doRenderNotification = false;
              renderComplete = true;
              manager.notifyAll();
            }

            if (readyToDraw()) {
              // tryAcquire can fail while another thread owns the context; the loop then waits and
              // tries again after a notify.
              if (!haveEglContext && manager.tryAcquire(this)) {
                try {
                  startEgl();
                } catch (RuntimeException t) {
                  // Ownership is given back before rethrowing, so a failed start does not keep
                  // other threads from acquiring the context.
                  manager.clearOwner(this);
                  throw t;
                }
                haveEglContext = true;
                createEglContext = true;
                manager.notifyAll();
              }

              // A new context, or a surface dropped on pause, needs a new surface; resized makes
              // onSurfaceChanged2 run again with the last w and h.
              if (haveEglContext && !haveEglSurface) {
                haveEglSurface = true;
                createEglSurface = true;
                createGlInterface = true;
                resized = true;
              }

              if (haveEglSurface) {
                // For example, onWindowResize(800, 480) sets sizeChanged, so this pass copies
                // 800x480 into w and h, recreates the surface, and asks for a notification once
                // that frame is drawn.
                if (sizeChanged) {
                  resized = true;
                  w = width;
                  h = height;
                  wantRenderNotification = true;
                  createEglSurface = true;
                  sizeChanged = false;
                }
                // Cleared here, so in RENDERMODE_WHEN_DIRTY the following frame waits for another
                // requestRender.
                requestRender = false;
                manager.notifyAll();
                break;
              }
            }
            // Waiting releases the lock; each method that changes these flags calls notifyAll.
            manager.wait();
          }
        }

        if (event != null) {
          event.run();
          event = null;
          continue;
        }

        if (createEglSurface) {
          // A failed create sets surfaceIsBad, which makes readyToDraw false, and leaves
          // createEglSurface true so the surface is created again once drawing resumes.
          if (!createSurface()) {
            synchronized (manager) {
              surfaceIsBad = true;
              manager.notifyAll();
            }
            continue;
          }
          createEglSurface = false;
        }

        if (createGlInterface) {
          gl = (GL10) createGL();
          createGlInterface = false;
        }

        // The renderer hears onSurfaceCreated2 only after a new context, and only once the surface
        // is current.
        if (createEglContext) {
          renderer.onSurfaceCreated2(gl, eglConfig);
          createEglContext = false;
        }

        if (resized) {
          renderer.onSurfaceChanged2(gl, w, h);
          resized = false;
        }

        renderer.onDrawFrame(gl);

        // A lost context is rebuilt on the next pass; any other swap error marks the surface bad,
        // and drawing stops until the surface is replaced.
        int swapError = swap();
        if (swapError == EGL11.EGL_CONTEXT_LOST) {
          lostEglContext = true;
        } else if (swapError != EGL10.EGL_SUCCESS) {
          Log.w("GLThread", "eglSwapBuffers failed: " + swapError);
          synchronized (manager) {
            surfaceIsBad = true;
            manager.notifyAll();
          }
        }

        // The notification waits for the next locked pass, so waiters wake only after this frame
        // has been swapped.
        if (wantRenderNotification) {
          doRenderNotification = true;
        }
      }
    } finally {
      // Reached on every exit, including the shouldExit return and exceptions.
      synchronized (manager) {
        stopEglSurfaceLocked();
        stopEglContextLocked();
      }
    }
  }

  /**
   * onWindowResize uses this to stop waiting when no frame can come, for example without a
   * surface.
   */
  private boolean ableToDraw() {
    return haveEglContext && haveEglSurface && readyToDraw();
  }

  private boolean readyToDraw() {
    // For example, with a 0x0 size this is false even in continuous mode; in RENDERMODE_WHEN_DIRTY
    // it also needs requestRender.
    return (!paused) && hasSurface && (!surfaceIsBad) && (width > 0) && (height > 0)
        && (requestRender || (renderMode == RENDERMODE_CONTINUOUSLY));
  }

  public void setRenderMode(int renderMode) {
    synchronized (manager) {
      this.renderMode = renderMode;
      manager.notifyAll();
    }
  }

  public void surfaceCreated() {
    synchronized (manager) {
      hasSurface = true;
      manager.notifyAll();
      // Blocks until the loop has seen the new surface and cleared waitingForSurface; an interrupt
      // is re-asserted and the wait goes on.
      while (waitingForSurface && !exited) {
        try {
          manager.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public void surfaceDestroyed() {
    synchronized (manager) {
      hasSurface = false;
      manager.notifyAll();
      // Blocks until the loop has destroyed the EGL surface and set waitingForSurface.
      while (!waitingForSurface && !exited) {
        try {
          manager.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public void onPause() {
    synchronized (manager) {
      requestPaused = true;
      manager.notifyAll();
      // Returns once the loop has applied the pause, giving up the surface, and the context too
      // unless preserveContext is set.
      while (!exited && !paused) {
        try {
          manager.wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public void onResume() {
    synchronized (manager) {
      requestPaused = false;
      requestRender = true;
      renderComplete = false;
      manager.notifyAll();
      // The wait ends as soon as the loop clears paused, not when a frame has been drawn.
      while (!exited && paused && !renderComplete) {
        try {
          manager.wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public void onWindowResize(int w, int h) {
    synchronized (manager) {
      width = w;
      height = h;
      sizeChanged = true;
      requestRender = true;
      renderComplete = false;
      manager.notifyAll();
      // Waits until a frame of the new size has been drawn.
      while (!exited && !paused && !renderComplete && ableToDraw()) {
        try {
          manager.wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public void requestExitAndWait() {
    synchronized (manager) {
      // shouldExit is checked before the event queue, so any queued events that have not yet run
      // are dropped.
      shouldExit = true;
      manager.notifyAll();
      while (!exited) {
        try {
          manager.wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * 描画スレッドで実行する処理をキューに積む。
   */
  public void queueEvent(Runnable r) {
    synchronized (manager) {
      // Events run on this thread in order of arrival, ahead of frames and even while paused or
      // without a surface.
      eventQueue.add(r);
      manager.notifyAll();
    }
  }

  // --- EGL ---

  private void startEgl() {
    egl = (EGL10) EGLContext.getEGL();
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    // These exceptions leave guardedRun after ownership is cleared and end the thread.
    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }
    int[] version = new int[2];
    if (!egl.eglInitialize(eglDisplay, version)) {
      throw new RuntimeException("eglInitialize failed");
    }
    eglConfig = view.configChooser.chooseConfig(egl, eglDisplay);
    eglContext = view.contextFactory.createContext(egl, eglDisplay, eglConfig);
    // A null context and EGL_NO_CONTEXT both count as failure.
    if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
      eglContext = null;
      throw new RuntimeException("createContext failed: " + egl.eglGetError());
    }
    // The surface is made later by createSurface, on the first drawable pass.
    eglSurface = null;
  }

  private boolean createSurface() {
    // Destroying first means a resize replaces the old surface.
    destroySurface();
    eglSurface = view.windowSurfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, view.getHolder());
    if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
      Log.w("GLThread", "createWindowSurface failed: " + egl.eglGetError());
      return false;
    }
    // Binds the context to the new surface; a false return leads the loop to mark the surface bad.
    if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
      Log.w("GLThread", "eglMakeCurrent failed: " + egl.eglGetError());
      return false;
    }
    return true;
  }

  private GL createGL() {
    GL gl = contextGL();
    if (view.glWrapper != null) {
      gl = view.glWrapper.wrapGL(gl);
    }
    // With debugFlags 3, calls are both checked for errors and logged through LogWriter; with 1,
    // they are only checked and log stays null.
    if ((view.debugFlags & (DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS)) != 0) {
      int configFlags = 0;
      LogWriter log = null;
      if ((view.debugFlags & DEBUG_CHECK_GL_ERROR) != 0) {
        configFlags |= GLDebugHelper.CONFIG_CHECK_GL_ERROR;
      }
      if ((view.debugFlags & DEBUG_LOG_GL_CALLS) != 0) {
        log = new LogWriter();
      }
      gl = GLDebugHelper.wrap(gl, configFlags, log);
    }
    return gl;
  }

  /**
   * eglContext.getGL(), called by reflection: under Robolectric the javax GL type is loaded by two
   * class loaders, and a linked call to EGLContext.getGL() fails with a LinkageError.
   */
  private GL10 contextGL() {
    try {
      return (GL10) EGLContext.class.getMethod("getGL").invoke(eglContext);
    } catch (Exception e) {
      throw new RuntimeException("getGL failed", e);
    }
  }

  private int swap() {
    // On failure, the EGL error code is returned so the loop can tell a lost context from other
    // errors.
    if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
      return egl.eglGetError();
    }
    return EGL10.EGL_SUCCESS;
  }

  private void destroySurface() {
    if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
      // The context is unbound from the surface before the surface is destroyed.
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      view.windowSurfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
      eglSurface = null;
    }
  }

  private void finishEgl() {
    // The context is destroyed before the display it belongs to is terminated.
    if (eglContext != null) {
      view.contextFactory.destroyContext(egl, eglDisplay, eglContext);
      eglContext = null;
    }
    if (eglDisplay != null) {
      egl.eglTerminate(eglDisplay);
      eglDisplay = null;
    }
  }
}
