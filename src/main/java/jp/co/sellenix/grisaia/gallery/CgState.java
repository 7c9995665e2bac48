package jp.co.sellenix.grisaia.gallery;

/**
 * Steps of CgViewer.execute: initial load, then view mode.
 */
enum CgState {
	// ロードメイン画像
	LOAD_INIT,
	// CGビュー
	CG_VIEWMODE,
	// 次のCGビュー
	CG_NEXT,
	// 戻る
	RETRUN
}
