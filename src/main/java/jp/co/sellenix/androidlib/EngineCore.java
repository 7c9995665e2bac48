/*
 * Holds engine-wide static state. The static initializer builds the manager objects and pre-fills
 * the font cache. init(Context) fills in the package, device, version and storage paths, and
 * drawFrame renders each frame and counts frames. A UI reference counter plus a visibility flag
 * decide isUiBusy, and a decrement that reaches zero asks the input manager to reset.
 * postEmptyMessage and postMessage forward to handler only once it has been assigned.
 */
package jp.co.sellenix.androidlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.font.FontCache;
import jp.co.sellenix.androidlib.graphics.RenderDevice;
import jp.co.sellenix.androidlib.graphics.SpriteManager;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.license2.LicenseChecker;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.FileNameConverter;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

/***
 * <p>エンジン全体で共有する状態と各マネージャを保持するクラスです。</p>
 */
public class EngineCore {

  public static boolean debugMode = false;

  /**
   * Frames counted in the last one-second window, written by GLRenderer.onDrawFrame.
   */
  public static int fps = 0;

  public static boolean fpsLogging = false;

  /**
   * Set in GLRenderer.onSurfaceCreated2; volatile so other threads see the current GL object.
   */
  public static volatile GL10 gl = null;

  public static Activity activity = null;
  public static DisplayMetrics displayMetrics = new DisplayMetrics();
  public static volatile GLSurfaceView glSurfaceView = null;
  public static Context context = null;
  public static Handler handler = null;
  public static String packageName = null;
  public static String deviceId = null;
  public static LicenseChecker resourceLoader = null;

  public static boolean sceneReady = false;

  public static boolean glFinishEnabled = false;

  public static boolean sleeping = false;

  public static boolean loaded = false;

  public static boolean soundEnabled = false;

  public static String extraInfo = "";

  public static boolean renderEnabled = true;

  public static boolean initialized = false;

  private static boolean uiStateVisible = false;

  public static int uiRefCount = 0;

  public static int pendingState = -1;

  public static String localFilePath = null;

  public static String sdRootPath = null;

  public static String sdDataPath = null;

  public static int versionCode = 0;

  public static String versionName = null;

  public static GestureManager sceneManager = null;

  public static KeyPadInputManager renderState = null;

  /**
   * Set after the first full drawFrame; on old SDKs it lets drawFrame take the glFinish-only path
   * once something has been drawn.
   */
  public static volatile boolean frameDrawn = false;

  public static AudioManager soundManager = null;

  public static jp.co.sellenix.androidlib.vibration.VibrationControl dataStore = null;

  public static FileNameConverter storage = null;

  public static jp.co.sellenix.androidlib.font.FontCache fontCache = null;

  /**
   * Incremented once per full drawFrame and wrapped to 0 instead of overflowing.
   */
  public static volatile long frameCount = 0;

  public static boolean hudVisible = false;

  public static boolean glFinishOnDraw = false;

  public static boolean sceneLoaded = false;

  public static GameLoop2 uiLock = new GameLoop2();

  static {
    // Runs once at class load, so every manager field and the font cache exist before
    // init(Context) is called.
    sceneManager = GestureManager.getInstance();
    renderState = KeyPadInputManager.getInstance();
    viewport = new RenderDevice();
    spriteManager = SpriteManager.getInstance();
    soundManager = new jp.co.sellenix.androidlib.sound.AudioManager();
    dataStore = jp.co.sellenix.androidlib.vibration.VibrationControl.getInstance();
    resourceLoader = LicenseChecker.getInstance();

    long st = System.nanoTime();
    fontCache = new FontCache();
    fontCache.init(1024, 512, 24);
    // Each character below is looked up once, so its glyph is already in the cache before first
    // use; the elapsed time is logged in milliseconds.
    String fontprepare = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん、。がぎぐげござじずぜぞたぢづでどばびぶべぼ！？・…「」『』";
    int len = fontprepare.length();
    for (int i = 0; i < len; i++) {
      fontCache.getCharUV(fontprepare.charAt(i), null);
    }
    String msg = "Initialize FontCache " + TimeUnit.MILLISECONDS.convert(System.nanoTime() - st, TimeUnit.NANOSECONDS) + "ms";
    LogUtil.debug(msg);
    storage = FileNameConverter.getInstance();
  }

  /**
   * Assigned in the static block above. These declarations have no initializer; adding one would
   * run after the block and overwrite that value.
   */
  public static RenderDevice viewport;
  public static jp.co.sellenix.androidlib.graphics.SpriteManager spriteManager;

  public static void incrementUiRef() {
    EngineCore.uiRefCount++;
    String msg = "UI参照カウンター[" + uiRefCount + "]";
    LogUtil.info(msg);
  }

