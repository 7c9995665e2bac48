/*
 * Abstract base activity that builds the engine's GL surface, renderer and movie overlay once the
 * license check passes. It publishes itself and a Handler through static EngineCore fields and
 * starts the shared UI lock. Resume and pause are forwarded to the surface, movie, resource
 * loader, UI lock, sound and data store, and the screen is kept on only while resumed. An instance
 * created while the UI lock is already running is treated as a duplicate: it skips all setup and
 * finishes itself. The subclass's scene controller is held statically and started once per
 * process.
 */
package jp.co.sellenix.androidlib;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.coroutine.BaseNode;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.license.CheckerActivity;
import jp.co.sellenix.androidlib.movie.MovieSurfaceView;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * <p>エンジンの初期化とライフサイクル制御を行う、ゲームのエントリーポイント。</p>
 */
public abstract class Activity extends CheckerActivity implements Handler.Callback {
    /** OpenGLサーフェースビュー */
    SurfaceView surfaceView;
    /** ムービー再生クラス */
    MovieSurfaceView movieView = null;
    /** シーンクラス */
    GameLoop scene = null;
    protected GameLoop initialScene = null;
    /** アクティビティ用ハンドラ */
    Handler handler = null;

    /**
     * When a subclass sets this true before onCreate runs, a plain SurfaceView is shown as content
     * until onLicensed replaces it with rootLayout.
     */
    protected boolean showSurface = false;

    /**
     * Created in the constructor, so it exists before any lifecycle callback; getCallbackBridge
     * returns it.
     */
    BackStack callbackBridge = null;

    /** ダウンロード系 */
    ListDownloader dialogManager = null;

    /**
     * Static so that it outlives the activity across recreation. onLicenseAccepted creates and
     * starts the scene only while this is null, and a finishing destroy clears it.
     */
    static BaseNode sharedScene = null;

    /** OpenGL関連 */
    GLRenderer renderer;
    /**
     * Root of the view tree: the GL surface sits below the centered movie layout. It stays null in
     * a duplicate instance.
     */
    FrameLayout rootLayout = null;

    /**
     * Set in onLicensed when the UI lock is already running. Resume then finishes this instance,
     * and pause and destroy skip their work.
     */
    private boolean launchedTwice = false;

    /**
     * Registered for ACTION_USER_PRESENT only when onLicensedResume finds the keyguard active.
     */
    ScreenUnlockReceiver screenReceiver = null;

    /**
     * シーンを指定しないコンストラクタ。
     */
    public Activity() {
      this(null);
    }

    /**
     * シーンを指定するコンストラクタ。
     * @param scene
     */
    public Activity(GameLoop scene) {
      // A null scene makes onLicenseAccepted use the subclass's controller itself as the shared
      // scene.
      this.scene = scene;
      callbackBridge = new BackStack(this);
    }

    static {
      // Loads the native library "prot" once, when the class is first loaded and before any
      // instance exists.
      System.loadLibrary("prot");
    }

