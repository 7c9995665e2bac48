/*
 * Abstract base for drawable objects, carrying a clamped buffer size and two RenderState copies.
 * setEnabled and setLocked write the live state, and save copies it into savedState before calling
 * onLoad. acquire adds the object to the shared SpriteManager and release removes it. destroy
 * disables the object, unregisters it, clears both states and then calls onDispose.
 */
package jp.co.sellenix.androidlib.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * レンダリング情報の保持可能なクラスの基底クラス
 */
public abstract class RenderObject {

	private static SpriteManager registry = SpriteManager.getInstance();
	private int bufferSize = 134217727;

	volatile boolean pendingRelease;
	private volatile RenderState state = new RenderState(this);
	volatile RenderState savedState = new RenderState(this);

	/**
	 * レンダリングバッファのサイズを設定する。
	 * <p>
	 * 48から134217727の範囲に収められる。 {@link #getBufferSize()}
	 * で設定されたレンダリングバッファサイズを取得できる。
	 * 
	 * @param size
	 *            レンダリングバッファのサイズ
	 */
	final public void setBufferSize(int size) {
		// Clamps the size into the range 48 to 134217727; for example, 10 becomes 48 and 200000000
		// becomes 134217727.
		if (size < 48) {
			size = 48;
		}
		if (size > 134217727) {
			size = 134217727;
		}
		this.bufferSize = size;
	}

	/**
	 * 描画する。
	 */
	public abstract void draw(GL10 gl);

	/**
	 * レンダリング状態を設定する。
	 * 
	 * @param enable
	 *            レンダリング状態
	 */
	public final void setEnabled(boolean enable) {
		this.state.enabled = enable;
	}

	/**
	 * {@link #save()}で状態を保持した後に呼ばれる。
	 */
	public abstract void onLoad();

	public final void setLocked(boolean status) {
		this.state.locked = status;
	}

	/**
	 * インスタンスを無効化し、解放待ちなら登録を解除する。
	 */
	public final void reset() {
		this.setEnabled(false);
		// Unlike destroy, reset keeps the registration unless pendingRelease is set, and it never
		// calls onDispose.
		if (this.pendingRelease) {
			this.release();
		}
		this.state.clear();
		this.savedState.clear();
	}

	/**
	 * インスタンスを破棄する。 {@link #destroy()}を呼ぶ。
	 */
	public final void close() {
		this.destroy();
	}

	protected abstract void onDispose();

	public final void destroy() {
		this.setEnabled(false);
		this.release();
		this.state.clear();
		this.savedState.clear();
		this.onDispose();
	}

	/**
	 * インスタンスの状態を保持する。
	 */
	public void save() {
		this.savedState.copyFrom(this.state);
		this.onLoad();
	}

	public final int getBufferSize() {
		return this.bufferSize;
	}

	public final boolean isEnabled() {
		return this.state.enabled;
	}

	/**
	 * インスタンスを登録する。
	 */
	final protected void acquire() {
		this.registry.add(this);
	}

	/**
	 * インスタンスの登録を解除する。
	 */
	final public void release() {
		this.registry.remove(this);
	}

}
