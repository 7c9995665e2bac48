/*
 * SurfaceView whose surface callbacks and pause/resume calls are forwarded to a GLThread that
 * start() creates once. Three static flags, shared by all instances, track whether the surface is
 * usable. A surface change that arrives while paused is held as pending and only marks the surface
 * valid in onResume2. Every method that talks to renderThread needs start() to have run first.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * 描画スレッド {@link GLThread} を持つ SurfaceView です。<br>
 * サーフェイスの生成・変更・破棄と、一時停止・再開を描画スレッドへ伝えます。
 */
public class GLSurfaceView extends android.view.SurfaceView implements SurfaceHolder.Callback {

  /* サーフェイス有効フラグ */
  protected static boolean surfaceValid = false;

  /* 一時停止中フラグ */
  protected static boolean paused = false;

  /* 一時停止中にサーフェイスが変更されたフラグ */
  protected static boolean surfaceChangedPending = false;


  EGLConfigChooser configChooser;
  GLWrapper glWrapper;

  EGLContextFactory contextFactory;
  EGLWindowSurfaceFactory windowSurfaceFactory;

  /**
   * Null until start(). checkRenderThreadNotSet uses that null to allow configuration only before
   * the thread exists.
   */
  private GLThread renderThread;

  boolean preserveContext = true;

  int debugFlags;

  static final SingleOwnerLock defaultFactory = new SingleOwnerLock();

  /**
   * GLSurfaceViewの作成
   *
   * @param context the Context
   * @see #GLSurfaceView(android.content.Context, android.util.AttributeSet)
   */
  public GLSurfaceView(Context context) {
    super(context);
    init();
  }

  /**
   * XMLレイアウトをインフレートした際のコンストラクタ。
   *
   * @param context the Context
   * @param attrs the attributes of the XML tag that is inflating the view.
   * @see #GLSurfaceView(android.content.Context)
   */
  public GLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
      // サーフェイスのコールバックを受け取る
      SurfaceHolder holder = getHolder();
      holder.addCallback(this);
      // Each new view resets the shared validity flag until a surface callback sets it again.
      surfaceValid = false;
  }

  private void checkRenderThreadNotSet() {
      // Thrown when start() or a config chooser setter is called after the render thread exists.
      if (renderThread != null) {
          throw new IllegalStateException("setRenderer has already been called for this instance.");
      }
  }

  /**
   * EGLConfigChooser を設定します。描画スレッドの開始前に呼び出す必要があります。
   *
   * @param configChooser 使用するEGLConfigChooser。
   */
  public void setConfigChooser(EGLConfigChooser configChooser) {
      checkRenderThreadNotSet();
      this.configChooser = configChooser;
  }

  /**
   * 各成分のサイズを指定してEGLConfigChooserを設定する。
   *
   * @param r
   * @param g
   * @param b
   * @param alpha
   * @param depth
   * @param stencil
   */
  public void setEGLConfigChooser(final int r, final int g, final int b, final int alpha, final int depth, final int stencil) {
      setConfigChooser( new SimpleEGLConfigChooser(r, g, b, alpha, depth, stencil));
  }

  /**
   * Rgb444ConfigChooser を設定する。
   *
   * @param rgb Rgb444ConfigChooser に渡すフラグ
   */
  public void setEGLConfigChooserSimple(boolean rgb) {
      setConfigChooser(new Rgb444ConfigChooser(rgb));
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      // While paused, a change is remembered instead of making the surface valid; onResume2 then
      // applies it. The resize is forwarded in both cases.
      if(!surfaceValid){
        if(!paused){
          surfaceValid = true;
        }
        else {
          surfaceChangedPending = true;
        }
      }
      renderThread.onWindowResize(w, h);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
      renderThread.surfaceCreated();
      // A newly created surface becomes valid only when not paused. Unlike surfaceChanged, this
      // path sets no pending flag.
      if(!surfaceValid){
        if(!paused){
          surfaceValid = true;
        }
      }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
      renderThread.surfaceDestroyed();
      // Both flags are cleared, so a change made while paused is not applied after the surface is
      // gone.
      surfaceValid = false;
      surfaceChangedPending = false;
  }

  /*
   * 未設定のファクトリ類に既定値を入れて描画スレッドを開始する。
   * 一度しか呼び出せない。
   *
   * @param renderer
   */
  public void start(Renderer renderer) {
      checkRenderThreadNotSet();
      // Only factories that were not set beforehand get defaults; the default chooser is
      // Rgb444ConfigChooser(true).
      if (configChooser == null) {
          configChooser = new Rgb444ConfigChooser(true);
      }
      if (contextFactory == null) {
          contextFactory = new DefaultEGLContextFactory();
      }
      if (windowSurfaceFactory == null) {
          windowSurfaceFactory = new DefaultEGLWindowSurfaceFactory();
      }
      renderThread = new GLThread(this, renderer);
      renderThread.start();
  }

  /*
   * レンダーの遷移モードを設定する。
   *
   * @param renderMode 描画モード
   */
  public void setRenderMode(int renderMode) {
      renderThread.setRenderMode(renderMode);
  }

  /**
   * 描画スレッドで実行する処理を渡す。
   */
  public void queueEvent2(Runnable r) {
      renderThread.queueEvent(r);
  }

  /**
   * デバッグフラグを設定する。
   */
  public void setDebugFlags(int debugFlags) {
      this.debugFlags = debugFlags;
  }

  /*
   * 一時停止を描画スレッドへ通知する。
   */
  public void onPause2() {
      // The flag is set before the thread is told to pause, so any surface change that follows is
      // treated as pending.
      paused = true;
      renderThread.onPause();
  }
  
  /*
   * 再開を描画スレッドへ通知する。一時停止中にサーフェイスが変更されていれば有効にする。
   */
  public void onResume2() {
      paused = false;
      // A change seen while paused makes the surface valid now, and the pending flag is cleared
      // after the thread resumes.
      if(surfaceChangedPending){
        surfaceValid = true;
      }
      renderThread.onResume();
      surfaceChangedPending = false;
  }

  /**
   * ウィンドウから外されたときに描画スレッドを終了させる。
   */
  @Override
  protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Blocks until the render thread has exited, so the thread does not outlive the view.
      renderThread.requestExitAndWait();
  }
}