    @Override
    public void onLicensed(Bundle savedInstanceState) {
        LogUtil.debug("_onCreate");

        // OpenGL関連
        surfaceView = new SurfaceView(getApplication());

        // The texture thread is started only when it is not already available, so a recreated
        // activity reuses the running one.
        if(!TextureThread.getInstance().isAvailable()){
          TextureThread.getInstance().start();
        }

        // 起動二重チェック
        if(EngineCore.uiLock.isRunning()){
            // The UI lock is started only at the end of this method and stopped only on a
            // finishing destroy. If it is running here, an earlier instance already completed
            // setup.
            LogUtil.error("多重起動されたかもorz");
            launchedTwice = true;
        }
        if(!launchedTwice){
            // 内部変数初期化
            EngineCore.activity = this;
            EngineCore.init(getApplicationContext());

            // ハンドラ生成
            EngineCore.handler = handler = new Handler(this);

            // ダウンロード系クラス準備
            dialogManager = new ListDownloader(this);

            // サーフェース類の準備
            if(EngineCore.debugMode){
              surfaceView.setDebugFlags(1);
              EngineCore.viewport.setClearColorRgb(0, 160, 160);
            }
            else {
              surfaceView.setDebugFlags(0);
            }
            renderer = new GLRenderer(surfaceView);
            surfaceView.start(renderer);
            // setRenderMode is forwarded to the render thread, so it can only be called after
            // start(renderer) has created that thread.
            surfaceView.setRenderMode(1);
            movieView = new MovieSurfaceView(getApplication());
            // The movie view starts hidden and sits inside movieLayout, which is added after the
            // surface view. A FrameLayout draws later children on top, so the movie covers the GL
            // output.
            movieView.setVisibility(View.INVISIBLE);

            LinearLayout movieLayout = new LinearLayout(this);
            movieLayout.removeAllViews();
            movieLayout.setGravity(Gravity.CENTER);
            movieLayout.addView(movieView);

            rootLayout = new FrameLayout(this);
            rootLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            rootLayout.removeAllViews();
            rootLayout.addView(surfaceView);
            rootLayout.addView(movieLayout);
            // This replaces the dummy SurfaceView content that onCreate may have set when
            // showSurface is true.
            this.setContentView(rootLayout);

            // Gives the movie view both containers so it can manage the layouts it is placed in.
            movieView.attachLayouts(rootLayout, movieLayout);

            // Created here but registered only in onLicensedResume, and only while the screen is
            // locked.
            screenReceiver = new ScreenUnlockReceiver(this);

            EngineCore.glSurfaceView = surfaceView;
            // EngineCore.gl is reset to null here, so code must not rely on a GL object from an
            // earlier instance.
            EngineCore.gl = null;

            // UIロックがまだ動いていなければ開始する
            if(!EngineCore.uiLock.isRunning()){
                EngineCore.uiLock.start();
            }
        }
    }

    /**
     * ハンドラ処理判定のフック関数。<code>false</code> ならコールバック関数に移行を許可する。
     */
    protected boolean shouldHandleMessage(int what) {
      // Because the default is true, handleMessage consumes every message without calling
      // handleCustomMessage. A subclass must return false for a message code to reach its own
      // handling.
      return true;
    }

    /**
     * ハンドラメッセージへのコールバック関数。<code>shouldHandleMessage(int what)</code> が
     * <code>false</code> を返した時のみ使用される。<br />
     * <code>Activity</code> は何もせず <code>true</code> を返す。
     *
     * @param what Message.what
     * @param agr1 Message.arg1
     * @param agr2 Message.arg2
     * @param obj Message.obj
     */
    protected boolean handleCustomMessage(int what, int agr1, int agr2, Object obj) {
      return true;
    }

    @Override
    protected void onLicensedResume() {
        // A duplicate instance finishes on its first resume, without touching any shared engine
        // state.
        if(launchedTwice){
            LogUtil.error("多重起動しちゃったみたいなので、自分は死にます");
            finish();
        }
        else{
            if (surfaceView != null) {
                // Resume order is surface, movie, resource loader check, UI lock, then sound;
                // onLicensedPause starts with the UI lock instead.
                surfaceView.onResume2();
            }

            if (movieView != null) {
                movieView.resumePlayback();
            }

            if(EngineCore.resourceLoader != null){
                EngineCore.resourceLoader.startCheck();
            }

            EngineCore.uiLock.resume(); // ポーズ解除通知
            EngineCore.soundManager.resumeAll();

            // Unlike onLicensedPause, which always passes true, this passes true only when the
            // footer's vibration flag (flagOne) is off.
            EngineCore.dataStore.setPaused(!SysSaveData.getInstance().footer.flagOne);

            LogUtil.debug("OnResume");
            // The scene manager is reset on every resume, including the first one after
            // onLicensed.
            EngineCore.sceneManager.reset();

            final Window window = getWindow();
            // Keeps the display awake only while resumed; onLicensedPause clears the same flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // The assignment stores the keyguard state in EngineCore.sceneLoaded. When the screen
            // is locked, the receiver waits for ACTION_USER_PRESENT, which is sent when the user
            // unlocks the device.
            if (EngineCore.sceneLoaded = keyguardManager.inKeyguardRestrictedInputMode()) {
                LogUtil.debug("スクリーンロック状態");
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                registerReceiver(screenReceiver, intentFilter);
            }
            else {
                LogUtil.debug("スクリーンロック解除状態");
            }
        }
    }

