/*
 * Manages a queue of coroutine nodes and runs them one at a time each frame. `update()` gives the
 * baton to the first node and waits on `lock` until `busy` is cleared. Each node that yields or
 * finishes calls `advance()`, which hands the baton to its successor or, at the end of the queue,
 * clears `busy` and wakes `update()`. All queue changes happen under `lock`. `stopAll()` and
 * `setPaused()` also synchronise on the instance.
 */
package jp.co.sellenix.androidlib.coroutine;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * コルーチンマネージャクラス
 */
public class ResourceCache {

	/**
	 * シングルトンインスタンス
	 */
	public static ResourceCache instance = new ResourceCache();

	/**
	 * Guards `nodes` and the baton handoff; `update()` waits on it, which releases it so node
	 * threads can enter `advance()`.
	 */
	private Object lock = new Object();

	/**
	 * ユーザにより一時停止された場合はtrue
	 */
	private volatile boolean paused = false;

	/**
	 * コルーチンが動作中フラグ
	 */
	private volatile boolean busy = true;

	/**
	 * コルーチン動作キュー
	 */
	private LinkedList<BaseNode> nodes = new LinkedList<BaseNode>();

	/**
	 * 現在動作中のコルーチンを参照
	 */
	private BaseNode current = null;

	/**
	 * 現在のキューサイズを取得する
	 *
	 * @return キューサイズを返す
	 */
	public int size() {
		synchronized (lock) {
			return nodes.size();
		}
	}

	/**
	 * 一時停止フラグを設定する
	 *
	 * @param b
	 *            true or false
	 */
	public synchronized void setPaused(boolean b) {
		this.paused = b;
		// Only pausing acts, by setting the next-request flag on every queued node; unpausing just
		// clears the flag.
		if (this.paused) {
			// 本関数は任意のスレッドから呼ばれる可能性がある
			synchronized (lock) {
				LinkedList<BaseNode> nodes = this.nodes;
				if (!nodes.isEmpty()) {
					for (ListIterator<BaseNode> iterator = nodes.listIterator(); iterator
							.hasNext();) {
						iterator.next().requestNext();
					}
				}
			}
		}
	}

	/**
	 * バトンパッシング(直接呼ぶことはない）
	 *
	 * @param fr
	 *            前スレッドを設定する
	 * @return 常にtrue
	 */
	boolean advance(BaseNode fr) {
		synchronized (lock) {
			BaseNode frto = null;
			// Example: with queue [A, B, C], `advance(B)` gives the baton to C, and `advance(C)`
			// finds no successor and ends the frame. A node not in the queue gets index -1 and
			// also ends the frame.
			int tpIndex = nodes.lastIndexOf(fr);

			if (tpIndex >= 0 && tpIndex < nodes.size()) {
				ListIterator<BaseNode> tpIndexIterator = nodes
						.listIterator(tpIndex);
				if (tpIndexIterator != null && tpIndexIterator.hasNext()) {
					// skip this item
					tpIndexIterator.next();
					if (tpIndexIterator.hasNext()) {
						// get the next call item
						frto = tpIndexIterator.next();
					}
				}
			}

			// The caller gives up the baton before anyone receives it, so at most one node is
			// released at a time.
			fr.waiting = true;
			if (frto == null) {
				busy = false;
				lock.notifyAll();
			} else {
				frto.waiting = false;
			}
			return true;
		}
	}

	/**
	 * 現在動作中の全ノードを停止する
	 */
	public synchronized void stopAll() {
		LogUtil.debug("CoRoutineManager::stopAll()  Stack Delete Task");
		synchronized (lock) {
			LinkedList<BaseNode> nodes = this.nodes;
			// Returns at once on an empty queue, without logging the end message. Nodes are only
			// asked to stop; the call does not wait for them.
			if (nodes.isEmpty()) {
				return;
			} else {
				ListIterator<BaseNode> iterator = nodes.listIterator();
				while (iterator.hasNext()) {
					BaseNode node = iterator.next();
					node.stop();
				}
			}
		}
		LogUtil.debug("CoRoutineManager::stopAll()  end Delete Task");
	}

	/**
	 * キューに制御ノードを追加する
	 *
	 * @param nd
	 *            待ち行列に追加するノード
	 * @returns {boolean}
	 */
	boolean add(BaseNode nd) {
		synchronized (lock) {
			nd.waiting = true;
			this.nodes.addLast(nd);
			return true;
		}
	}

	/**
	 * フレーム更新を実行する 各コルーチンが実行され、全てがyield等で一時停止した場合に本関数から抜ける
	 */
	public void update() {
		synchronized (lock) {
			LinkedList<BaseNode> nodes = this.nodes;
			if (!nodes.isEmpty()) {

				{
					BaseNode nd = nodes.getFirst();
					nd.waiting = false;

					// Setting `busy` after releasing the first node is safe because `lock` is
					// still held, so that node cannot reach `advance()` until `lock.wait()`
					// releases the lock.
					busy = true;
					long tps1 = System.nanoTime();
					long tpi = 0;
					while (busy) {
						try {
							// マネージャ側をロック
							// スレッド側のロック解除をwaitで促す
							// lockクラスの仕様上復帰した時にはロックされている
							lock.notifyAll();
							Thread.yield();
							// The 5 ms timeout rechecks `busy` even if a notify is missed. In
							// debug mode, every 10th wake checks elapsed time and gives up after
							// 1000 ms.
							lock.wait(5); // millisecond

							if (EngineCore.debugMode) {
								// メインスレッドが無限待ちをしないようにチェックする
								tpi = ++tpi % Long.MAX_VALUE;
								if (tpi % 10 == 0) {
									// elapsedで呼ぶ処理判定を10回に落として無理にタイムアウトをし難くしてる
									long elapsedMillisSec = TimeUnit.NANOSECONDS
											.toMillis(System.nanoTime() - tps1);
									if (elapsedMillisSec >= 1000) {
										LogUtil.error("updateFrame()で極端に長い間待たされてる。デッドロックしてる可能性がありました");
										break;
									}
								}
							}
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			} // if
		}
	}

	/**
	 * 指定したノードを実行キューから取り除く
	 *
	 * @param nd
	 *            削除対象とするノード
	 * @returns {boolean}
	 */
	boolean remove(BaseNode nd) {
		synchronized (lock) {
			// Passes the baton before removing the node, while its position still identifies the
			// successor.
			this.advance(nd);
			this.nodes.remove(nd);
		}
		return true;
	}

};
