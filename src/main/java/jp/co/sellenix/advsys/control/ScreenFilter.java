/*
 * Holds the mode flags (auto, skip, rollback, message window open) for a status overlay in a
 * per-instance EnumSet. Callers set the flags through the setters, then call refresh, which runs
 * the subclass's update; the subclass reads the flags through the is-methods to decide what to
 * draw. getMessageWidth supplies the buffer size that subclasses pass to their sprites. modeLabel
 * and nullControl return shared singletons, so flags set through one caller are seen by every
 * other caller holding the same instance.
 */
package jp.co.sellenix.advsys.control;

import java.util.EnumSet;

import jp.co.sellenix.advsys.AdvEngine;

/**
 * 操作系コントロールの基本クラス
 */

public abstract class ScreenFilter {

	/** システムの動作状態を保持する */
	private EnumSet<ControlState> states = EnumSet.noneOf(ControlState.class);
	/** 現在のエンジン情報 */
	private AdvEngine engine = null;

	/**
	 * Returns the shared no-op filter, which keeps the flags but draws nothing.
	 */
	public static ScreenFilter nullControl() {
		return NullControl.instance;
	}

	/**
	 * フラグの設定
	 * 
	 * @param s
	 *            フラグの種類
	 * @param flag
	 *            値
	 */
	private void setState(ControlState s, boolean flag) {
		// Adding a state that is already present, or removing one that is absent, leaves the set
		// unchanged.
		if (flag) {
			states.add(s);
		} else {
			states.remove(s);
		}
	}

	public static ScreenFilter modeLabel() {
		return ModeLabel.instance;
	}

	public final void setEngine(AdvEngine engine) {
		this.engine = engine;
		// A null engine releases the shared ModeLabel, no matter which filter instance receives
		// the call. The label is rebuilt on its next update.
		if (engine == null) {
			// リソース開放
			ModeLabel.instance.release();
		}
	}

	/**
	 * AUTOモードの設定
	 * 
	 * @param b
	 *            AUTOモードを有効にするときtrue
	 */
	public void setAuto(boolean b) {
		setState(ControlState.Auto, b);
	}

	/**
	 * SKIPモードの設定
	 * 
	 * @param b
	 *            SKIPモードを有効にするときtrue
	 */
	public void setSkip(boolean b) {
		setState(ControlState.Skip, b);
	}

	/**
	 * コントロールの表示状態を更新
	 */
	protected abstract void update();

	/**
	 * BACKモードの設定
	 * 
	 * @param b
	 *            BACKモードを有効にするときtrue
	 */
	public void setRollback(boolean b) {
		setState(ControlState.Rollback, b);
	}

	/**
	 * @return エンジンの基準値から16を引いた値（エンジン未設定時は48）
	 */
	public final int getMessageWidth() {
		// For example, a base depth of 100 gives 84.
		return engine == null ? 48 : engine.getBaseDepth() - 16;
	}

	public void setMsgWinOpened(boolean b) {
		setState(ControlState.MsgWinOpend, b);
	}

	/** サブクラス用の空の処理 */
	public void onStateChanged(boolean b) {

	}

	/**
	 * @return AUTOモードの場合
	 */
	public boolean isAuto() {
		return states.contains(ControlState.Auto);
	}

	/**
	 * @return SKIPモードの場合
	 */
	public boolean isSkip() {
		return states.contains(ControlState.Skip);
	}

	/**
	 * @return BACKモードの場合
	 */
	public boolean isRollback() {
		return states.contains(ControlState.Rollback);
	}

	public boolean isMsgWinOpened() {
		return states.contains(ControlState.MsgWinOpend);
	}

	/**
	 * The only public way to run update, so subclasses draw only when a caller asks.
	 */
	public final void refresh() {
		update();
	}

	public final void clearStates() {
		states.clear();
	}
}
