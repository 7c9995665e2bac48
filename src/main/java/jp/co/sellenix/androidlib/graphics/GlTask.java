package jp.co.sellenix.androidlib.graphics;

/**
 * GLスレッドで実行するタスク。{@link jp.co.sellenix.androidlib.GLSurfaceView#queueEvent2(Runnable)} で渡す。
 * run() executes the task and then releases it; cancel() only releases it, for a task that will
 * never reach the GL thread.
 */
public abstract class GlTask implements Runnable {

  /**
   * GLスレッドでの処理本体。
   */
  protected abstract void execute();

  /**
   * 処理の後始末。実行後にも、キャンセル時にも呼ばれる。
   */
  public abstract void release();

  @Override
  public final void run() {
    execute();
    release();
  }

  /**
   * 実行せずに後始末だけを行う。
   */
  public void cancel() {
    release();
  }
}