  public static void init(Context context) {
    EngineCore.context = context;
    EngineCore.checkDebuggable(context);
    packageName = context.getPackageName();

    // Read from Settings.Secure.ANDROID_ID; logged only in debug mode.
    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    PackageInfo packageInfo = null;

    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      versionCode = packageInfo.versionCode;
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String root = null;
    String extstorage = null;
    boolean hasPermission = true;

    try {
      // Example: an external root of /storage/emulated/0 gets a trailing separator, giving the
      // root /storage/emulated/0/Android/data/<package>/.
      extstorage = Environment.getExternalStorageDirectory().getCanonicalPath();
      if (extstorage != null) {
        if (extstorage.charAt(extstorage.length() - 1) != File.separatorChar) {
          extstorage += File.separatorChar;
        }
        root = extstorage + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar;
      }
      File dir = new File(root);

      // An existing directory keeps hasPermission true. If mkdirs returns false or an IOException
      // occurs, both SD paths below are set to "".
      if (false == dir.exists()) {
        hasPermission = hasPermission & dir.mkdirs();
      }
    } catch (IOException e) {
      e.printStackTrace();
      hasPermission = false;
    }
    sdRootPath = hasPermission ? extstorage : "";
    sdDataPath = hasPermission ? root : "";
    String localroot = null;
    try {
      localroot = context.getFilesDir().getCanonicalPath();
    } catch (IOException e) {
      e.printStackTrace();
      // Falls back to the absolute path when canonicalizing fails; either way localFilePath ends
      // with a separator.
      localroot = context.getFilesDir().getAbsolutePath();
    }
    if (localroot.charAt(localroot.length() - 1) != File.separatorChar) {
      localroot += File.separatorChar;
    }
    localFilePath = localroot;

    // debugMode was set by checkDebuggable at the start of init.
    if (true == debugMode) {
      LogUtil.debug("DeviceID = [" + deviceId + "]");
      LogUtil.debug("SD root path is [" + sdRootPath + "]");
      LogUtil.debug("SD data path is [" + sdDataPath + "]");
      LogUtil.debug("Local file path is [" + localFilePath + "]");
    }
  }

  static void drawFrame(GL10 gl) {
    // On SDK 13 or lower with glFinishOnDraw set, once one frame has been drawn every later call
    // only runs glFinish and draws nothing.
    if (true == glFinishOnDraw) {
      if (true == frameDrawn && DeviceInfo.getSdkVersion() <= 13) {
        // 旧端末では描画済みの場合 glFinish のみ行う
        gl.glFinish();
        return;
      }
    }
    // The font texture is updated before beginFrame, so it precedes every sprite draw of this
    // frame.
    EngineCore.fontCache.updateTexture(gl);
    EngineCore.viewport.beginFrame(gl);
    EngineCore.spriteManager.drawAll(gl);
    EngineCore.viewport.endScene(gl);
    if (frameCount < Long.MAX_VALUE) {
      frameCount++;
    } else {
      frameCount = 0;
    }
    frameDrawn = true;
  }

  public static void setUiState(boolean type) {
    uiStateVisible = type;
    String msg2 = "UIStateChange:" + (type ? true : false);
    LogUtil.info(msg2);
  }

  public static boolean postEmptyMessage(int what) {
    if (null == handler) {
      return false;
    }
    return handler.sendEmptyMessage(what);
  }

  /**
   * Returns false without sending when handler is unset. Otherwise a pooled Message carries what,
   * arg1, arg2 and obj, and the handler's send result is returned.
   */
  public static boolean postMessage(int what, int arg1, int arg2, Object obj) {
    if (null == handler) {
      return false;
    }
    Message msg = Message.obtain();
    msg.what = what;
    msg.arg1 = arg1;
    msg.arg2 = arg2;
    msg.obj = obj;
    return handler.sendMessage(msg);
  }

  /**
   * Example: 100 ms gives 100 / 33.333332 = 3 frames; 20 ms, zero or negative times give 0 or less
   * and are raised to 1.
   */
  public static int toFrameCount(int time) {
    // 30fps 換算でのフレーム数（最低1）
    int val = (int) (time / 33.333332F);
    if (0 >= val) {
      val = 1;
    }
    return val;
  }

  public static void decrementUiRef() {
    // Going below zero is only logged and the negative value is kept; since it is then not zero,
    // no reset is requested.
    EngineCore.uiRefCount--;

    if (EngineCore.uiRefCount < 0) {
      String msg = "UI参照カウンター異常です[" + uiRefCount + "]";
      LogUtil.error(msg);
    } else {
      String msg = "UI参照カウンター[" + uiRefCount + "]";
      LogUtil.info(msg);
    }
    // Example: two increments then two decrements request a reset on the second decrement, when
    // the counter returns to exactly 0.
    if (EngineCore.uiRefCount == 0) {
      EngineCore.renderState.requestReset();
    }
  }

  static void checkDebuggable(Context context) {
    boolean flag = false;

    ApplicationInfo pinfo;
    try {
      pinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
      // ApplicationInfo.FLAG_DEBUGGABLE
      flag = (0x02 == (pinfo.flags & 0x02));
      EngineCore.debugMode = flag;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  public static boolean isUiBusy() {
    // Any nonzero counter, including a negative one, counts as busy; only at zero does
    // uiStateVisible decide.
    return (0 != uiRefCount) ? true : uiStateVisible;
  }

}
