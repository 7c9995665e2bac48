package jp.co.sellenix.grisaia.paging;

/**
 * ページング ボタンの、右左用 enum。
 *
 */
enum ArrowSide {
	/**
	 * Which way an ArrowTouchArea turns the page.
	 */
	LEFT, RIGHT,
}
