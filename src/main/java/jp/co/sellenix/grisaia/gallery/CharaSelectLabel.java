/*
 * Labels of the character select screen; MAX's ordinal equals the label count.
 */
package jp.co.sellenix.grisaia.gallery;

enum CharaSelectLabel
{
	BG,
	CHARA_SELECT,
	LABEL_YUMIKO,
	LABEL_AMANE,
	LABEL_MICHIRU,
	LABEL_MAKINA,
	LABEL_SACHI,
	LABEL_ETC,
	MAX,
}
