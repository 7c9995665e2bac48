/*
 * Names the gallery's drawing layers in declaration order, with MAX last.
 */
package jp.co.sellenix.grisaia.gallery;

/**
 * ギャラリーのレイヤID
 */
enum PartsLayer {
	BG, PARTS, LABEL, MAX,
}
