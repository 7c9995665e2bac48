package jp.co.sellenix.advsys.control;

/**
 * 何もしないダミーの機能
 *
 */
class NullControl extends ScreenFilter {

	/**
	 * Shared through ScreenFilter.nullControl(). It still records state flags but never draws.
	 */
	static NullControl instance = new NullControl();

	protected NullControl() {
	}


	@Override
	protected void update() {
	}

}
