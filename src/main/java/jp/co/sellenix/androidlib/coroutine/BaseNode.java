/*
 * Implements a coroutine that runs `execute()` on its own thread, but only while it holds a
 * "baton" handed out by a `ResourceCache`. The `waiting` flag, switched by the manager, is the
 * baton. `start()` creates the thread and queues the node. `run()` spins until the baton arrives.
 * `yieldNode()` passes the baton on through `ResourceCache.advance()` and spins again. When
 * `execute()` returns, `run()` removes the node, which passes the baton along. Stopping is
 * cooperative: `stop()` sets a flag and interrupts the thread, and a node also counts as stopping
 * when its parent is stopping or inactive.
 */
package jp.co.sellenix.androidlib.coroutine;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * コルーチン（CoRoutine）基底スレッドクラス
 */
public abstract class BaseNode implements Runnable {

	/**
	 * スレッド動作中フラグ
	 */
	private volatile boolean active;

	/**
	 * 次スレッドへのリクエストフラグ
	 */
	private volatile boolean nextRequested;

	/**
	 * 自身を管理しているマネージャクラスを保持
	 */
	private ResourceCache manager;

	/**
	 * スレッドの終了を要求しているフラグ設定する
	 */
	private volatile boolean stopRequested;

	/**
	 * スレッドボディ
	 */
	private Thread thread;

	/**
	 * yieldから戻った時に同じフレームのままだったかどうか
	 */
	private volatile boolean frameStalled;

	/**
	 * バトンを持っているかどうかの判定に使用（マネージャーが切り替える）
	 */
	volatile boolean waiting;

	/**
	 * デバッグ用の自身のオブジェクト名称
	 */
	private String nodeName = "";

	private Exception lastError = null;

	/**
	 * 自身の親スレッド
	 */
	private BaseNode parent;

	/**
	 * コンストラクタ
	 *
	 * @param parent 親スレッドを指定する
	 */
	public BaseNode(BaseNode parent) {
		// The short class name is only computed in debug mode; otherwise `nodeName` stays as
		// initialised, so thread names are just "CoR:". Example: a class named a.b.MyNode becomes
		// "MyNode".
		if (EngineCore.debugMode) {
			// クラス名の取得
			this.nodeName = this.getClass().getName();
			this.nodeName = this.nodeName.trim();

			// クラス名の階層が深い場合は、下位クラスのクラス名を取得
			if (this.nodeName.length() > 0) {
				int num = this.nodeName.lastIndexOf('.'); // 最後の「.」から検索
				if (num >= 0) {
					this.nodeName = this.nodeName.substring(num + 1); // 切り出し
				}
			}
		}
		this.parent = parent;
		this.reset();
	}

	/**
	 * リセット内部状態初期化(直接コールすることはない)
	 */
	private void reset() {
		this.active = false;
		this.nextRequested = false;
		this.manager = null;
		this.stopRequested = false;
		this.thread = null;
		this.frameStalled = false;
		// A node starts without the baton, so a freshly started thread blocks in `spinWait()`
		// until the manager clears this flag.
		this.waiting = true;
		this.lastError = null;
	}

