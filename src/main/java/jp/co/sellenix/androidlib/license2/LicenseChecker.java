/*
 * Singleton that pauses a check in stopCheck and resumes it in startCheck. stopCheck marks a check
 * as pending when expectedKey is 553658449 and registered is set, and it cancels any running
 * timer. Under the same conditions, and only while pending, startCheck clears pending. If the last
 * status code is 5, it first posts a message and schedules a LicenseCheckTask one second later.
 * reset drops the dialog, the builder and the last status.
 */
package jp.co.sellenix.androidlib.license2;

import android.app.AlertDialog;

import java.util.Timer;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ライセンス確認クラス。 単一のインスタンスからアクセスする。
 */
public class LicenseChecker {

	/**
	 * 直前のステータス
	 */
	public static LicenseStatus lastStatus = null;

	static private LicenseChecker instance = new LicenseChecker();
	Timer timer = null;
	volatile boolean pending = false;
	volatile boolean suspended = false;
	volatile boolean active = false;
	volatile boolean registered = false;

	/**
	 * ライセンスが通ってればtrue
	 */
	public volatile boolean licensed = false;

	/**
	 * ライセンス確認の状態キー
	 */
	public volatile int expectedKey = 792024114;

	public AlertDialog.Builder builder = null;
	public AlertDialog dialog = null;

	private LicenseChecker() {
		// シングルトン
	}

	/**
	 * インスタンス取得
	 * 
	 * @return インスタンス
	 */
	static public LicenseChecker getInstance() {
		return instance;
	}

	/**
	 * リセット処理。
	 */
	public void reset() {
		this.dialog = null;
		this.builder = null;
		LicenseChecker.lastStatus = null;
	}

	/**
	 * ライセンス確認開始。
	 */
	public void startCheck() {
		if (this.expectedKey == 553658449 && registered && pending) {
			// ブラウザによるライセンス確認中
			if (LicenseChecker.lastStatus.code == 5) {
				LogUtil.error("(MottoSP用)ライセンス確認中でブラウザを呼び出している状態でブラウザから復帰させられていないのでタイマーをかける");
				// タイマーをかける
				EngineCore.postMessage(13, 0, 0,
						EngineCore.context.getResources().getString(
								AppResources.licenseCheckMessage));
				// The timer is a daemon, so it does not keep the process alive.
				timer = new Timer(true);
				timer.schedule(new LicenseCheckTask(this), 1000);
			}
			this.pending = false;
		}
	}

	/**
	 * ライセンス確認終了。
	 */
	public void stopCheck() {
		if (this.expectedKey == 553658449 && registered) {
			this.pending = true;
		}
		// Cancels the one-second timer if it has not fired yet, so its message is not posted after
		// the check stops.
		if (this.timer != null) {
			// まだ生きてたら殺す
			this.timer.cancel();
			this.timer = null;
		}
	}

}
