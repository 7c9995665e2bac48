/*
 * Names title-screen drawing layers in declaration order, with MAX last.
 */
package jp.co.sellenix.grisaia.gallery;

/**
 * タイトル出力のレイヤID
 */
enum TitleLayer {
	BG, MASK, TITLE, CURSOL, MAX,
}
