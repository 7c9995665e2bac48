/*
 * Image slots of a selection screen; MAX's ordinal equals the slot count.
 */
package jp.co.sellenix.grisaia.gallery;

enum SelectImage
{
	BG,
	MASK,
	CHARA_SELECT,
	CHARA_SELECT2,
	CHARA_SELECT3,
	CHARA_SELECT4,
	CHARA_SELECT5,
	CHARA_SELECT6,
	TITLE,
	COMPLETE,
	CURSOL,
	CURSOLLABEL,
	PERCENT100,
	PERCENT10,
	PERCENT1,
	CHARACTERS,
	MAX,
};