    @Override
    protected void onLicensedPause() {
        if(!launchedTwice){
            // The UI lock is paused first, before the movie, surface, resource loader check and
            // sound are stopped.
            EngineCore.uiLock.pause(); // ポーズ通知

            if (movieView != null) {
                movieView.pausePlayback();
            }
            if (surfaceView != null) {
                surfaceView.onPause2();
            }

            if(EngineCore.resourceLoader != null){
                EngineCore.resourceLoader.stopCheck();
            }

            EngineCore.soundManager.pauseAll();
            // Unlike resume, pause always passes true here, whatever the footer flag is.
            EngineCore.dataStore.setPaused(true);

            LogUtil.debug("Activity::_OnPause " + isFinishing());

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * EngineCore.handler からのメッセージに応答する
     */
    public final boolean handleMessage(Message msg) {
      LogUtil.debug("Activity::handleMessage = " + msg.what);

      // shouldHandleMessage returning true means the message is already handled; only false hands
      // what, arg1, arg2 and obj to handleCustomMessage, whose result is returned.
      if (shouldHandleMessage(msg.what)) {
        return true;
      } else {
        return handleCustomMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
      }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Asks for a 32-bit RGBA window format once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
      super.onConfigurationChanged(newConfig);
      LogUtil.debug("Activity::onConfigurationChanged()");
      // The fullscreen flag is set again after any change that reports a defined orientation.
      if(newConfig.orientation != Configuration.ORIENTATION_UNDEFINED){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  // タイトルバー消去とフルスクリーン化
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // requestWindowFeature must come before any setContentView, which is why it runs ahead of
      // the optional dummy surface and super.onCreate.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	  // ボリューム
	  setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

	  // ピクセル情報を取得
	  getWindowManager().getDefaultDisplay().getMetrics(EngineCore.displayMetrics);

	  // ダミーのサーフェースビューを映しておく
	  if(showSurface){
	    android.view.SurfaceView surface = new android.view.SurfaceView(getApplicationContext());
	    setContentView(surface);
	  }

	  // super.onCreate runs last, after the window features, volume stream and display metrics are
	  // already set.
	  super.onCreate(savedInstanceState);
	}

    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
      // Final and logging only, so subclasses cannot restore state through this method.
      super.onRestoreInstanceState(savedInstanceState);
      LogUtil.debug("onRestoreInstanceState");
    }

    @Override
    protected final void onSaveInstanceState(Bundle savedInstanceState) {
      // Final and logging only; nothing beyond the platform's own state is saved into the bundle.
      super.onSaveInstanceState(savedInstanceState);
      LogUtil.debug("onSaveInstanceState");
    }

    // ----------------------------------------------------------------------------
    // abstract
    // ----------------------------------------------------------------------------

    /**
     * シーンコントローラを生成します。
     * @return シーンコントローラ
     */
    protected abstract BaseScene createSceneController();

    // ----------------------------------------------------------------------------
    // Accessor
    // ----------------------------------------------------------------------------

    public final ListDownloader getDialogManager() {
      return dialogManager;
    }

    public final BackStack getCallbackBridge() {
      return callbackBridge;
    }

    public final GameLoop getScene() {
      return scene;
    }

    public FrameLayout getRootLayout() {
      return rootLayout;
    }

    @Override
    protected void onLicenseAccepted() {
      // Runs the creation at most once per process: the check fails on later calls until a
      // finishing destroy nulls sharedScene.
      if (sharedScene == null) {
        if (scene != null) { // 初期シーンが指定されている場合
          // シーンも初期化する
          BaseScene sceneNode = createSceneController();
          // With an initial scene, the subclass's controller is attached as that scene's task, and
          // the scene itself becomes the shared scene.
          scene.setGameTask(sceneNode);
          sharedScene = scene;
        }
        else {
          // プロジェクト固有のシーンコントローラを生成する
          sharedScene = createSceneController();
        }
        // The null check lets a subclass return null from createSceneController, in which case
        // nothing is started.
        if (sharedScene != null) {
          sharedScene.start();
        }
      }
    }

    @Override
    protected void onLicensedStart() {
      super.onLicensedStart();
    }

    @Override
    protected void onLicensedDestroy() {
        if(launchedTwice){
            // A duplicate instance must not release anything, because the engine objects belong to
            // the first instance.
            LogUtil.info("多重起動してしまったActivityのonDestroy()なので解放処理はしません");
        }
        else{
            if(EngineCore.resourceLoader != null){
                // The resource loader is reset and dropped on every destroy, whether or not the
                // activity is finishing.
                EngineCore.resourceLoader.reset();
                EngineCore.resourceLoader = null;
            }
            // isFinishing true means a real exit, not a configuration change.
            if (isFinishing()) {
                LogUtil.debug("OnDestroy for exit");

                if (ResourceCache.instance != null) {
                  ResourceCache.instance.stopAll();
                }
                if (movieView != null) {
                    movieView.destroyPlayback();
                }
                if (surfaceView != null) {
                    surfaceView.init();
                }

                // Stopping the UI lock here means a later onLicensed will not treat a new instance
                // as a duplicate.
                EngineCore.uiLock.stop();
                if(sharedScene != null){
                    sharedScene = null; // GC対象にする
                }
                TextureThread.getInstance().stop();
                EngineCore.frameDrawn = false;
                EngineCore.viewport.setClearColorRgb(0, 0, 0);
                EngineCore.handler = null;
                // System.exit does not return, so the field cleanup below and
                // super.onLicensedDestroy run only on the configuration-change path.
                System.exit(0);
            } else {
                // 回転、ロケール変更などで終了する場合
                int config = getChangingConfigurations();
                // Each set bit of getChangingConfigurations is logged separately. For example, a
                // rotation usually sets CONFIG_ORIENTATION and CONFIG_SCREEN_LAYOUT together.
                if ((config & ActivityInfo.CONFIG_MCC) != 0) LogUtil.debug("onDestroy by changed config CONFIG_MCC");
                if ((config & ActivityInfo.CONFIG_MNC) != 0) LogUtil.debug("onDestroy by changed config CONFIG_MNC");
                if ((config & ActivityInfo.CONFIG_LOCALE) != 0) LogUtil.debug("onDestroy by changed config CONFIG_LOCALE");
                if ((config & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) LogUtil.debug("onDestroy by changed config CONFIG_TOUCHSCREEN");
                if ((config & ActivityInfo.CONFIG_KEYBOARD) != 0) LogUtil.debug("onDestroy by changed config CONFIG_KEYBOARD");
                if ((config & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) LogUtil.debug("onDestroy by changed config CONFIG_KEYBOARD_HIDDEN");
                if ((config & ActivityInfo.CONFIG_NAVIGATION) != 0) LogUtil.debug("onDestroy by changed config CONFIG_NAVIGATION");
                if ((config & ActivityInfo.CONFIG_ORIENTATION) != 0) LogUtil.debug("onDestroy by changed config CONFIG_ORIENTATION");
                if ((config & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) LogUtil.debug("onDestroy by changed config CONFIG_SCREEN_LAYOUT");
                if ((config & ActivityInfo.CONFIG_FONT_SCALE) != 0) LogUtil.debug("onDestroy by changed config CONFIG_FONT_SCALE");
            }
            movieView = null;
            surfaceView = null;
            if(renderer != null){
                // The cast to GLSurfaceView selects which setSurfaceView overload receives the
                // null.
                renderer.setSurfaceView((GLSurfaceView)null);
            }
            renderer = null;

            // ダウンロード系
            if(dialogManager != null && dialogManager.isDownloading()){
                dialogManager.cancelDownload();
            }
            dialogManager = null;

            // activity
            handler = null;
            // Clearing EngineCore.activity stops engine code from reaching this destroyed
            // instance.
            EngineCore.activity = null;
            LogUtil.debug("androidlib.Activity._onDestroy() : end");

            super.onLicensedDestroy();
        }
    }

}
