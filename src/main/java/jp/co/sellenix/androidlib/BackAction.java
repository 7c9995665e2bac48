package jp.co.sellenix.androidlib;

/**
 * Back動作のフック。{@link BackStack} に積まれ、最新のものがBackキーで呼ばれます。
 */
public interface BackAction {

	/**
	 * Back動作を行います。
	 */
	void onBack();
}
