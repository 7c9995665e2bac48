/*
 * Lists the menu's drawing layers; MAX's ordinal, 4, counts the layers before it.
 */
package jp.co.sellenix.grisaia.gallery;

/** メニューの各レイヤー
 */
enum MenuLayer {
	BG,
	CHARA_SELECT,
	LABEL,
	LABEL_NOTOPEN,
	MAX,
}
