/*
 * Re-runs the owner's bindView on its overlay, which sets up the whole billing screen again.
 */
package jp.co.sellenix.grisaia.billing;

/**
 * 画面を再設定
 *
 */
class ScreenRefresher implements Runnable {
	BillingCheckEvent owner;
	ScreenRefresher(BillingCheckEvent o){ owner = o; }
	@Override
	public void run(){
		owner.bindView(owner.overlay);	// すべてを再度設定
    }
}
