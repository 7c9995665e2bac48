package jp.co.sellenix.androidlib.thread;


import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * メインループを持つスレッドクラス
 */
public abstract class LoopThread implements Runnable{

	// スレッド名
	private String threadName;
	
	// スレッド本体
	private Thread thread = null;
	// ループ動作中かどうか
	private volatile boolean running;
	// スレッドがポーズをかけられているかどうか
	private volatile boolean paused;
	// スレッド停止が要求されているかどうかの状態
	private volatile boolean stopRequested;

	/**
	 * コンストラクタ
	 * @param threadName
	 */
   	public LoopThread(String threadName){
   		// A null name becomes the empty string.
   		this.threadName = new String(threadName == null ? "" : threadName);
   		// スレッドはまだ始まってない
   		this.running = false;
   		this.paused = false;
   		this.stopRequested = false;
   	}
   	
	/**
	 * スレッド停止
	 * @param force スレッドの終了を待ってから返るかどうか
	 */
   	public synchronized final void stopThread(boolean force){
   		// Wakes a thread waiting on this object, such as one paused in work(), so it can see the
   		// stop request.
   		this.notifyAll();
   		if(this.running == true){
   			if (force) {
				// スレッドの終了を確実に待ってから返る
				while (running) {
					stopRequested = true;
					// 動作中の場合、終了を待つ
					this.notifyAll();
					try {

						if (thread != null) {
							// sleepやwaitを呼んでいる場合、スレッドが起きてきて、runningがfalseになる
							thread.interrupt();
						}
						// wait中のところを抜け出すために、少しだけ待つ
						// (waiting on this lets the thread into isPaused, which needs its lock)
						this.wait(1);
					} catch (InterruptedException e) {

					}
				}
				// Cleared so isRunning depends on running alone again.
				stopRequested = false;
			} else {
				// スレッドの終了を確実には待たない
				// 停止要求を出して返る
				stopRequested = true;
				this.notifyAll();
				if (thread != null) {
					// sleepやwaitを呼んでいる場合、スレッドが起きてきて、runningがfalseになる
					thread.interrupt();
				}

			}
		}
   		// The handle is dropped even when not waiting, so isWorking is false at once.
   		thread = null;
    }
   	
   	/**
   	 * メインループの実処理
   	 * 派生クラスで実装する。
   	 */
   	protected abstract void work();

	public final boolean isRunning(){
		// False as soon as a stop is requested, even while work() still runs.
		return (!stopRequested && running);
	}   	
   	
   	protected final boolean isWorking(){
   		return (!stopRequested && running && thread != null);
   	}
   	
   	/** 
     * スレッドが現在ポーズ状態かどうかを返す
     * @return ポーズ状態の場合true
     */ 
   	protected final synchronized boolean isPaused() {
    	return this.paused; 
    } 
	
	/**
	 * スレッドを生成し、実行させる
	 * @return 成功時はtrue
	 */
   	
	public final boolean start(){
		// Any previous thread is stopped and waited for first. running is set before start, so
		// isRunning is true immediately.
		stop();
		thread = new Thread(this, threadName);
		this.running = true;
		this.paused = false;
		stopRequested = false;
		thread.start();
		return true;
	}
	
   	/**
   	 * スレッドを停止させる
   	 * スレッドの終了を待つので、メインスレッドからこのメソッドを呼び出さないこと。
   	 */
	public final synchronized void stop(){
   		stopThread(true);
	}

	/**
	 * スレッドを一時停止状態にする
	 * 実際の停止待機はこのクラスの派生クラスの処理内で行う
	 */
	public final synchronized void pause(){
   		// Only sets the flag. work() must poll isPaused and wait on this object, and resume's
   		// notifyAll wakes it.
   		this.paused = true;
	}

	/**
	 * スレッドの一時停止状態を解除する
	 */
	public final synchronized void resume(){
   		this.paused = false;
   		this.notifyAll();
	}
   	
	/**
	 * runnableインターフェイスの実装
	 */
	@Override
	public final void run() {
		this.running = true;
		try {
			work();
		} finally {
			// stopThread(true) loops until this line runs, also when work() throws.
			this.running = false;
		}
		LogUtil.debug("end thread[" + this.threadName +"]");
	}
   	
}
