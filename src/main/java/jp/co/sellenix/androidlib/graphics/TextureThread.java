/*
 * Runs one background worker that takes texture requests from a shared queue in order. Entries
 * with a name reload the texture from file data, and the others create content from column and row
 * offsets. enqueueTexture and enqueueEntry first drop queued requests for the same texture, and
 * they refuse when that texture is the one being processed. Request objects are recycled through
 * requestPool. lock guards the queue and current, and notifyAll on it wakes the worker.
 */
package jp.co.sellenix.androidlib.graphics;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class TextureThread implements Runnable {
  private static TextureThread instance;
  private Object lock;
  private Thread thread;
  /**
   * start sets this, and the worker clears it as it leaves run. stop polls it.
   */
  private volatile boolean running;
  private volatile boolean stopRequested;
  private TextureEntry current;
  private List queue;
  private Stack requestPool;


  protected TextureThread() {
    this.lock = new Object();
    this.thread = null;
    this.running = false;
    this.stopRequested = false;
    this.current = null;
    this.queue = Collections.synchronizedList(new LinkedList());
    this.requestPool = new Stack();
    // 64 entries are preallocated. When the pool is empty, new entries are created and later
    // pushed back, so the pool can grow.
    for (int i = 0; i < 64; ++i)
      this.requestPool.push(new TextureEntry());
  }

  public static TextureThread getInstance() {
    return instance;
  }
  // リクエストキャンセルを試みる
  boolean cancelRequests(Texture texture) {

    synchronized (this.lock) {
      // 処理中のテクスチャは取り消せない
      if ((this.current != null) && (this.current.texture == texture)) {
        return false;
      }

      Iterator i = this.queue.iterator();
      while (i.hasNext()) {
        TextureEntry entry = (TextureEntry) i.next();
        if (entry.texture == texture) {
          // 取り消し
          i.remove();
          synchronized (this.requestPool) {
            entry.clear();
            this.requestPool.push(entry);
          }
        }
      }
      this.lock.notifyAll();
    }
    return true;

  }

  // テクスチャパラメータ設定のリクエストを登録する。
  boolean enqueueTexture(Texture texture, int columnOffset, int rowOffset) {
    // Older queued requests for this texture are dropped first, so the new request replaces them.
    if (!cancelRequests(texture)) {
      return false;
    }
    synchronized (this.lock) {
      TextureEntry entry = null;
      synchronized (this.requestPool) {
        if (this.requestPool.isEmpty()) {
          entry = new TextureEntry();
        } else {
          entry = (TextureEntry) this.requestPool.pop();
        }
      }
      entry.set(texture, columnOffset, rowOffset);

      this.queue.add(entry);
      this.lock.notifyAll();
    }

    return true;
  }

  // テクスチャファイルの再読み込みリクエストを登録する。
  boolean enqueueEntry(Texture texture, String name, byte[] data) {

    if (!cancelRequests(texture)) {
      LogUtil.error("TextureThread::entry(" + name + ") 今まさに処理中で再登録失敗");
      return false;
    }

    synchronized (this.lock) {
      
      TextureEntry entry = null;
      // 要求再利用スタックを別に排他ロックする
      synchronized (this.requestPool) {
        if (this.requestPool.isEmpty()) {
          entry = new TextureEntry();
        } else {
          entry = (TextureEntry) this.requestPool.pop();
        }
      }
      entry.set(texture, name, data);

      this.queue.add(entry);
      this.lock.notifyAll();
      return true;
    }

  }

  public boolean isAvailable() {
    // This turns false as soon as stop is requested, even while the worker is still finishing a
    // request.
    return !(this.stopRequested) && this.running;
  }

  /**
   * The entry being processed stays in the queue until it finishes, so a texture still under way
   * is not idle.
   */
  boolean isIdle(Texture texture) {
    synchronized (this.lock) {
      Iterator i = this.queue.iterator();
      while (i.hasNext()) {
        TextureEntry o = (TextureEntry) i.next();
        if (o.texture == texture) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean start() {
    // A restart waits for the previous worker to exit before launching a new one.
    this.stop();
    this.thread = new Thread(this, "texture thread");
    this.running = true;
    this.stopRequested = false;
    this.thread.start();
    return true;
  }

  public void stop() {
    if (this.running) {
      this.stopRequested = true;
      synchronized (this.lock) {
        this.lock.notifyAll();
      }
      // Polls every 5 ms until the worker clears running.
      while (this.running)
        try {
          TimeUnit.MILLISECONDS.sleep(5L);
        } catch (InterruptedException ignored) {
        }
    }

    this.stopRequested = false;
    this.thread = null;
  }
  
  Thread getThread() {
    return this.thread;
  }
  @Override
  public void run(){
    LogUtil.debug("start texture thread");
    while (!this.stopRequested) {
      // Until a GL surface view exists, requests wait and the worker polls every 100 ms.
      if (EngineCore.glSurfaceView == null) {
        try {
          TimeUnit.MILLISECONDS.sleep(100L);
        }
        catch (InterruptedException ex) {
        }
        continue;
      }
      synchronized (this.lock) {
        if (this.queue.isEmpty()) {
          this.current = null;
        } else {
          // The head is read but left in the queue while it is processed, so cancelRequests finds
          // it as current and refuses instead of removing it.
          this.current = (TextureEntry)this.queue.get(0);
        }
        if (this.current == null) {
          try {
            // Waits up to one second for an enqueue, cancel or stop notification, then rechecks
            // stopRequested.
            this.lock.wait(1000L);
          }
          catch (InterruptedException ignored) {
            LogUtil.debug("TextureThread待機中に処理要求が来たので待機終了");
          }
          continue;
        }
      }

      // Processing runs outside lock, so callers can enqueue or cancel other textures meanwhile.
      if (this.current.texture != null) {
        if (this.current.name != null) { // notnullの場合は外部ファイルからの読み込み
          if (!this.current.texture.loadOnTextureThread(this.current.name, this.current.data)) {
            this.current.texture.setReady(false); // 取り消し
          }
        } else { // ディフォルト値セット
          this.current.texture.createOnTextureThread(this.current.columnOffset, this.current.rowOffset);
        }
      }

      synchronized (this.lock) {
        this.queue.remove(this.current);
        synchronized (this.requestPool) {
          this.current.clear();
          this.requestPool.push(this.current);
        }
        this.current = null;
      }
      try {
        TimeUnit.MILLISECONDS.sleep(3L);
      }
      catch (InterruptedException ignored) {
      }
    }

    // This releases a stop() call that is polling for the worker to end.
    this.running = false;
    LogUtil.debug("end texture thread");
  }
  static {
    // インスタンスを生成
    TextureThread.instance = null;
    // The single instance is created at class load, but its worker runs only after start.
    TextureThread.instance = new TextureThread();
  }
}