	/**
	 * スピンさせる(直接コールすることはできない) マネージャからバトンを受け取るまでスレッドを停止する
	 */
	private void spinWait() {
		// Polls every millisecond. It exits when the baton arrives, when a stop is requested or
		// any ancestor is stopping, or when `stop()` interrupts the sleep.
		while (this.canContinue()) {
			if (!this.waiting)
				break;

			try {
				Thread.sleep(1, 0);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * 次のスレッドへバトンを渡す
	 *
	 * @returns {boolean}
	 */
	private boolean notifyNext() {
		if (this.manager == null) {
			LogUtil.error("CoRoutine::notifyNext() : [" + this.nodeName +
					"]マネージャが指定されていません");
			return false;
		}
		// `advance()` marks this node as waiting and clears `waiting` on the next node in the
		// queue, or ends the frame if there is none.
		return this.manager.advance(this);
	}

	/**
	 * スレッドの実行停止をリクエストする 即停止されるのではないので必要なら isActive() を使って停止されたかどうかの判定を行う
	 */
	public void stop() {
		this.stopRequested = true;
		if (this.thread != null) {
			// The interrupt wakes a node sleeping in `spinWait()` so it sees the stop request
			// without waiting for its baton.
			thread.interrupt();
		}
	}

	/**
	 * 実行停止リクエストを受けているか、もしくは親スレッドが実行終了している場合は、 trueを返す
	 *
	 * @returns {boolean}
	 */
	protected final boolean shouldStop() {
		boolean bExit = false;
		// Recurses up the parent chain, so a stop or inactive state anywhere above this node makes
		// it stop too.
		if (this.parent != null) {
			// 親スレッドの停止がある場合も子の停止をする
			bExit = !this.parent.shouldStop() && this.parent.isActive() ? false
					: true;
		}

		return this.stopRequested || bExit;
	}

	/**
	 * shouldStop()の正負を変更した同じ機能
	 *
	 * @returns {boolean}
	 */
	protected final boolean canContinue() {
		return !this.shouldStop();
	}

	/**
	 * 次スレッドへのリクエスト要求設定する
	 */
	public final void requestNext() {
		this.nextRequested = true;
	}

	/**
	 * リクエスト要求が出ているかどうかを取得し、内部フラグを初期化する
	 *
	 * @returns {boolean}
	 */
	protected final boolean consumeNextRequest() {
		// Reads and clears the flag in one call, so each `requestNext()` is reported once.
		boolean ret = this.nextRequested;
		this.nextRequested = false;
		return ret;
	}

	/**
	 * スレッドが実行中かどうかを取得する
	 *
	 * @returns {boolean}
	 */
	public boolean isActive() {
		return this.active;
	}

	/**
	 * 前回のyieldから戻った時に同じフレームのままだったかどうか
	 *
	 * @returns {boolean}
	 */
	protected boolean isFrameStalled() {
		return this.frameStalled;
	}

	/**
	 * スレッド内処理（プログラマが主に実装する処理）。 各BaseNode派生クラスは本関数をオーバーライドして処理を実装する。
	 *
	 * @abstract
	 */
	protected abstract void execute();

	/**
	 * 既定のマネージャでスレッドを実行する。 各BaseNode派生クラスはexecute()関数をオーバーライドして実装することを推奨。
	 *
	 * @returns {boolean}
	 */
	public boolean start() {
		return this.start(ResourceCache.instance);
	}

	/**
	 * スレッドが実行中ならstopを発行して終了させる
	 */
	synchronized void stopAndWait() {
		// Waits, polling about every millisecond, until `run()`'s finally block clears `active`;
		// an interrupt of the calling thread ends the wait early, and the stop flag is cleared
		// either way.
		if (this.isActive()) {
			this.stop();
			boolean bExit = false;
			while (this.isActive() && !bExit) {
				try {
					Thread.yield();
					Thread.sleep(1, 0);

				} catch (InterruptedException e) {
					if (EngineCore.debugMode)
						e.printStackTrace();
					bExit = true;
				}
			}
			this.stopRequested = false;

		}
	}

	/**
	 * 1フレーム待機させて次にバトンを渡す
	 */
	protected final void yieldNode() {
		// Only the node's own thread may yield; called from any other thread, it logs and returns
		// without passing the baton.
		if (this.thread == null
				|| !Thread.currentThread().equals(this.thread)) {

			{
				LogUtil.error(this.nodeName + "::yield()はコルーチンスレッドのexecute()か、"
						+ "execute()内から呼ばれた関数の中から呼んでください");
			}
			return;
		}

		this.notifyNext();

		{
			long frame = EngineCore.frameCount;
			this.spinWait();
			// True if `EngineCore.frameCount` had the same value before and after waiting for the
			// baton.
			this.frameStalled = (frame == EngineCore.frameCount);
		}
	}

	/**
	 * 指定したマネージャでスレッドを開始する
	 *
	 * @param m
	 *            マネージャを指定する
	 * @returns {boolean}
	 */
	public synchronized boolean start(ResourceCache m) {
		// Stopping any previous run first keeps a node from ever having two live threads.
		this.stopAndWait();
		// Refuses to start with no manager or under a parent that is already stopping; the node
		// then stays inactive.
		if (m == null || (this.parent != null && this.parent.shouldStop())) {
			return false;
		}

		this.reset();
		this.active = true;
		this.manager = m;
		this.thread = new Thread(this, "CoR:" + this.nodeName);
		this.thread.start();
		// The thread is started before the node is queued; it cannot run ahead because `reset()`
		// set `waiting`, and `add()` sets it again.
		this.manager.add(this);
		return true;
	}

	/**
	 * Thread のrunメソッド。コルーチンマネージャの処理となっていることに注意
	 */
	@Override
	public final void run() {
		this.frameStalled = false;
		this.spinWait();

		try {
			this.execute();
		} finally {
			// Runs even if `execute()` throws. `remove()` hands the baton to the next node before
			// dropping this one, so the frame in `update()` still completes.
			this.manager.remove(this);
			this.stopRequested = false;
			this.thread = null;
			this.active = false;
		}
	}

} // class
